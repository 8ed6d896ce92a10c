/*
 * Prints the tip and the exception message to standard output, then the stack trace to standard
 * error.
 */
package koal.ra.rpc.client.v4.test.util;

public class ExceptionUtils {

	public static void handleError(String tip, Exception e) {
		System.out.println(tip + ": " + e.getMessage());
		e.printStackTrace();
	}
}
