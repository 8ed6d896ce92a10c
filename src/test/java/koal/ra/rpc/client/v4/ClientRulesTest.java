/*
 * Checks client behaviour that needs no server: ClientConnFactory's rejections, ClientResponse's
 * typed getters, ZJMPSApiClient's PIN change and signDevCert's local PKCS10 check. ReplyConn
 * replaces the network, answering with a fixed JSON reply and keeping the bytes it was sent.
 */
package koal.ra.rpc.client.v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

import koal.common3.util.Base64;
import koal.ra.caclient.LraType;
import koal.ra.caclient.ReqType;
import koal.ra.rpc.client.v4.constant.FsmId;
import koal.ra.rpc.client.v4.constant.ModuleId;
import koal.ra.rpc.client.v4.constant.ProtocolType;
import koal.ra.rpc.client.v4.impl.ClientConnFactory;
import net.minidev.json.JSONObject;
import rastandin.RaCa;

/**
 * The rules that need no server: the factory's refusals, the typed reads, the PIN change and the
 * PKCS#10 check of signDevCert.
 */
public class ClientRulesTest {

	/**
	 * Returns the factory's exception message for a bad combination. A call that succeeds fails
	 * the test.
	 */
	private static String refusal(ProtocolType protocol, String url, String certPath) {
		try {
			ClientConnFactory.createInstance(protocol, url, certPath, "123456");
		} catch (Exception e) {
			return e.getMessage();
		}
		fail("not refused: " + protocol + " " + url);
		return null;
	}

	@Test
	public void factoryRefusesWrongUrlsAndMissingCertificate() {
		assertEquals("url不能为Null.", refusal(ProtocolType.HTTP, null, null));
		// A URL without a scheme cannot be parsed. The protocol type and URL scheme must agree in
		// either direction, and DOUBLE_TRACK_HTTPS needs a certificate path.
		assertTrue(refusal(ProtocolType.HTTP, "127.0.0.1/servlet", null).startsWith("无法解析url"));
		assertTrue(refusal(ProtocolType.SINGLE_TRACK_HTTPS, "http://127.0.0.1:1/x", null).contains("协议类型是HTTPS"));
		assertTrue(refusal(ProtocolType.HTTP, "https://127.0.0.1:1/x", null).contains("协议类型是HTTP，"));
		assertEquals("使用双向HTTPS协议需要设置客户端证书。", refusal(ProtocolType.DOUBLE_TRACK_HTTPS, "https://127.0.0.1:1/x", null));
	}

	@Test
	public void typedReadsConvertOrRefuse() throws Exception {
		ClientResponse resp = new ClientResponse();
		resp.put("n", 42);
		resp.put("t1", "YES");
		resp.put("t2", "on");
		resp.put("f", "Off");
		resp.put("millis", "1000");
		resp.put("dash", "2017-12-01 12:12:12");
		resp.put("ch", "2017年12月01日 12时12分12秒");
		resp.put("ts", "2017-12-01 12:12:12.5");
		resp.put("bad", "abc");
		assertEquals(42, resp.getIntValue("n"));
		// Boolean reads ignore case: YES and on are true, Off is false.
		assertTrue(resp.getBoolValue("t1") && resp.getBoolValue("t2"));
		assertFalse(resp.getBoolValue("f"));
		// A numeric string is read as epoch milliseconds.
		assertEquals(new Date(1000), resp.getDateValue("millis"));
		// Deprecated Date constructor: year 117 is 2017 and month 11 is December, in local time.
		// Both the dash and the character-marked forms must parse to it.
		Date expected = new Date(117, 11, 1, 12, 12, 12);
		assertEquals(expected, resp.getDateValue("dash"));
		assertEquals(expected, resp.getDateValue("ch"));
		// The .5 fraction adds 500 ms to the timestamp.
		assertEquals(new Timestamp(expected.getTime() + 500), resp.getTimestampValue("ts"));
		// fail throws AssertionError, which catch (Exception) does not catch, so a read that
		// returns fails the test. A thrown message must name abc, or contain Null for the missing
		// key.
		List<Callable<?>> badReads = Arrays.asList(() -> resp.getIntValue("bad"), () -> resp.getBoolValue("bad"),
				() -> resp.getDateValue("bad"), () -> resp.getTimestampValue("bad"), () -> resp.getIntValue("none"));
		for (Callable<?> read : badReads) {
			try {
				fail("read " + read.call());
			} catch (Exception e) {
				assertTrue(e.getMessage(), e.getMessage().contains("abc") || e.getMessage().contains("Null"));
			}
		}
		// isSuccess needs the whole RPC_RET value, ignoring case, so RPC_OK_NOT is not success.
		resp.put("RPC_RET", "RPC_OK_NOT");
		assertFalse(resp.isSuccess());
		resp.put("RPC_RET", "rpc_ok");
		assertTrue(resp.isSuccess());
	}

	/** A connection that answers reply and keeps the request, so a test sees what was sent. */
	static class ReplyConn implements ClientConnection {
		final JSONObject reply = new JSONObject();
		String sent;

		/**
		 * The request is decoded as GBK into sent; the reply is encoded in the platform charset.
		 */
		public byte[] sendRequest(byte[] request) throws Exception {
			sent = new String(request, "GBK");
			return reply.toJSONString().getBytes();
		}
	}

	@Test
	public void pinChangeReencodesThePfxAfterTheBar() throws Exception {
		ReplyConn conn = new ReplyConn();
		conn.reply.put("RPC_RET", "RPC_OK");
		String pfx = new String(Base64.encode(new RaCa().issuePfx("pin", new Date(), new Date())));
		conn.reply.put("lraInfo", "CERT|" + pfx);
		ZJMPSApiClient client = new ZJMPSApiClient(conn, ModuleId.user, FsmId.user);

		// certApply must keep the text before the bar and replace the PFX after it with one
		// protected by the new PIN.
		String[] lraInfo = client.certApply(new ClientRequest(), ReqType.PKCS10, null, LraType.PKCS7_A_PFX, "654321")
				.getLraInfo().split("\\|");
		assertEquals("CERT", lraInfo[0]);
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new ByteArrayInputStream(Base64.decode(lraInfo[1])), "654321".toCharArray());
		// The re-encoded store still holds exactly one entry.
		assertEquals(1, store.size());
		try {
			store.load(new ByteArrayInputStream(Base64.decode(lraInfo[1])), "123456".toCharArray());
			fail("old PIN still opens the PFX");
		} catch (Exception e) {
		}

		// With no bar in lraInfo there is no PFX to change, and certUpdate must return the value
		// unchanged.
		conn.reply.put("lraInfo", "CERT");
		assertEquals("CERT", client.certUpdate(new ClientRequest(), new UniqueUserKey("USER_ID", 1), ReqType.PKCS10,
				null, LraType.PKCS7_A_PFX, "654321").getLraInfo());
	}

	@Test
	public void signDevCertRefusesMalformedPkcs10BeforeSending() {
		ReplyConn conn = new ReplyConn();
		try {
			// The malformed request is rejected while parsing, before sendRequest, so sent stays
			// null.
			new SimpleApiClient(conn, ModuleId.sys, FsmId.sitecert).signDevCert("siteCert1", "MIIBnotapkcs10", "K=V");
			fail("malformed PKCS#10 accepted");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("解析pkcs10请求失败"));
		}
		assertEquals(null, conn.sent);
	}
}
