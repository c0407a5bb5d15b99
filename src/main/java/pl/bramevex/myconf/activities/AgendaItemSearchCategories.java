/*
 * Collects a title filter and a presenter filter for the streams list and returns them as a
 * broadcast inside this app, not as an activity result. Both fields autocomplete from name lists
 * read from the starting intent. The search button and the back key are the two exits, and each
 * sends one broadcast before the activity closes.
 */
package pl.bramevex.myconf.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;

import pl.bramevex.pncwa2021.R;

/**
 * The stream search form: title and presenter, completed from the names the streams list passed in
 * ("streamsItemsNames", "presenterItemsNames"); the result goes back by broadcast.
 */
public class AgendaItemSearchCategories extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agendaitem_search_categories);
        AutoCompleteTextView item = findViewById(R.id.agendaitem_search_edit_name);
        AutoCompleteTextView presenter = findViewById(R.id.agendaitem_search_edit_presenter);
        item.setAdapter(names("streamsItemsNames"));
        presenter.setAdapter(names("presenterItemsNames"));
        findViewById(R.id.agendaitem_search_cat_button).setOnClickListener(v -> {
            String name = item.getText().toString().trim();
            String person = presenter.getText().toString().trim();
            // When both fields are blank the search becomes a cancel. For example, a title of "  "
            // and an empty presenter both trim to empty strings, so agendaitem_search_cancelled is
            // sent with no extras.
            Intent result = new Intent(name.isEmpty() && person.isEmpty() ? "agendaitem_search_cancelled" : "agendaitem_search_streams");
            // Only non-empty values are attached, so a receiver can detect an unused filter by its
            // missing extra.
            if (!name.isEmpty()) {
                result.putExtra("agendaitemname", name);
            }
            if (!person.isEmpty()) {
                result.putExtra("presentername", person);
            }
            // setPackage limits delivery to this app's own receivers.
            sendBroadcast(result.setPackage(getPackageName()));
            finish();
        });
    }

    private ArrayAdapter<String> names(String extra) {
        // A missing extra gives null, which is replaced by an empty list so the adapter still
        // works and simply offers no suggestions.
        ArrayList<String> names = getIntent().getStringArrayListExtra(extra);
        return new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, names == null ? new ArrayList<String>() : names);
    }

    @Override
    public void onBackPressed() {
        // Back also reports a cancel, so the screen waiting for a search result learns that the
        // form was left.
        sendBroadcast(new Intent("agendaitem_search_cancelled").setPackage(getPackageName()));
        super.onBackPressed();
    }
}
