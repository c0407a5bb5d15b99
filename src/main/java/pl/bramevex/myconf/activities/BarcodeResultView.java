/*
 * A confirmation screen shown after a scan, reusing the question dialog layout. It looks up the
 * stand's number and name in the current congress's database and shows them. Pressing add returns
 * the stand id as the activity result. Cancel finishes without setting a result, so the caller
 * receives RESULT_CANCELED.
 */
package pl.bramevex.myconf.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import pl.bramevex.myconf.common.CongressMainActivity;
import pl.bramevex.myconf.database.CongressDatabase;
import pl.bramevex.myconf.settings.prefs.AccountUtils;
import pl.bramevex.myconf.settings.prefs.ChannelConfig;
import pl.bramevex.pncwa2021.R;

/** Shows the stand of a scanned code ("stand_id") and, confirmed, hands the id back to be added to the visited stands. */
public class BarcodeResultView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.del_b2match_question_dialog);
        int standId = getIntent().getIntExtra("stand_id", -1);
        // The congress is fetched from the stored congress map by the intent's id. An unknown id
        // leaves getCongress null and skips the database lookup.
        ChannelConfig congress = new ChannelConfig(getIntent().getIntExtra(CongressMainActivity.CURRENT_CONGRESS_EXTRA, -1), null);
        congress.setCongress(AccountUtils.getStoredCongresses(this).get(congress.getCongressId()));
        // The fallback label is the bare id, for example "17". It stays when there is no congress
        // or no matching stand row.
        String name = String.valueOf(standId);
        if (congress.getCongress() != null) {
            CongressDatabase db = CongressDatabase.getInstance(this, congress.getDatabaseName());
            // try-with-resources closes the cursor before the database is closed below.
            try (Cursor c = db.getDatabase().rawQuery("select number, name from stand where id = ?", new String[]{String.valueOf(standId)})) {
                if (c.moveToFirst()) {
                    // The label is the number, a space, then the name. For example, number "A12"
                    // and name "Expo" give "A12 Expo".
                    name = c.getString(0) + " " + c.getString(1);
                }
            }
            db.close();
        }
        ((TextView) findViewById(R.id.question_message)).setText(name);
        Button add = findViewById(R.id.question_download_button);
        add.setText(R.string.barcode_add);
        add.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("stand_id", standId));
            finish();
        });
        findViewById(R.id.question_cancel_button).setOnClickListener(v -> finish());
    }
}
