/*
 * Builds user registration and update requests for the console tester, either from a GBK
 * properties file or by prompting for each field with the file's values as defaults. The requests
 * are sent through the client that CheckAndFillUtils supplies. A successful registration or
 * two-code verification stores the resulting USER_ID in UserHelper.uniqueKey, which other calls
 * can then use. The properties path is a static field, so a path typed in once is reused by later
 * loads, manual input included. A file that cannot be opened or read ends the JVM.
 */
package koal.ra.rpc.client.v4.test;

import java.io.FileInputStream;
import java.util.Random;

import koal.ra.rpc.client.v4.ClientRequest;
import koal.ra.rpc.client.v4.ClientResponse;
import koal.ra.rpc.client.v4.SimpleApiClient;
import koal.ra.rpc.client.v4.UniqueUserKey;
import koal.ra.rpc.client.v4.test.util.CheckAndFillUtils;
import koal.ra.rpc.client.v4.test.util.ConsoleUtils;
import koal.ra.rpc.client.v4.test.util.HandleResultInfo;
import koal.ra.rpc.client.v4.util.FileTools;
import koal.ra.rpc.client.v4.util.Properties;

public class UserApplyUtils {

  /**
   * 用户注册
   * 
   * @return ClientResponse
   */
  public static ClientResponse certApply() {
    ClientRequest request = null;
    // An empty style selects manual input; any other string selects the file.
    String regStyle = getRegStyle();
    if("".equals(regStyle)) {
      request = manualInput();
    } else {
      request = readConf();
    }
    SimpleApiClient client = CheckAndFillUtils.checkClient();

    // register
    ClientResponse response = null ;
    // UserHelper.uniqueKey is replaced only on success; if register throws, the old key stays and
    // null is returned.
    try {
      response = client.register(request);
      UserHelper.uniqueKey = new UniqueUserKey("USER_ID", String.valueOf(response.get("USER_ID")));
      System.out.println("certApply execute successfully.");
      HandleResultInfo.handleInfo(response);
    } catch (Exception e) {
      System.out.println("certApply failed. reason: " + e.getMessage());
    }

    return response;
  }

  /**
   * 读取用户注册配置信息
   * 
   * @return ClientRequest
   */
  public static ClientRequest readConf() {
    Properties regProps = initResourcePros(true);
    return getRegReq(regProps);
  }

  /**
   * 手动输入用户注册配置信息
   * 
   * @return ClientRequest
   */
  public static ClientRequest manualInput() {
    System.out.println("请手动输入注册用户信息：");
    return getRegReq();
  }

  /**
   * 获取注册用户信息的录入方式
   * 
   * @return String
   */
  public static String getRegStyle() {
    String value = "\n 1) 读取配置文件 \n 2) 手动录入 \n 请选择 1";
    ConsoleUtils.writeString("请选择录入注册用户信息的方式", value);
    int readInt = ConsoleUtils.readInt(1);
    // Any number other than 1 gives an empty string, which certApply treats as manual entry.
    if (1 == readInt) {
      return "readConf";
    }
    return "";
  }

  /**
   * 初始化注册请求包信息
   * 
   * @param regProps 注册用户配置信息
   * @return ClientRequest
   */
  static ClientRequest getRegReq(Properties regProps) {
    ClientRequest request = new ClientRequest();

    String[] keys = regProps.keySet().toArray(new String[0]);
    for (int n = 0; n < keys.length; n++) {
      String value = regProps.getProperty(keys[n]);
      // Each value has the form label:default, and only the text after the first colon is kept,
      // e.g. Name:abc gives abc; with no colon indexOf is -1, so substring(0) keeps the whole
      // value.
      int index = value.indexOf(":");
      value = value.substring(index + 1);
      if (keys[n].equals("USER_NAME")) {
        // USER_NAME gets a random suffix and the same value is copied to CERT_CN, so the
        // certificate CN matches the stored name.
        value = value + new Random().nextInt();
        request.put(keys[n], value);
        request.put("CERT_CN", value);
      } else
        request.put(keys[n], value);
    }

    return request;
  }

  /**
   * 初始化注册请求包信息
   * 
   * @return ClientRequest
   */
  public static ClientRequest getRegReq() {
    ClientRequest request = new ClientRequest();
    // Loads without prompting, so it uses whatever path an earlier file-mode call left in
    // regPropsPath.
    Properties regProps = initResourcePros(false);

    String[] keys = regProps.keySet().toArray(new String[0]);
    for (int n = 0; n < keys.length; n++) {
      String value = regProps.getProperty(keys[n]);
      // Text before the first colon is shown as the prompt label, and the text after it is offered
      // to readString as the default.
      int index = value.indexOf(":");
      String name = value.substring(0, index);
      String val = value.substring(index + 1);
      ConsoleUtils.writeString(name, val);
      value = ConsoleUtils.readString(val);
      if (keys[n].equals("USER_NAME")) {
        value = value + new Random().nextInt();
        request.put(keys[n], value);
        request.put("CERT_CN", value);
      } else
        request.put(keys[n], value);
    }

    return request;
  }

  /**
   * Static and overwritten whenever initResourcePros prompts for a path, so the choice persists
   * across calls.
   */
  private static String regPropsPath = "./conf/reg.properties";

  /**
   * 读取注册用户配置信息文件
   * 
   * @param pathFromConsole 是否由控制台输入配置文件路径
   * @return Properties
   */
  public static Properties initResourcePros(boolean pathFromConsole) {
    Properties regProps = null;
    if (pathFromConsole) {
      System.out.println("initBegin-------->>");
      ConsoleUtils.writeString("注册用户配置文件", regPropsPath);
      regPropsPath = ConsoleUtils.readString(regPropsPath);
    }

    // Properties here is the project's own class, built with the GBK charset for reading the file.
    regProps = new Properties("GBK");
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(regPropsPath);
      regProps.load(fis);
    } catch (Exception e) {
      System.out.println("Failed to load user register properties: " + e.getMessage());
      // A missing or unreadable file terminates the whole program instead of returning to the
      // menu.
      System.exit(-1);
    } finally {
      FileTools.iStreamClose(fis);
    }
    System.out.println("initEnd-------->>");
    return regProps;
  }

  /**
   * 用户信息更新申请
   */
  public static void userUpdateApply() {
    // 会话验证
    SimpleApiClient client = CheckAndFillUtils.checkClient();

    UniqueUserKey uniqueKey = CheckAndFillUtils.checkUniqueUser();
    ConsoleUtils.writeString("是否读取配置文件[y/n]", "Y");
    String read = ConsoleUtils.readString("y");
    ClientRequest regReq = null;

    // Any answer other than y, in either case, means manual input.
    if ("y".equalsIgnoreCase(read)) {
      regReq = UserApplyUtils.readConf();
      // Both branches attach the current user key to the request before renewApply is sent.
      UserHelper.setUniqueUserKey(regReq, uniqueKey);
    } else {
      regReq = UserApplyUtils.manualInput();
      UserHelper.setUniqueUserKey(regReq, uniqueKey);
    }
    ClientResponse response;
    try {
      response = client.renewApply(uniqueKey, regReq);
      System.out.println("userUpdateApply execute successfully. ");
      HandleResultInfo.handleInfo(response);
    } catch (Exception e) {
      System.out.println("userUpdateApply execute failed. reason: " + e.getMessage());
    }
  }

  public static void verifyTwinCode() {
    // 会话验证
    SimpleApiClient client = CheckAndFillUtils.checkClient();

    ConsoleUtils.writeString("请输入参考码", "");
    String refId = ConsoleUtils.readString("参考码");
    ConsoleUtils.writeString("请输入授权码", "");
    String authCode = ConsoleUtils.readString("验证码");
    try {
      // The returned id becomes the current key only when verification succeeds; on failure the
      // previous key is kept.
      String userId = String.valueOf(client.verifyTwinCode(refId, authCode));
      UserHelper.uniqueKey = new UniqueUserKey("USER_ID", userId);
      System.out.println("验证两码成功，返回UserId=" + userId);
    } catch (Exception e) {
      System.out.println("验证两码失败" + e.getMessage());
    }
  }

}
