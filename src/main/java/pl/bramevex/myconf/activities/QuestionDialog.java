/*
 * A generic yes/no dialog driven entirely by intent extras. The caller supplies the message and
 * both button labels. Cancel only closes. OK broadcasts the caller's action inside this package
 * and then closes, so the caller listens for that action, not for an activity result.
 */
package pl.bramevex.myconf.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import pl.bramevex.pncwa2021.R;

/**
 * Asks the question in "message" with the "ok_button" and "cancel_button" texts; OK sends the
 * "broadcast_intent" action (with "b2match_id" when given) inside this app.
 */
public class QuestionDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.del_b2match_question_dialog);
        Intent in = getIntent();
        ((TextView) findViewById(R.id.question_message)).setText(in.getStringExtra("message"));
        Button ok = findViewById(R.id.question_download_button);
        Button cancel = findViewById(R.id.question_cancel_button);
        ok.setText(in.getStringExtra("ok_button"));
        cancel.setText(in.getStringExtra("cancel_button"));
        cancel.setOnClickListener(v -> finish());
        ok.setOnClickListener(v -> {
            // setPackage limits delivery to this app's own receivers.
            Intent broadcast = new Intent(in.getStringExtra("broadcast_intent")).setPackage(getPackageName());
            // The id is copied only when the caller supplied it; otherwise receivers see no
            // b2match_id extra.
            if (in.hasExtra("b2match_id")) {
                broadcast.putExtra("b2match_id", in.getStringExtra("b2match_id"));
            }
            sendBroadcast(broadcast);
            finish();
        });
    }
}
