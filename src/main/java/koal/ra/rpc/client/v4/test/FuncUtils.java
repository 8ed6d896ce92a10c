/*
 * Maps a menu number typed at the console to one operation of the RA client test tool, and prints
 * the menu itself. Numbers 1 to 27 each call one action in the sibling classes: an application,
 * review, certificate, device or search action. Numbers 97 to 99 handle session setup and status,
 * 100 to 102 run combined steps, -1 prints the menu and 0 ends the process. The menu text in
 * showFuncList and the cases in funcChoose are kept in step by hand.
 */
package koal.ra.rpc.client.v4.test;

/**
 * @description 根据输入的功能编号调用其他类中的方法
 */
public class FuncUtils {

    /**
     * Each case calls exactly one static action and then breaks. The actions read their own input
     * and print their own results, so this method returns nothing and passes no data between them.
     */
    public static void funcChoose(int nChoose) {
        switch (nChoose) {
            case 1:
                UserApplyUtils.certApply();  // 用户注册申请
                break;
            case 2:
                CertApplyUtils.reissueApply();  // 重发（废除后）申请
                break;
            case 3:
                CertApplyUtils.recoverApply();  // 恢复证书申请
                break;
            case 4:
                CertApplyUtils.freezeApply();  // 冻结证书申请
                break;
            case 5:
                CertApplyUtils.unfreezeApply();  // 解冻证书申请
                break;
            case 6:
                CertApplyUtils.keyUpdateApply();  // 密钥更新申请
                break;
            case 7:
                CertApplyUtils.postponeApply();  // 延期证书申请
                break;
            case 8:
                CertApplyUtils.revokeApply();  // 废除证书申请
                break;
            case 9:
                UserApplyUtils.userUpdateApply();  // 更新用户信息申请
                break;
            case 10:
                ReviewUtils.userReview();  // 审核
                break;
            case 11:
                UserCertUtils.userUpdate();  // 用户信息更新
                break;
            case 12:
                UserCertUtils.sign();  // 签发证书
                break;
            case 13:
                UserHelper.deleteUser();  // 注销用户
                break;
            case 14:
                UserCertUtils.freezeCert();  // 冻结证书
                break;
            case 15:
                UserCertUtils.unfreezeCert();  // 解冻证书
                break;
            case 16:
                UserCertUtils.revokeCert();  // 废除证书
                break;
            case 17:
                UserCertUtils.updateSubject();  // 更新证书主题
                break;
            case 18:
                UserCertUtils.recoverCert();  // 恢复证书
                break;
            case 19:
                UserCertUtils.updateKey();  // 更新密钥
                break;
            case 20:
                UserCertUtils.postponeCert();  // 延期证书
                break;
            case 21:
                ReviewUtils.auditCancel();  // 审核撤销
                break;
            case 22:
                UserCertUtils.reissue();  // 重发证书
                break;
            case 23:
                DevCertUtils.signDevCert(); // 签发设备证书
                break;
            case 24:
                DevCertUtils.revokeDevCert(); // 废除设备证书
                break;
            case 25:
                UserHelper.searchUser(); // 搜索用户信息
                break;
            case 26:
                UserApplyUtils.verifyTwinCode(); // 验证双码
                break;
            case 27:
                UserCertUtils.signByAuthCode(); // 双码证书签发
                break;
            // Numbers 97 to 99 sit outside the counted list, so they keep fixed values however
            // many numbered actions are added above them.
            case 97:
                UserHelper.inputModule();
                break;
            case 98:
                UserHelper.inputUniqueKey();
                break;
            case 99:
                UserHelper.queryStatus();
                break;
            // Cases 100 to 102 call CertStepMerge. Their menu labels describe each one as two
            // steps run together: register and sign, update and sign, review and revoke.
            case 100:
                CertStepMerge.registerWithSign();
                break;
            case 101:
                CertStepMerge.userUpdateWithIssue();
                break;
            case 102:
                CertStepMerge.revokeWithAuditCert();
                break;
            // The value -1 is not listed in the printed menu, yet it is the only way this method
            // reprints the menu.
            case -1:
                showFuncList();
                break;
            // System.exit ends the JVM at once, so the break after it is never reached.
            case 0:
                System.exit(0);
                break;
            // Any unlisted number, such as 28 or 50, falls here and does nothing, with no error
            // message.
            default:
                break;
        }
    }

    /**
     * Entries 1 to 27 are numbered with a running counter rather than literals, so each label's
     * position must match its case in funcChoose. The first println shows [1] because index++
     * yields the value before incrementing. Inserting a label anywhere shifts every later number
     * by one.
     */
    private static void showFuncList() {
        int index = 1;
        System.out.println("");
        System.out.println("-----------------------------------------------------");
        System.out.println("[" + (index++) + "]   用户注册申请");
        System.out.println("[" + (index++) + "]   重发(废除后)申请");
        System.out.println("[" + (index++) + "]   恢复证书申请");
        System.out.println("[" + (index++) + "]   冻结证书申请");
        System.out.println("[" + (index++) + "]   解冻证书申请");
        System.out.println("[" + (index++) + "]   密钥更新申请");
        System.out.println("[" + (index++) + "]   延期证书申请");
        System.out.println("[" + (index++) + "]   废除证书申请");
        System.out.println("[" + (index++) + "]   更新用户信息申请");
        System.out.println("[" + (index++) + "]   审核");
        System.out.println("[" + (index++) + "]  用户信息更新");
        System.out.println("[" + (index++) + "]  签发证书");
        System.out.println("[" + (index++) + "]  注销用户");
        System.out.println("[" + (index++) + "]  冻结证书");
        System.out.println("[" + (index++) + "]  解冻证书");
        System.out.println("[" + (index++) + "]  废除证书");
        System.out.println("[" + (index++) + "]  更新证书主题(即更新用户信息)");
        System.out.println("[" + (index++) + "]  恢复证书");
        System.out.println("[" + (index++) + "]  更新密钥");
        System.out.println("[" + (index++) + "]  延期证书");
        System.out.println("[" + (index++) + "]  审核撤销");
        System.out.println("[" + (index++) + "]  重发证书");
        System.out.println("[" + (index++) + "]  签发设备证书");
        System.out.println("[" + (index++) + "]  废除设备证书");
        System.out.println("[" + (index++) + "]  搜索用户信息");
        System.out.println("[" + (index++) + "]  验证两码");
        System.out.println("[" + (index++) + "]  两码签发证书");

        // These entries use literal numbers to match the fixed cases 97 to 102 and 0.
        System.out.println("[97]  重新初始化");
        System.out.println("[98]  录入当前用户标识");
        System.out.println("[99]  用户状态查询");
        System.out.println("[100] 注册并签发");
        System.out.println("[101] 更新并签发");
        System.out.println("[102] 审核并废除");
        System.out.println("[0]   Exit");
        System.out.println("");
    }

}
