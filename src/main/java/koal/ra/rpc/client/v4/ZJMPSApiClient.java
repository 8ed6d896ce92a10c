/*
 * Adds two operations that run the base register-with-issue or update-with-issue call. When a
 * PKCS7_A_PFX response was requested, they then rewrite the PFX part of lraInfo so that it is
 * protected by the caller's PIN. A failed base call throws before any PIN change.
 */
package koal.ra.rpc.client.v4;

import koal.ra.caclient.LraType;
import koal.ra.caclient.ReqType;
import koal.ra.rpc.client.v4.constant.FsmId;
import koal.ra.rpc.client.v4.constant.ModuleId;
import koal.ra.rpc.client.v4.util.Utils;

public class ZJMPSApiClient extends SimpleApiClient{

	public ZJMPSApiClient(ClientConnection conn,ModuleId module, FsmId fsm) {
		super(conn, module, fsm);
	}


	/**
	 * 证书申请
	 * @return
	 * @throws Exception
	 */
	public ClientResponse certApply(ClientRequest request,ReqType reqType, String certReq, LraType lraType, String clientPinCode) throws Exception{
		ClientResponse resp = super.registerWithIssue(request, reqType, certReq, lraType);		
		updatePin(lraType, clientPinCode, resp);
		return resp;
	}
	
	/**
	 * 证书变更
	 * @return
	 * @throws Exception
	 */
	public ClientResponse certUpdate(ClientRequest request,UniqueUserKey uniqueKey, ReqType reqType, String certReq, LraType lraType, String clientPinCode) throws Exception{
		ClientResponse resp = super.applyUpdateWithIssue(request,uniqueKey, reqType, certReq, lraType);
		updatePin(lraType, clientPinCode, resp);
		return resp;
	}

	/**
	 * lraInfo is split on "|"; for "A|B|C" the second segment B is re-protected and lraInfo
	 * becomes "A|newB", dropping later segments. A single segment leaves it unchanged, and a
	 * missing lraInfo throws NullPointerException at split.
	 */
	private void updatePin(LraType lraType, String clientPinCode, ClientResponse resp) throws Exception {
		if(lraType == LraType.PKCS7_A_PFX){
			String lraInfo = resp.getLraInfo();
			String [] certArr = lraInfo.split("\\|");
			if(certArr.length > 1){
				String newPfxCert = Utils.updatePfxCertPincode(clientPinCode,certArr[1],"123456");	//ms默认签发pfx的PinCode是123456
				String newLraInfo = certArr[0]+"|"+newPfxCert;
				
				resp.remove("lraInfo");
				resp.put("lraInfo", newLraInfo);
			}
		}
	}
}
