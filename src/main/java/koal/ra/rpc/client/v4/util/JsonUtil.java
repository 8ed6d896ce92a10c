/*
 * Converts a ClientRequest to GBK-encoded JSON bytes and parses response JSON bytes back into a
 * map, using the json-smart library.
 */
package koal.ra.rpc.client.v4.util;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import koal.ra.rpc.client.v4.ClientRequest;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class JsonUtil {
	/**
	 * 将ClientRequest对象转换为byte[]数组
	 * @throws UnsupportedEncodingException
	 */
	public static byte[] mapConvertToJson(ClientRequest obj) throws UnsupportedEncodingException{
		JSONObject jsonObj = new JSONObject(obj);
		return jsonObj.toJSONString().getBytes("GBK");
	}
	
	/**
	 * 将byte[]转换为Map<String,Object>
	 */
	public static Map<? extends String, ? extends Object> jsonConvertToMap(byte[] jsonResponseBytes){
		// The cast throws ClassCastException when the top-level JSON value is an array or scalar,
		// not an object.
		return (JSONObject)JSONValue.parse(new String(jsonResponseBytes));
	}
}
