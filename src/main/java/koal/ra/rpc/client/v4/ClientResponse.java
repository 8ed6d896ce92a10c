/*
 * A HashMap holding one parsed RPC reply, with the same typed getters as ClientRequest plus result
 * checks. RPC_RET carries both the outcome and the message, and lraInfo carries issued certificate
 * data.
 */
package koal.ra.rpc.client.v4;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;

import koal.ra.rpc.client.v4.util.Utils;

public class ClientResponse extends HashMap<String, Object>{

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
	
	public boolean isSuccess() throws Exception{
		// Success only when RPC_RET's string form equals RPC_OK ignoring case, so "rpc_ok" passes;
		// a null value counts as failure.
		return getStringValue("RPC_RET") == null ? false : getStringValue("RPC_RET").equalsIgnoreCase("RPC_OK");
	}
	
	public String getMsgDetail()  throws Exception{
		// The same RPC_RET text is what SimpleApiClient.checkRpcResult throws as its error
		// message.
		return getStringValue("RPC_RET");
	}	
	
	public String getLraInfo() {
		// Casts directly, so a non-string lraInfo value throws ClassCastException instead of being
		// converted like the other getters.
		return this.get("lraInfo") == null ? null : (String)this.get("lraInfo");
	}
}
