/*
 * Reuses the question dialog layout with a fixed message. The download button opens the store URL
 * through HttpConnector, and both buttons close the dialog.
 */
package pl.bramevex.myconf.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import pl.bramevex.myconf.common.net.HttpConnector;
import pl.bramevex.pncwa2021.R;

/** Tells the user that the congress needs a newer app, and offers the app's store page. */
public class NewAppVerQuestionDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before any content is set, as the window requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.del_b2match_question_dialog);
        ((TextView) findViewById(R.id.question_message)).setText(R.string.new_app_version_question);
        Button update = findViewById(R.id.question_download_button);
        // The layout's download button is relabelled as the update action.
        update.setText(R.string.new_app_version_update);
        update.setOnClickListener(v -> {
            HttpConnector.openUrl(this, getString(R.string.google_play_store_c4me_url));
            finish();
        });
        findViewById(R.id.question_cancel_button).setOnClickListener(v -> finish());
    }
}
