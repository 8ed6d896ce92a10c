/*
 * Runs each SimpleApiClient and ZJMPSApiClient operation against a StandIn server and checks the
 * status codes and fields that come back. One HTTP client is built in start and shared. Helpers
 * register a user, bring a user to an issued certificate, or expect an activity to be refused.
 * There are two StandIn rules: the first one's pfx becomes the JVM trust store, so the second
 * server's certificate is untrusted. All tests share one server, so each registers its own user
 * under its own name.
 */
package koal.ra.rpc.client.v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import koal.common3.util.Base64;
import koal.ra.caclient.LraType;
import koal.ra.caclient.ReqType;
import koal.ra.caclient.RevokeReason;
import koal.ra.rpc.client.v4.constant.ActivityId;
import koal.ra.rpc.client.v4.constant.ClientConstants;
import koal.ra.rpc.client.v4.constant.FsmId;
import koal.ra.rpc.client.v4.constant.ModuleId;
import koal.ra.rpc.client.v4.constant.ProtocolType;
import koal.ra.rpc.client.v4.constant.ReviewType;
import koal.ra.rpc.client.v4.impl.ClientConnFactory;
import koal.ra.rpc.client.v4.test.CertRequestUtils;

/**
 * The library's jobs through SimpleApiClient / ZJMPSApiClient against the RA stand-in.
 */
public class ApiClientTest {

	@ClassRule
	public static StandIn standIn = new StandIn();

	/** A second server, with a key of its own, that the JVM does not trust. */
	@ClassRule
	public static StandIn other = new StandIn();

	/**
	 * Plain HTTP client created in start; used by most tests and by the issued and expectRefusal
	 * helpers.
	 */
	static SimpleApiClient client;

	@BeforeClass
	public static void start() throws Exception {
		// One-way HTTPS checks servers against the JVM trust store, which now holds standIn's
		// certificate and not other's.
		System.setProperty("javax.net.ssl.trustStore", standIn.pfx.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "123456");
		client = new SimpleApiClient(ClientConnFactory.createInstance(ProtocolType.HTTP, standIn.server.httpUrl()), ModuleId.user, FsmId.user);
	}

	static final String PKCS10 = CertRequestUtils.PKCS10_REQ;

	static int status(ClientResponse resp) throws Exception {
		return resp.getIntValue("USER_STATUS_ID");
	}

	static UniqueUserKey register(SimpleApiClient api, String name) throws Exception {
		ClientRequest request = new ClientRequest();
		request.put("USER_NAME", name);
		request.put("USER_EMAIL", name + "@company.example");
		ClientResponse resp = api.register(request);
		// A fresh registration must sit at status 1000. The key uses the numeric USER_ID that the
		// server assigned.
		assertEquals(1000, status(resp));
		return new UniqueUserKey("USER_ID", resp.getIntValue("USER_ID"));
	}

	/**
	 * Registers, accepts the review and signs a PKCS10 request. The user must reach 2000 before
	 * the key is returned.
	 */
	static UniqueUserKey issued(String name) throws Exception {
		UniqueUserKey key = register(client, name);
		client.review(key, ReviewType.ACCEPT);
		assertEquals(2000, status(client.sign(key, ReqType.PKCS10, PKCS10, LraType.PKCS7)));
		return key;
	}

	/**
	 * Returns the message of whatever apply throws for the named activity. If apply returns
	 * normally, the test fails.
	 */
	static String expectRefusal(UniqueUserKey key, String activity) throws Exception {
		try {
			client.apply(key, ActivityId.valueOf(activity));
		} catch (Exception e) {
			return e.getMessage();
		}
		fail(activity + " accepted");
		// fail always throws; this return only satisfies the declared return type.
		return null;
	}

	@Test
	public void httpConnectionReachesTheServer() throws Exception {
		UniqueUserKey key = register(client, "http");
		assertEquals("http", client.query(key).getStringValue("USER_NAME"));
	}

	@Test
	public void oneWayHttpsWithoutClientCertificate() throws Exception {
		SimpleApiClient https = new SimpleApiClient(
				ClientConnFactory.createInstance(ProtocolType.SINGLE_TRACK_HTTPS, standIn.server.httpsUrl()), ModuleId.user, FsmId.user);
		UniqueUserKey key = register(https, "one-way");
		assertEquals("one-way", https.query(key).getStringValue("USER_NAME"));
		SimpleApiClient untrusted = new SimpleApiClient(
				ClientConnFactory.createInstance(ProtocolType.SINGLE_TRACK_HTTPS, other.server.httpsUrl()), ModuleId.user, FsmId.user);
		// A server certificate missing from the trust store comes out of the client as the message
		// error.rpc.https.io, not as the SSL exception itself.
		try {
			untrusted.query(key);
			fail("a server certificate that the trust store lacks was accepted");
		} catch (Exception e) {
			assertEquals("error.rpc.https.io", e.getMessage());
		}
	}

	static SimpleApiClient twoWay(StandIn server) throws Exception {
		String url = server.server.httpsUrl().replace("127.0.0.1", "localhost");
		return new SimpleApiClient(
				ClientConnFactory.createInstance(ProtocolType.DOUBLE_TRACK_HTTPS, url, server.pfx.getPath(), "123456"), ModuleId.user, FsmId.user);
	}

	@Test
	public void twoWayHttpsWithClientPfx() throws Exception {
		SimpleApiClient https = twoWay(standIn);
		UniqueUserKey key = register(https, "two-way");
		assertEquals("two-way", https.query(key).getStringValue("USER_NAME"));
		// A later connection with another server's certificate leaves this one's key and trust as they were.
		SimpleApiClient second = twoWay(other);
		assertEquals("two-way", https.query(key).getStringValue("USER_NAME"));
		// The second client, holding other's pfx, still works with other. Each connection
		// therefore keeps its own key and trust.
		register(second, "second");
	}

	@Test
	public void registerGivesUserIdAndCodeSigningSendsType5() throws Exception {
		// USER_ID values start at 1000000. The cast holds because the key was built from
		// getIntValue's int, boxed as Integer.
		assertTrue((Integer) register(client, "reg").getKeyValue() >= 1000000);
		// Reuses the same connection with the signcode module and fsm. The response must carry
		// user type 5 and cert type signCodeCert.
		SimpleApiClient signcode = new SimpleApiClient(client.conn, ModuleId.signcode, FsmId.signcode);
		ClientResponse resp = signcode.registerSignCodeCert(new ClientRequest());
		assertEquals(5, resp.getIntValue("USER_TYPE_ID"));
		assertEquals("signCodeCert", resp.getStringValue("USER_CERT_TYPE"));
	}

	@Test
	public void reviewAcceptRefuseAndCancel() throws Exception {
		UniqueUserKey key = register(client, "review");
		// A pending registration goes from 1000 to 1002 on accept, back to 1000 on cancel, then to
		// 1001 on refuse.
		assertEquals(1002, status(client.review(key, ReviewType.ACCEPT)));
		assertEquals(1000, status(client.review(key, ReviewType.CANCEL)));
		assertEquals(1001, status(client.review(key, ReviewType.REFUSE)));
		UniqueUserKey user = issued("review2");
		client.freezeApply(user);
		// Refusing a freeze application returns an issued user to 2000. With nothing pending, a
		// reviewCancel is refused.
		assertEquals(2000, status(client.review(user, ReviewType.REFUSE)));
		assertTrue(expectRefusal(user, "reviewCancel").contains("没有可审核的申请"));
	}

	@Test
	public void signIssuesTheFirstCertificate() throws Exception {
		UniqueUserKey key = register(client, "sign");
		client.review(key, ReviewType.ACCEPT);
		// PKCS7_A_PFX must give lraInfo of exactly two bar-separated parts, checked below.
		ClientResponse resp = client.sign(key, ReqType.PKCS10, PKCS10, LraType.PKCS7_A_PFX);
		assertEquals(2000, status(resp));
		assertNotNull(resp.getStringValue("CERT_SN"));
		assertTrue(resp.getTimestampValue("CERT_NOT_AFTER").after(resp.getTimestampValue("CERT_NOT_BEFORE")));
		assertEquals(2, resp.getLraInfo().split("\\|").length);
	}

	@Test
	public void renewStoresNewFieldsAndIssues() throws Exception {
		UniqueUserKey key = issued("renew");
		// Kept to show that renew issues a certificate with a different serial.
		String oldSn = client.query(key).getStringValue("CERT_SN");
		ClientRequest request = new ClientRequest();
		request.put("USER_ORG", "组织");
		// renewApply moves the user to 2001 and stores USER_ORG, which the renew response must
		// then carry.
		assertEquals(2001, status(client.renewApply(key, request)));
		client.review(key, ReviewType.ACCEPT);
		ClientResponse resp = client.renew(key, ReqType.PKCS10, PKCS10, LraType.PKCS7);
		assertEquals(2000, status(resp));
		assertEquals("组织", resp.getStringValue("USER_ORG"));
		assertNotEquals(oldSn, resp.getStringValue("CERT_SN"));
	}

	@Test
	public void postponeMovesNotAfterToTheDateAsked() throws Exception {
		UniqueUserKey key = issued("postpone");
		// Now rounded down to a whole second, plus three 365-day spans. The exact equality with
		// CERT_NOT_AFTER below relies on the dropped milliseconds.
		Date asked = new Date(new Date().getTime() / 1000 * 1000 + CertRequestUtils.DAY_MILLS * 3 * 365);
		assertEquals(2003, status(client.postponeApply(key, asked)));
		client.review(key, ReviewType.ACCEPT);
		ClientResponse resp = client.postpone(key, LraType.PKCS7);
		assertEquals(asked, resp.getTimestampValue("CERT_NOT_AFTER"));
		// Without a date, postponeApply must still push not-after past the date asked for earlier.
		client.postponeApply(key);
		client.review(key, ReviewType.ACCEPT);
		assertTrue(client.postpone(key, LraType.PKCS7).getTimestampValue("CERT_NOT_AFTER").after(asked));
	}

	@Test
	public void recoverIssuesAgain() throws Exception {
		UniqueUserKey key = issued("recover");
		// recoverApply gives 2016 and acceptance gives 2008, before recover issues again at 2000.
		assertEquals(2016, status(client.recoverApply(key)));
		assertEquals(2008, status(client.review(key, ReviewType.ACCEPT)));
		assertEquals(2000, status(client.recover(key, ReqType.PKCS10, PKCS10, LraType.PKCS7)));
	}

	@Test
	public void keyUpdateIssuesAgain() throws Exception {
		UniqueUserKey key = issued("keyUpdate");
		// keyUpdateApply gives 2014 and acceptance gives 2015. updateKey with X509PubKey gets a
		// null request and must still return lraInfo.
		assertEquals(2014, status(client.keyUpdateApply(key)));
		assertEquals(2015, status(client.review(key, ReviewType.ACCEPT)));
		assertNotNull(client.updateKey(key, ReqType.X509PubKey, null, LraType.PKCS7).getLraInfo());
	}

	@Test
	public void freezeAndUnfreeze() throws Exception {
		UniqueUserKey key = issued("freeze");
		client.freezeApply(key);
		client.review(key, ReviewType.ACCEPT);
		// Freeze ends at 2005. unfreezeApply on the frozen user gives 2012, and unfreeze returns
		// it to 2000.
		assertEquals(2005, status(client.freeze(key)));
		assertEquals(2012, status(client.unfreezeApply(key)));
		client.review(key, ReviewType.ACCEPT);
		assertEquals(2000, status(client.unfreeze(key)));
	}

	@Test
	public void revokeSendsTheReasonCodeAndReissueFollows() throws Exception {
		UniqueUserKey key = issued("revoke");
		client.revokeApply(key, RevokeReason.CESSATIONOFOPERATION);
		client.review(key, ReviewType.ACCEPT);
		ClientResponse resp = client.revoke(key);
		assertEquals(2006, status(resp));
		// CESSATIONOFOPERATION must reach the server as reason code 5. Reissue then issues again
		// at 2000.
		assertEquals(5, resp.getIntValue("REVOKE_REASON"));
		client.reissueApply(key);
		client.review(key, ReviewType.ACCEPT);
		resp = client.reissueCert(key, ReqType.PKCS10, PKCS10, LraType.PKCS7);
		assertEquals(2000, status(resp));
		assertNotNull(resp.getLraInfo());
	}

	@Test
	public void twinCodesGiveTheUserAndIssue() throws Exception {
		UniqueUserKey key = register(client, "twin");
		ClientResponse accepted = client.review(key, ReviewType.ACCEPT);
		// Accepting a registration returns REF_ID and VERIFY_CODE. The pair maps back to the
		// USER_ID, a changed code is refused, and signByAuthCode issues with the right pair.
		String refId = accepted.getStringValue("REF_ID");
		String code = accepted.getStringValue("VERIFY_CODE");
		assertEquals(key.getKeyValue(), client.verifyTwinCode(refId, code));
		try {
			client.verifyTwinCode(refId, code + "0");
			fail("wrong pair accepted");
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("两码验证失败"));
		}
		assertEquals(2000, status(client.signByAuthCode(refId, code, ReqType.PKCS10, PKCS10, LraType.PKCS7)));
	}

	@Test
	public void oneCallOperationsEndWhereTheirTwoStepsEnd() throws Exception {
		// registerWithIssue ends at 2000, and the key becomes the new CERT_SN. Each later one-call
		// pair must end where its two steps end: 2000 after issuing steps, 2005 after freeze, 2006
		// after revoke.
		ClientRequest request = new ClientRequest();
		request.put("USER_NAME", "oneCall");
		ClientResponse resp = client.registerWithIssue(request, ReqType.PKCS10, PKCS10, LraType.PKCS7);
		assertEquals(2000, status(resp));
		UniqueUserKey key = new UniqueUserKey("CERT_SN", resp.getStringValue("CERT_SN"));
		assertEquals(2000, status(client.applyUpdateWithIssue(new ClientRequest(), key, ReqType.PKCS10, PKCS10, LraType.PKCS7)));
		assertEquals(2000, status(client.applyPostponeWithIssue(key, LraType.PKCS7)));
		assertEquals(2000, status(client.applyRecoverWithRecover(key, ReqType.PKCS10, PKCS10, LraType.PKCS7)));
		assertEquals(2000, status(client.applykeyUpdateWithIssue(key, ReqType.PKCS10, PKCS10, LraType.PKCS7)));
		assertEquals(2005, status(client.applyFrezonWithFrezon(key)));
		assertEquals(2000, status(client.applyAndUnfreeze(key)));
		assertEquals(2006, status(client.applyWithRevokeCert(key)));
		assertEquals(2000, status(client.applyReissueWithIssue(key, ReqType.PKCS10, PKCS10, LraType.PKCS7)));
	}

	@Test
	public void queryAndDelete() throws Exception {
		UniqueUserKey key = register(client, "query");
		assertEquals("query@company.example", client.query(key).getStringValue("USER_EMAIL"));
		// userDelete itself reports status -1, and so does any later query for that key.
		assertEquals(-1, status(client.userDelete(key)));
		assertEquals(-1, status(client.query(key)));
	}

	@Test
	public void searchReturnsOnlyMatchingRows() throws Exception {
		register(client, "searchA1");
		issued("searchA2");
		register(client, "searchB");
		ClientRequest cond = new ClientRequest();
		// Two of the three names contain searchA, so two rows come back. The null cond_USER_EMAIL
		// must not narrow the result.
		cond.put("cond_like_USER_NAME", "searchA");
		cond.put("cond_USER_EMAIL", null);
		List<ClientResponse> rows = client.search(cond);
		assertEquals(2, rows.size());
		// A not-after bound 400 days ahead leaves only searchA2, the user with a certificate; a
		// bound of now leaves none.
		cond.put("cond_le_CERT_NOT_AFTER", new Date(System.currentTimeMillis() + CertRequestUtils.DAY_MILLS * 400));
		rows = client.search(cond);
		assertEquals(1, rows.size());
		assertEquals("searchA2", rows.get(0).getStringValue("USER_NAME"));
		cond.put("cond_le_CERT_NOT_AFTER", new Date());
		assertEquals(0, client.search(cond).size());
	}

	@Test
	public void deviceCertificateSignedFromPkcs10AndRevoked() throws Exception {
		SimpleApiClient sys = new SimpleApiClient(client.conn, ModuleId.sys, FsmId.sitecert);
		// The third argument is comma-separated key=value pairs. Spaces around ' K = V ' must not
		// stop K2 from reading back as V2.
		ClientResponse resp = sys.signDevCert("siteCert1", ClientConstants.PKCS10REQ, " K = V ,K2=V2");
		assertNotNull(resp.getStringValue("CERT_SN"));
		assertNotNull(resp.getLraInfo());
		assertEquals("192.168.40.221", resp.getStringValue("SITE_NAME"));
		assertEquals("北京", resp.getStringValue("SITE_STATE"));
		assertEquals("V2", resp.getStringValue("K2"));
		// Device certificates are keyed by SITE_ID; revoking one ends at 2006.
		UniqueUserKey key = new UniqueUserKey("SITE_ID", resp.getIntValue("SITE_ID"));
		assertEquals(2006, status(sys.revokeDevCert(key)));
	}

	@Test
	public void zjmpsPfxOpensWithTheNewPin() throws Exception {
		ZJMPSApiClient zjmps = new ZJMPSApiClient(client.conn, ModuleId.user, FsmId.user);
		ClientRequest request = new ClientRequest();
		request.put("USER_NAME", "zjmps");
		// The returned PFX must open with the PIN given and not with the old password. certUpdate
		// repeats the check with another PIN.
		ClientResponse resp = zjmps.certApply(request, ReqType.PKCS10, PKCS10, LraType.PKCS7_A_PFX, "111111");
		opensOnlyWith(resp, "111111");
		UniqueUserKey key = new UniqueUserKey("CERT_SN", resp.getStringValue("CERT_SN"));
		opensOnlyWith(zjmps.certUpdate(new ClientRequest(), key, ReqType.PKCS10, PKCS10, LraType.PKCS7_A_PFX, "222222"), "222222");
	}

	static void opensOnlyWith(ClientResponse resp, String pin) throws Exception {
		// The part after the bar in lraInfo is the Base64 PFX.
		byte[] pfxBytes = Base64.decode(resp.getLraInfo().split("\\|")[1]);
		KeyStore.getInstance("PKCS12").load(new ByteArrayInputStream(pfxBytes), pin.toCharArray());
		try {
			// A wrong password makes the PKCS12 load throw IOException, which is the outcome
			// wanted here.
			KeyStore.getInstance("PKCS12").load(new ByteArrayInputStream(pfxBytes), "123456".toCharArray());
			fail("123456 still opens the PFX");
		} catch (java.io.IOException e) {
		}
	}

	@Test
	public void serverRefusalComesOutAsException() throws Exception {
		UniqueUserKey key = register(client, "refuse");
		// Freezing right after registration, and asking detail for a USER_ID that does not exist,
		// both come back as exceptions carrying the server's message.
		assertTrue(expectRefusal(key, "freeze").contains("不允许执行操作: freeze"));
		assertTrue(expectRefusal(new UniqueUserKey("USER_ID", 42), "detail").contains("找不到用户"));
	}
}
