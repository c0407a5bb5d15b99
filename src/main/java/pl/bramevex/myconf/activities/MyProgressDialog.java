/*
 * A progress window that cannot be cancelled and polls the write lock on the current congress's
 * database. It checks first one second after creation, then every half second, and finishes once
 * no write lock is held. All polling runs on the main looper through a single Handler, which is
 * cleared on destroy.
 */
package pl.bramevex.myconf.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import pl.bramevex.myconf.settings.prefs.AccountUtils;
import pl.bramevex.myconf.settings.prefs.ChannelConfig;
import pl.bramevex.myconf.sync.DatabaseLocks;
import pl.bramevex.pncwa2021.R;

/** Shows the "message" while the current congress's database is being replaced, and closes when it is done. */
public class MyProgressDialog extends Activity {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_dialog);
        ((TextView) findViewById(R.id.progress_message)).setText(getIntent().getStringExtra("message"));
        // Touches outside the window do not dismiss it; only closeWhenDone finishes it.
        setFinishOnTouchOutside(false);
        handler.postDelayed(this::closeWhenDone, 1000);
    }

    private void closeWhenDone() {
        ChannelConfig current = AccountUtils.getCurrentChannel(this);
        // A missing current channel or congress counts as done, so the dialog does not wait on a
        // database it cannot name.
        if (current == null || current.getCongress() == null
                || !DatabaseLocks.getLock(current.getDatabaseName()).isWriteLocked()) {
            finish();
        } else {
            handler.postDelayed(this::closeWhenDone, 500);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes pending checks so closeWhenDone does not run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
