/*
 * Sync failure raised when a downloaded database cannot be unpacked or saved to a temporary file.
 */
package pl.bramevex.myconf.sync;

public class ExtractException extends SyncException {
	public ExtractException(String message) {
		super(message);
	}
}
