/*
 * Shared string constants for the RA JSON-RPC client: the names of keys in request and response
 * messages, the return-code value that marks success, and a few fixed settings. Those settings are
 * a properties-file path, a default plain-HTTP servlet URL, a protocol name and a Base64 PKCS#10
 * request. None of them are computed; callers read them directly and compare them as they are.
 */
package koal.ra.rpc.client.v4.constant;

/**
 * 用户端常量定义
 *
 */
public class ClientConstants {

	/*
	 * 用户端CA返回消息编码常量定义
	 *
	 */
	public static final String  RPC_RET="RPC_RET";
	/**
	 * Value expected under the RPC_RET key when the server reports success.
	 */
	public static final String  RPC_RET_OK="RPC_OK";
	
	/*
	 * 用户端CA返回消息常量定义
	 *
	 */
	public static final String  REMOTE_ACTIVITY_KEY="RemoteActivity";
	
	/**
	 * The request-type key and the value beside it name the request and the PKCS#10 form it uses.
	 */
	public static final String  REQUEST_TYPE="requestType";
	public static final String  PKCS_10_REQUEST="pkcs10Request";
	
	public static final String  RESPONSE_TYPE="responseType";
	
	public static final String  REVOKE_REASON="REVOKE_REASON";  //吊销原因
	public static final String  NEW_NOT_AFTER_DATE="NEW_CERT_NOT_AFTER";

	/**
	 * Key under which a search result list is carried.
	 */
	public static final String  SEARCH_LIST_KEY="com.koal.ra.bizaction.database.searchlist";
	public static final String  UNIQUE_USER_KEY="UNIQUE_USER_KEY";  // 综合条件查找JSON结构
	public static final String  USER_ID="USER_ID";
	public static final String  USER_NAME="USER_NAME";
	public static final String  CERT_CN = "CERT_CN";
	public static final String  CERT_SN = "CERT_SN";
	
	/**
	 * Keys for the two certificates of a dual-cert user: "CERT_1" for signing and "CERT_2" for
	 * encryption.
	 */
	public static final String  CERT_SIGN_CERT="CERT_1";
	public static final String  CERT_ENC_CERT="CERT_2";
	public static final String  CERT_NOT_BEFORE="CERT_NOT_BEFORE";
	public static final String  CERT_NOT_AFTER="CERT_NOT_AFTER";
	public static final String  CERT_SN_KEY="cert_sn_key";  // Verify twin code
	public static final String  lraInfo="lraInfo";
	public static final String  USER_STATUS_ID="USER_STATUS_ID";
	
	public static final String REG_PROPS_PATH = "./conf/reg.properties";
	/**
	 * Uses the http scheme, so ClientConnFactory.checkProtocol accepts it only together with
	 * ProtocolType.HTTP.
	 */
	public static final String RA_URL = "http://192.168.40.10:8080/servlet/RAJsonRpcServlet";
	public static final String PROTOCOL_TYPE = "http";
	
	/**
	 * Base64 text of a DER certificate request, split across concatenated literals; it is passed
	 * on as it is and never parsed here.
	 */
	public static final String PKCS10REQ = "MIIBhzCB8QIBADBIMRcwFQYDVQQDEw4xOTIuMTY4LjQwLjIyMTELMAkGA1UEBhMCQ04x" +
			"DzANBgNVBAgMBuWMl+S6rDEPMA0GA1UEBwwG5YyX5LqsMIGfMA0GCSqGSIb3DQEBAQUA" +
			"A4GNADCBiQKBgQCwX2wXtgUl8sRqJcI/HTgoKSg9r4JIO7N156ZihjrRae+4ERJJ5E+S" +
			"yqg25wOY+3V8SPJqxgCxr+u67MyRJZky31jpR7L1JI3rokEIsXX0l7nNrNFInveE/kSH" +
			"l6W332pE7wEvuxjQka2GJh6rypDa+dtDfmcX+3hxZwHIH0WplwIDAQABoAAwDQYJKoZI" +
			"hvcNAQEFBQADgYEAcT3P9P+5uLnMf0vIwLTEvDskfGx/kCN6TA0KVDPuyTJNo4iLdmtU" +
			"lzF3nXqV0c/7YXj4A3CXJ6nZfnmEeBMWZYPq1ou92eYJSkDZRAzEgY4TpJDJA/82n8Ka" +
			"wkzY/NRAiY+PhN+a4A+vd0SPtJhvz9xbBSMVwZl9EGmhvtsGnUg=";
	/**
	 * Same id string as CertType.SSL_SITE_CERT and CertType.SSL_SITE_CERT_RSA.
	 */
	public static final String SITE_CERT1 = "siteCert1";
	public static final String  SITE_ID="SITE_ID";
}
