// Stand-in for the RA server's JSON-RPC servlet (no RA server can be had here): serves
// POST /servlet/RAJsonRpcServlet on 127.0.0.1 over HTTP and HTTPS, handing each GBK JSON request to
// RaService and answering its JSON reply URL-encoded in GBK. At start it writes its key and
// self-signed certificate to a PKCS#12 file (ca.pfx, password 123456): over HTTPS a client may
// present no certificate, or that one alone.
//
// java -cp "target/classes:target/lib/*" rastandin.RaServer [httpPort] [httpsPort] [pfxPath]
package rastandin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

public class RaServer {

	public static final String PATH = "/servlet/RAJsonRpcServlet";

	private final RaService service;

	private final HttpServer http;

	private final HttpsServer https;

	/**
	 * Starts both servers; a port of 0 takes a free one.
	 */
	public RaServer(int httpPort, int httpsPort, File pfxFile) throws Exception {
		RaCa ca = new RaCa();
		Files.write(pfxFile.toPath(), ca.pfx());
		service = new RaService(ca);

		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext(PATH, this::handle);
		http.start();

		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext(ca)) {
			@Override
			public void configure(HttpsParameters params) {
				SSLParameters ssl = getSSLContext().getDefaultSSLParameters();
				ssl.setWantClientAuth(true);
				params.setSSLParameters(ssl);
			}
		});
		https.createContext(PATH, this::handle);
		https.start();
	}

	public String httpUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + PATH;
	}

	public String httpsUrl() {
		return "https://127.0.0.1:" + https.getAddress().getPort() + PATH;
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}

	/**
	 * Serves the CA key, and trusts the CA certificate alone as a client certificate.
	 */
	private static SSLContext sslContext(RaCa ca) throws Exception {
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ca.keyStore(), RaCa.PFX_PASSWORD.toCharArray());
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		trusted.load(null, null);
		trusted.setCertificateEntry("client", ca.getCertificate());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return context;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String request = new String(exchange.getRequestBody().readAllBytes(), "GBK");
		byte[] reply = URLEncoder.encode(service.handle(request), "GBK").getBytes(StandardCharsets.US_ASCII);
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	public static void main(String[] args) throws Exception {
		int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		int httpsPort = args.length > 1 ? Integer.parseInt(args[1]) : 8443;
		File pfx = new File(args.length > 2 ? args[2] : "ca.pfx");
		RaServer server = new RaServer(httpPort, httpsPort, pfx);
		System.out.println("RA stand-in: " + server.httpUrl() + " , " + server.httpsUrl());
		System.out.println("client certificate: " + pfx.getAbsolutePath() + " (" + RaCa.PFX_PASSWORD + ")");
	}
}
