/*
 * Checked base exception for sync failures, carrying a message only.
 */
package pl.bramevex.myconf.sync;

public class SyncException extends Exception {
	public SyncException(String message) {
		super(message);
	}
}
