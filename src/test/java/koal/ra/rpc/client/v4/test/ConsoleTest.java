/*
 * Drives FuncUtils.funcChoose for each menu number with scripted answers and checks the captured
 * stdout. A separate SimpleApiClient checks the server state. Before each test, UserHelper's
 * static API_CLIENT is set to that client and its uniqueKey cleared, since the menu reads both.
 * Helpers create users and file and accept applications so a menu entry has something to act on.
 * The setup test also runs TestRaApiClient in a child JVM.
 */
package koal.ra.rpc.client.v4.test;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

import koal.ra.rpc.client.v4.StandIn;

import koal.ra.caclient.LraType;
import koal.ra.caclient.ReqType;
import koal.ra.caclient.RevokeReason;
import koal.ra.rpc.client.v4.ClientRequest;
import koal.ra.rpc.client.v4.ClientResponse;
import koal.ra.rpc.client.v4.SimpleApiClient;
import koal.ra.rpc.client.v4.UniqueUserKey;
import koal.ra.rpc.client.v4.constant.ActivityId;
import koal.ra.rpc.client.v4.constant.FsmId;
import koal.ra.rpc.client.v4.constant.ModuleId;
import koal.ra.rpc.client.v4.constant.ProtocolType;
import koal.ra.rpc.client.v4.constant.ReviewType;
import koal.ra.rpc.client.v4.impl.ClientConnFactory;
import koal.ra.rpc.client.v4.impl.HttpClientConn;
import koal.ra.rpc.client.v4.impl.HttpsClientConn;

/**
 * The console menu's entries through FuncUtils.funcChoose against the RA stand-in, with the answers
 * on System.in one line per read and the output read back.
 */
public class ConsoleTest {

	@ClassRule
	public static StandIn standIn = new StandIn();

	static SimpleApiClient api;

	@Before
	public void client() throws Exception {
		// A new client per test, over HTTP, with the user module and fsm.
		api = new SimpleApiClient(ClientConnFactory.createInstance(ProtocolType.HTTP, standIn.server.httpUrl()), ModuleId.user, FsmId.user);
		UserHelper.API_CLIENT = api;
		UserHelper.uniqueKey = null;
	}

	/**
	 * Each read call returns the next answer as one line, then end of stream once answers run out.
	 * Single-byte read throws, so only bulk reads, as buffered readers make, are served.
	 */
	static String console(int choice, String... answers) {
		Deque<String> lines = new ArrayDeque<String>(Arrays.asList(answers));
		System.setIn(new InputStream() {
			public int read() {
				throw new UnsupportedOperationException();
			}

			public int read(byte[] b, int off, int len) {
				if (lines.isEmpty()) {
					return -1;
				}
				// An empty answer becomes a bare newline, which the console sees as a blank entry.
				byte[] line = (lines.poll() + "\n").getBytes(UTF_8);
				System.arraycopy(line, 0, b, off, line.length);
				return line.length;
			}
		});
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// Encoded and decoded as UTF-8, so the non-ASCII menu text compares intact.
		System.setOut(new PrintStream(out, true, UTF_8));
		try {
			FuncUtils.funcChoose(choice);
		} finally {
			// System.out is restored even if the menu throws. System.in stays replaced until the
			// next call.
			System.setOut(old);
		}
		return out.toString(UTF_8);
	}

	static void contains(String output, String... expected) {
		for (String text : expected) {
			assertTrue("no '" + text + "' in:\n" + output, output.contains(text));
		}
	}

	/** A user of the stand-in, registered, accepted and, with issue, issued; it becomes the current key. */
	static UniqueUserKey user(String name, boolean issue) throws Exception {
		ClientRequest request = new ClientRequest();
		request.put("USER_NAME", name);
		UniqueUserKey key = new UniqueUserKey("USER_ID", api.register(request).getIntValue("USER_ID"));
		api.review(key, ReviewType.ACCEPT);
		if (issue) {
			api.sign(key, ReqType.PKCS10, CertRequestUtils.PKCS10_REQ, LraType.PKCS7);
		}
		UserHelper.uniqueKey = key;
		return key;
	}

	static void ready(UniqueUserKey key, String apply) throws Exception {
		api.apply(key, ActivityId.valueOf(apply));
		api.review(key, ReviewType.ACCEPT);
	}

	@Test
	public void setupAsksEachAnswerAndUsesIt() throws Exception {
		// Choice -1 must still print the menu listing.
		contains(console(-1), "[1]   用户注册申请", "[27]  两码签发证书", "[102] 审核并废除");
		UniqueUserKey key = user("setup", false);
		// With no client set, choice 99 must ask the setup answers given below (URL, protocol, pfx
		// path, password, module and fsm), then print the current user.
		UserHelper.API_CLIENT = null;
		contains(console(99, standIn.server.httpsUrl(), "https", standIn.pfx.getPath(), "123456", "1", "1"),
				"请配置RA的url", "客户端端证书路径", "请选择模块ID", "请选择状态机ID", "APIClient实例化成功", "用户Id: " + key.getKeyValue(), "待发证");
		// Reflection reads SimpleApiClient's private fields to see which connection, module and
		// fsm the console chose.
		assertTrue(clientField("conn") instanceof HttpsClientConn);
		// Setting up again over http with module and fsm choice 2 must give the ent module and
		// fsm.
		contains(console(97, standIn.server.httpUrl(), "http", "2", "2"), "APIClient实例化成功");
		assertTrue(clientField("conn") instanceof HttpClientConn);
		assertEquals(ModuleId.ent, clientField("module"));
		assertEquals(FsmId.ent, clientField("fsm"));
		// 98 replaces the current key with the typed name and value; 99 then prints that user.
		contains(console(98, "USER_ID", String.valueOf(key.getKeyValue())), "Change UniqueUser KEY: USER_ID");
		contains(console(99), "用户Id: " + key.getKeyValue());

		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), TestRaApiClient.class.getName()).redirectErrorStream(true).start();
		// Closing the child's stdin after the one answer gives it end of input.
		process.getOutputStream().write("0\n".getBytes());
		process.getOutputStream().close();
		// Output is read fully before waitFor, so the child cannot block on a full pipe; it must
		// exit with 0.
		contains(new String(process.getInputStream().readAllBytes(), UTF_8), "RAAPI测试开始");
		assertEquals(0, process.waitFor());
	}

	static Object clientField(String name) throws Exception {
		Field field = SimpleApiClient.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(UserHelper.API_CLIENT);
	}

	@Test
	public void registerFromFileOrTyped() throws Exception {
		// Answer 1 registers with preset values, whose email is checked. Answer 2 takes typed
		// fields, blanks included, and the stored name must start with the typed one.
		String output = console(1, "1", "");
		contains(output, "certApply execute successfully.", "证书申请待审核");
		assertTrue(output.contains("用户Id: " + UserHelper.uniqueKey.getKeyValue()));
		assertTrue(api.query(UserHelper.uniqueKey).getStringValue("USER_EMAIL").equals("testUser@company.example"));

		contains(console(1, "2", "张三", "", "", "me@company.example"), "certApply execute successfully.");
		ClientResponse typed = api.query(UserHelper.uniqueKey);
		assertTrue(typed.getStringValue("USER_NAME").startsWith("张三"));
		assertEquals("me@company.example", typed.getStringValue("USER_EMAIL"));
	}

	@Test
	public void applicationsPrintSuccessAndTheNewStatus() throws Exception {
		UniqueUserKey key = user("apply", true);
		// Each application entry must print its success line and new status. Refusing the review
		// in between returns the user so the next application is accepted.
		contains(console(9, "y", ""), "userUpdateApply execute successfully.", "更新待审核");
		api.review(key, ReviewType.REFUSE);
		contains(console(7, "5"), "postponeApply execute successfully!", "延期待审核");
		api.review(key, ReviewType.REFUSE);
		// For a user the server does not have, choice 7 must stop before its follow-up prompt.
		UserHelper.uniqueKey = new UniqueUserKey("USER_ID", 1);
		assertTrue(!console(7).contains("待延期天数"));
		UserHelper.uniqueKey = key;
		contains(console(6), "keyUpdateApply execute successfully.", "密钥更新待审核");
		api.review(key, ReviewType.REFUSE);
		contains(console(3), "recoverApply execute successfully.", "恢复待审核");
		api.review(key, ReviewType.REFUSE);
		contains(console(4), "freezeApply execute successfully.", "冻结待审核");
		api.review(key, ReviewType.ACCEPT);
		api.freeze(key);
		contains(console(5), "unfreezeApply execute successfully.", "解冻待审核");
		api.review(key, ReviewType.ACCEPT);
		api.unfreeze(key);
		contains(console(8, "6"), "revokeApply execute successfully.", "废除待审核");
		// Answer 6 for the reason must store CESSATIONOFOPERATION's code.
		assertEquals(RevokeReason.CESSATIONOFOPERATION.reasonCode(), api.query(key).getIntValue("REVOKE_REASON"));
		api.review(key, ReviewType.ACCEPT);
		api.revoke(key);
		contains(console(2), "reissueApply execute successfully.", "重发待审核");
	}

	@Test
	public void reviewAcceptRefuseAndCancel() throws Exception {
		contains(console(1, "1", ""), "证书申请待审核");
		// 10 with Y accepts, 21 cancels back to 1000, and 10 with N refuses.
		contains(console(10, "Y"), "审核成功.", "待发证");
		contains(console(21, "Y"), "REVIEW execute successfully. Now user status: 1000", "证书申请待审核");
		contains(console(10, "N"), "审核成功.", "证书申请审核为通过");
	}

	@Test
	public void actionsUseTheChosenRequestAndPrintTheCertificate() throws Exception {
		UniqueUserKey key = user("actions", false);
		// A malformed request must print the server's refusal. The second run must issue and print
		// the serial that query then reads.
		contains(console(12, "1", "MIIBnotapkcs10", "1"), "sign execute failed. reason: 证书请求不是有效的PKCS#10");
		contains(console(12, "4", "", "2"), "签发证书成功", "已发证", "证书序列号：" + api.query(key).getStringValue("CERT_SN"), "证书lraInfo：MII");
		// ready files and accepts the application that each following entry needs.
		ready(key, "update");
		contains(console(11, "", "", ""), "userUpdate  execute successfully", "已发证");
		ready(key, "update");
		contains(console(17, "", "", ""), "updateSubject  execute successfully", "已发证");
		ready(key, "keyUpdateApply");
		contains(console(19, "", "", ""), "updateKey  execute successfully", "已发证");
		ready(key, "recoverApply");
		contains(console(18, "", "", ""), "recover Cert execute successfully");
		ready(key, "postponeApply");
		contains(console(20, "1"), "签发证书成功", "证书失效时间");
		ready(key, "freezeApply");
		contains(console(14), "freezeCert execute successfully.", "已冻结");
		ready(key, "unfreezeApply");
		contains(console(15), "unfreezeCert execute successfully.", "已发证");
		api.revokeApply(key, RevokeReason.KEYCOMPROMISE);
		api.review(key, ReviewType.ACCEPT);
		contains(console(16), "revoke execute successfully.", "证书已废除");
		ready(key, "reissueApply");
		contains(console(22, "", "", ""), "reissue Cert execute successfully");
		contains(console(13), "deleteUser execute successFully!", "已注销");
	}

	@Test
	public void deviceCertificateSignedThenRevoked() {
		UserHelper.uniqueDevKey = null;
		// 23 signs a device certificate and keeps its key in UserHelper.uniqueDevKey. 24 revokes
		// it, prints the serial and clears that key.
		String output = console(23, "", "K=V", "");
		contains(output, "签发设备证书成功！", "SITE_ID:" + UserHelper.uniqueDevKey.getKeyValue());
		// Output from CERT_SN: to the end, which the revoke output must also contain.
		String sn = output.substring(output.indexOf("CERT_SN:")).trim();
		contains(console(24), "废除设备成功！", sn);
		assertEquals(null, UserHelper.uniqueDevKey);
	}

	@Test
	public void searchPrintsMatchingUsers() throws Exception {
		user("searchConsoleA", true);
		user("searchConsoleB", false);
		// Only searchConsoleA contains the searched text, so no second row may print.
		String output = console(25, "searchConsoleA", "", "");
		contains(output, "NO.1\tsearchConsoleA", "已发证");
		assertTrue(output, !output.contains("NO.2"));
	}

	@Test
	public void twinCodesGiveTheUserAndIssue() throws Exception {
		ClientRequest request = new ClientRequest();
		request.put("USER_NAME", "twinConsole");
		UniqueUserKey key = new UniqueUserKey("USER_ID", api.register(request).getIntValue("USER_ID"));
		ClientResponse accepted = api.review(key, ReviewType.ACCEPT);
		String refId = accepted.getStringValue("REF_ID"), code = accepted.getStringValue("VERIFY_CODE");
		// 26 verifies the pair and prints the USER_ID, 27 issues with it, and a wrong code prints
		// a failure.
		contains(console(26, refId, code), "验证两码成功，返回UserId=" + key.getKeyValue());
		contains(console(27, refId, code, "", "", ""), "签发证书成功", "已发证");
		contains(console(26, refId, "0"), "验证两码失败");
	}

	@Test
	public void oneCallEntries() throws Exception {
		// 100 issues for a new user in one step. 101 and 102 then act on the user that user() made
		// current.
		contains(console(100, "", "", ""), "证书请求签发成功！", "已发证");
		user("oneCall", true);
		contains(console(101, "y", "", "", "", ""), "更新并签发成功！");
		contains(console(102), "审核并废除成功！", "证书已废除");
	}
}
