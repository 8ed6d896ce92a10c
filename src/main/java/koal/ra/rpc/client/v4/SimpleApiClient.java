/*
 * Wraps each certificate lifecycle operation as a request map sent over a ClientConnection. Each
 * public method builds or fills a ClientRequest with a user key, a RemoteActivity tag and
 * operation fields, then calls handleRequest. That method turns Date values into millisecond
 * strings, serializes the map to JSON, sends it through conn, parses the reply into a
 * ClientResponse and throws unless RPC_RET is OK. The module and fsm values are fixed at
 * construction and prefix every activity name. Methods that accept a ClientRequest modify the
 * caller's map.
 */
package koal.ra.rpc.client.v4;

import com.koal.security.pki.pkcs10.CertificationRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import koal.common3.util.Base64;
import koal.ra.caclient.LraType;
import koal.ra.caclient.ReqType;
import koal.ra.caclient.RevokeReason;
import koal.ra.rpc.client.v4.constant.ActivityId;
import koal.ra.rpc.client.v4.constant.FsmId;
import koal.ra.rpc.client.v4.constant.MSUserType;
import koal.ra.rpc.client.v4.constant.ModuleId;
import koal.ra.rpc.client.v4.constant.ReviewType;
import koal.ra.rpc.client.v4.util.JsonUtil;

import net.minidev.json.JSONObject;

import org.apache.commons.lang3.StringUtils;

public class SimpleApiClient{

	/**
	 * Transport for every request; handleRequest is the only place it is used.
	 */
	protected ClientConnection conn;

	/**
	 * Supplies the first segment of each RemoteActivity string through getModuleId().
	 */
	protected ModuleId module;
	
	/**
	 * Its enum name is the middle segment of each RemoteActivity string.
	 */
	protected FsmId fsm;
	
	/**
	 * Stores the three collaborators without checks; a null one fails only when a request is first
	 * built or sent.
	 */
	public SimpleApiClient(ClientConnection conn,ModuleId module, FsmId fsm) {
		super();
		this.conn = conn;
		this.module = module;
		this.fsm = fsm;
	}
	/**
	 * 注册新用户
	 * @param request
	 * @return
	 * @throws Exception
	 */
	public ClientResponse register(ClientRequest request) throws Exception{
		// Tags the caller's own map, so after the call it also holds RemoteActivity, and any Date
		// values in it have been replaced by millisecond strings.
		setRemoteAvtivity(request,ActivityId.register);		
		return handleRequest(request);
	}
	
	/**
	 * 注册新用户-签名证书
	 * @param request
	 * @return
	 * @throws Exception
	 */
	public ClientResponse registerSignCodeCert(ClientRequest request) throws Exception{	
		// Both keys are set before register so they travel in the same request; USER_CERT_TYPE
		// holds the MSUserType constant itself, not its type id.
		request.put("USER_TYPE_ID", MSUserType.signCodeCert.getTypeId());
		request.put("USER_CERT_TYPE", MSUserType.signCodeCert);
		return register(request);
	}	
	/**
	 * 首次申请证书
	 * @param uniqueKey
	 * @param reqType
	 * @param certReq
	 * @param lraType
	 * @return
	 * @throws Exception
	 */
	
	public ClientResponse sign(UniqueUserKey uniqueKey, ReqType reqType, String certReq, LraType lraType) throws Exception{
		// Issuing shares genCertificate with renew, recover, updateKey, reissueCert and the
		// combined apply-and-issue calls; only the ActivityId differs.
		return genCertificate(uniqueKey,ActivityId.issue, reqType, certReq, lraType);
	}	
	
	/**
	 * 续期申请
	 * @param uniqueKey
	 * @param request
	 * @return
	 * @throws Exception
	 */
	public ClientResponse renewApply(UniqueUserKey uniqueKey, ClientRequest request) throws Exception{		
		// Unlike renew, this sends the caller's own fields rather than a CSR, adding the activity
		// and the user key to the caller's map.
		setRemoteAvtivity(request,ActivityId.update);
		setUniqueUserKey(request,uniqueKey);
		return handleRequest(request);
	}	

	/**
	 * 续期
	 * @param uniqueKey
	 * @param reqType
	 * @param certReq
	 * @param lraType
	 * @return
	 * @throws Exception
	 */
	public ClientResponse renew(UniqueUserKey uniqueKey, ReqType reqType, String certReq, LraType lraType) throws Exception{
		return genCertificate(uniqueKey,ActivityId.renew, reqType, certReq, lraType);
	}	

	/**
	 * 审核
	 * @param uniqueKey
	 * @param type
	 * @return
	 * @throws Exception
	 */
	public ClientResponse review(UniqueUserKey uniqueKey,ReviewType type) throws Exception{
		ClientRequest request = new ClientRequest();
		setUniqueUserKey(request,uniqueKey);		
		// Maps the ReviewType to one of three review activities.
		setReviewAvtivity(request,type);
		return handleRequest(request);
	}		
	
	/**
	 * 延期申请
	 * @param uniqueKey
	 * @return
	 * @throws Exception
	 */
	public ClientResponse postponeApply(UniqueUserKey uniqueKey) throws Exception{
		// Sends only the user key and activity; no NEW_CERT_NOT_AFTER key is included.
		return apply(uniqueKey, ActivityId.postponeApply);
	}

	/**
	 * 延期申请
	 * @param uniqueKey
	 * @param newCertNotAfter
	 * @return
	 * @throws Exception
	 */
	public ClientResponse postponeApply(UniqueUserKey uniqueKey, Date newCertNotAfter) throws Exception{
		ClientRequest request = new ClientRequest();
		setUniqueUserKey(request,uniqueKey);
		setRemoteAvtivity(request,ActivityId.postponeApply);
		// The Date is stored as is; handleRequest turns it into epoch milliseconds, so new Date(0)
		// is sent as "0". A null date is still put, as a null value.
		request.put("NEW_CERT_NOT_AFTER", newCertNotAfter);
		return handleRequest(request);
	}	
	
	/**
	 * 延期
	 * @param uniqueKey
	 * @param lraType
	 * @return
	 * @throws Exception
	 */
	public ClientResponse postpone(UniqueUserKey uniqueKey, LraType lraType) throws Exception{
		// Postpone sends no CSR: requestType and pkcs10Request are present with null values, and
		// only responseType carries a value.
		return genCertificate(uniqueKey, ActivityId.postpone,null,null,lraType);
	}

	/**
	 * 恢复申请
	 * @param uniqueKey
	 * @return
	 * @throws Exception
	 */
	public ClientResponse recoverApply(UniqueUserKey uniqueKey) throws Exception{
		return apply(uniqueKey, ActivityId.recoverApply);
	}
	
	/**
	 * 恢复
	 * @param uniqueKey
	 * @param reqType
	 * @param certReq
	 * @param lraType
	 * @return
	 * @throws Exception
	 */
	public ClientResponse recover(UniqueUserKey uniqueKey, ReqType reqType, String certReq, LraType lraType) throws Exception{
		return genCertificate(uniqueKey, ActivityId.recover, reqType, certReq, lraType);
	}	

	/**
	 * 密钥更新申请
	 * @param uniqueKey
	 * @return
	 * @throws Exception
	 */
	public ClientResponse keyUpdateApply(UniqueUserKey uniqueKey) throws Exception{
		return apply(uniqueKey,ActivityId.keyUpdateApply);		
	}	

	/**
	 * 密钥更新
	 * @param uniqueKey
	 * @param reqType
	 * @param certReq
	 * @param lraType
	 * @return
	 * @throws Exception
	 */
	public ClientResponse updateKey(UniqueUserKey uniqueKey, ReqType reqType, String certReq, LraType lraType) throws Exception{
		return genCertificate(uniqueKey, ActivityId.keyUpdate, reqType, certReq, lraType);
	}		
	
	/**
	 * 冻结申请
	 * @param uniqueKey
	 * @return
	 * @throws Exception
	 */
	public ClientResponse freezeApply(UniqueUserKey uniqueKey) throws Exception{
		return apply(uniqueKey,ActivityId.freezeApply);		
	}	
	
	/**
	 * 冻结
	 * @param uniqueKey
	 * @return
	 * @throws Exception
	 */
	public ClientResponse freeze(UniqueUserKey uniqueKey) throws Exception{
		return apply(uniqueKey,ActivityId.freeze);		
	}

	/**
	 * 解冻申请
	 * @param uniqueKey
	 * @return
	 * @throws Exception
	 */
	public ClientResponse unfreezeApply(UniqueUserKey uniqueKey) throws Exception{
		return apply(uniqueKey,ActivityId.unfreezeApply);				
	}		

	/**
	 * 解冻
	 * @param uniqueKey
	 * @return
	 * @throws Exception
	 */
	public ClientResponse unfreeze(UniqueUserKey uniqueKey) throws Exception{
		return apply(uniqueKey,ActivityId.unfreeze);		
	}		
	
	/**
	 * 吊销申请
	 * @param uniqueKey
	 * @param revokeReason
	 * @return
	 * @throws Exception
	 */
	public ClientResponse revokeApply(UniqueUserKey uniqueKey,RevokeReason revokeReason) throws Exception{
		ClientRequest request = new ClientRequest();		
		setUniqueUserKey(request,uniqueKey);
		setRemoteAvtivity(request,ActivityId.revokeApply);
		// revokeReason must be non-null, because its reasonCode() is read before anything is sent.
		request.put("REVOKE_REASON", revokeReason.reasonCode());
		return handleRequest(request);		
	}			

	/**
	 * 吊销
	 * @param uniqueKey
	 * @return
	 * @throws Exception
	 */
	public ClientResponse revoke(UniqueUserKey uniqueKey) throws Exception{
		return apply(uniqueKey,ActivityId.revoke);		
	}

	/**
	 * 补发申请
	 * @param uniqueKey
	 * @return
	 * @throws Exception
	 */
	public ClientResponse reissueApply(UniqueUserKey uniqueKey) throws Exception{		 
		return apply(uniqueKey,ActivityId.reissueApply);					
	}		
	
	/**
	 * 补发证书
	 * @param uniqueKey
	 * @param reqType
	 * @param certReq
	 * @param lraType
	 * @return
	 * @throws Exception
	 */
	public ClientResponse reissueCert(UniqueUserKey uniqueKey, ReqType reqType, String certReq, LraType lraType) throws Exception{
		return genCertificate(uniqueKey, ActivityId.reissue, reqType, certReq, lraType);
	}		
	
	/**
	 * 两码验证
	 * @param refId
	 * @param authCode
	 * @return userId
	 * @throws Exception
	 */
	public int verifyTwinCode(String refId,String authCode) throws Exception{
		ClientRequest request = new ClientRequest();
		request.put("REF_ID", refId);
		request.put("VERIFY_CODE", authCode);
		setRemoteAvtivity(request,ActivityId.verifyTwinCode);
		ClientResponse resp = handleRequest(request);
		// handleRequest has already thrown on any non-OK result, so reaching here means the call
		// succeeded; USER_ID is then read as an int.
		return resp.getIntValue("USER_ID");
	}
	/**
	 * 两码签发
	 * @param refId
	 * @param authCode
	 * @param reqType
	 * @param certReq
	 * @param lraType
	 * @return
	 * @throws Exception
	 */
	public ClientResponse signByAuthCode(String refId,String authCode, ReqType reqType, String certReq, LraType lraType) throws Exception{
        int id = this.verifyTwinCode(refId, authCode);
        // A zero user id is treated as a failed verification even though the RPC itself reported
        // success.
        if(id == 0)
            throw new Exception("两码验证失败");
        
        // The verified id becomes a USER_ID key, so issuing targets the user that the code pair
        // resolved to.
        UniqueUserKey uniqueKey = new UniqueUserKey("USER_ID", id);
		return genCertificate(uniqueKey, ActivityId.issue, reqType, certReq, lraType);		
	}

	/**
	 * 注册+首次办理
	 * @param request
	 * @param reqType
	 * @param certReq
	 * @param lraType
	 * @return
	 * @throws Exception
	 */
	public ClientResponse registerWithIssue(ClientRequest request, ReqType reqType, String certReq, LraType lraType) throws Exception{
		setRemoteAvtivity(request,ActivityId.regAndIssue);		
		// The same three certificate fields as genCertificate, here added to the caller's
		// registration fields so both go in one request.
		request.put("requestType", reqType);
		request.put("pkcs10Request", certReq);
		request.put("responseType", lraType);		
		return handleRequest(request);
	}	
	
	
	/**
	 * 变更+首次办理
	 * @return
	 * @throws Exception
	 */
	public ClientResponse applyUpdateWithIssue(ClientRequest request, UniqueUserKey uniqueKey, ReqType reqType, String certReq, LraType lraType) throws Exception{
		// The user key is written first, so a caller field with the same name as the key is
		// overwritten by the key's value.
		setUniqueUserKey(request,uniqueKey);
		setRemoteAvtivity(request,ActivityId.updateAndSign);		
		request.put("requestType", reqType);
		request.put("pkcs10Request", certReq);
		request.put("responseType", lraType);		
		return handleRequest(request);
	}	
	
	
	/**
	 * 申请延期+延期
	 * @param uniqueKey
	 * @param resType
	 * @return
	 * @throws Exception
	 */
	public ClientResponse applyPostponeWithIssue(UniqueUserKey uniqueKey,LraType resType) throws Exception{
		// Passes a null date, so the request carries no NEW_CERT_NOT_AFTER key at all.
		return applyPostponeWithIssue(uniqueKey,null, resType);
	}
	
	/**
	 * 申请延期+延期
	 * @param uniqueKey
	 * @param newCertNotAfter
	 * @param resType
	 * @return
	 * @throws Exception
	 */
	public ClientResponse applyPostponeWithIssue(UniqueUserKey uniqueKey,Date newCertNotAfter,LraType resType) throws Exception{
		ClientRequest request = new ClientRequest();
		// Unlike postponeApply(key, date), a null date here is left out rather than put as a null
		// value.
		if(newCertNotAfter != null){
			request.put("NEW_CERT_NOT_AFTER", newCertNotAfter);
		}
		setUniqueUserKey(request,uniqueKey);
		setRemoteAvtivity(request,ActivityId.applyAndPostpone);		
		// Only responseType is set; no CSR fields are sent for this activity.
		request.put("responseType", resType);
		return handleRequest(request);		
	}	
	
	/**
	 * 申请补发+补发
	 * @param uniqueKey
	 * @param reqType
	 * @param certReq
	 * @param lraType
	 * @return
	 * @throws Exception
	 */
	public ClientResponse applyReissueWithIssue(UniqueUserKey uniqueKey, ReqType reqType, String certReq, LraType lraType) throws Exception{
		return genCertificate(uniqueKey, ActivityId.applyAndReissue, reqType, certReq, lraType);					
	}
	
	/**
	 * 申请恢复+恢复
	 * @param uniqueKey
	 * @param reqType
	 * @param certReq
	 * @param lraType
	 * @return
	 * @throws Exception
	 */
	public ClientResponse applyRecoverWithRecover(UniqueUserKey uniqueKey, ReqType reqType, String certReq, LraType lraType) throws Exception{
		return genCertificate(uniqueKey, ActivityId.applyAndRecover, reqType, certReq, lraType);					
	}	
	
	/**
	 * 申请密钥更新+密钥更新
	 * @param uniqueKey
	 * @param reqType
	 * @param certReq
	 * @param lraType
	 * @return
	 * @throws Exception
	 */
	public ClientResponse applykeyUpdateWithIssue(UniqueUserKey uniqueKey, ReqType reqType, String certReq, LraType lraType) throws Exception{
		return genCertificate(uniqueKey, ActivityId.applyAndKeyUpdate, reqType, certReq, lraType);					
	}	
	
	/**
	 * 申请冻结+冻结
	 * @param uniqueKey
	 * @return
	 * @throws Exception
	 */
	public ClientResponse applyFrezonWithFrezon(UniqueUserKey uniqueKey) throws Exception{	
		return apply(uniqueKey,ActivityId.applyAndFrezon);																
	}		

	/**
	 * 申请解冻+解冻
	 * @param uniqueKey
	 * @return
	 * @throws Exception
	 */
	public ClientResponse applyAndUnfreeze(UniqueUserKey uniqueKey) throws Exception{
		return apply(uniqueKey,ActivityId.applyAndUnfreeze);		
	}		

	/**
	 * 申请吊销+吊销
	 * @param uniqueKey
	 * @return
	 * @throws Exception
	 */
	public ClientResponse applyWithRevokeCert(UniqueUserKey uniqueKey) throws Exception{
		ClientRequest request = new ClientRequest();
		setUniqueUserKey(request,uniqueKey);
		// Builds the same request shape as apply(uniqueKey, ActivityId.applyAndRevoke).
		setRemoteAvtivity(request,ActivityId.applyAndRevoke);
		return handleRequest(request);					
	}		


	/**
	 * 查询
	 * @param uniqueKey
	 * @return
	 * @throws Exception
	 */
	public ClientResponse query(UniqueUserKey uniqueKey) throws Exception{
		ClientRequest request = new ClientRequest();
		setUniqueUserKey(request,uniqueKey);
		// The whole reply map is returned, so callers read individual user fields with the typed
		// getters.
		setRemoteAvtivity(request,ActivityId.detail);
		return handleRequest(request); 
	}
	
	/**
	 * 用户删除
	 * @param uniqueKey
	 * @return
	 * @throws Exception
	 */
	public ClientResponse userDelete(UniqueUserKey uniqueKey) throws Exception{
		ClientRequest request = new ClientRequest();
		setUniqueUserKey(request,uniqueKey);
		setRemoteAvtivity(request,ActivityId.unregister);
		return handleRequest(request);
	}	

	
	/**
	 * Tags the caller's map with the search activity and expects the reply to hold a list under
	 * the searchlist key; each element is copied into its own ClientResponse. An empty list gives
	 * an empty result, while an absent key makes the loop throw NullPointerException.
	 */
	public List<ClientResponse> search(ClientRequest request) throws Exception{
		setRemoteAvtivity(request,ActivityId.search);
		// Unchecked cast: the elements are assumed to be JSONObject, and any other element type
		// shows up as a ClassCastException inside the loop.
		List<JSONObject> searchList = (List<JSONObject>) handleRequest(request).get("com.koal.ra.bizaction.database.searchlist");

		List<ClientResponse> respList = new ArrayList<>();
		for(JSONObject jsonObj : searchList){
			ClientResponse clientResp = new ClientResponse();
			clientResp.putAll(jsonObj);
			respList.add(clientResp);
		}
		return respList;
	}

	/**
	 * Delegates with null extensions, which StringUtils.isBlank treats as blank, so no extra
	 * attributes are added.
	 */
	public ClientResponse signDevCert(String certType,String pkcs10Req) throws Exception{
		return signDevCert(certType, pkcs10Req, null);
	}

	/**
	 * Decodes the Base64 PKCS#10 request only to copy its subject names into SITE_* fields; the
	 * original Base64 string is what gets sent.
	 */
	public ClientResponse signDevCert(String certType,String pkcs10Req, String extensions) throws Exception{
		CertificationRequest certReq = new CertificationRequest();
		try {
			// Any exception from decoding, including one from a null pkcs10Req, is rethrown with
			// the decoding message prefixed.
			certReq.decode(Base64.decode(pkcs10Req.getBytes())); 			
		} catch (Exception e) {
			throw new Exception("解析pkcs10请求失败："+e.getMessage(),e);
		}

		
		ClientRequest request = new ClientRequest();
		// Fixed plain strings here, not the ReqType/LraType enums the other issuing methods send.
		request.put("requestType", "PKCS10");		
		request.put("responseType", "PKCS7_A_PFX");
		request.put("pkcs10Request", pkcs10Req);

		request.put("USER_CERT_TYPE", certType);//在控制台上配置的设备证书策略名称
		request.put("CERT_POLICY_NAME", certType);
		
		// Each subject RDN is copied under its SITE_* key; whatever getRDNValue returns for an
		// absent attribute is stored unchanged.
		request.put("SITE_COUNTRY", certReq.getSubject().getRDNValue("C"));
		request.put("SITE_NAME", certReq.getSubject().getRDNValue("CN"));
		request.put("SITE_ORG", certReq.getSubject().getRDNValue("O"));
		request.put("SITE_ORG_UNIT", certReq.getSubject().getRDNValue("OU"));
		request.put("SITE_CITY", certReq.getSubject().getRDNValue("L"));
		request.put("SITE_STATE", certReq.getSubject().getRDNValue("S"));
		request.put("SITE_EMAIL", certReq.getSubject().getRDNValue("E"));

		//扩展设备证书属性，属性名称与值之间使用=分割，每个属性之间使用逗号(,)分割
		//如 key=value , key1=value1 ， 属性名称与属性之间空格可以随意
		if(StringUtils.isBlank(extensions) == false){
			// Example: " a=1, b = 2 ,c,=x" yields the items "a=1", " b = 2 ", "c" and "=x". Only
			// a->1 and b->2 are put, because "c" and "=x" split into fewer than two parts.
			String[] items = StringUtils.split(extensions, ",");
			for(int n = 0; n<items.length; n++){
				String keyAndValue = items[n].trim();
				String[] values = StringUtils.split(keyAndValue, "=");
				if(values.length < 2){
					continue;
				}
				String key = values[0].trim();
				// Only the second part is used, so "k=v=w" puts k->v.
				String value = values[1].trim();
				// Guards against parts that are only spaces: "a = =b" splits into "a ", " " and
				// "b", and the blank second part makes it skipped.
				if(key.length() != 0 && value.length() != 0){
					request.put(key, value);
				}
			}			
		}
		
		setRemoteAvtivity(request,ActivityId.sign);
		return handleRequest(request);
	}

	public ClientResponse revokeDevCert(UniqueUserKey uniqueKey) throws Exception{
		ClientRequest request = new ClientRequest();
		// Sends the same request as revoke(uniqueKey).
		setUniqueUserKey(request,uniqueKey);
		setRemoteAvtivity(request, ActivityId.revoke);
		return handleRequest(request);		
	}
	
	
	/**
	 * Shared builder for activities that need only the user key; most single-step lifecycle
	 * methods above delegate here.
	 */
	public ClientResponse apply(UniqueUserKey uniqueKey,ActivityId activityId) throws Exception{
		ClientRequest request = new ClientRequest();
		setUniqueUserKey(request,uniqueKey);
		setRemoteAvtivity(request,activityId);
		return handleRequest(request);		
	}

	/**
	 * Adds the three certificate fields to the same request shape as apply; null arguments are
	 * stored as null values rather than omitted.
	 */
	public ClientResponse genCertificate(UniqueUserKey uniqueKey,ActivityId activityId, ReqType reqType, String certReq, LraType lraType) throws Exception{
		ClientRequest request = new ClientRequest();
		setUniqueUserKey(request,uniqueKey);
		setRemoteAvtivity(request,activityId);		
		request.put("requestType", reqType);
		request.put("pkcs10Request", certReq);
		request.put("responseType", lraType);
		return handleRequest(request);			

	}

	/**
	 * Single exit point to the server: every public call ends here. The request map is modified in
	 * place before serialization, the reply is copied into a new ClientResponse, and a non-OK
	 * RPC_RET becomes an exception, so callers only ever receive successful responses.
	 */
	protected ClientResponse handleRequest(ClientRequest request) throws Exception {
		date2LongStr(request);//将request里面Date类型转换为long类型字符串 ${UTCTime}需要的日期时间类型不允许是Date，得是Long类型字符串
		byte[] jsonRequestBytes =  JsonUtil.mapConvertToJson(request);
		byte[] jsonResponseBytes = conn.sendRequest(jsonRequestBytes);

		ClientResponse response = new ClientResponse();
		response.putAll(JsonUtil.jsonConvertToMap(jsonResponseBytes));
		// Checked after the map is filled, so the RPC_RET text is available as the error message.
		checkRpcResult(response);
		return response;
	}
	
	/*
	 * 将request里面Date类型转换为long类型字符串
	 * ${UTCTime}需要的日期时间类型不允许是Date，得是Long类型字符串
	 */
	private void date2LongStr(ClientRequest request){
		// Replacing the value of a key already in the HashMap is not a structural change, so
		// calling put inside this iteration does not trigger ConcurrentModificationException;
		// adding a new key here would.
		Iterator<Map.Entry<String, Object>> iter = request.entrySet().iterator(); 
        while (iter.hasNext()) {  
        	Map.Entry<String, Object> entry = iter.next();
        	Object objDate = entry.getValue();
  
        	if( objDate != null && objDate instanceof Date ){
        		Date date = (Date) objDate;
        		// Example: a Date 1500 ms after the epoch is stored as the string "1500".
        		request.put(entry.getKey(), String.valueOf(date.getTime()));
        	}         	
        }		
	}

	protected void setUniqueUserKey(ClientRequest request,UniqueUserKey uniqueKey) {
		// Sets two entries, the key's own name and value and UNIQUE_USER_KEY joining both with
		// "::". For example, USER_ID 42 gives USER_ID=42 and UNIQUE_USER_KEY="USER_ID::42", and
		// either may overwrite caller fields with the same name.
		request.put(uniqueKey.getKeyName(), uniqueKey.getKeyValue());
		request.put("UNIQUE_USER_KEY",uniqueKey.getKeyName()+"::"+uniqueKey.getKeyValue());
	}	
	
	private void setReviewAvtivity(ClientRequest request,ReviewType type) {
		// reviewAccept is also the fallback for any ReviewType constant not matched below; a null
		// type throws NullPointerException at the switch.
		ActivityId activityId = ActivityId.reviewAccept;
		switch (type) {
			case ACCEPT:
				activityId = ActivityId.reviewAccept;
				break;
			case REFUSE:
				activityId = ActivityId.reviewRefuse;				
				break;
			case CANCEL:
				activityId = ActivityId.reviewCancel;				
				break;				
			default:
				break;
		}
		setRemoteAvtivity(request,activityId);
	}		

	protected void setRemoteAvtivity(ClientRequest request,ActivityId activityId) {
		// Example: if getModuleId() returns "M" and fsm is named F, ActivityId.register yields
		// "M.F.register".
		String activity = module.getModuleId()+"."+fsm.name()+"."+activityId.name();
		request.put("RemoteActivity", activity);
	}

	protected void checkRpcResult(ClientResponse response) throws Exception{
		// Any non-success result, including a missing RPC_RET, becomes a plain Exception with the
		// RPC_RET text as its message.
		if(response.isSuccess() == false){
			throw new Exception(response.getMsgDetail());
		}
	}
}
