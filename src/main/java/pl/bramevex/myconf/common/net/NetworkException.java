/*
 * Unchecked exception that carries only a message, with no cause.
 */
package pl.bramevex.myconf.common.net;

@SuppressWarnings("serial")
public class NetworkException extends RuntimeException {

	public NetworkException(String msg) {
		super(msg);
	}
}
