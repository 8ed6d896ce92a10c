package koal.ra.rpc.client.v4.impl.https;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.protocol.Protocol;

/**
 * Keeps a Protocol for each serviceUrl so the global "https" handler can be pointed back to one
 * url's Protocol later.
 */
public class HttpsProtocolMngr {

	//Key                ：     serviceUrl
	//将serviceUrl 和 Protocol进行映射
	private static final Map<String, Protocol> url2ProtoMap = new HashMap<String, Protocol> ();
	
	// 将serviceUrl 和 Protocol进行映射,以便在有需要的时候，调用reRegisterProtocol登记Protocol
	public static void saveProtocol(String url, Protocol protocol){
		if(url == null){
			throw new IllegalArgumentException("url is null");
		}
		
		if(protocol == null){
			throw new IllegalArgumentException("protocol is null");
		}
		
		// A second save for the same url replaces the earlier Protocol.
		url2ProtoMap.put(url, protocol);
	}

	// 重新登记Protocol
	public static void reRegisterProtocol(String url){
		// An unknown url yields null, which is passed on to registration unchanged.
		Protocol protocol = url2ProtoMap.get(url);
		reRegisterProtocol(protocol);
	}
	
	// 重新登记Protocol
	public static void reRegisterProtocol(Protocol protocol){
		// Registration is global to HttpClient, so every later https request in the JVM that takes
		// its Protocol from the url's scheme uses this one. HttpsClientConn sets its own on its
		// HttpClient instead.
		Protocol.registerProtocol("https", protocol);
	}

}
