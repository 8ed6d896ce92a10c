/*
 * Supplies a commons-pool object pool with HttpsClientConn connections built from the url,
 * keystore and password held in its fields, so the setters must run before the pool first calls
 * makeObject. New connections are initialized at once. Validation asks the connection whether it
 * is still connected, and destroying one disconnects it. Activation and passivation do nothing.
 */
package koal.ra.rpc.client.v4.impl.https;

import koal.ra.rpc.client.v4.impl.HttpsClientConn;

import org.apache.commons.pool.BasePoolableObjectFactory;

public class HttpsClientFactory extends BasePoolableObjectFactory{
	private String serviceUrl = null;
	
	private String keyStore = null;
	private String storePass = null;
	
	public Object makeObject() throws Exception {
		HttpsClientConn client = new HttpsClientConn(this.serviceUrl, this.keyStore, this.storePass);
		try{
			client.initialize();
		}catch(Exception e){
			// Only the cause's message and the url go into the new Exception, so the caller can
			// see which server failed.
			throw new Exception("与服务端创建HTTPS连接时出现错误: "+ e.getMessage()+ "(url: "+this.serviceUrl+")");
		}
		
		return client;
	}
	
	public void activateObject(Object obj) throws Exception {
	}
	
	public void destroyObject(Object obj) throws Exception {
		if(obj instanceof HttpsClientConn){
			((HttpsClientConn)obj).disconnect();
		}
	}
	
	public void passivateObject(Object obj) throws Exception {
	}
	
	public boolean validateObject(Object obj) {
		if(obj instanceof HttpsClientConn){
			return ((HttpsClientConn)obj).isConnected();
		}
		
		return false;
	}
	
	public String getServiceUrl() {
		return serviceUrl;
	}

	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	public String getKeyStore() {
		return keyStore;
	}

	public void setKeyStore(String keyStore) {
		this.keyStore = keyStore;
	}

	public String getStorePass() {
		return storePass;
	}

	public void setStorePass(String storePass) {
		this.storePass = storePass;
	}
	
}
