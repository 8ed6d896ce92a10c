/*
 * Runs an end-to-end scenario against an RA server through ZJMPSApiClient. main applies for a
 * certificate with a fixed PKCS10 request, postpones it, updates the user information with the
 * same request, and then revokes it. The server address comes from the ra.url system property,
 * which has a built-in default. Each later step addresses the certificate by the CERT_SN returned
 * from an earlier step, so the calls must run in this order, and any exception stops the remaining
 * steps and is printed by the single catch.
 */
package koal.ra.rpc.client.v4.test;

import java.util.Date;
import java.util.Random;

import koal.ra.caclient.LraType;
import koal.ra.caclient.ReqType;
import koal.ra.rpc.client.v4.ClientConnection;
import koal.ra.rpc.client.v4.ClientRequest;
import koal.ra.rpc.client.v4.ClientResponse;
import koal.ra.rpc.client.v4.UniqueUserKey;
import koal.ra.rpc.client.v4.ZJMPSApiClient;
import koal.ra.rpc.client.v4.constant.CertType;
import koal.ra.rpc.client.v4.constant.FsmId;
import koal.ra.rpc.client.v4.constant.ModuleId;
import koal.ra.rpc.client.v4.constant.ProtocolType;
import koal.ra.rpc.client.v4.impl.ClientConnFactory;

public class ZJMPSTestAll {

	/**
	 * Read once when the class initializes; passing -Dra.url selects another server.
	 */
	private static final String url = System.getProperty("ra.url", "http://203.0.113.30:8080/servlet/RAJsonRpcServlet"); 
	
	public static String RSA_SITE_REQ = "MIIBhzCB8QIBADBIMRcwFQYDVQQDEw4xOTIuMTY4LjQwLjIyMTELMAkGA1UEBhMCQ04xD"
			+ "zANBgNVBAgMBuWMl+S6rDEPMA0GA1UEBwwG5YyX5LqsMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQ"
			+ "Cw"
			+ "X2wXtgUl8sRqJcI/HTgoKSg9r4JIO7N156ZihjrRae+4ERJJ5E+Syqg25wOY+3V8SPJqxgCxr+u67MyRJZky31jpR7L1JI3rokE"
			+ "IsXX0l7nNrNFInveE/kSHl6W332pE7wEvuxjQka2GJh6rypDa+dtDfmcX+3hxZwHIH0WplwIDAQABoAAwDQYJKoZIhvcNAQEFBQAD"
			+ "gYEAcT3P9P+5uLnMf0vIwLTEvDskfGx/kCN6TA0KVDPuyTJNo4iLdmtUlzF3nXqV0c/7YXj4A3CXJ6nZfnmEeBMWZYPq1ou92eYJS"
			+ "kDZ"
			+ "RAzEgY4TpJDJA/82n8KawkzY/NRAiY+PhN+a4A+vd0SPtJhvz9xbBSMVwZl9EGmhvtsGnUg=";

	/**
	 * Passed unchanged with ReqType.PKCS10 to both certApply and certUpdate.
	 */
	public static String RSA_PKCS10_REQ = "MIICVDCCAb0CAQAwADCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAvIURfOL6OLFr6EnBQaDTlf7/Dzq5e3RgReKUQeLEel1T+0jsLgbfqqxB2o4CTYBTKLkeUOCJuNi+UUc0AE247Og37PQy+Sf99QrjhDGn2XzelXJV/mRBNwpo8N/kEkVIbK9QrEUIueUfkueCLozcrcWxpF+aEEfYlSfO+6LsZMMCAwEAAaCCARIwGgYKKwYBBAGCNw0CAzEMFgo2LjEuNzYwMS4yMD4GCSqGSIb3DQEJDjExMC8wHQYDVR0OBBYEFHQjmP9HAY8KHBq3OoBCoO24cwiZMA4GA1UdDwEB/wQEAwIHgDBIBgkrBgEEAYI3FRQxOzA5AgEFDA9XSU4tTjVSRUhPUURUR0gMFVdJTi1ONVJFSE9RRFRHSFxjaGVueAwMaWV4cGxvcmUuZXhlMGoGCisGAQQBgjcNAgIxXDBaAgECHlIAZQBTAGEAZgBlACAAQwByAHkAcAB0AG8AZwByAGEAcABoAGkAYwAgAFMAZQByAHYAaQBjAGUAIABQAHIAbwB2AGkAZABlAHIAIAB2ADIALgAwAwEAMA0GCSqGSIb3DQEBBQUAA4GBAEZbXH/hj/dVgd9I1pqjdaIuvpBZB+LbqYhaF7201+7pwv0FGSAGIWCJu7eInKt2PxcTiPKopOPGFgVvZ10YtN4SZs98bs+PAOZKUoc+MhfJVhGpvJFZPFw0vl+6XOMNBiWXjULXIeNOAGifVUGkoWkYu8M5lvmxc4QZjcQEleBj";
	
	public static void main(String[] args) {
		try {
			// https地址用单向HTTPS, http地址用HTTP.
			ClientConnection clientConn = ClientConnFactory.createInstance(
					url.regionMatches(true, 0, "https:", 0, 6) ? ProtocolType.SINGLE_TRACK_HTTPS : ProtocolType.HTTP, url);
		
			ZJMPSApiClient client = 
				new ZJMPSApiClient(clientConn, ModuleId.user, FsmId.user);
			
			//1.证书申请开始
			ClientRequest request = new ClientRequest();
			// The random suffix varies the name between runs; nextInt can be negative, which puts
			// a minus sign in the name.
			request.put("USER_NAME", "测试"+new Random().nextInt());
			request.put("USER_CERT_TYPE", CertType.USER_DUAL_CERT.getCertTypeId());
			request.put("USER_CREY", "00");
			ClientResponse resp 
				= client.certApply(request, ReqType.PKCS10, RSA_PKCS10_REQ, LraType.PKCS7_A_PFX, "<PFX_PASSWORD>");
			// USER_ID is printed here, while the key for the next steps is built from CERT_SN in
			// the same response.
			System.out.println("证书申请成功: " + resp.getIntValue("USER_ID"));
			/*
			 * 2.证书延期开始 
			 * 3.证书更新 
			 * 4.证书吊销
			 */
			UniqueUserKey uniqueKey = new UniqueUserKey("CERT_SN", resp.getStringValue("CERT_SN"));
			
			// 延期到两年之后, 晚于签发时的一年有效期.
			resp = client.applyPostponeWithIssue(uniqueKey, new Date(System.currentTimeMillis() + CertRequestUtils.DAY_MILLS * 2 * 365), LraType.PKCS7_A_PFX);
			// resp now holds the postponement reply; the end date sent was the current time plus
			// CertRequestUtils.DAY_MILLS multiplied by 730.
			System.out.println("证书延期成功: " + resp.getLraInfo());

			//更新信息--
			ClientRequest request1 = new ClientRequest();
			request1.put("USER_NAME", "测试"+new Random().nextInt());
			request1.put("USER_ORG", "组织" );
			// The update reuses uniqueKey from the apply step and the same request constant, with
			// a freshly randomized name and an organization.
			resp = client.certUpdate(request1, uniqueKey, ReqType.PKCS10, RSA_PKCS10_REQ, LraType.PKCS7_A_PFX, "<PFX_PASSWORD>");
			
			System.out.println("证书信息更新成功："+resp.getLraInfo());
			// Rebuilt from the update reply so that revocation targets the CERT_SN returned by
			// certUpdate rather than the one from the apply step.
			uniqueKey = new UniqueUserKey("CERT_SN", resp.getStringValue("CERT_SN"));
			
			// The revocation reply is assigned but not printed.
			resp = client.applyWithRevokeCert(uniqueKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
