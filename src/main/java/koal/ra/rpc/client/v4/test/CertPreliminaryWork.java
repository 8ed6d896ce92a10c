/*
 * Console prompts that gather the parts of a certificate request: the request type, the request
 * text, the response type and the template type. Numbered menus start at 1 and map back to the
 * enum's index. Each prompt keeps a fallback value when the read fails.
 */
package koal.ra.rpc.client.v4.test;

import koal.ra.caclient.LraType;
import koal.ra.caclient.ReqType;
import koal.ra.rpc.client.v4.test.util.ConsoleUtils;

public class CertPreliminaryWork {
	public static ReqType certReqTypeInput(){
		System.out.print("选择证书请求类型: [");
		ReqType[] types = ReqType.values();
		for(int n = 0; n < types.length; n++){
			System.out.print(n+1 + " " + types[n].name() +" ");
		}
		System.out.print("] 1? ");
		
		ReqType reqType = types[0];
		try{
			// Typing 2 selects types[1]; a 0 or a number past the end of the list throws inside
			// the try and leaves types[0].
			int index = ConsoleUtils.readInt(1);
			reqType = types[index-1];
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return reqType;
	}
	
	public static String certReqInput(ReqType reqType){
		System.out.print("输入证书请求(直接回车使用缺省值): ");
		
		String certReq = null;
		try {
			// Null goes in as the fallback and any read error is ignored, so a failed read also
			// ends in the sample request below.
			certReq = ConsoleUtils.readString(certReq);
		} catch (Exception e) {
		}
		
		// A typed request is used as it is. An empty answer takes the fixed sample request of the
		// type; a type with no sample prints a notice and returns null.
		if (certReq != null) {
			return certReq;
		}
		switch(reqType){
		case CMP: 
			certReq = CertRequestUtils.RSA_CMP_REQ; break;
		case PKCS10: 
			certReq = CertRequestUtils.PKCS10_REQ; break;
		case PUBKEYBLOB: 
			certReq = CertRequestUtils.PUBKEY_BLOB_REQ; break;
		case X509PubKey: 
			certReq = CertRequestUtils.X509_PUBKEY_REQ; break;
		case X509PubKey2: 
		case EID_X509PubKey2: 
			certReq = CertRequestUtils.X509_PUBKEY2_REQ; break;
		case OSCCA_ECC_PUBKEY:
			certReq = CertRequestUtils.SM2_PUB_KEY; break;
		default: 
			System.out.println("测试程序当前不支持 '"+reqType.toString()+"' 类型");
			return null;
		}
		
		return certReq;
	}
	
	public static LraType lraTypeInput(){
		System.out.print("选择证书响应码类型: [");
		LraType[] types = LraType.values();
		for(int n = 0; n < types.length; n++){
			System.out.print(n+1 + " " + types[n].name() +" ");
		}
		System.out.print("] 2? ");
		
		// A failed read keeps types[0]; the 2 shown in the prompt is the value passed to readInt.
		LraType lraType = types[0];
		try{
			int index = ConsoleUtils.readInt(2);
			lraType = types[index-1];
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return lraType;
	}
	
	public static String certTypeInput(){
		String certType = "siteCert1";//缺省值
		System.out.print("输入证书模板类型: "+certType+"? ");
		try{
			certType = ConsoleUtils.readString(certType);
		}catch(Exception e){
			e.printStackTrace();
		}
		return certType;
	}
}
