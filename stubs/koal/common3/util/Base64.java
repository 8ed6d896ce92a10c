// Stand-in for the maker's common library (koal.common3.util), which no registry serves:
// Base64 over java.util.Base64; decoding accepts line breaks.
package koal.common3.util;

import java.nio.charset.StandardCharsets;

public class Base64 {

	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	public static byte[] decode(byte[] data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}

	public static byte[] decode(String data) {
		return decode(data.getBytes(StandardCharsets.US_ASCII));
	}
}
