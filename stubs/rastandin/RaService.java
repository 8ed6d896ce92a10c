// Stand-in for the RA server's business logic (no RA server can be had here): keeps users and
// devices in memory, moves them through the review flow by the activity named in RemoteActivity
// (<module>.<fsm>.<activity>), and issues their certificates with RaCa. Every reply carries
// RPC_RET: RPC_OK, or the reason for a refusal.
package rastandin;

import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import koal.ra.rpc.client.v4.test.UserStatus;
import koal.ra.rpc.client.v4.util.Utils;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

public class RaService {

	/**
	 * One kind of change: apply (from -> pending), reviewAccept (pending -> ready), the action
	 * (ready -> result), or all three at once by oneCall. reviewRefuse goes back from pending to
	 * from, reviewCancel from ready to pending.
	 */
	private static class Flow {
		final String apply, action, oneCall;
		final int from, pending, ready, result;
		final boolean issues;

		Flow(String apply, int from, int pending, int ready, String action, int result, boolean issues, String oneCall) {
			this.apply = apply;
			this.from = from;
			this.pending = pending;
			this.ready = ready;
			this.action = action;
			this.result = result;
			this.issues = issues;
			this.oneCall = oneCall;
		}
	}

	private static final Flow REGISTER = new Flow("register", 1001, 1000, 1002, "issue", 2000, true, "regAndIssue");

	private static final Flow[] FLOWS = { REGISTER,
			new Flow("update", 2000, 2001, 2002, "renew", 2000, true, "updateAndSign"),
			new Flow("postponeApply", 2000, 2003, 2004, "postpone", 2000, true, "applyAndPostpone"),
			new Flow("freezeApply", 2000, 2010, 2011, "freeze", 2005, false, "applyAndFrezon"),
			new Flow("revokeApply", 2000, 2017, 2019, "revoke", 2006, false, "applyAndRevoke"),
			new Flow("keyUpdateApply", 2000, 2014, 2015, "keyUpdate", 2000, true, "applyAndKeyUpdate"),
			new Flow("recoverApply", 2000, 2016, 2008, "recover", 2000, true, "applyAndRecover"),
			new Flow("unfreezeApply", 2005, 2012, 2013, "unfreeze", 2000, false, "applyAndUnfreeze"),
			new Flow("reissueApply", 2006, 2007, 2009, "reissue", 2000, true, "applyAndReissue") };

	/** Request fields that address or steer a call and are not stored in the record. */
	private static final Set<String> NOT_STORED = Set.of("RemoteActivity", "UNIQUE_USER_KEY", "USER_ID", "SITE_ID",
			"CERT_SN", "USER_STATUS_ID", "USER_STATUS_NAME", "requestType", "responseType", "pkcs10Request", "REF_ID",
			"VERIFY_CODE");

	private static final long YEAR_MILLIS = 365L * 24 * 3600 * 1000;

	private static final SecureRandom RANDOM = new SecureRandom();

	private final RaCa ca;

	private final List<JSONObject> records = new ArrayList<JSONObject>();

	/** REF_ID -> {authorization code, USER_ID} */
	private final Map<String, Object[]> twinCodes = new HashMap<String, Object[]>();

	/** every serial issued -> its record, so an earlier certificate still finds its user */
	private final Map<String, JSONObject> certOwners = new HashMap<String, JSONObject>();

	private int nextUserId = 1000000;

	private int nextSiteId = 1000000;

	public RaService(RaCa ca) {
		this.ca = ca;
	}

	public synchronized String handle(String json) {
		JSONObject reply = new JSONObject();
		try {
			JSONObject request = (JSONObject) JSONValue.parseWithException(json);
			String activity = String.valueOf(request.get("RemoteActivity"));
			if (activity.split("\\.").length != 3) {
				throw new Exception("RemoteActivity格式错误: " + activity);
			}
			handle(activity.substring(activity.lastIndexOf('.') + 1), request, reply);
			reply.put("RPC_RET", "RPC_OK");
		} catch (Exception e) {
			reply.clear();
			reply.put("RPC_RET", e.getMessage() == null ? e.toString() : e.getMessage());
		}
		return reply.toJSONString();
	}

	private void handle(String activity, JSONObject request, JSONObject reply) throws Exception {
		switch (activity) {
		case "register":
			JSONObject user = newRecord("USER_ID", nextUserId++);
			apply(user, REGISTER, request);
			reply.putAll(user);
			break;
		case "regAndIssue":
			JSONObject issued = newRecord("USER_ID", nextUserId++);
			try {
				oneCall(issued, REGISTER, request, reply);
				reply.putAll(issued);
			} catch (Exception e) {
				records.remove(issued);
				throw e;
			}
			break;
		case "sign":
			JSONObject device = newRecord("SITE_ID", nextSiteId++);
			store(device, request);
			issue(device, request, reply, false);
			setStatus(device, 2000);
			reply.putAll(device);
			break;
		case "verifyTwinCode":
			Object[] code = twinCodes.get(String.valueOf(request.get("REF_ID")));
			if (code == null || !code[0].equals(request.get("VERIFY_CODE"))) {
				throw new Exception("两码验证失败: 参考码与授权码不匹配");
			}
			reply.putAll(find("USER_ID::" + code[1]));
			break;
		case "search":
			JSONArray rows = new JSONArray();
			for (JSONObject record : records) {
				if (matches(record, request)) {
					rows.add(new JSONObject(record));
				}
			}
			reply.put("com.koal.ra.bizaction.database.searchlist", rows);
			break;
		default:
			handleRecord(activity, find(request.get("UNIQUE_USER_KEY")), request, reply);
		}
	}

	private void handleRecord(String activity, JSONObject record, JSONObject request, JSONObject reply) throws Exception {
		int status = ((Number) record.get("USER_STATUS_ID")).intValue();
		if (activity.equals("detail")) {
			reply.putAll(record);
			return;
		}
		if (activity.equals("unregister")) {
			setStatus(record, -1);
			reply.putAll(record);
			return;
		}
		if (activity.equals("revoke") && record.containsKey("SITE_ID")) {
			checkStatus(status, 2000, activity);
			setStatus(record, 2006);
			reply.putAll(record);
			return;
		}
		for (Flow flow : FLOWS) {
			if (activity.equals(flow.apply)) {
				checkStatus(status, flow.from, activity);
				apply(record, flow, request);
			} else if (activity.equals(flow.oneCall)) {
				checkStatus(status, flow.from, activity);
				oneCall(record, flow, request, reply);
			} else if (activity.equals(flow.action)) {
				checkStatus(status, flow.ready, activity);
				act(record, flow, request, reply);
			} else if (activity.equals("reviewAccept") && status == flow.pending) {
				accept(record, flow, reply);
			} else if (activity.equals("reviewRefuse") && status == flow.pending) {
				setStatus(record, flow.from);
			} else if (activity.equals("reviewCancel") && status == flow.ready) {
				setStatus(record, flow.pending);
			} else {
				continue;
			}
			reply.putAll(record);
			return;
		}
		if (activity.startsWith("review")) {
			throw new Exception("用户状态[" + statusText(status) + "]没有可审核的申请: " + activity);
		}
		throw new Exception("未知的操作: " + activity);
	}

	/**
	 * All three steps or none: a failed step puts the record back as it was.
	 */
	private void oneCall(JSONObject record, Flow flow, JSONObject request, JSONObject reply) throws Exception {
		JSONObject before = new JSONObject(record);
		try {
			apply(record, flow, request);
			setStatus(record, flow.ready);
			act(record, flow, request, reply);
		} catch (Exception e) {
			record.clear();
			record.putAll(before);
			throw e;
		}
	}

	private void apply(JSONObject record, Flow flow, JSONObject request) {
		record.remove("NEW_CERT_NOT_AFTER");
		store(record, request);
		setStatus(record, flow.pending);
	}

	/**
	 * Reaching 1002 (ready to issue) makes the twin codes, which the reply and the console show.
	 */
	private void accept(JSONObject record, Flow flow, JSONObject reply) {
		setStatus(record, flow.ready);
		if (flow == REGISTER) {
			String refId = String.valueOf(10000000 + RANDOM.nextInt(90000000));
			String authCode = String.valueOf(100000 + RANDOM.nextInt(900000));
			twinCodes.put(refId, new Object[] { authCode, record.get("USER_ID") });
			reply.put("REF_ID", refId);
			reply.put("VERIFY_CODE", authCode);
			System.out.println("两码: USER_ID=" + record.get("USER_ID") + " REF_ID=" + refId + " 授权码=" + authCode);
		}
	}

	private void act(JSONObject record, Flow flow, JSONObject request, JSONObject reply) throws Exception {
		if (flow.issues) {
			issue(record, request, reply, flow.action.equals("postpone"));
		}
		setStatus(record, flow.result);
	}

	/**
	 * Issues a certificate for CN = CERT_CN, USER_NAME or SITE_NAME, with the PKCS#10 request's key
	 * when requestType is PKCS10, else a new key; a postpone keeps the start date and ends at
	 * NEW_CERT_NOT_AFTER (millis), or a year after the old end.
	 */
	private void issue(JSONObject record, JSONObject request, JSONObject reply, boolean postpone) throws Exception {
		Date notBefore = new Date();
		Date notAfter = new Date(notBefore.getTime() + YEAR_MILLIS);
		if (postpone) {
			notBefore = new Date(millis(record.get("CERT_NOT_BEFORE")));
			Object asked = record.remove("NEW_CERT_NOT_AFTER");
			notAfter = new Date(asked != null ? millis(asked) : millis(record.get("CERT_NOT_AFTER")) + YEAR_MILLIS);
		}
		PublicKey key;
		if ("PKCS10".equals(request.get("requestType"))) {
			PKCS10CertificationRequest pkcs10;
			try {
				pkcs10 = new PKCS10CertificationRequest(
						Base64.getMimeDecoder().decode(String.valueOf(request.get("pkcs10Request"))));
			} catch (Exception e) {
				throw new Exception("证书请求不是有效的PKCS#10: " + e.getMessage());
			}
			key = new JcaPEMKeyConverter().getPublicKey(pkcs10.getSubjectPublicKeyInfo());
		} else {
			key = RaCa.newKeyPair().getPublic();
		}
		String cn = firstText(record, "CERT_CN", "USER_NAME", "SITE_NAME");
		X509Certificate cert = ca.issue(cn, key, notBefore, notAfter);
		String serial = cert.getSerialNumber().toString(16).toUpperCase();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		record.put("CERT_CN", cn);
		record.put("CERT_SN", serial);
		certOwners.put(serial, record);
		record.put("CERT_NOT_BEFORE", format.format(notBefore));
		record.put("CERT_NOT_AFTER", format.format(notAfter));

		String lraInfo = Base64.getEncoder().encodeToString(cert.getEncoded());
		if ("PKCS7_A_PFX".equals(request.get("responseType"))) {
			lraInfo += "|" + Base64.getEncoder().encodeToString(ca.issuePfx(cn, notBefore, notAfter));
		}
		reply.put("lraInfo", lraInfo);
		reply.put("cert_sn_key", serial);
	}

	/**
	 * Every non-null cond_ field: cond_FIELD and cond_like_FIELD contain the text, cond_le_FIELD
	 * is a time not after the one given.
	 */
	private static boolean matches(JSONObject record, JSONObject request) {
		for (Map.Entry<String, Object> cond : request.entrySet()) {
			String name = cond.getKey();
			if (!name.startsWith("cond_") || cond.getValue() == null) {
				continue;
			}
			String text = cond.getValue().toString();
			if (name.startsWith("cond_le_")) {
				Long value = millis(record.get(name.substring(8)));
				if (value == null || value > millis(text)) {
					return false;
				}
			} else {
				Object value = record.get(name.substring(name.startsWith("cond_like_") ? 10 : 5));
				if (value == null || !value.toString().contains(text)) {
					return false;
				}
			}
		}
		return true;
	}

	/** A time as millis or yyyy-MM-dd HH:mm:ss text; null for anything else. */
	private static Long millis(Object value) {
		try {
			return Utils.toTimestamp(value.toString()).getTime();
		} catch (Exception e) {
			return null;
		}
	}

	private JSONObject find(Object uniqueKey) throws Exception {
		String[] key = String.valueOf(uniqueKey).split("::", 2);
		if (key.length == 2) {
			if (key[0].equals("CERT_SN") && certOwners.containsKey(key[1].trim().toUpperCase())) {
				return certOwners.get(key[1].trim().toUpperCase());
			}
			for (JSONObject record : records) {
				Object value = record.get(key[0]);
				if (value != null && value.toString().equalsIgnoreCase(key[1].trim())) {
					return record;
				}
			}
		}
		throw new Exception("找不到用户: UNIQUE_USER_KEY=" + uniqueKey);
	}

	private JSONObject newRecord(String idName, int id) {
		JSONObject record = new JSONObject();
		record.put(idName, id);
		records.add(record);
		return record;
	}

	private static void store(JSONObject record, JSONObject request) {
		for (Map.Entry<String, Object> field : request.entrySet()) {
			if (field.getValue() != null && !NOT_STORED.contains(field.getKey())) {
				record.put(field.getKey(), field.getValue());
			}
		}
	}

	private static void setStatus(JSONObject record, int status) {
		record.put("USER_STATUS_ID", status);
		record.put("USER_STATUS_NAME", UserStatus.getUserStatus(status));
	}

	private static void checkStatus(int status, int expected, String activity) throws Exception {
		if (status != expected) {
			throw new Exception("用户状态[" + statusText(status) + "]不允许执行操作: " + activity + ", 需要状态["
					+ statusText(expected) + "]");
		}
	}

	private static String statusText(int status) {
		return UserStatus.getUserStatus(status) + "(" + status + ")";
	}

	private static String firstText(JSONObject record, String... names) {
		for (String name : names) {
			Object value = record.get(name);
			if (value != null && !value.toString().isEmpty()) {
				return value.toString();
			}
		}
		return "RA stand-in";
	}
}
