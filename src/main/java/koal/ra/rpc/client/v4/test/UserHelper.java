/*
 * Console helpers for choosing the target user and running user-level requests. The public static
 * fields act as shared state: inputUniqueKey fills uniqueKey from two console answers, and
 * inputModule nulls uniqueKey and API_CLIENT before calling CheckAndFillUtils.checkClient. The
 * other operations obtain their client and key through CheckAndFillUtils. deleteUser, queryStatus
 * and searchUser each send one request and print the reply, and searchUser lays out its rows
 * through formatStr.
 */
package koal.ra.rpc.client.v4.test;

import java.sql.Timestamp;
import java.util.List;

import koal.ra.rpc.client.v4.ClientRequest;
import koal.ra.rpc.client.v4.ClientResponse;
import koal.ra.rpc.client.v4.SimpleApiClient;
import koal.ra.rpc.client.v4.UniqueUserKey;
import koal.ra.rpc.client.v4.test.util.CheckAndFillUtils;
import koal.ra.rpc.client.v4.test.util.ConsoleUtils;
import koal.ra.rpc.client.v4.test.util.HandleResultInfo;

import org.apache.commons.lang3.StringUtils;

/**
 * 提供用户操作相关工具方法
 * 包含公共方法：
 * inputUniqueKey：为提供服务提供唯一标识相关参数
 * deleteUser：删除用户
 * queryStatus：查询用户状态
 * getUniqueUserKey：获取用户唯一标识
 * inputModule：重置用户标识与客户端并重新检查客户端
 * setUniqueUserKey：设置请求用户统一标识
 * searchUser：按条件查询用户信息
 *
 */
public class UserHelper {
    /**
     * Assigned by inputUniqueKey and reset to null by inputModule.
     */
    public static UniqueUserKey uniqueKey = null;
    public static  UniqueUserKey uniqueDevKey = null;
    /**
     * Reset to null by inputModule immediately before checkClient is called.
     */
    public static SimpleApiClient API_CLIENT = null;
   

    /**
     * 为提供服务提供唯一标识相关参数
     */
    public static void inputUniqueKey(){
        try {
            System.out.print("请输入待操作的用户唯一标识KEY(USER_ID/CERT_SN): ");
            String key = ConsoleUtils.readString("USER_ID");
            System.out.print("请输入待操作的用户唯一标识VALUE: ");
            String value = ConsoleUtils.readString("1000000");
            // uniqueKey is replaced only after both values are read, so an exception during either
            // prompt leaves the previous key in place.
            uniqueKey=new UniqueUserKey(key,value);
            System.out.println("Change UniqueUser KEY: " + key + " VALUE: " + value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 删除用户方法
     */
    public static void deleteUser() {
        SimpleApiClient client = CheckAndFillUtils.checkClient();
        UniqueUserKey uniqueKey = getUniqueUserKey();
        try {
            ClientResponse response = client.userDelete(uniqueKey);
            System.out.println("deleteUser execute successFully!");
            HandleResultInfo.handleInfo(response);
        } catch (Exception e) {
            System.out.println("deleteUser execute Falid!");
            e.printStackTrace();
        }
    }


    /**
     * 查询用户状态方法
     */
    public static void queryStatus() {
        SimpleApiClient client = CheckAndFillUtils.checkClient();
        // Calls checkUniqueUser directly, which is the same call getUniqueUserKey makes.
        UniqueUserKey uniqueKey = CheckAndFillUtils.checkUniqueUser();
        try {
            ClientResponse response = client.query(uniqueKey);
            HandleResultInfo.handleInfo(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 获取唯一标识参数
     * @return UniqueUserKey
     */
    public static UniqueUserKey getUniqueUserKey(){
        return CheckAndFillUtils.checkUniqueUser();
    }

    /**
     * 设置请求用户统一标识
     * @param request
     * @param uniqueKey
     */
    public static void setUniqueUserKey(ClientRequest request,UniqueUserKey uniqueKey) {
        // Encodes the key as name, two colons, value: key USER_ID with value 1000000 becomes
        // USER_ID::1000000. A null uniqueKey throws NullPointerException here.
        request.put("UNIQUE_USER_KEY", uniqueKey.getKeyName() + "::" + uniqueKey.getKeyValue());
    }
    
    /**
     * 重置用户标识与客户端，并重新检查客户端
     */
    public static void inputModule(){
        // Both shared fields are nulled before checkClient, so no client or key from an earlier
        // selection remains in them when it runs.
        uniqueKey = null;
        API_CLIENT = null;
        CheckAndFillUtils.checkClient();
    }

    /**
     * 用户信息查询方法
     */
    public static void searchUser(){
        String userName = null;
        String userEmail = null;
        String notAfter = null;
        // If one input call throws, the later fields stay null and the search still runs with
        // those null conditions.
        try {
            userName = ConsoleUtils.inputParam("待查询的用户名称  ", null);
            userEmail = ConsoleUtils.inputParam("待查询的电子邮件  ", null);
            notAfter = ConsoleUtils.inputParam("用户证书的失效时间", null);

		} catch (Exception e) {
			e.printStackTrace();
		}

        ClientRequest condReq = new ClientRequest();
        condReq.put("cond_like_USER_NAME", userName);
        condReq.put("cond_like_USER_EMAIL", userEmail);
        // Timestamp.valueOf accepts only the yyyy-[m]m-[d]d hh:mm:ss[.f...] form and throws
        // IllegalArgumentException otherwise; this line is outside any try, so bad input ends the
        // method.
        if(!StringUtils.isBlank(notAfter)){
            condReq.put("cond_le_CERT_NOT_AFTER", Timestamp.valueOf(notAfter));
        }
        SimpleApiClient client = CheckAndFillUtils.checkClient();
        try {
            List<ClientResponse> response = client.search(condReq);
            // Rows are numbered from 1 by post-increment, and the columns are separated by tabs
            // after fixed-width padding.
            int userNO=1;
            for(ClientResponse userDetail : response) {
                System.out.println("NO."+userNO++ + "\t"
                         + formatStr(userDetail, "USER_NAME", 24) + "\t"
                         + formatStr(userDetail, "USER_STATUS_NAME", 10) + "\t"
                         +formatStr(userDetail, "CERT_NOT_BEFORE", 24) + "\t"
                         + formatStr(userDetail, "CERT_NOT_AFTER", 24) + "\t");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 定制化打印格式
     * @param userDetail
     * @param formName
     * @param size
     * @return String
     */
    static String formatStr(ClientResponse userDetail,String formName,int size){
        // A null value becomes an empty string before padding, and a non-null value is cast to
        // String, so a non-String value throws ClassCastException. rightPad only extends: abc with
        // size 10 gains seven spaces, and a value longer than size is returned unchanged.
        String formValue = userDetail.get(formName)==null? "": (String)userDetail.get(formName);
        return StringUtils.rightPad(formValue, size, " ");
    }
}
