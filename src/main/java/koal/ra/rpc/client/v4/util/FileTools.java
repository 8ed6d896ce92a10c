/*
 * A static helper that lets a finally block close a stream without a try/catch of its own.
 */
package koal.ra.rpc.client.v4.util;

import java.io.IOException;
import java.io.InputStream;

public class FileTools {

	/**
	 * 关闭输入流, 忽略null与关闭时的异常.
	 */
	public static void iStreamClose(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
