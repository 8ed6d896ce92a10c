/*
 * Pairs the name of an identifying field with its value. Both are fixed by the constructor, there
 * are no setters, and either may be null.
 */
package koal.ra.rpc.client.v4;

/**
 * 用户唯一标识: 标识名(如USER_ID、CERT_SN、SITE_ID)与标识值.
 */
public class UniqueUserKey {

	private String keyName;

	private Object keyValue;

	public UniqueUserKey(String keyName, Object keyValue) {
		this.keyName = keyName;
		this.keyValue = keyValue;
	}

	public String getKeyName() {
		return keyName;
	}

	public Object getKeyValue() {
		return keyValue;
	}
}
