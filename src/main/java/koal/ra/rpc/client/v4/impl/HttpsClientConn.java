/*
 * An HTTPS connection to the RA server that supports one-way or mutual TLS. It is built from a
 * URL, an optional client key-store path and a password, and handed out through
 * MultiHttpsClientPoolFactory. initialize must run before sendRequest: it parses the port, loads
 * the key store when a path is given, and builds a Protocol bound to this object's own HttpClient.
 * It also registers that Protocol globally and with HttpsProtocolMngr, and creates the one
 * PostMethod reused on every send. In its finally block, sendRequest always returns this object to
 * the pool keyed by (url, userKey, password), whether the send succeeded or failed.
 */
package koal.ra.rpc.client.v4.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.security.KeyStore;

import koal.ra.rpc.client.v4.ClientConnection;
import koal.ra.rpc.client.v4.impl.https.AuthSSLProtocolSocketFactory;
import koal.ra.rpc.client.v4.impl.https.EasySSLProtocolSocketFactory;
import koal.ra.rpc.client.v4.impl.https.HttpsProtocolMngr;
import koal.ra.rpc.client.v4.impl.https.MultiHttpsClientPoolFactory;
import koal.ra.rpc.client.v4.util.Utils;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.lang3.StringUtils;

/**
 * 
 * 采用标准SSL协议与RA服务器交互的连接类. 本类支持单向认证与双向认证.
 * 
 */
public class HttpsClientConn implements ClientConnection {
	// RA服务器处理Json Rpc请求的url..
	// 例如: https://ra.example:443/servlet/RAJsonRpcServlet
	private String url;
	/**
	 * Path of the client key-store file; when it is null, initialize takes the one-way branch.
	 */
	private String userKey = null;
	private String password = null;
	private int httpsPort = 443; // 默认https端口号.
	
	/**
	 * Filled only on the mutual-TLS branch, from a PKCS12 or JKS file.
	 */
	private KeyStore jksStore = null;
	
	Protocol https = null;
	PostMethod method = null;
	/**
	 * Each connection has its own HttpClient, so host settings and timeouts are not shared between
	 * pooled instances.
	 */
	HttpClient httpClient = new HttpClient();
	
	/**
	 * @param m_url RA服务器url
	 * @param m_userKey 客户端证书路径, 为null时使用单向认证
	 * @param m_password 客户端证书保护口令
	 */
	public HttpsClientConn(String m_url, String m_userKey, String m_password) {
		this.url = m_url; this.userKey = m_userKey; this.password = m_password;
	}
	
	/**
	 * 解析URL, 解析与加载密钥, 注册HTTPS协议并生成POST方法
	 */
	public void initialize() throws Exception {
		// 解析URL..
		try {
			if (this.url.lastIndexOf(":") != -1) {
				String tmp = this.url.substring(this.url.lastIndexOf(":") + 1, this.url.length());
				if (tmp.indexOf("/") != -1) {
					try {
						this.httpsPort = Integer.parseInt(tmp.substring(0, tmp.indexOf("/")));
					} catch (Exception e) {
						// 若端口号非法, 则采缺省端口号.
						this.httpsPort = 443;
					}
				} else {
					this.httpsPort = Integer.parseInt(tmp);
				}
			}
		} catch (Exception e) {
			throw new Exception("无法解析URL '" + this.url + "'", e);
		}
		
		if (this.userKey != null) {
			// 优先从PFX文件中加载管理员密钥与证书. 若失败, 则按JKS密钥库加载.
			try {
				byte[] pfxBytes = Utils.readFile(this.userKey);
				// PKCS12 is tried first. Any failure, including a wrong password, falls back to
				// JKS, and only the JKS error reaches the caller.
				this.jksStore = KeyStore.getInstance("PKCS12");
				ByteArrayInputStream bais = new ByteArrayInputStream(pfxBytes);
				// A null or blank password loads the store with a null char array.
				this.jksStore.load(bais, !StringUtils.isBlank(this.password) ? this.password.toCharArray() : null);
			} catch (Exception e) {
				try {
					byte[] fpxBytes = Utils.readFile(this.userKey);
					this.jksStore = KeyStore.getInstance("jks");
					ByteArrayInputStream bais = new ByteArrayInputStream(fpxBytes);
					this.jksStore.load(bais, !StringUtils.isBlank(this.password) ? this.password.toCharArray() : null);
				} catch (Exception e1) {
					throw new Exception("从 '" + this.userKey + "' 加载管理员证书失败(可能是错误的PFX保护密钥): " + e1.getMessage(),
							e1);
				}
			}
			// The same store and password are passed twice, so both pairs the factory receives
			// come from the one file.
			https = new Protocol("https", new AuthSSLProtocolSocketFactory(
					this.jksStore, this.password, this.jksStore, this.password),
					this.httpsPort);
		} else {
			// Used whenever no client key-store path was given.
			https = new Protocol("https", new EasySSLProtocolSocketFactory(),
					this.httpsPort);
		}
		// 本连接的httpClient只用本连接的协议(密钥与端口), 不受其他连接登记的全局"https"协议影响
		URI uri = new URI(url, true);
		// Binding host, port and protocol here makes executeMethod use this connection's protocol,
		// since the method carries only a path.
		httpClient.getHostConfiguration().setHost(uri.getHost(), this.httpsPort, https);
		// A process-wide registration that each initialize overwrites; HttpsProtocolMngr also
		// keeps this Protocol under the URL.
		Protocol.registerProtocol("https", https);
		HttpsProtocolMngr.saveProtocol(url, https);

		// 生成连接, 只带路径, 主机与协议取自httpClient
		method = new PostMethod(uri.getEscapedPathQuery());
		// Stops the method from answering HTTP authentication challenges.
		method.setDoAuthentication(false);
		method.addRequestHeader(
				"Content-Type",
				"application/x-www-form-urlencoded"
		);
		method.addRequestHeader(
				"Connection", "keep-alive"
		);
		// Adds the form parameter page=100 once, on the method that is reused for every send.
		method.addParameter("page", "100");
	}
	
	/**
	 * 发送请求..
	 */
	public byte[] sendRequest(byte[] request) throws Exception {
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		try {
			// Because the method is reused, the old Content-Length is removed first; otherwise one
			// header per call would pile up.
			method.removeRequestHeader("Content-Length");
			method.addRequestHeader("Content-Length", String.valueOf(request.length));
			// 发送数据包
			if (request != null && request.length > 0) {
				// Only a non-empty request replaces the entity on the shared method.
				ByteArrayRequestEntity entiey = new ByteArrayRequestEntity(request);
				method.setRequestEntity(entiey);
			}
			// 设置超时
			httpClient.setConnectionTimeout(30*1000);
			httpClient.setTimeout(30*1000);

			// 发送
			int statusCode = httpClient.executeMethod(method);
			// 判断状态码
			if (statusCode != HttpStatus.SC_OK) {
				// A non-200 status becomes an exception, which the catch below wraps as
				// "error.rpc.https.io".
				throw new Exception("网络出现错误，返回错误号："+statusCode);
			}
			// 读取数据包
			is = method.getResponseBodyAsStream();
			baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			while (true) {
				int len = is.read(buffer);
				// Reading stops on -1, at end of stream, and also on a read of 0.
				if (len == 0 || len == -1) {
					break;
				}
				baos.write(buffer, 0, len);
			}
			// 返回数据
			String respone = URLDecoder.decode(new String(baos.toByteArray()), "GBK");
			return respone.getBytes();
		} catch (Exception e) {
			throw new Exception("error.rpc.https.io", e);
		} finally {
			//#将连接置入连接池中.
			MultiHttpsClientPoolFactory.getPoolInstance(url, userKey, password).returnObject(this);
			
			// The streams are closed after the connection has gone back to the pool, and errors
			// while closing are ignored.
			try {
				if (baos != null) baos.close();
				if (is != null) is.close();
			} catch (IOException ioe) {
			}
		}
	}
	
	/**
	 * 断开连接..
	 */
	public void disconnect() {
		// Releases the method's underlying connection, but method stays non-null, so isConnected
		// keeps returning true.
		if (method != null){
			method.releaseConnection();
		}
	}
	
	/**
	 * 是否连接已连接..
	 */
	public boolean isConnected() {
		// Reports only whether initialize has built the method; no network check is made.
		return method != null;
	}
	
}
