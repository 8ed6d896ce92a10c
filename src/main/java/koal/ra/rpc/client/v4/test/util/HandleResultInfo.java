/*
 * Prints the user id and status from a response. The status is turned into text by concatenation
 * and then parsed, so a missing or non-numeric USER_STATUS_ID throws NumberFormatException.
 */
package koal.ra.rpc.client.v4.test.util;

import koal.ra.rpc.client.v4.ClientResponse;
import koal.ra.rpc.client.v4.test.UserStatus;

public class HandleResultInfo {

	public static void handleInfo(ClientResponse response) {
		System.out.println("用户Id: " + response.get("USER_ID"));
		System.out.println("用户当前状态: " + UserStatus.getUserStatus(Integer.parseInt(response.get("USER_STATUS_ID") + "")));
	}

}
