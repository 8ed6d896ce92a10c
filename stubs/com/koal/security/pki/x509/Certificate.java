// Stand-in for the maker's security library (com.koal.security), which no registry serves:
// an X.509 certificate decoded from DER.
package com.koal.security.pki.x509;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import com.koal.security.asn1.DecodeException;

public class Certificate {

	private X509Certificate certificate;

	public void decode(byte[] der) throws DecodeException {
		try {
			certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(der));
		} catch (Exception e) {
			throw new DecodeException("不是有效的X.509证书: " + e.getMessage(), e);
		}
	}

	public X509Certificate toX509Certificate() {
		return certificate;
	}
}
