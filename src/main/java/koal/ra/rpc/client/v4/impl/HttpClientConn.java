/*
 * Sends one request to the RA server over plain HTTP POST, opening a new HttpURLConnection for
 * each call and disconnecting it afterward. initialize only records the URL, and the URL is parsed
 * each time a request is sent. The response body is read as text, URL-decoded as GBK and returned
 * as bytes.
 */
package koal.ra.rpc.client.v4.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import koal.ra.rpc.client.v4.ClientConnection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 用户端采用HTTP协议与RA服务器交互的连接实现.
 * <br>
 */
public class HttpClientConn implements ClientConnection  {
	private static Log log = LogFactory.getLog(HttpClientConn.class.getName());
	private String szUrl = null;
	
	/**
	 * Fixed to POST; nothing in the class changes it.
	 */
	private String httpMethod = "POST"; /* 用HTTP 'POST'方法 */
	
	/**
	 * The URL is not checked here; a malformed value only fails when sendRequest calls
	 * getConnection.
	 */
	public void initialize(String url) throws Exception {
		this.szUrl = url;
	}
	
	/*
	 * 发送请求数据
	 */
	public byte[] sendRequest(byte[] request) throws Exception {
		byte[] resp_pdu = null;
		HttpURLConnection urlconn = null;
		InputStream is = null;
		InputStreamReader isrResp = null;
		try {
			urlconn = this.getConnection();
			
			// Both the connect timeout and the read timeout are 30 seconds.
			urlconn.setConnectTimeout(30*1000);
			urlconn.setReadTimeout(30*1000);
			
			urlconn.setRequestMethod(httpMethod);
			urlconn.setRequestProperty("ContentType","application/x-www-form-urlencoded");
			urlconn.setDoOutput(true);
			urlconn.setDoInput(true);
			// Connect
			urlconn.connect();
			// Request
			OutputStream os = urlconn.getOutputStream();
			os.write(request);
			// Response
			int rv = urlconn.getResponseCode();
			String msg = urlconn.getResponseMessage();
			// Any status other than 200 fails, with the code negated in the text; a 404 gives "Not
			// Found(-404)", and the catch below wraps that message.
			if (HttpURLConnection.HTTP_OK != rv) {
				throw new Exception(msg + "(-" + rv + ")");
			}
			is = urlconn.getInputStream();
			// The body is decoded with the platform default charset. Any %xx escapes are then
			// decoded as GBK, and getBytes re-encodes the result in the default charset.
			isrResp = new InputStreamReader(is);
			StringBuffer result = new StringBuffer(); 
			char[]  buffer = new char[1024];    
			int  length = 0;                                         
			// read returns -1 at end of stream, which ends the loop.
			while((length = isrResp.read(buffer)) > 0){    
				result.append(buffer,0,length);    
			}   			
			String respone = URLDecoder.decode(result.toString(), "GBK");
			resp_pdu = respone.getBytes();
		} catch(Exception ex) {
			// Every failure is logged with its cause and rethrown as "error.rpc.http.io", with the
			// original exception kept as the cause.
			log.error("http communication failed. reason: " + ex.getMessage(), ex);
			throw new Exception("error.rpc.http.io", ex);
		} finally {
			try{
				if(isrResp!=null) isrResp.close();
				if (is!=null) is.close();
			} catch(IOException ioe) {}
			// Runs after every send, whether it succeeded or not, so no connection is ever reused.
			if (urlconn != null) { urlconn.disconnect(); }
		}
		return resp_pdu;
	}
	
	/**
	 * Parses the stored URL again on each call; a null URL from a missing initialize fails here.
	 */
	private HttpURLConnection getConnection()  throws Exception{
		URL url = new URL(this.szUrl);
		return (HttpURLConnection) url.openConnection();
	}
	
	
	
}
