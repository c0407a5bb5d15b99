/*
 * A keyword entry dialog. The trimmed text is checked by SubscriptionManager.unlock off the main
 * thread, and the answer decides the outcome. On success the activity finishes with RESULT_OK; on
 * refusal it stays open and shows a message. Cancel finishes with RESULT_CANCELED.
 */
package pl.bramevex.myconf.activities;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import pl.bramevex.myconf.subscription.SubscriptionManager;
import pl.bramevex.pncwa2021.R;

/** Asks for the keyword of the congress given as "congressId"; RESULT_OK once the keyword server accepts it. */
public class GetKeywordActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_keyword);
        // The id is -1 when the caller gives no congressId, and it is passed to unlock unchanged.
        int congressId = getIntent().getIntExtra("congressId", -1);
        EditText keyword = findViewById(R.id.keyword_edit);
        TextView error = findViewById(R.id.keyword_error);
        findViewById(R.id.keyword_cancel_button).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        // Each tap starts a new task. The text is read on the main thread at tap time and passed
        // in as the single parameter.
        findViewById(R.id.keyword_ok_button).setOnClickListener(v -> new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... text) {
                return SubscriptionManager.getInstance().unlock(getApplicationContext(), congressId, text[0]);
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                // The Boolean result is unboxed here. The error text is set only on refusal; on
                // success the activity closes instead.
                if (ok) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    error.setText(R.string.keyword_refused);
                }
            }
        }.execute(keyword.getText().toString().trim()));
    }
}
