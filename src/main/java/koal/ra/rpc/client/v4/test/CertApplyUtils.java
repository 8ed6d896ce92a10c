/*
 * Console test actions that each check the client, take the user key from UserHelper, send one
 * certificate request (postpone, freeze, unfreeze, revoke, recover, reissue or key update) and
 * print the response through HandleResultInfo. Failures of the request calls are caught and
 * printed. Postponement first queries the current validity to compute the new expiry, and
 * revocation prompts for a reason before sending.
 */
package koal.ra.rpc.client.v4.test;

import java.sql.Timestamp;
import java.util.Date;

import koal.ra.caclient.RevokeReason;
import koal.ra.rpc.client.v4.ClientResponse;
import koal.ra.rpc.client.v4.SimpleApiClient;
import koal.ra.rpc.client.v4.UniqueUserKey;
import koal.ra.rpc.client.v4.test.util.CheckAndFillUtils;
import koal.ra.rpc.client.v4.test.util.ConsoleUtils;
import koal.ra.rpc.client.v4.test.util.HandleResultInfo;

public class CertApplyUtils {
	
	
	//证书延期请求
	public static void postponeApply() {
		// The same user key serves both the validity query and the postponement that follows it.
		SimpleApiClient client = CheckAndFillUtils.checkClient();
		UniqueUserKey uniqueKey = UserHelper.getUniqueUserKey();
		ClientResponse response = null;
		
		
		//查询证书的当前有效期截止时间
		try {
			// The query supplies CERT_NOT_AFTER, the base from which the new expiry is counted; if
			// the query fails, nothing is postponed.
			response = client.query(uniqueKey);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		String notBefore = (String)response.get("CERT_NOT_BEFORE");
		String notAfter = (String)response.get("CERT_NOT_AFTER");
		System.out.println("当前生效时间: "+notBefore);
		System.out.println("当前失效时间: "+notAfter);
		
		Date newNotAfter = null;
		ConsoleUtils.writeInt("待延期天数", 5);
		int days = ConsoleUtils.readInt(5);
		// With five days the new expiry is notAfter plus 5 × CertRequestUtils.DAY_MILLS. Zero or a
		// negative count leaves newNotAfter null, and that null is what gets sent.
		if(days > 0){
			// Timestamp.valueOf needs notAfter in the JDBC timestamp form yyyy-[m]m-[d]d
			// hh:mm:ss[.f...].
			newNotAfter = new Date(Timestamp.valueOf(notAfter).getTime() + CertRequestUtils.DAY_MILLS * days);
			System.out.println("新的失效时间: "+new Timestamp(newNotAfter.getTime()));
		}
		
		try {
			response = client.postponeApply(uniqueKey, newNotAfter); //延期证书
			System.out.println("postponeApply execute successfully!");
			HandleResultInfo.handleInfo(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	//证书冻结操作
	public static void freezeApply(){
		SimpleApiClient client = CheckAndFillUtils.checkClient();
		UniqueUserKey uniqueKey = UserHelper.getUniqueUserKey();
		
		try {
			ClientResponse response = client.freezeApply(uniqueKey);//客户端的冻结操作
			System.out.println("freezeApply execute successfully. ");
			HandleResultInfo.handleInfo(response);
		} catch (Exception e) {
			System.out.println("freezeApply failed. reason: "+e.getMessage());
		}
	}
	
	//证书解冻操作
	public static void unfreezeApply(){
		SimpleApiClient client = CheckAndFillUtils.checkClient();
		UniqueUserKey uniqueKey = UserHelper.getUniqueUserKey();
		
		try {
			ClientResponse response = client.unfreezeApply(uniqueKey);//客户端的解冻操作
			System.out.println("unfreezeApply execute successfully. ");
			HandleResultInfo.handleInfo(response);
		} catch (Exception e) {
			System.out.println("unfreezeApply failed. reason: "+e.getMessage());
		}
		
	}

	//证书废除操作
	public static void revokeApply(){
		SimpleApiClient client = CheckAndFillUtils.checkClient();
		UniqueUserKey uniqueKey = UserHelper.getUniqueUserKey();
		ClientResponse response = null;
		try {
			// The reason is asked for here, after the user key is read and before the request is
			// sent.
			response = client.revokeApply(uniqueKey, getRevokeReason());
			System.out.println("revokeApply execute successfully.");
			HandleResultInfo.handleInfo(response);
		} catch (Exception e) {
			System.out.println("revokeApply execute failec. reason: " + e.getMessage());
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Lists every RevokeReason numbered from 1 and maps the typed number back to an index, so
	 * typing 3 picks reasons[2]. A 0, a number past the end of the list, or any other read failure
	 * throws inside the try and leaves the first reason selected.
	 */
	private static RevokeReason getRevokeReason(){
		System.out.println("请选择废除证书的原因: ");

		RevokeReason[] reasons = RevokeReason.values();
		for(int n = 0; n < reasons.length; n++){
			System.out.println(n+1 + ") " + reasons[n].name() + " ");
		}
		System.out.print("请选择 1? ");
		
		RevokeReason reason = reasons[0];
		try{
			int index = ConsoleUtils.readInt(1);
			reason = reasons[index-1];
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return reason;
	}
	
	//证书恢复操作
	public static void recoverApply() {
		SimpleApiClient client = CheckAndFillUtils.checkClient();
		UniqueUserKey uniqueKey = UserHelper.getUniqueUserKey();	
		try {
			ClientResponse response = client.recoverApply(uniqueKey);
			System.out.println("recoverApply execute successfully. result: ");
			HandleResultInfo.handleInfo(response);
		} catch (Exception e) {
			System.out.println("recoverApply execute failec. reason: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	//证书再签发申请
	public static void reissueApply(){
		SimpleApiClient client = CheckAndFillUtils.checkClient();
		UniqueUserKey uniqueKey = UserHelper.getUniqueUserKey();	
		try {
			ClientResponse response = client.reissueApply(uniqueKey);
			System.out.println("reissueApply execute successfully. result: ");
			HandleResultInfo.handleInfo(response);
		} catch (Exception e) {
			System.out.println("reissueApply execute failec. reason: " + e.getMessage());
		}
	}
	

	
	//证书密钥更新操作
	public static void keyUpdateApply(){
		SimpleApiClient client = CheckAndFillUtils.checkClient();
		UniqueUserKey uniqueKey = UserHelper.getUniqueUserKey();	
		try {
			ClientResponse response = client.keyUpdateApply(uniqueKey);
			System.out.println("keyUpdateApply execute successfully. result: ");
			HandleResultInfo.handleInfo(response);
		} catch (Exception e) {
			System.out.println("keyUpdateApply execute failed. reason: " + e.getMessage());
		}
	}
}
