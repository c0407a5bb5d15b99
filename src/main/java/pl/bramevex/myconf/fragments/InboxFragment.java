package pl.bramevex.myconf.fragments;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The messages received for the congress, kept in its "MSGID<congress id>" preferences (message id to text). */
public class InboxFragment extends AgendaFragment {

    @Override
    protected List<Row> load(SQLiteDatabase db) {
        List<Row> rows = new ArrayList<>();
        // The TreeMap orders messages by id as text, so "10" comes before "9".
        Map<String, ?> messages = new TreeMap<>(requireContext().getSharedPreferences("MSGID" + congress.getId(), Context.MODE_PRIVATE).getAll());
        for (Object text : messages.values()) {
            String message = String.valueOf(text);
            // The first line is the title; the whole message is the detail.
            rows.add(new Row(message.split("\n")[0], -1, false, message));
        }
        return rows;
    }
}
