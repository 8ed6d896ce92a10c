/*
 * A HashMap of request fields with typed getters: each typed getter reads the value through
 * getStringValue and then hands that string to a Utils converter, so every typed read goes through
 * the value's string form first.
 */
package koal.ra.rpc.client.v4;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;

import koal.ra.rpc.client.v4.util.Utils;

public class ClientRequest extends HashMap<String, Object>{

	
	private static final long serialVersionUID = 1L;

	public String getStringValue(String keyName) throws Exception{
		return Utils.toString(this.get(keyName));
	}	
	
	public int getIntValue(String keyName) throws Exception{
		return Utils.toInt(getStringValue(keyName));
	}
	
	public boolean getBoolValue(String keyName) throws Exception{
		return Utils.toBoolean(getStringValue(keyName));
	}
	
	public Date getDateValue(String keyName) throws Exception{
		return Utils.toDate(getStringValue(keyName));
	}

	public Timestamp getTimestampValue(String keyName) throws Exception{
		return Utils.toTimestamp(getStringValue(keyName));
	}
}
