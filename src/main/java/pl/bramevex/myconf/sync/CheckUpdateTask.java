/*
 * Compares the congress version stored on the device with the one the server reports, off the main
 * thread, and hands the outcome to a listener. doInBackground gets both versions from the
 * repository, and onPostExecute passes the result to the listener on the main thread.
 */
package pl.bramevex.myconf.sync;

import android.content.Context;
import android.os.AsyncTask;

import pl.bramevex.myconf.common.AppLog;

public class CheckUpdateTask extends AsyncTask<Void, Void, CheckUpdateTask.UpdateResult> {
	private Context context = null;
	private CongressRepository repository = null;
	private UpdateListener listener = null;

	public static class UpdateResult {
		boolean updateAvailable;
		String version;

		public UpdateResult(boolean updateAvailable, String version) {
			this.updateAvailable = updateAvailable;
			this.version = version;
		}

		public String getVersion() {
			return version;
		}

		public boolean isUpdateAvailable() {
			return updateAvailable;
		}

		public void setVersion(String newVersion) {
			this.version = newVersion;
		}

		public void setUpdateAvailable(boolean available) {
			this.updateAvailable = available;
		}
	}

	public interface UpdateListener {
		void onUpdateChecked(UpdateResult result);
	}

	public CheckUpdateTask(Context context, CongressRepository repository, UpdateListener listener) {
		this.context = context;
		this.repository = repository;
		this.listener = listener;
	}

	@Override
	protected UpdateResult doInBackground(Void... voids) {
		// If the remote lookup throws VersionException, this default is returned with a null
		// version, which callers treat as a failed check rather than "no update".
		UpdateResult result = new UpdateResult(false, null);
		try {
			String currentVersion = repository.getLocalVersion(context);
			// Trimming stops trailing whitespace or a newline in the response from counting as a
			// version change.
			String remoteVersion = repository.fetchRemoteVersion(repository.queryParams, context).trim();
			// An update is flagged when no local version is stored or the two differ: local null
			// with remote "5" gives true, and local "5" with remote "5" gives false.
			result.setUpdateAvailable(!(currentVersion != null && currentVersion.equals(remoteVersion)));
			result.setVersion(remoteVersion);
		} catch (VersionException e) {
			AppLog.error("CheckUpdateAT", e.getMessage());
		}
		return result;
	}

	@Override
	protected void onPostExecute(UpdateResult result) {
		if (listener != null) {
			listener.onUpdateChecked(result);
		}
	}
}
