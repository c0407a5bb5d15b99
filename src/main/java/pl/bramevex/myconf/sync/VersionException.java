/*
 * Sync failure raised when the server's congress version cannot be obtained.
 */
package pl.bramevex.myconf.sync;

public class VersionException extends SyncException {
	public VersionException(String message) {
		super(message);
	}
}
