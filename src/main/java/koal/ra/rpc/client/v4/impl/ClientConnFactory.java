/*
 * Builds a ClientConnection for a protocol type and a URL. First the URL scheme is checked against
 * the protocol. Plain HTTP then gets a fresh, unpooled HttpClientConn, while both HTTPS variants
 * borrow a pooled HttpsClientConn keyed by URL and client-cert settings. Before it is returned,
 * the borrowed connection's URL is passed to HttpsProtocolMngr.reRegisterProtocol.
 */
package koal.ra.rpc.client.v4.impl;

import koal.ra.rpc.client.v4.ClientConnection;
import koal.ra.rpc.client.v4.constant.ProtocolType;
import koal.ra.rpc.client.v4.impl.https.HttpsProtocolMngr;
import koal.ra.rpc.client.v4.impl.https.MultiHttpsClientPoolFactory;

/**
 * 本类是与RA服务器通信的工厂类。
 * <br>
 */
public class ClientConnFactory {

	/**
	 * Passes null cert path and password, so it suits HTTP and one-way HTTPS; with
	 * DOUBLE_TRACK_HTTPS it fails at checkClientCertIsNull.
	 */
	public static ClientConnection createInstance(ProtocolType protocol, String url) throws Exception {
		return createInstance(protocol, url, null, null);
	}

	/**
	 * 创建与RA之间通信的连接..
	 * <br>
	 * @param protocol 底层协议类型
	 * @param url RA服务器url(例如:http://ip:port/servlet/RAJsonRpcServlet)
	 * @param clientCertPath 客户端证书的路径。仅在以双向HTTPS协议与RA通信 时才需要此参数
	 * @param clientCertPass 客户端证书解保护口令。仅在以双向HTTPS协议与RA通信 时才需要此参数
	 * @return 返回一个通信连接对象.
	 * @throws Exception
	 *             RA拒绝了用户服务请求或者由于底层安全组件出现故障将产生异常.
	 * <br>
	 * <br>
	 */
	public static ClientConnection createInstance(ProtocolType protocol, String url, String clientCertPath, String clientCertPass)
			throws Exception {

		// Runs before any connection object exists, so a null URL or a mismatched scheme fails
		// without touching the pools.
		checkProtocol(protocol, url);

		switch (protocol) {
		case HTTP:

			// A new object on every call; HTTP connections are not pooled.
			HttpClientConn httpClientConn = new HttpClientConn();
			httpClientConn.initialize(url);
			return httpClientConn;

		case SINGLE_TRACK_HTTPS:

			// One-way HTTPS uses a pool keyed by (url, null, null); sendRequest hands the
			// connection back to that same pool when it finishes.
			HttpsClientConn singleHttps = (HttpsClientConn) MultiHttpsClientPoolFactory.getPoolInstance(url, null, null).borrowObject();
			HttpsProtocolMngr.reRegisterProtocol(url);
			return singleHttps;

		case DOUBLE_TRACK_HTTPS:

			// Only the path is required; the password may be null, and HttpsClientConn then loads
			// the key store without one.
			checkClientCertIsNull(clientCertPath);
			HttpsClientConn doubleHttps = (HttpsClientConn) MultiHttpsClientPoolFactory.getPoolInstance(url, clientCertPath, clientCertPass)
					.borrowObject();
			HttpsProtocolMngr.reRegisterProtocol(url);
			return doubleHttps;

		default:
			throw new Exception("创建连接失败，请检查协议类型或url是否正确.");
		}

	}

	/* 检查url与协议类型是否匹配 */
	private static void checkProtocol(ProtocolType protocol, String url) throws Exception {

		String err = "无法解析url, 正确格式形如：http://ip:port/servlet/RAJsonRpcServlet或https://ip:port/servlet/RAJsonRpcServlet";
		if (url == null) {
			throw new Exception("url不能为Null.");
		}

		if (url.indexOf(":") == -1) {
			throw new Exception(err);
		}

		String proto = url.substring(0, url.indexOf(":"));
		switch (protocol) {
		case HTTP:

			if (!proto.equalsIgnoreCase("http")) {
				throw new Exception("协议类型与url不匹配，协议类型是HTTP，而url也必须是http地址");
			}
			break;

		case SINGLE_TRACK_HTTPS:

		// SINGLE_TRACK_HTTPS falls through to this case, so both HTTPS types share the one https
		// check.
		case DOUBLE_TRACK_HTTPS:

			if (!proto.equalsIgnoreCase("https")) {
				throw new Exception("协议类型与url不匹配，协议类型是HTTPS，而url也必须是https地址");
			}
			break;

		default:
			throw new Exception("无效的协议类型：" + protocol.name());
		}

	}

	/* 使用双向HTTPS协议时，防止客户端证书为null */
	private static void checkClientCertIsNull(String clientCertPath) throws Exception {

		if (clientCertPath == null) {
			throw new Exception("使用双向HTTPS协议需要设置客户端证书。");
		}
	}

}
