/*
 * Gives access to one congress's version information and downloaded database. It reads the local
 * version from account preferences and fetches the remote version over HTTP. checkForUpdate starts
 * a CheckUpdateTask, which calls back into getLocalVersion and fetchRemoteVersion. If the result
 * shows a new version, updateIfNeeded starts an UpdateService import. unzipToTempFile turns a
 * downloaded compressed payload into a file in the app's private "tmpsqlites" directory.
 */
package pl.bramevex.myconf.sync;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import pl.bramevex.myconf.common.AppLog;
import pl.bramevex.myconf.common.Codec;
import pl.bramevex.myconf.common.net.HttpConnector;
import pl.bramevex.myconf.model.Congress;
import pl.bramevex.myconf.settings.prefs.AccountUtils;

public class CongressRepository {

	final Congress congress;
	/**
	 * The request parameters go to HttpConnector; CheckUpdateTask reads this field directly and
	 * passes it back into fetchRemoteVersion.
	 */
	final String[] queryParams;

	public CongressRepository(Congress congress, String[] queryParams) {
		this.congress = congress;
		this.queryParams = queryParams;
	}

	private String tempFileName(String name, String version) {
		// For example, name "expo" with version "12" gives "tmp_expo_12".
		return "tmp_" + name + "_" + version;
	}

	private ByteArrayOutputStream unzip(ByteArrayOutputStream byteArrayOutputStream) throws IOException {
		return Codec.unzip(byteArrayOutputStream.toByteArray());
	}

	String fetchRemoteVersion(String[] params, Context context) throws VersionException {
		// For example, the database name "expo" gives "/sqlites/expo/version".
		String urlForCongressVersion = "/sqlites/" + congress.getDatabaseName() + "/version";
		String currVersion = null;
		// With no network the request is not made, so currVersion stays null and the same
		// VersionException is thrown as for an empty server response.
		if (HttpConnector.isNetworkAvailable(context)) {
			currVersion = HttpConnector.getStringFromHosts(urlForCongressVersion, params, null);
		}
		if (currVersion == null) {
			throw new VersionException(urlForCongressVersion + " returned null");
		}
		AppLog.info(CongressRepository.class.getCanonicalName(), "getCurrentCongressVersion");
		return currVersion;
	}

	public String getLocalVersion(Context context) {
		return AccountUtils.getCongressVersion(context, congress.getDatabaseName());
	}

	public void checkForUpdate(Context context, CheckUpdateTask.UpdateListener listener) throws VersionException {
		// Returns at once; the result reaches the listener later on the main thread through
		// onPostExecute.
		new CheckUpdateTask(context, this, listener).execute();
	}

	String unzipToTempFile(Context context, ByteArrayOutputStream in, String congressName, String newCongressVersion) throws ExtractException {
		ByteArrayOutputStream out;
		try {
			// The input stream is closed only when unzipping succeeds. Any failure becomes an
			// ExtractException that names the congress and version.
			out = unzip(in);
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new ExtractException("Could not unzipp sqlite file. Congress: " + congressName
					+ " version: " + newCongressVersion);
		}
		String tmpDownloadedSQLiteFileName = tempFileName(congressName, newCongressVersion);
		// getDir creates the private directory if it does not exist yet.
		String tmpSQLiteDir = context.getDir("tmpsqlites", Context.MODE_PRIVATE).getAbsolutePath();
		String tmpSQLiteFileName = tmpSQLiteDir + File.separator + tmpDownloadedSQLiteFileName;
		File destinationFile = new File(tmpSQLiteFileName);
		OutputStream bufferedOut = null;
		try {
			// FileOutputStream replaces an existing file of the same name, so extracting the same
			// congress and version again overwrites the earlier temporary file.
			bufferedOut = new BufferedOutputStream(new FileOutputStream(destinationFile));
			out.writeTo(bufferedOut);
		} catch (IOException ex) {
			ex.printStackTrace();
			throw new ExtractException("Could not save temporary unzipped sqlite file. Congress: " + congressName
					+ " version: " + newCongressVersion
					+ " file to write: " + tmpSQLiteFileName);
		} finally {
			// A failure while closing is only printed, and the path is still returned.
			if (bufferedOut != null) {
				try {
					bufferedOut.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}

		return tmpSQLiteFileName;
	}

	public void updateIfNeeded(Context context, UpdateService.CheckListener checkListener,
			UpdateService.CongressActions requestParams,
			Date lastCriticalTimestamp, boolean forceCongressSqlite) throws SyncException {
		checkForUpdate(context, new CheckUpdateTask.UpdateListener() {
			@Override
			public void onUpdateChecked(CheckUpdateTask.UpdateResult updateResult) {
				// A null version means the check threw VersionException. Both that case and
				// "versions equal" are reported to onUpdateFailed.
				if (updateResult != null && updateResult.getVersion() != null) {
					if (updateResult.isUpdateAvailable()) {
						// Only this branch starts an import, and it passes along the remote
						// version that was found.
						importDatabase(context, updateResult.getVersion(), checkListener, requestParams, lastCriticalTimestamp, forceCongressSqlite);
					} else {
						requestParams.onUpdateFailed(congress);
					}

				} else {
					requestParams.onUpdateFailed(congress);
				}
			}
		});
	}

	public void importDatabase(Context context, String newCongressVersion,
			UpdateService.CheckListener checkListener, UpdateService.CongressActions requestParams,
			Date lastCriticalTimestamp, boolean forceCongressSqlite) {
		// Starts an UpdateService with this repository and the new version. The method returns
		// before the import finishes.
		new UpdateService(context, this, newCongressVersion,
				checkListener, requestParams,
				lastCriticalTimestamp, forceCongressSqlite)
				.execute();
	}
}
