/*
 * Makes sure the shared client and the target user or device key exist in UserHelper before an
 * operation, prompting on the console only when they are missing or unusable. Each check method
 * reads a UserHelper static field, asks through a get method when needed, and writes the result
 * back so later calls reuse it.
 */
package koal.ra.rpc.client.v4.test.util;

import koal.ra.rpc.client.v4.SimpleApiClient;
import koal.ra.rpc.client.v4.UniqueUserKey;
import koal.ra.rpc.client.v4.test.UserHelper;

public class CheckAndFillUtils 
{

	public static UniqueUserKey checkUniqueUser() 
	{
		UniqueUserKey uniqueUser = UserHelper.uniqueKey;
		// A stored key whose name is not exactly "USER_ID", for example one keyed by CERT_SN, is
		// never reused, so the user is asked again on every call.
		if(uniqueUser != null && !"USER_ID".equals(uniqueUser.getKeyName())){
			uniqueUser = getUniqueUserKey();
			UserHelper.uniqueKey = uniqueUser;
		}
		if(uniqueUser == null){
			uniqueUser = getUniqueUserKey();
			UserHelper.uniqueKey = uniqueUser;
		} 
		
		return uniqueUser;
	}
	
	public static UniqueUserKey getUniqueUserKey(){
		System.out.print("请输入待操作的用户唯一标识KEY(可以是USER_ID或CERT_SN): ");
		// Empty input falls back to "USER_ID" for the key and "1000000" for the value.
		final String key = ConsoleUtils.readString("USER_ID");
		System.out.print("请输入待操作的用户唯一标识VALUE: ");
		final String value = ConsoleUtils.readString("1000000");
		
		final UniqueUserKey uniqueKey = new UniqueUserKey(key, value);
		
		System.out.println("UniqueUser KEY: " + key + " VALUE: " + value);
		
		return uniqueKey;
	}

	
	/**
	 * Builds the client through APIClientUtils only when none is shared; if building throws, the
	 * message is printed and null is returned.
	 */
	public static SimpleApiClient checkClient() {
		SimpleApiClient client = UserHelper.API_CLIENT;
		try 
		{
			if (null == client) 
			{
				System.out.println("系统检查APIClient没有实例化！请配置 :");
				client = APIClientUtils.getSimpleApiClient();
				UserHelper.API_CLIENT = client;
				System.out.println("APIClient实例化成功！");
			}
		} 
		catch (Exception e) 
		{
			System.out.println("获取client失败" + e.getMessage());
		}
		
		return client;
	}

	public static UniqueUserKey checkUniqueDev() 
	{
		UniqueUserKey uniqueDev = UserHelper.uniqueDevKey;
		// Same rule as checkUniqueUser, but only a key named exactly "SITE_ID" is kept.
		if(uniqueDev != null && !"SITE_ID".equals(uniqueDev.getKeyName())){
			uniqueDev = getUniqueDevKey();
			UserHelper.uniqueDevKey = uniqueDev;
		}
		if(uniqueDev == null){
			uniqueDev = getUniqueDevKey();
			UserHelper.uniqueDevKey = uniqueDev;
		} 
		
		return uniqueDev;
	}

	
	private static UniqueUserKey getUniqueDevKey() 
	{
		System.out.print("请输入待操作的设备唯一标识KEY(可以是SITE_ID或CERT_SN): ");
		final String key = ConsoleUtils.readString("SITE_ID");
		System.out.print("请输入待操作的用户唯一标识VALUE: ");
		final String value = ConsoleUtils.readString("1000000");
		
		final UniqueUserKey uniqueKey = new UniqueUserKey(key, value);
		
		System.out.println("UniqueDev KEY: " + key + " VALUE: " + value);
		
		return uniqueKey;
	}

}
