/*
 * Prompt-and-read helpers for the console: write methods print "name: default? " and read methods
 * take one line from standard input, returning the given default on an empty line, end of stream
 * or a parse failure. All reads share one BufferedReader, so input it has already buffered carries
 * over to the next call.
 */
package koal.ra.rpc.client.v4.test.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ConsoleUtils {


	/**
	 * Blocks until one line is read, through its own reader rather than the shared one, and
	 * ignores any error.
	 */
	public static void pause() {
		try {
			BufferedReader d = new BufferedReader(new InputStreamReader(System.in)); 
			d.readLine(); 
			} 
			catch (Exception e) { 
			} 
	}

	/**
	 * 输出提示并获取插入参数
	 * 
	 * @param tip
	 *            输出的提示信息
	 * @param defaultValue
	 *            输入的默认值
	 * @return 获取的参数值
	 */
	public static int inputParam(String tip, int defaultValue) {
		writeInt(tip, defaultValue);
		return readInt(defaultValue);
	}

	/**
	 * 输出提示并获取插入参数
	 * 
	 * @param tip
	 *            输出的提示信息
	 * @param defaultValue
	 *            输入的默认值
	 * @return 获取的返回值
	 */
	public static String inputParam(String tip, String defaultValue) {
		writeString(tip, defaultValue);
		return readString(defaultValue);
	}

	public static boolean readBoolean(String tip, boolean defaultValue) {
		// The default is shown as Y or N and is kept when the user just presses Enter.
		writeString(tip, defaultValue ? "Y" : "N");
		return readBoolean(defaultValue);
	}

	// 各次读取共用一个reader, 以免它预读的后续输入随之丢失; System.in被替换时重新创建.
	private static InputStream in = null;
	private static BufferedReader reader = null;

	public static String readString(String defaultValue) {
		String sz = null;
		if (in != System.in) {
			in = System.in;
			reader = new BufferedReader(new InputStreamReader(in));
		}
		try {
			sz = reader.readLine();
		} catch (IOException e) {
		}
		// A null line means end of stream; both null and an empty line give the default, while a
		// line of spaces is returned unchanged.
		if (sz == null || sz.length() == 0) {
			return defaultValue;
		}
		return sz;
	}

	public static int readInt(int defaultValue) {
		int choose = defaultValue;
		try {
			// For example, "12" gives 12, and "abc" or an empty line gives defaultValue.
			choose = Integer.parseInt(readString(String.valueOf(defaultValue)));
		} catch (Exception e) {
		}

		return choose;
	}

	public static boolean readBoolean(boolean defaultValue) {
		boolean b = defaultValue;
		try {
			String sz = readString(String.valueOf(defaultValue));
			// Only Y, YES or TRUE in any case give true, and any other text such as "no" or "1"
			// gives false; an empty line yields "true" or "false" from the default, so the default
			// is kept.
			if (sz.equalsIgnoreCase("Y") || sz.equalsIgnoreCase("YES")
					|| sz.equalsIgnoreCase("TRUE")) {
				b = true;
			} else {
				b = false;
			}
		} catch (Exception e) {
		}

		return b;
	}

	public static void writeString(String name, String value) {
		System.out.print(name + ": ");
		// A null or empty value prints only the label, with no question mark.
		if (value != null && value.length() > 0) {
			System.out.print(value);
			System.out.print("? ");
		}
	}

	public static void writeInt(String name, int value) {
		System.out.print(name + ": ");
		System.out.print(value);
		System.out.print("? ");
	}



}
