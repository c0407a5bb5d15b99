/*
 * Dialog-style activity that asks whether usage statistics may be sent for one congress, named by
 * the "cName" extra. Each button saves the answer with AccountUtils.setStatsEnabled under that
 * name and closes the dialog.
 */
package pl.bramevex.myconf.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import pl.bramevex.myconf.settings.prefs.AccountUtils;
import pl.bramevex.pncwa2021.R;

public class StatsQuestionDialog extends Activity {

    private Button disableButton;
    private Button enableButton;
    private TextView messageView;

    /**
     * Key under which the answer is saved; it comes from the "cName" extra.
     */
    private String congressName;

    private View.OnClickListener disableClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Saves the refusal before closing, so the choice persists for this congress name.
            AccountUtils.setStatsEnabled(getApplicationContext(), congressName, false);
            finish();
        }

    };

    private View.OnClickListener enableClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            AccountUtils.setStatsEnabled(getApplicationContext(), congressName, true);
            finish();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // requesting to turn the title OFF
        getWindow();
        // The title feature must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stats_question_dialog);

        // stretch the dialog to the full width
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        Intent intent = getIntent();
        // Without the extra, finish() is requested, but onCreate still runs to the end, so the
        // buttons are wired while congressName stays null.
        if (intent != null && intent.hasExtra("cName")) {
            this.congressName = intent.getStringExtra("cName");
        } else {
            finish();
        }

        // setting actions
        messageView = (TextView) findViewById(R.id.question_message);
        disableButton = (Button) findViewById(R.id.question_disable_button);
        enableButton = (Button) findViewById(R.id.question_enable_button);

        disableButton.setOnClickListener(disableClickListener);
        enableButton.setOnClickListener(enableClickListener);
    }
}
