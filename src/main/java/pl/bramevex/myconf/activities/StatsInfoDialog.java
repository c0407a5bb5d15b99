/*
 * Dialog-style activity that shows the stats info layout full width with no title bar and closes
 * when its OK button is pressed.
 */
package pl.bramevex.myconf.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import pl.bramevex.pncwa2021.R;

public class StatsInfoDialog extends Activity {

    private Button okButton;

    private View.OnClickListener okClickListener = new View.OnClickListener() {

        @Override

        public void onClick(View v) {
            finish();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // requesting to turn the title OFF
        getWindow();
        // The no-title feature has to be requested before content is set, so it comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stats_info_dialog);

        // stretch the dialog to the full width
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // MATCH_PARENT stretches the window across the screen instead of wrapping the layout.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        // setting actions
        okButton = (Button) findViewById(R.id.stats_ok_button);

        okButton.setOnClickListener(okClickListener);
    }
}
