/*
 * Drives two console operations against a SimpleApiClient: signing a device certificate from a
 * PKCS#10 request, and revoking one. Signing stores the returned SITE_ID in
 * UserHelper.uniqueDevKey, and a successful revocation clears that field. The two operations
 * therefore share that key as session state between menu choices.
 */
package koal.ra.rpc.client.v4.test;

import koal.ra.rpc.client.v4.ClientResponse;
import koal.ra.rpc.client.v4.SimpleApiClient;
import koal.ra.rpc.client.v4.UniqueUserKey;
import koal.ra.rpc.client.v4.test.util.CheckAndFillUtils;
import koal.ra.rpc.client.v4.test.util.ConsoleUtils;

/**
 * @description 提供设备证书签发、废除功能
 */
public class DevCertUtils {

    /**
     * Reads three inputs from the console in order: the request, the extension string, then a
     * certificate type. It then makes a single signDevCert call. If the call fails, the error is
     * printed and uniqueDevKey keeps its previous value.
     */
    public static void signDevCert() {
        // 设置默认参数
        String pkcs10Req = "MIIBhzCB8QIBADBIMRcwFQYDVQQDEw4xOTIuMTY4LjQwLjIyMTELMAkGA1UEBhMCQ04xDzANBgNVBAgMBuWMl+S6rDEPMA0GA1UEBwwG5YyX5LqsMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCwX2wXtgUl8sRqJcI/HTgoKSg9r4JIO7N156ZihjrRae+4ERJJ5E+Syqg25wOY+3V8SPJqxgCxr+u67MyRJZky31jpR7L1JI3rokEIsXX0l7nNrNFInveE/kSHl6W332pE7wEvuxjQka2GJh6rypDa+dtDfmcX+3hxZwHIH0WplwIDAQABoAAwDQYJKoZIhvcNAQEFBQADgYEAcT3P9P+5uLnMf0vIwLTEvDskfGx/kCN6TA0KVDPuyTJNo4iLdmtUlzF3nXqV0c/7YXj4A3CXJ6nZfnmEeBMWZYPq1ou92eYJSkDZRAzEgY4TpJDJA/82n8KawkzY/NRAiY+PhN+a4A+vd0SPtJhvz9xbBSMVwZl9EGmhvtsGnUg=";

        SimpleApiClient client = CheckAndFillUtils.checkClient();
        System.out.print("输入PKCS#10证书请求(直接回车使用默认值): ");
        pkcs10Req = ConsoleUtils.readString(pkcs10Req);

        System.out.print("输入扩展项(格式化如 DB列名1=内容1,DB列名2=内容2): ");
        String extensions = ConsoleUtils.readString("");

        String certType = CertPreliminaryWork.certTypeInput();

        try {
            ClientResponse response = client.signDevCert(certType, pkcs10Req, extensions);
            // The key is built from the response's SITE_ID so that a later device operation in the
            // same session can target this device.
            UserHelper.uniqueDevKey = new UniqueUserKey("SITE_ID", response.get("SITE_ID"));
            System.out.println("签发设备证书成功！result:\n" + "SITE_ID:" + response.get("SITE_ID") + "\n" + "CERT_SN:" + response.get("CERT_SN"));
        } catch (Exception e) {
            System.out.println("签发设备证书失败！" + e.getMessage());
        }

    }

    public static void revokeDevCert() {
        SimpleApiClient client = CheckAndFillUtils.checkClient();
        UniqueUserKey uniqueKey = CheckAndFillUtils.checkUniqueDev();
        try {
            ClientResponse response = client.revokeDevCert(uniqueKey);
            // The key is cleared only after the server call returns, so a failed revocation keeps
            // it for a retry.
            UserHelper.uniqueDevKey = null;
            System.out.println("废除设备成功！result:\n" + "SITE_ID:" + response.get("SITE_ID") + "\n" + "CERT_SN:" + response.get("CERT_SN"));
        } catch (Exception e) {
            System.out.println("废除设备失败！reason:" + e.getMessage());
        }
    }
}
