// Stand-in for the app's servers (the news and app feeds at api.newsfeed.example over https and
// api.feedhost.example over http, the icons and images at static.media.example, the book at
// books.media.example), which cannot be had here. It serves the folder stubs/www on ports 80 and
// 443 of this machine: a feed api.jsp?command=NAME from NAME.json, NAME.zip as the folder NAME
// zipped, any other path as the file at that path.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

public class StubServer implements HttpHandler {

	private static StubServer running;

	private final File www;
	private final HttpServer http;
	private final HttpsServer https;

	private StubServer(File www) throws Exception {
		this.www = www;
		String keystore = System.getProperty("javax.net.ssl.trustStore");
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
		try (FileInputStream in = new FileInputStream(keystore)) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm(), "SunJSSE");
		keyManagers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
		tls.init(keyManagers.getKeyManagers(), null, null);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls) {
			@Override
			public void configure(HttpsParameters params) {
				// TLS 1.2, as the app's servers spoke: Ion's SSL layer stalls in a TLS 1.3 handshake.
				SSLParameters tls12 = getSSLContext().getDefaultSSLParameters();
				tls12.setProtocols(new String[] { "TLSv1.2" });
				params.setSSLParameters(tls12);
			}
		});
		http.createContext("/", this);
		https.createContext("/", this);
		// A thread a connection, as real servers do: a client that stops mid-request holds up only
		// its own exchange, not every later one.
		http.setExecutor(Executors.newCachedThreadPool());
		https.setExecutor(Executors.newCachedThreadPool());
		http.start();
		https.start();
	}

	/** Starts the server on the folder named by the system property stubs.www, once. */
	public static synchronized void start() throws Exception {
		if (running == null) {
			running = new StubServer(new File(System.getProperty("stubs.www", "stubs/www")));
		}
	}

	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			running.https.stop(0);
			running = null;
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		byte[] body = null;
		if (path.endsWith("/api.jsp") && query != null && query.startsWith("command=")) {
			body = read(new File(www, query.substring("command=".length()) + ".json"));
		} else if (path.endsWith(".zip")) {
			File folder = new File(www, path.substring(0, path.length() - ".zip".length()));
			if (folder.isDirectory()) {
				body = zip(folder);
			}
		} else {
			body = read(new File(www, path));
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	private static byte[] read(File file) throws IOException {
		return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}

	private static byte[] zip(File folder) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (File file : folder.listFiles()) {
				zip.putNextEntry(new ZipEntry(file.getName()));
				zip.write(Files.readAllBytes(file.toPath()));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}
}
