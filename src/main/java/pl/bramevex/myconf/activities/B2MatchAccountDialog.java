/*
 * A dialog that stores a B2Match user id for the congress named in the intent, then starts a
 * background sync of that account. The dialog_title extra, when present, replaces the title.
 * Cancel only closes. Save does nothing on a blank entry; otherwise it stores the id, starts the
 * sync and closes.
 */
package pl.bramevex.myconf.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import pl.bramevex.myconf.b2match.AccountSyncTask;
import pl.bramevex.myconf.settings.prefs.AccountUtils;
import pl.bramevex.myconf.settings.prefs.ChannelConfig;
import pl.bramevex.pncwa2021.R;

/** Asks for the B2Match account ("cName" congress), keeps it and loads its meetings. */
public class B2MatchAccountDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b2match_account_dialog);
        String congressName = getIntent().getStringExtra("cName");
        if (getIntent().hasExtra("dialog_title")) {
            ((TextView) findViewById(R.id.b2match_title)).setText(getIntent().getStringExtra("dialog_title"));
        }
        EditText account = findViewById(R.id.b2match_account_edit);
        findViewById(R.id.b2match_cancel_button).setOnClickListener(v -> finish());
        findViewById(R.id.b2match_save_button).setOnClickListener(v -> {
            String userId = account.getText().toString().trim();
            // A blank or whitespace-only id leaves the dialog open and saves nothing.
            if (!userId.isEmpty()) {
                AccountUtils.saveB2MatchAccount(getApplicationContext(), congressName, userId);
                ChannelConfig config = new ChannelConfig();
                // The sync config carries only the congress id taken from the intent, or -1 when
                // the extra is absent.
                config.setCongressId(getIntent().getIntExtra(pl.bramevex.myconf.common.CongressMainActivity.CURRENT_CONGRESS_EXTRA, -1));
                // The task gets the application context because this activity finishes right after
                // starting it.
                new AccountSyncTask(config, congressName, getApplicationContext()).execute();
                finish();
            }
        });
    }
}
