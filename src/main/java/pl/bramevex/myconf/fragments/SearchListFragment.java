/*
 * Shows the shared filter box and reruns load after every edit, so the list follows the text as it
 * is typed. load runs two LIKE queries, one over sessions and one over presentations. Each matches
 * either the title or the full name of any linked person. Session rows come first and presentation
 * rows after, each group in start-time order. newSearchInstance prefills the box from a "query"
 * argument.
 */
package pl.bramevex.myconf.fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** Searches the congress's sessions and presentations by their titles and people. */
public class SearchListFragment extends AgendaFragment {

    /**
     * The arguments come from the base fragment's detailArgs, the same as on the other list
     * screens.
     */
    public static SearchListFragment newInstance(int detailId) {
        SearchListFragment fragment = new SearchListFragment();
        fragment.setArguments(detailArgs(detailId));
        return fragment;
    }

    public static SearchListFragment newSearchInstance(int detailId, String query) {
        SearchListFragment fragment = newInstance(detailId);
        // Adds to the bundle that newInstance just set, so getArguments is not null here.
        fragment.getArguments().putString("query", query);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        filter.setVisibility(View.VISIBLE);
        // Setting the text before attaching the watcher keeps the prefill from triggering an extra
        // reload.
        filter.setText(getArguments() == null ? null : getArguments().getString("query"));
        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reloads; the empty-text check in load keeps a cleared box from
                // listing anything.
                reload();
            }
        });
        return view;
    }

    @Override
    protected List<Row> load(SQLiteDatabase db) {
        List<Row> rows = new ArrayList<>();
        String text = filter.getText().toString().trim();
        // Blank input returns no rows instead of matching everything with "%%".
        if (text.isEmpty()) {
            return rows;
        }
        // Wraps the text for substring matching, so "smi" becomes "%smi%". SQLite LIKE ignores
        // ASCII case, and a typed % or _ still acts as a wildcard.
        String like = "%" + text + "%";
        // Matches against "first last": "Ann Smith" is found by "ann s" but not by "smith ann".
        String person = "select ci.id from contactinfo ci where ci.name || ' ' || ci.familyname like ?";
        // Both placeholders get the same pattern, one for the title and one inside the person
        // subquery.
        try (Cursor c = db.rawQuery("select s.id, s.start_time, s.name from tsession s where s.name like ? or s.id in "
                + "(select sp.session_id from session_person sp join person p on (sp.person_id = p.id) where p.contactinfo_id in ("
                + person + ")) order by s.start_time", new String[]{like, like})) {
            while (c.moveToNext()) {
                // Session rows are flagged false and presentation rows below are flagged true,
                // which is how a row records which kind of item its id belongs to.
                rows.add(new Row(c.getString(1) + "  " + c.getString(2), c.getInt(0), false));
            }
        }
        try (Cursor c = db.rawQuery("select e.id, e.start_time, e.title from event e where e.title like ? or e.id in "
                + "(select ep.event_id from event_person ep join person p on (ep.person_id = p.id) where p.contactinfo_id in ("
                + person + ")) order by e.start_time", new String[]{like, like})) {
            while (c.moveToNext()) {
                rows.add(new Row(c.getString(1) + "  " + c.getString(2), c.getInt(0), true));
            }
        }
        return rows;
    }
}
