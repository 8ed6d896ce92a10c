// Stand-in for the RA server's certificate authority (no RA server can be had here): a self-signed
// CA key made at start, which signs the certificates that the stand-in issues (BouncyCastle). Its
// own certificate, which the HTTPS port serves, names 127.0.0.1 and localhost.
package rastandin;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class RaCa {

	public static final String PFX_PASSWORD = "123456";

	private static final SecureRandom RANDOM = new SecureRandom();

	private final KeyPair keyPair = newKeyPair();

	private final X509Certificate certificate;

	public RaCa() throws Exception {
		Date now = new Date();
		certificate = issue("127.0.0.1", keyPair.getPublic(), now, new Date(now.getTime() + 3650L * 24 * 3600 * 1000));
	}

	public static KeyPair newKeyPair() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			return generator.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Signs a certificate for cn and key with the CA key; the CA's own certificate signs itself.
	 */
	public X509Certificate issue(String cn, PublicKey key, Date notBefore, Date notAfter) throws Exception {
		X500Name subject = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, cn).build();
		X500Name issuer = certificate == null ? subject : X500Name.getInstance(certificate.getSubjectX500Principal().getEncoded());
		BigInteger serial = new BigInteger(63, RANDOM).add(BigInteger.ONE);
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, serial, notBefore, notAfter, subject, key);
		if (certificate == null) {
			builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
					new GeneralName(GeneralName.iPAddress, "127.0.0.1"), new GeneralName(GeneralName.dNSName, "localhost") }));
		}
		return new JcaX509CertificateConverter().getCertificate(
				builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
	}

	/**
	 * A new key pair and its certificate for cn, as PKCS#12 under PFX_PASSWORD.
	 */
	public byte[] issuePfx(String cn, Date notBefore, Date notAfter) throws Exception {
		KeyPair pair = newKeyPair();
		return pfx(pair.getPrivate(), issue(cn, pair.getPublic(), notBefore, notAfter));
	}

	public byte[] pfx() throws Exception {
		return pfx(keyPair.getPrivate(), certificate);
	}

	public KeyStore keyStore() throws Exception {
		return keyStore(keyPair.getPrivate(), certificate);
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	private static KeyStore keyStore(PrivateKey key, X509Certificate cert) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
		store.setKeyEntry("1", key, PFX_PASSWORD.toCharArray(), new Certificate[] { cert });
		return store;
	}

	private static byte[] pfx(PrivateKey key, X509Certificate cert) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		keyStore(key, cert).store(out, PFX_PASSWORD.toCharArray());
		return out.toByteArray();
	}
}
