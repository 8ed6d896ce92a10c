/*
 * Drives a remote RA service end to end through SimpleApiClient. Each test builds an HTTP
 * ClientConnection from the shared url, registers or issues for a subject, and wraps the numeric
 * id from the response in a UniqueUserKey. That key is passed to every later call in the test.
 * Each step that starts with an apply call is followed by review with ACCEPT before the step's
 * action is issued. A call that throws ends its test, so the steps after it are skipped, and main
 * runs only the code-signing test.
 */
package koal.ra.rpc.client.v4.test;

import java.util.Date;
import java.util.List;
import java.util.Random;

import koal.ra.caclient.LraType;
import koal.ra.caclient.ReqType;
import koal.ra.caclient.RevokeReason;
import koal.ra.rpc.client.v4.ClientConnection;
import koal.ra.rpc.client.v4.ClientRequest;
import koal.ra.rpc.client.v4.ClientResponse;
import koal.ra.rpc.client.v4.SimpleApiClient;
import koal.ra.rpc.client.v4.UniqueUserKey;
import koal.ra.rpc.client.v4.constant.CertType;
import koal.ra.rpc.client.v4.constant.FsmId;
import koal.ra.rpc.client.v4.constant.ModuleId;
import koal.ra.rpc.client.v4.constant.ProtocolType;
import koal.ra.rpc.client.v4.constant.ReviewType;
import koal.ra.rpc.client.v4.impl.ClientConnFactory;

public class TestAll {
  /**
   * Read once when the class loads; setting the ra.url system property on the JVM command line
   * points every test at a different server.
   */
  private static final String url = System.getProperty("ra.url", "http://192.168.40.30:8080/servlet/RAJsonRpcServlet");
  /**
   * Base64 request text passed as-is to signDevCert in the device test.
   */
  public static String RSA_SITE_REQ = "MIIBhzCB8QIBADBIMRcwFQYDVQQDEw4xOTIuMTY4LjQwLjIyMTELMAkGA1UEBhMCQ04xDzANBgNVBAgMBuWMl+S6rDEPMA0GA1UEBwwG5YyX5LqsMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCwX2wXtgUl8sRqJcI/HTgoKSg9r4JIO7N156ZihjrRae+4ERJJ5E+Syqg25wOY+3V8SPJqxgCxr+u67MyRJZky31jpR7L1JI3rokEIsXX0l7nNrNFInveE/kSHl6W332pE7wEvuxjQka2GJh6rypDa+dtDfmcX+3hxZwHIH0WplwIDAQABoAAwDQYJKoZIhvcNAQEFBQADgYEAcT3P9P+5uLnMf0vIwLTEvDskfGx/kCN6TA0KVDPuyTJNo4iLdmtUlzF3nXqV0c/7YXj4A3CXJ6nZfnmEeBMWZYPq1ou92eYJSkDZRAzEgY4TpJDJA/82n8KawkzY/NRAiY+PhN+a4A+vd0SPtJhvz9xbBSMVwZl9EGmhvtsGnUg=";
  /**
   * The same request body is sent by every sign, renew, recover, updateKey and reissueCert call in
   * this class.
   */
  public static String RSA_PKCS10_REQ = "MIICLzCCAZgCAQAwADCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEA7KFyEMmZO9utrb+Ac3MmOSDA+wATxGnFB8T0ZUXb+oy0t2zX1kqc0ZFKMrKheCOSnJ6p8fGkK4aWOT/wjbDE7VWfFEPttzpnYWIpU1eHS/2pPcQz78he4wY52IHvwM+7CGIlE2/Tjl8R4VvbI68bxDD4dbqBQx1DWajhy6gabAcCAwEAAaCB7jAaBgorBgEEAYI3DQIDMQwWCjYuMS43NjAxLjIwOgYJKwYBBAGCNxUUMS0wKwIBBQwIY2hlbngtUEMMDmNoZW54LVBDXGNoZW54DAxJRVhQTE9SRS5FWEUwPgYJKoZIhvcNAQkOMTEwLzAdBgNVHQ4EFgQU3f7OuKVwhXfNi/p2SCdDBC2lON8wDgYDVR0PAQH/BAQDAgeAMFQGCisGAQQBgjcNAgIxRjBEAgECHjwARQBuAHQAZQByAFMAYQBmAGUAIABlAFAAYQBzAHMAMwAwADAAMABHAE0AIABDAFMAUAAgAHYAMQAuADADAQAwDQYJKoZIhvcNAQEFBQADgYEAukoIWGlAOd+YSkglpjUxmZIAYeUAZVyi+sk8DUwwux6HVgmVRv/khyZwWOvpetcno0y0H1HbtFZJgxeFMDx29X/EItB7MC9TF+BYkA6zeTWlxFbyPVP/Ke9dQwdvFv96ye8u//yS7055FFSkQMNv9oijmqWv+U3pLfVlPHUaN6o=";

  public static void testUserOrEntModule() throws Exception {
    ClientConnection clientConn = ClientConnFactory.createInstance(ProtocolType.HTTP, url);

    // ModuleId.user with FsmId.user selects the user flow, and this one client instance carries
    // every later call in the test.
    SimpleApiClient client = new SimpleApiClient(clientConn, ModuleId.user, FsmId.user);
    // 注册
    ClientRequest request = new ClientRequest();
    // nextInt can be negative, so a name may come out as 测试-42; the random suffix keeps repeated
    // runs from registering the same name.
    request.put("USER_NAME", "测试" + new Random().nextInt());
    request.put("USER_CERT_TYPE", CertType.USER_DUAL_CERT.getCertTypeId());
    request.put("USER_CREY", "00");
    request.put("CERT_NOT_BEFORE", new Date());
    // Validity ends 365 DAY_MILLS after now; the postpone step later asks for an end date twice as
    // far out.
    request.put("CERT_NOT_AFTER", new Date(System.currentTimeMillis() + CertRequestUtils.DAY_MILLS * 365));
    ClientResponse response = client.register(request);
    printDebug("用户注册成功：" + response.getIntValue("USER_ID"));
    // From here on the subject is addressed only by this USER_ID key, not by name.
    UniqueUserKey uniqueKey = new UniqueUserKey("USER_ID", response.getIntValue("USER_ID"));
    client.review(uniqueKey, ReviewType.ACCEPT);
    // 新申请
    response = client.sign(uniqueKey, ReqType.PKCS10, RSA_PKCS10_REQ, LraType.PKCS7_A_PFX);
    printDebug("证书签发成功：" + response.getLraInfo());
    // 更新
    ClientRequest request1 = new ClientRequest();
    // Renewal sends a new random name plus an organisation through renewApply; review and renew
    // then follow in that order.
    request1.put("USER_NAME", "测试" + new Random().nextInt()); // 姓名
    request1.put("USER_ORG", "组织");
    client.renewApply(uniqueKey, request1);
    client.review(uniqueKey, ReviewType.ACCEPT);
    response = client.renew(uniqueKey, ReqType.PKCS10, RSA_PKCS10_REQ, LraType.PKCS7_A_PFX);
    printDebug("用户信息更新成功：" + response.getLraInfo());
    // 延期
    client.postponeApply(uniqueKey, new Date(System.currentTimeMillis() + CertRequestUtils.DAY_MILLS * 2 * 365));
    client.review(uniqueKey, ReviewType.ACCEPT);
    response = client.postpone(uniqueKey, LraType.PKCS7_A_PFX);
    printDebug("证书延期成功：" + response.getLraInfo());
    // 恢复
    client.recoverApply(uniqueKey);
    client.review(uniqueKey, ReviewType.ACCEPT);
    response = client.recover(uniqueKey, ReqType.PKCS10, RSA_PKCS10_REQ, LraType.PKCS7_A_PFX);
    printDebug("密钥恢复成功：" + response.getLraInfo());
    // 更新密钥
    client.keyUpdateApply(uniqueKey);
    client.review(uniqueKey, ReviewType.ACCEPT);
    response = client.updateKey(uniqueKey, ReqType.PKCS10, RSA_PKCS10_REQ, LraType.PKCS7_A_PFX);
    printDebug("更新用户证书成功：" + response.getLraInfo());
    // 注销
    client.revokeApply(uniqueKey, RevokeReason.CESSATIONOFOPERATION);
    client.review(uniqueKey, ReviewType.ACCEPT);
    client.revoke(uniqueKey);
    printDebug("证书废除成功：" + uniqueKey.getKeyValue());
    // 重发
    client.reissueApply(uniqueKey);
    client.review(uniqueKey, ReviewType.ACCEPT);
    response = client.reissueCert(uniqueKey, ReqType.PKCS10, RSA_PKCS10_REQ, LraType.PKCS7_A_PFX);
    printDebug("证书重发成功：" + response.getLraInfo());

    // Reads the record back after every life-cycle step has run.
    response = client.query(uniqueKey);
    printDebug("证书CN：" + response.getStringValue("CERT_CN") + "  USER_ID: " + response.getIntValue("USER_ID"));
    /*test search*/
    ClientRequest request2 = new ClientRequest() ;
    // Searches by the same 测试 prefix that the registered names start with.
    request2.put("cond_USER_NAME", "测试");
    List<ClientResponse> list = client.search(request2);
    printDebug("总共搜索到：" + list.size() + "数据");
  }

  public static void testDeviceModule() throws Exception {
    ClientConnection clientConnection = ClientConnFactory.createInstance(ProtocolType.HTTP, url);

    // The device flow uses the sys module and sitecert FSM and has no register or review step;
    // signDevCert itself returns the SITE_ID used as the key.
    SimpleApiClient client = new SimpleApiClient(clientConnection, ModuleId.sys, FsmId.sitecert);
    // 新申请
    String extensions = "CERT_EXTENSIONS=扩展项";
    ClientResponse response = client.signDevCert("siteCert1", RSA_SITE_REQ, extensions);
    printDebug("设备证书签发成功：" + response.getLraInfo());
    UniqueUserKey uniqueKey = new UniqueUserKey("SITE_ID", response.getIntValue("SITE_ID"));
    // 废除设备证书
    response = client.revokeDevCert(uniqueKey);
    printDebug("设备证书废除成功：" + uniqueKey.getKeyValue());
  }

  public static void testSigncodeModule() throws Exception {

    ClientConnection clientConnection = ClientConnFactory.createInstance(ProtocolType.HTTP, url);

    // The code-signing flow is the same as the user flow but is cut down to register, sign, revoke
    // and then query.
    SimpleApiClient client = new SimpleApiClient(clientConnection, ModuleId.signcode, FsmId.signcode);
    ClientRequest request = new ClientRequest();
    request.put("USER_NAME", "测试signcode" + new Random().nextInt()); // 姓名
    request.put("USER_EMAIL", "testUser@company.example"); // 邮箱
    request.put("USER_ORG", "组织");
    request.put("USER_ORGUNIT", "机构");
    // 注册
    ClientResponse response = client.registerSignCodeCert(request);
    printDebug("信息注册成功：" + response.getIntValue("USER_ID"));
    UniqueUserKey uniqueKey = new UniqueUserKey("USER_ID", response.getIntValue("USER_ID"));
    client.review(uniqueKey, ReviewType.ACCEPT);
    // 新申请
    response = client.sign(uniqueKey, ReqType.PKCS10, RSA_PKCS10_REQ, LraType.PKCS7_A_PFX);
    printDebug("代码签名证书签发成功：" + response.getLraInfo());
    // 注销
    client.revokeApply(uniqueKey, RevokeReason.AFFILIATIONCHANGED);
    client.review(uniqueKey, ReviewType.ACCEPT);
    client.revoke(uniqueKey);
    printDebug("代码签名证书废除成功：" + uniqueKey.getKeyValue());
    // 查询
    response = client.query(uniqueKey);
    printDebug("证书名称：" + response.getStringValue("USER_NAME") + "  USER_ID: " + response.getIntValue("USER_ID"));
    /*test search*/
    ClientRequest request2 = new ClientRequest() ;
    request2.put("cond_USER_NAME", "测试");
    List<ClientResponse> list = client.search(request2);
    printDebug("总共搜索到：" + list.size() + "数据");
  }

  /**
   * Prints a DEBUG-prefixed line to standard output.
   */
  public static void printDebug(String info) {
    System.out.println("DEBUG ==> " + info);
  }

  public static void main(String[] args) {
    try {
      // Only the code-signing test runs; an exception from it is printed rather than rethrown.
      testSigncodeModule();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
