// Stand-in for the maker's security library (com.koal.security), which no registry serves:
// a PKCS#10 request parsed with BouncyCastle, whose subject is read by attribute name.
package com.koal.security.pki.pkcs10;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

import com.koal.security.asn1.DecodeException;

public class CertificationRequest {

	private X500Name subject;

	public void decode(byte[] der) throws DecodeException {
		try {
			subject = new PKCS10CertificationRequest(der).getSubject();
		} catch (Exception e) {
			throw new DecodeException("不是有效的PKCS#10请求: " + e.getMessage(), e);
		}
	}

	public Subject getSubject() {
		return new Subject();
	}

	public class Subject {

		/**
		 * name is C, CN, O, OU, L, S (state) or E (e-mail); null when the subject has no such value.
		 */
		public String getRDNValue(String name) {
			ASN1ObjectIdentifier oid = "S".equals(name) ? BCStyle.ST : BCStyle.INSTANCE.attrNameToOID(name);
			RDN[] rdns = subject.getRDNs(oid);
			return rdns.length == 0 ? null : IETFUtils.valueToString(rdns[0].getFirst().getValue());
		}
	}
}
