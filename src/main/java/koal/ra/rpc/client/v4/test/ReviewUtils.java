/*
 * Sends review decisions for the current user to the server. There are three forms: an interactive
 * accept-or-refuse review, a non-interactive accepting review that returns the raw response, and
 * an interactive review cancellation. All three go through SimpleApiClient.review with a
 * ReviewType, and the interactive methods catch and print any failure.
 */
package koal.ra.rpc.client.v4.test;

import koal.ra.rpc.client.v4.ClientResponse;
import koal.ra.rpc.client.v4.SimpleApiClient;
import koal.ra.rpc.client.v4.UniqueUserKey;
import koal.ra.rpc.client.v4.constant.ReviewType;
import koal.ra.rpc.client.v4.test.util.CheckAndFillUtils;
import koal.ra.rpc.client.v4.test.util.ConsoleUtils;
import koal.ra.rpc.client.v4.test.util.HandleResultInfo;

/**
 * @description 提供审核、审核撤销的功能
 */
public class ReviewUtils {

    public static void userReview() {
        SimpleApiClient client = CheckAndFillUtils.checkClient();
        UniqueUserKey uniqueKey = CheckAndFillUtils.checkUniqueUser();

        boolean bAccept;
        String bReview = "Y";
        ConsoleUtils.writeString("是否审核通过[Y/N]", bReview);
        // The Y shown in the prompt matches the true passed to readBoolean.
        bAccept = ConsoleUtils.readBoolean(true);

        try {
            // A true answer sends ACCEPT; a false one sends REFUSE.
            ClientResponse response = client.review(uniqueKey, bAccept ? ReviewType.ACCEPT : ReviewType.REFUSE);
            System.out.println("审核成功.");
            HandleResultInfo.handleInfo(response);
        } catch (Exception e) {
            System.out.println("审核失败  reason: " + e.getMessage());
        }
    }

    /**
     * Always accepts and lets exceptions reach the caller, so code that chains steps can stop on a
     * failure instead of only seeing a printed message.
     */
    public static ClientResponse userReview(SimpleApiClient client, UniqueUserKey uniqueUserKey) throws Exception {
        return client.review(uniqueUserKey, ReviewType.ACCEPT);
    }

    public static void auditCancel() {
        SimpleApiClient client = CheckAndFillUtils.checkClient();
        UniqueUserKey uniqueKey = CheckAndFillUtils.checkUniqueUser();

        boolean bAccept;
        String bReview = "Y";
        ConsoleUtils.writeString("是否审核撤销[Y/N]", bReview);
        bAccept = ConsoleUtils.readBoolean(true);
        ClientResponse response = null;
        try {
            // Answering no returns without contacting the server, so no cancellation is sent.
            if (!bAccept) {
                return;
            }
            response = client.review(uniqueKey, ReviewType.CANCEL);
            // Prints the user status with the certificate status in parentheses, both read from
            // the response.
            System.out.println("REVIEW execute successfully. Now user status: " + response.get("USER_STATUS_ID") + "(" + response.get("CERT_STATUS_ID") + ")");
            HandleResultInfo.handleInfo(response);
        } catch (Exception e) {
            System.out.println("审核撤销失败 reason:" + e.getMessage());
        }
    }
}
