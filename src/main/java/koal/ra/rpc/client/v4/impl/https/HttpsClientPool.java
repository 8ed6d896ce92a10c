/*
 * Wraps a GenericObjectPool whose objects come from an HttpsClientFactory holding the URL, key
 * store path and password given. The pool keeps GenericObjectPool's default limits.
 */
package koal.ra.rpc.client.v4.impl.https;

import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * 一个服务端地址的HTTPS连接池, 连接由HttpsClientFactory创建.
 */
public class HttpsClientPool {

	private ObjectPool connPool;

	public HttpsClientPool(String serviceUrl, String keyStore, String storePass) {
		HttpsClientFactory factory = new HttpsClientFactory();
		factory.setServiceUrl(serviceUrl);
		factory.setKeyStore(keyStore);
		factory.setStorePass(storePass);
		this.connPool = new GenericObjectPool(factory);
	}

	public ObjectPool getConnPool() {
		return connPool;
	}
}
