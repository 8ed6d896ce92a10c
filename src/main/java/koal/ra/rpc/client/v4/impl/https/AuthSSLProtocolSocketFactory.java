/*
 * Builds the TLS context for two-way HTTPS. The base factory calls createSSLContext lazily, on
 * first socket creation, and this override feeds the given key store to a key manager and the
 * given trust store to a trust manager.
 */
package koal.ra.rpc.client.v4.impl.https;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * 双向HTTPS使用的SSL套接字工厂: 出示keystore中的密钥与证书, 只信任truststore中的证书.
 */
public class AuthSSLProtocolSocketFactory extends EasySSLProtocolSocketFactory {

	private KeyStore keystore = null;
	private String keystorePassword = null;
	private KeyStore truststore = null;

	/**
	 * truststorePassword只在读取密钥库文件时需要, 这里的truststore已经加载.
	 */
	public AuthSSLProtocolSocketFactory(KeyStore keystore, String keystorePassword, KeyStore truststore,
			String truststorePassword) {
		this.keystore = keystore;
		this.keystorePassword = keystorePassword;
		this.truststore = truststore;
	}

	@Override
	protected SSLContext createSSLContext() {
		try {
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			// A null password reaches the key manager as a null char array. The same password is
			// used to recover the private keys as well as to read the store.
			kmf.init(keystore, keystorePassword == null ? null : keystorePassword.toCharArray());
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(truststore);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			return context;
		} catch (GeneralSecurityException e) {
			// Wrapped in an unchecked error instead of being rethrown, so the base class's
			// IOException wrapping in getSocketFactory never sees this failure.
			throw new AuthSSLInitializationError("初始化SSL上下文失败: " + e.getMessage());
		}
	}
}
