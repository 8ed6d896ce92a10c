/*
 * Conversion helpers turn strings into int, boolean, Date and Timestamp values, rethrowing any
 * parse failure as a checked Exception that carries the offending text; further helpers rewrap a
 * Base64 PKCS#12 bundle under a new PIN and read a whole file into memory.
 */
package koal.ra.rpc.client.v4.util;

import com.koal.security.asn1.DecodeException;
import com.koal.security.pki.pkcs12.PFX;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Enumeration;

import koal.common3.util.Base64;

public class Utils {
	
	/**
	 * Parallel to EN_DATE: toDate swaps the unit at each index for its EN_DATE counterpart, so
	 * "2020年1月2日 3时4分5秒" becomes "2020/1/2 3:4:5".
	 */
	public final static String[] CH_DATE = new String[] { "年", "月", "日", "时", "分","秒" };

	public final static String[] EN_DATE = new String[] { "/", "/", "", ":", ":","" };

	/**
	 * String类型检测与赋值服务
	 * 
	 */
	public static String toString(Object obj) throws Exception {
		// Null is rejected instead of being turned into the text "null".
		if (obj == null) {
			throw new Exception("Object值为Null");
		}
		if (obj instanceof String) {
			return (String) obj;
		}
		return obj.toString();
	}
	
	
	/**
	 * 将String类型值转换为Int类型值
	 */
	public static int toInt(String value) throws Exception {
		try {
			// A null or non-numeric value makes parseInt fail, and the failure is rewrapped with
			// the value.
			return Integer.parseInt(value);
		} catch (Exception e) {
			throw new Exception("不能将String类型值转成Int类型值：" + value);
		}
	}

	public static boolean toBoolean(String value) throws Exception {
		// Matching ignores case; null matches neither set and falls through to the exception.
		if ("true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value) || "on".equalsIgnoreCase(value)) {
			return true;
		}
		if ("false".equalsIgnoreCase(value) || "no".equalsIgnoreCase(value) || "off".equalsIgnoreCase(value)) {
			return false;
		}
		throw new Exception("不能将String类型值转成Boolean类型值：" + value);
	}

	
	public static Date toDate(String value) throws Exception {
		Date date = null;
		try {
			// A purely numeric string is taken as epoch milliseconds; anything else takes the text
			// path below.
			date = new Date(Long.parseLong(value));
		} catch (Exception e) {
			try {
				for (int i = 0; i < CH_DATE.length; i++) {
					if (value.lastIndexOf(CH_DATE[i]) != -1) {
						value = value.replace(CH_DATE[i], EN_DATE[i]);
					}
				}
				// Dashes become slashes, so "2020-01-02 03:04:05" reaches the Date(String) parser
				// as "2020/01/02 03:04:05".
				String formatDate = value.replace("-", "/");
				date = new Date(formatDate);
			} catch (Exception e1) {
				throw new Exception("不能将String类型值转成Date类型值：" + value);
			}
		}
		return date;
	}
	

	public static Timestamp toTimestamp(String value) throws Exception {
		Timestamp time = null;
		try {
			time = new Timestamp(Long.parseLong(value));
		} catch (Exception e) {
			try {
				// Non-numeric text must follow Timestamp's yyyy-mm-dd hh:mm:ss[.fffffffff] form.
				time = Timestamp.valueOf(value);
			} catch (Exception e1) {
				throw new Exception("不能将String类型值转成Timestamp类型值：" + value);
			}
		}
		return time;
	}
	
	/**
	 * Decodes the Base64 store, opens it with oldPass, takes the first alias holding a key entry,
	 * and packs its key and certificate into a new PFX protected by clientPinCode, returned as
	 * Base64.
	 */
	public static String updatePfxCertPincode(String clientPinCode, String oldPfxCert, String oldPass)
			throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException,
			UnrecoverableKeyException, DecodeException, CertificateEncodingException, Exception {
		byte[] pfxBytes = Base64.decode(oldPfxCert);

		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		ByteArrayInputStream bais = new ByteArrayInputStream(pfxBytes);
		keyStore.load(bais, oldPass.toCharArray()); // 这里需要输入pin码
		PrivateKey privateKey   = null;
		Certificate cert = null;
		Enumeration<String> alis = keyStore.aliases();
		while (alis.hasMoreElements()) {
			String al = alis.nextElement();
			if (keyStore.isKeyEntry(al)) {
				// The key is read with the same password as the store.
				privateKey = (PrivateKey) keyStore.getKey(al, oldPass.toCharArray());
				cert = keyStore.getCertificate(al);
				break;
			}
		}
		// The JDK certificate is decoded again from its DER bytes into the certificate type PFX
		// takes; if no key entry was found, cert is null and this throws NullPointerException.
		com.koal.security.pki.x509.Certificate ecCert = new com.koal.security.pki.x509.Certificate();
		ecCert.decode(cert.getEncoded());
		PFX pfx = new PFX(privateKey, ecCert, clientPinCode.toCharArray());
		return new String(Base64.encode(pfx.encode()));
	}
	
	public static byte[] readFile(String filePath) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		FileInputStream fis = null;
		// The file is copied in 8192-byte chunks until read returns -1, and the finally block
		// closes the stream even when a read fails.
		byte[] buffer = new byte[8192];
		try {
			fis = new FileInputStream(filePath);
			int len = 0;
			while ((len = fis.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
		return baos.toByteArray();
	}
}
