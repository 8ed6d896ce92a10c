/*
 * Supplies TLS sockets to commons-httpclient. Every createSocket overload first takes the
 * SSLSocketFactory from a context that createSSLContext builds on first use; subclasses override
 * that method. Each socket then gets HTTPS endpoint identification, so the handshake compares the
 * server certificate with the host name. The base context leaves key and trust managers to the
 * provider defaults.
 */
package koal.ra.rpc.client.v4.impl.https;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * 单向HTTPS使用的SSL套接字工厂: 按JVM的信任库(javax.net.ssl.trustStore, 缺省为JDK的cacerts)校验服务端证书,
 * 并要求证书与所连主机相符; 不出示客户端证书.
 * SSL上下文在第一次创建套接字时由createSSLContext生成.
 */
public class EasySSLProtocolSocketFactory implements SecureProtocolSocketFactory {

	/**
	 * Null until the first getSocketFactory call. If creation throws, it stays null and the next
	 * call tries again.
	 */
	private SSLContext sslcontext = null;

	protected SSLContext createSSLContext() throws GeneralSecurityException {
		SSLContext context = SSLContext.getInstance("TLS");
		// Null arguments leave the key managers, trust managers and randomness to the installed
		// providers' defaults.
		context.init(null, null, null);
		return context;
	}

	/**
	 * 握手时校验服务端证书与所连主机名(或IP)相符.
	 */
	private static Socket checkHost(Socket socket) {
		SSLParameters params = ((SSLSocket) socket).getSSLParameters();
		// With this algorithm set, the handshake fails when the certificate does not match the
		// host. Handshaking starts only on first I/O, so the unconnected socket made in the params
		// overload still gets the check after its connect.
		params.setEndpointIdentificationAlgorithm("HTTPS");
		((SSLSocket) socket).setSSLParameters(params);
		return socket;
	}

	/**
	 * Synchronized, so concurrent first calls create only one context.
	 */
	private synchronized SSLSocketFactory getSocketFactory() throws IOException {
		if (this.sslcontext == null) {
			try {
				this.sslcontext = createSSLContext();
			} catch (GeneralSecurityException e) {
				throw new IOException("初始化SSL上下文失败: " + e.getMessage(), e);
			}
		}
		return this.sslcontext.getSocketFactory();
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException,
			UnknownHostException {
		return checkHost(getSocketFactory().createSocket(host, port, localAddress, localPort));
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
			HttpConnectionParams params) throws IOException, UnknownHostException {
		// A null params means timeout 0, which Socket.connect treats as waiting without limit.
		int timeout = params == null ? 0 : params.getConnectionTimeout();
		// An unconnected socket is needed so that bind and connect can apply the local address and
		// the timeout.
		Socket socket = checkHost(getSocketFactory().createSocket());
		// A null localAddress with port 0 binds to the wildcard address and an ephemeral port.
		socket.bind(new InetSocketAddress(localAddress, localPort));
		socket.connect(new InetSocketAddress(host, port), timeout);
		return socket;
	}

	public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
		return checkHost(getSocketFactory().createSocket(host, port));
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
			UnknownHostException {
		// Layers TLS over an already connected socket; autoClose decides whether closing the TLS
		// socket also closes that one.
		return checkHost(getSocketFactory().createSocket(socket, host, port, autoClose));
	}
}
