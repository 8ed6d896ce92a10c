package koal.ra.rpc.client.v4.impl.https;

/**
 * Signals a fatal error while trying to initialize the SSL context.
 * 
 */
public class AuthSSLInitializationError extends Error {

	private static final long serialVersionUID = 7652870813833401490L;

	/**
	 * Creates a new AuthSSLInitializationError with <tt>null</tt> as its error
	 * detail message.
	 */
	public AuthSSLInitializationError() {
		super();
	}

	/**
	 * Creates a new AuthSSLInitializationError with the specified detail
	 * message.
	 * 
	 * @param message
	 *            The error message.
	 */
	public AuthSSLInitializationError(String message) {
		super(message);
	}

}
