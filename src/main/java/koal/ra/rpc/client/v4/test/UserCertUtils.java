/*
 * Console-driven operations on one user's certificate through SimpleApiClient. Each public method
 * gets the client from CheckAndFillUtils.checkClient and, except signByAuthCode, the target user
 * from UserHelper.getUniqueUserKey. Where needed it then collects the request type, request body
 * and result format through CertPreliminaryWork, sends one remote call and prints the outcome
 * through HandleResultInfo. In every method except postponeCert only the remote call sits inside
 * the try block, so a failure while prompting propagates to the caller; postponeCert also wraps
 * its prompts. printResultInfo is shared by the issuing-style operations to show the serial
 * number, validity window and lraInfo from a response.
 */
package koal.ra.rpc.client.v4.test;

import koal.ra.caclient.LraType;
import koal.ra.caclient.ReqType;
import koal.ra.rpc.client.v4.ClientResponse;
import koal.ra.rpc.client.v4.SimpleApiClient;
import koal.ra.rpc.client.v4.UniqueUserKey;
import koal.ra.rpc.client.v4.test.util.CheckAndFillUtils;
import koal.ra.rpc.client.v4.test.util.ConsoleUtils;
import koal.ra.rpc.client.v4.test.util.HandleResultInfo;

/**
 * 提供用户证书相关操作工具实现
 * 包含私有方法：
 * printResultInfo 打印响应信息
 * 包含公共方法：
 * sign 用户证书签发方法
 *
 */
public class UserCertUtils {

	/**
	 * 用户证书签发方法
	 */
	public static void sign() {
		SimpleApiClient client = CheckAndFillUtils.checkClient();
		// 生成用户身份标识
		UniqueUserKey uniqueKey = UserHelper.getUniqueUserKey();
		// 输入证书请求或者选择证书
		ReqType reqType = CertPreliminaryWork.certReqTypeInput();
		// The request body prompt depends on the chosen ReqType, so certReqTypeInput has to run
		// before certReqInput here and in every method below that uses both.
		String certReq = CertPreliminaryWork.certReqInput(reqType);	
		LraType lraType = CertPreliminaryWork.lraTypeInput();
		try {
			// The prompts above are outside this try, so an exception thrown while reading input
			// is not caught here and reaches the caller.
			ClientResponse response = client.sign(uniqueKey, reqType, certReq, lraType);
			// isSuccess is not consulted in sign, so the success heading from printResultInfo
			// appears for any response that returns without an exception.
			printResultInfo(response);
		} catch (Exception e) {
			System.out.println("sign execute failed. reason: " + e.getMessage());
		}
	}

	/**
	 * 打印响应信息
	 * @param response
	 */
	private static void printResultInfo(ClientResponse response) {		
		// Reads four keys from the response, and the case differs between cert_sn_key and the
		// CERT_NOT_* keys. Each value is concatenated into the text, so if get returns null the
		// word null is printed.
		System.out.println("签发证书成功：");
		HandleResultInfo.handleInfo(response);
		System.out.println("证书序列号：" + response.get("cert_sn_key"));
		System.out.println("证书生效时间：" + response.get("CERT_NOT_BEFORE"));
		System.out.println("证书失效时间：" + response.get("CERT_NOT_AFTER"));
		System.out.println("证书lraInfo：" + response.get("lraInfo"));
	}

	/**
	 * 证书延期方法
	 */
	@SuppressWarnings("deprecation")
	public static void postponeCert() {
		LraType respType;
		try {
			// Here the prompts and the client lookup run inside the try, so a failure while
			// reading input is reported by the catch below with a stack trace instead of being
			// thrown.
			respType = CertPreliminaryWork.lraTypeInput();
			SimpleApiClient client = CheckAndFillUtils.checkClient();
			UniqueUserKey uniqueKey = UserHelper.getUniqueUserKey();
			ClientResponse response = client.postpone(uniqueKey, respType);
			// Unlike sign, the result details are printed only when isSuccess holds; otherwise
			// just a fixed message appears.
			if (response.isSuccess()) {
				printResultInfo(response);
			}else {
				System.out.println("postpone Cert execute unsuccessfully");
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("postpone Cert failed. reason: " + e.getMessage());
		}					
	}

	/**
	 * 证书冻结方法
	 */
	public static void freezeCert() {
		SimpleApiClient client = CheckAndFillUtils.checkClient();
		UniqueUserKey uniqueKey = UserHelper.getUniqueUserKey();				
		try {
			// freeze needs only the user key, and the success line depends only on the call
			// returning without an exception.
			ClientResponse response = client.freeze(uniqueKey);
			System.out.println("freezeCert execute successfully.");
			HandleResultInfo.handleInfo(response);
		} catch (Exception e) {
			// Only fixed text is printed on failure; the exception message and stack trace are not
			// shown.
			System.out.println("freezeCert execute failed.");
		}
	}

	/**
	 * 证书解冻方法
	 */
	public static void unfreezeCert() {
		SimpleApiClient client = CheckAndFillUtils.checkClient();
		UniqueUserKey uniqueKey = UserHelper.getUniqueUserKey();
		try {
			// Same pattern as freezeCert, except that a failure also prints the stack trace.
			ClientResponse response = client.unfreeze(uniqueKey);
			System.out.println("unfreezeCert execute successfully.");
			HandleResultInfo.handleInfo(response);
		} catch (Exception e) {
			System.out.println("unfreezeCert execute failed.");
			e.printStackTrace();
		}
	}

	/**
	 * 证书吊销方法
	 */
	public static void revokeCert() {
		SimpleApiClient client = CheckAndFillUtils.checkClient();
		UniqueUserKey uniqueKey = UserHelper.getUniqueUserKey();
		try {
			// Revocation takes only the user key; the reply is handed to handleInfo after the
			// success line.
			ClientResponse response = client.revoke(uniqueKey);
			System.out.println("revoke execute successfully. result: ");
			HandleResultInfo.handleInfo(response);
		} catch (Exception e) {
			System.out.println("revoke execute failed. result: " + e.getMessage());
		}		
	}

	/**
	 * 证书恢复方法
	 */
	public static void recoverCert() {
		SimpleApiClient client = CheckAndFillUtils.checkClient();
		UniqueUserKey uniqueKey = UserHelper.getUniqueUserKey();
		ReqType reqType = CertPreliminaryWork.certReqTypeInput();
		String certReq = CertPreliminaryWork.certReqInput(reqType);		
		LraType lraType = CertPreliminaryWork.lraTypeInput();
		try {
			// On success the response is shown twice, first by printResultInfo and then by
			// handleInfo.
			ClientResponse response = client.recover(uniqueKey, reqType, certReq, lraType);
			if (response.isSuccess()) {
			printResultInfo(response);
			System.out.println("recover Cert execute successfully");
			HandleResultInfo.handleInfo(response);
			}else {
				System.out.println("recover Cert execute unsuccessfully");
			}
		} catch (Exception e) {
			System.out.println("recover Cert execute unsuccessfully" + e.getMessage());
			e.printStackTrace();
		}		
	}

	/**
	 * 证书重发方法
	 */
	public static void reissue() {
		SimpleApiClient client = CheckAndFillUtils.checkClient();
		UniqueUserKey uniqueKey = UserHelper.getUniqueUserKey();
		ReqType reqType = CertPreliminaryWork.certReqTypeInput();
		String certReq = CertPreliminaryWork.certReqInput(reqType);		
		LraType lraType = CertPreliminaryWork.lraTypeInput();
		try {
			// Takes the same four inputs as sign but calls reissueCert, and prints details only
			// when isSuccess holds.
			ClientResponse response = client.reissueCert(uniqueKey, reqType, certReq, lraType);
			if (response.isSuccess()) {
				printResultInfo(response);
				System.out.println("reissue Cert execute successfully");
				HandleResultInfo.handleInfo(response);
			}else {
				System.out.println("reissue Cert execute unsuccessfully");
			}
		} catch (Exception e) {
			System.out.println("reissue Cert execute unsuccessfully" + e.getMessage());
		}			
	}

	/**
	 * 更新用户密钥方法
	 */
	public static void updateKey() {
		SimpleApiClient client = CheckAndFillUtils.checkClient();
		UniqueUserKey uniqueKey = UserHelper.getUniqueUserKey();
		ReqType reqType = CertPreliminaryWork.certReqTypeInput();
		String certReq = CertPreliminaryWork.certReqInput(reqType);		
		LraType lraType = CertPreliminaryWork.lraTypeInput();
		try {
			// The success line depends only on the call returning; isSuccess is not consulted.
			ClientResponse response = client.updateKey(uniqueKey, reqType, certReq, lraType);
			System.out.println("updateKey  execute successfully");
			HandleResultInfo.handleInfo(response);
		} catch (Exception e) {
			System.out.println("updateKey execute unsuccessfully" + e.getMessage());
		}		
	}

	/**
	 * 用户信息更新方法
	 */
	public static void userUpdate() {
		SimpleApiClient client = CheckAndFillUtils.checkClient();
		UniqueUserKey uniqueKey = UserHelper.getUniqueUserKey();
		ReqType reqType = CertPreliminaryWork.certReqTypeInput();
		String certReq = CertPreliminaryWork.certReqInput(reqType);		
		LraType lraType = CertPreliminaryWork.lraTypeInput();
		try {
			// userUpdate and updateSubject both send renew with the same four inputs; only their
			// printed labels and failure handling differ.
			ClientResponse response = client.renew(uniqueKey, reqType, certReq, lraType);
			System.out.println("userUpdate  execute successfully");
			HandleResultInfo.handleInfo(response);
		} catch (Exception e) {
			System.out.println("userUpdate execute unsuccessfully" + e.getMessage());
		}			
	}

	/**
	 * 使用授权码签发证书方法
	 */
	public static void signByAuthCode() {
		String refId ="";
		String authCode = "";
		// Authorization-code issuance uses no UniqueUserKey. Each writeString prompt is followed
		// by readString, whose result replaces the local reference code or authorization code
		// before the client is checked.
		ConsoleUtils.writeString("请输入参考码",refId);
		refId = ConsoleUtils.readString(refId);	
		ConsoleUtils.writeString("请输入授权码",authCode);
		authCode = ConsoleUtils.readString(authCode);	
		SimpleApiClient client = CheckAndFillUtils.checkClient();
		ReqType reqType = CertPreliminaryWork.certReqTypeInput();
		String certReq = CertPreliminaryWork.certReqInput(reqType);		
		LraType lraType = CertPreliminaryWork.lraTypeInput();
		try {
			ClientResponse response = client.signByAuthCode(refId,authCode, reqType, certReq, lraType);
			if (response.isSuccess()) {
				printResultInfo(response);
			}else {
				System.out.println("signByAuthCode Cert execute unsuccessfully");
			}
		} catch (Exception e) {
			System.out.println("signByAuthCode Cert execute unsuccessfully" + e.getMessage());
			e.printStackTrace();
		}		
	}

	/**
	 * 用户信息更新方法
	 */
	public static void updateSubject() {
		SimpleApiClient client = CheckAndFillUtils.checkClient();
		UniqueUserKey uniqueKey = UserHelper.getUniqueUserKey();
		ReqType reqType = CertPreliminaryWork.certReqTypeInput();
		String certReq = CertPreliminaryWork.certReqInput(reqType);		
		LraType lraType = CertPreliminaryWork.lraTypeInput();
		try {
			// Same renew call as userUpdate; this variant also prints the stack trace when the
			// call fails.
			ClientResponse response = client.renew(uniqueKey, reqType, certReq, lraType);
			System.out.println("updateSubject  execute successfully");
			HandleResultInfo.handleInfo(response);
		} catch (Exception e) {
			System.out.println("updateSubject execute unsuccessfully. reason:" + e.getMessage());
			e.printStackTrace();
		}			
	}
}
