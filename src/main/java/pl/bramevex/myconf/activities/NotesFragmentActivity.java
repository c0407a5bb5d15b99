/*
 * Notes are stored in a per-congress SharedPreferences file, one string per item under a key built
 * from type and id. When opened with fromDrawer set to false, the screen also shows an edit field
 * and a save button for one item's note. In both modes the list below shows every non-blank note.
 */
package pl.bramevex.myconf.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import pl.bramevex.myconf.common.DrawerListActivity;
import pl.bramevex.pncwa2021.R;

/** The user's notes of the congress; opened from a session or presentation it edits that item's note. */
public class NotesFragmentActivity extends DrawerListActivity {

    @Override
    protected int titleRes() {
        return R.string.agenda_tabs_view_button_notes;
    }

    @Override
    protected int iconRes() {
        return R.drawable.ic_notes;
    }

    private SharedPreferences notes() {
        // One file per congress; for example, congress 12 uses notes_12.
        return getSharedPreferences("notes_" + getCongressParams().getCongressId(), MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra counts as opening from the drawer, so editing requires fromDrawer to be
        // set to false explicitly.
        if (!getIntent().getBooleanExtra("fromDrawer", true)) {
            // The key is the type, an underscore, then the id stored under the empty-string extra
            // name. For example, type session with id 5 gives session_5, and a missing id gives
            // session_-1.
            String key = getIntent().getStringExtra("type") + "_" + getIntent().getIntExtra("", -1);
            edit.setVisibility(View.VISIBLE);
            edit.setHint(R.string.notes_hint);
            edit.setText(notes().getString(key, ""));
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(v -> {
                // commit writes synchronously, so showNotes reads the saved text. Saving blank
                // text keeps the key but hides the note from the list.
                notes().edit().putString(key, edit.getText().toString()).commit();
                showNotes();
            });
        }
        showNotes();
    }

    private void showNotes() {
        List<String> items = new ArrayList<>();
        // The TreeMap orders notes by key in string order, so session_10 comes before session_2.
        for (Object note : new TreeMap<>(notes().getAll()).values()) {
            if (!String.valueOf(note).trim().isEmpty()) {
                items.add(String.valueOf(note));
            }
        }
        show(items);
    }
}
