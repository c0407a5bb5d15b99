package pl.bramevex.myconf.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import pl.bramevex.myconf.analytics.Analytics;
import pl.bramevex.myconf.settings.prefs.AccountUtils;
import pl.bramevex.pncwa2021.R;

/**
 * Dialog activity asking the user about the congress passed in the intent.
 */

public class DelB2MatchQuestionDialog
	extends Activity
{


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Activity context = this;
		context.getWindow();
		// The window feature must be requested before super.onCreate and setContentView, otherwise
		// requestWindowFeature throws.
		context.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.del_b2match_question_dialog);

		// Adjust the width of the active window to full width.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dialog-themed windows wrap their content by default; this stretches the window to full
		// width.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);

		// Reads the congress name from the intent.
		Intent i = getIntent();

		// Without the congress name the activity finishes, though the rest of onCreate still runs.
		if (i != null && i.hasExtra("cName"))
			congressName = i.getStringExtra("cName");

		else
			finish();

		message = findViewById(R.id.question_message);
		cancelButton = findViewById(R.id.question_cancel_button);
		deleteButton = findViewById(R.id.question_download_button);

		// Set onClick actions programmatically.
		cancelButton.setOnClickListener(cancelListener);
		deleteButton.setOnClickListener(downloadListener);
	}

	// Private members used for user prompt.
	private TextView message;
	private Button cancelButton;
	private Button deleteButton;
	private String congressName;

	// Closes this activity.
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		// The cancel path builds a task without running it, so no choice is saved for cancel.
		@Override
		public void onClick(View v) {
			// The task is created but not executed.
			new DownloadTask(congressName, false, getApplicationContext());

			// Close this activity.
			finish();
		}
	};

	// Saves the choice in the background and closes this activity.
	private View.OnClickListener downloadListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Runs the task with the download flag set.
			new DownloadTask(congressName, true, getApplicationContext()).execute();

			// Close this activity.
			finish();
		}
	};

	// Stores the user's choice for the congress in the background.
	public class DownloadTask
		extends AsyncTask <Void, Void, Void>
	{
		boolean download = false;
		String congressName;
		Context context;

		/**
		 * The application context is passed so the task holds no reference to the finished
		 * activity.
		 */
		public DownloadTask(String name, boolean doDownload, Context context) {
			congressName = name;
			download = doDownload;
			this.context = context;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A null name or context skips the save and the tracking together.
			if (context != null && congressName != null) {
				// Saves the choice for the congress.
				AccountUtils.setMeetingsEnabled(context, congressName, download);

				// Tracks the download.
				Analytics.getInstance().trackDownload(context, congressName);
			}

			return null;
		}

	}
}
