/*
 * Keeps one connection pool per server url in a static map, creating it through HttpsClientPool on
 * the first request for that url.
 */
package koal.ra.rpc.client.v4.impl.https;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.pool.ObjectPool;

/**
 * 连接池工厂，根据服务端地址(url), 维护各个连接池实例。
 * 
 *
 */
public class MultiHttpsClientPoolFactory {
	// Key                ：     serviceUrl
	private static final Map<String, ObjectPool> url2PoolMap = new HashMap<String, ObjectPool> ();
	
	/**
	 * 根据服务端地址(url), 维护各个连接池实例。
	 */
	public static ObjectPool getPoolInstance(String serviceUrl, String keyStore, String storePass) {
		ObjectPool<?> connPool = url2PoolMap.get(serviceUrl);
		if(connPool == null){ //需要new一个
			
			HttpsClientPool pool = new HttpsClientPool(serviceUrl, keyStore, storePass);
			connPool = pool.getConnPool();
			
			// Later calls for this url return this pool even if they pass another keystore or
			// password, since those are read only when the pool is created.
			url2PoolMap.put(serviceUrl, connPool); //缓存起来
		}
		
		return connPool;
	}
}
