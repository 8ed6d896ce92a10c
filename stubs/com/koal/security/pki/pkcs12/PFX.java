// Stand-in for the maker's security library (com.koal.security), which no registry serves:
// a PKCS#12 file holding one key and its certificate, written by the JDK's PKCS12 KeyStore.
package com.koal.security.pki.pkcs12;

import java.io.ByteArrayOutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;

import com.koal.security.pki.x509.Certificate;

public class PFX {

	private PrivateKey privateKey;
	private Certificate certificate;
	private char[] password;

	public PFX(PrivateKey privateKey, Certificate certificate, char[] password) {
		this.privateKey = privateKey;
		this.certificate = certificate;
		this.password = password;
	}

	public byte[] encode() throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
		store.setKeyEntry("1", privateKey, password,
				new java.security.cert.Certificate[] { certificate.toX509Certificate() });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		store.store(out, password);
		return out.toByteArray();
	}
}
