/*
 * Subclasses supply a title and an icon resource. onCreate inflates the shared drawer-list layout,
 * sets up the drawer with them, and finds the list, editor, button and empty-label views. show
 * then fills the list and shows the empty label when there is nothing to list.
 */
package pl.bramevex.myconf.common;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import pl.bramevex.pncwa2021.R;

/** A congress screen with the drawer and one list (and, for some, an editor above it). */
public abstract class DrawerListActivity extends CongressMainActivity {

    protected ListView list;
    protected EditText edit;
    protected Button button;
    private TextView empty;

    protected abstract int titleRes();

    protected abstract int iconRes();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent must finish creating before this screen's layout and drawer are set up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_list_activity);
        super.setupDrawer(getString(titleRes()), iconRes());
        list = findViewById(R.id.simple_list);
        edit = findViewById(R.id.simple_list_edit);
        button = findViewById(R.id.simple_list_button);
        empty = findViewById(R.id.simple_list_empty);
    }

    /**
     * Call this only after onCreate, which assigns list and empty. Each item is shown by its
     * toString in the platform's one-line row layout.
     */
    protected void show(List<?> items) {
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        empty.setVisibility(items.isEmpty() ? TextView.VISIBLE : TextView.GONE);
    }
}
