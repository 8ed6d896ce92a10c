/*
 * Console test actions that combine two server steps in one call: register a user and issue a
 * certificate, audit and revoke a certificate, or update a user and issue its certificate. Each
 * gathers its inputs from configuration or console prompts, sends a single client call, and prints
 * either success or the failure message with its stack trace.
 */
package koal.ra.rpc.client.v4.test;

import koal.ra.caclient.LraType;
import koal.ra.caclient.ReqType;
import koal.ra.rpc.client.v4.ClientRequest;
import koal.ra.rpc.client.v4.ClientResponse;
import koal.ra.rpc.client.v4.SimpleApiClient;
import koal.ra.rpc.client.v4.UniqueUserKey;
import koal.ra.rpc.client.v4.test.util.CheckAndFillUtils;
import koal.ra.rpc.client.v4.test.util.ConsoleUtils;
import koal.ra.rpc.client.v4.test.util.HandleResultInfo;
import koal.ra.rpc.client.v4.util.Properties;

public class CertStepMerge {
	
	public static void registerWithSign() {
		Properties regProps = UserApplyUtils.initResourcePros(true);
		SimpleApiClient client = CheckAndFillUtils.checkClient();
		ClientRequest request = UserApplyUtils.getRegReq(regProps);

		ReqType certReqType = CertPreliminaryWork.certReqTypeInput(); // 选择证书请求类型
		String certReq = CertPreliminaryWork.certReqInput(certReqType); // 输入证书请求信息
		try {
			// The response type is fixed at PKCS7_A_PFX here rather than asked for. certReq may be
			// null when the chosen type has no sample request.
			ClientResponse response = client.registerWithIssue(
					request, certReqType, certReq, LraType.PKCS7_A_PFX); // 证书请求注册、签发操作
			System.out.println("证书请求签发成功！");
			HandleResultInfo.handleInfo(response);
		} catch (Exception e) {
			System.out.println("证书请求签发失败" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	
	//审核证书并废除
	public static void revokeWithAuditCert() {
		SimpleApiClient client = CheckAndFillUtils.checkClient();
		UniqueUserKey uniqueKey = UserHelper.getUniqueUserKey();
		try {
			ClientResponse response = client.applyWithRevokeCert(uniqueKey);
			System.out.println("审核并废除成功！");
			HandleResultInfo.handleInfo(response);
		} catch (Exception e) {
			System.out.println("审核并废除失败" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	//证书更新并签发
	public static void userUpdateWithIssue() {
		SimpleApiClient client = CheckAndFillUtils.checkClient();
		UniqueUserKey uniqueKey = CheckAndFillUtils.checkUniqueUser();
		
		ConsoleUtils.writeString("是否读取配置文件[y/n]", "Y");
		String read = ConsoleUtils.readString("y"); //缺省从配置文件中读取
		ClientRequest request = null;
		// Any answer other than y (in either case) goes to manual input. Both branches attach the
		// same unique key to the request, so the update targets the checked user.
		if("y".equalsIgnoreCase(read)){
			request = UserApplyUtils.readConf();
			UserHelper.setUniqueUserKey(request, uniqueKey);
		}else{
			request = UserApplyUtils.manualInput();
			UserHelper.setUniqueUserKey(request, uniqueKey);
		}
		
		
		ReqType reqType = CertPreliminaryWork.certReqTypeInput(); //选择证书请求类型
		String certReq = CertPreliminaryWork.certReqInput(reqType); //输入证书请求
		LraType lraType = CertPreliminaryWork.lraTypeInput(); //选择证书响应类型
		
		try {
			// The response of this call is not printed, unlike in the other two actions.
			client.applyUpdateWithIssue(request, uniqueKey, reqType, certReq, lraType);
			System.out.println("更新并签发成功！");
		} catch (Exception e) {
			System.out.println("更新并签发失败！"+e.getMessage());
			e.printStackTrace();
		}
	}
}
