package koal.ra.rpc.client.v4.test;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import org.junit.ClassRule;
import org.junit.Test;

import koal.ra.rpc.client.v4.StandIn;


/**
 * TestAll's walks and ZJMPSTestAll.main against the RA stand-in, pointed at it by ra.url; a step
 * that fails prints a stack trace or leaves out its line.
 */
public class ProgramsTest {

	/**
	 * As a ClassRule it lives for the whole class, so both tests talk to one server and whatever
	 * state it keeps.
	 */
	@ClassRule
	public static StandIn standIn = new StandIn();


	/** What run prints on System.out; it must print nothing on System.err. */
	static String run(Callable<?> run) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();
		PrintStream oldOut = System.out, oldErr = System.err;
		// Autoflush makes each println reach the buffer, so nothing is lost when out is read.
		System.setOut(new PrintStream(out, true, UTF_8));
		System.setErr(new PrintStream(err, true, UTF_8));
		try {
			run.call();
		} finally {
			// Restoring in finally keeps a throwing program from leaving the JVM's streams
			// captured.
			System.setOut(oldOut);
			System.setErr(oldErr);
		}
		// A failing step that prints a stack trace lands on stderr and fails the test here.
		assertEquals("", err.toString(UTF_8));
		return out.toString(UTF_8);
	}

	static void printsInOrder(String output, String... lines) {
		int from = 0;
		for (String line : lines) {
			int at = output.indexOf(line, from);
			assertTrue("no '" + line + "' in:\n" + output, at >= 0);
			// Searching on after the match means the lines must occur in the given order. For
			// example, a match at index 10 of a 4-character line resumes the next search at 14.
			from = at + line.length();
		}
	}

	@Test
	public void testAllWalks() throws Exception {
		System.setProperty("ra.url", standIn.server.httpUrl());
		printsInOrder(run(() -> { TestAll.main(new String[0]); return null; }), "DEBUG ==> 信息注册成功：",
				"DEBUG ==> 代码签名证书签发成功：MII", "DEBUG ==> 代码签名证书废除成功：", "DEBUG ==> 证书名称：测试signcode",
				"DEBUG ==> 总共搜索到：");
		printsInOrder(run(() -> { TestAll.testUserOrEntModule(); return null; }), "DEBUG ==> 用户注册成功：",
				"DEBUG ==> 证书签发成功：MII", "DEBUG ==> 用户信息更新成功：MII", "DEBUG ==> 证书延期成功：MII",
				"DEBUG ==> 密钥恢复成功：MII", "DEBUG ==> 更新用户证书成功：MII", "DEBUG ==> 证书废除成功：",
				"DEBUG ==> 证书重发成功：MII", "DEBUG ==> 证书CN：测试", "DEBUG ==> 总共搜索到：");
		printsInOrder(run(() -> { TestAll.testDeviceModule(); return null; }), "DEBUG ==> 设备证书签发成功：MII",
				"DEBUG ==> 设备证书废除成功：");
	}

	@Test
	public void zjmpsTestAllOverOneWayHttps() throws Exception {
		System.setProperty("ra.url", standIn.server.httpsUrl());
		System.setProperty("javax.net.ssl.trustStore", standIn.pfx.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "123456");
		printsInOrder(run(() -> { ZJMPSTestAll.main(new String[0]); return null; }), "证书申请成功: ",
				"证书延期成功: MII", "证书信息更新成功：MII");
		// An http url is spoken over http; ZJMPSTestAll reads ra.url once, so in a JVM of its own.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8", "-Dra.url=" + standIn.server.httpUrl(),
				"-cp", System.getProperty("java.class.path"), ZJMPSTestAll.class.getName()).redirectErrorStream(true).start();
		// The child runs with UTF-8 file encoding, so its Chinese output decodes correctly as
		// UTF-8 here. Its stderr is merged in, and readAllBytes returns once the child closes its
		// output.
		printsInOrder(new String(process.getInputStream().readAllBytes(), UTF_8), "证书申请成功: ", "证书延期成功: MII",
				"证书信息更新成功：MII");
	}
}
