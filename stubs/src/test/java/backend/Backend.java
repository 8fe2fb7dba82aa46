package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the couple backend: one in-memory store behind the app's HTTP acts
 * (/index.php?mod=couple&act=..., on 127.0.0.1:80 and 443) and the chat
 * socket (127.0.0.1:20149). stubs/hosts sends every host name the app uses here. Each act answers
 * from what the store holds and what it was sent.
 */
public class Backend {
	public static final String HOST = "127.0.0.1";
	public static final String FILES_URL = "http://api.couple-app.example/files/";

	/** One HTTP act: the request's parameters in, the JSON reply out. */
	public interface Act {
		JSONObject answer(Request req) throws Exception;
	}

	public final Store store = new Store();
	public final ChatServer chat = new ChatServer(store);
	public final ChatCommands chatCommands = new ChatCommands(store, chat);
	private final Map<String, Act> acts = new HashMap<String, Act>();
	/** The acts that came over plain HTTP (port 80), in order: tests check that the app sends none. */
	public final List<String> plainActs = new CopyOnWriteArrayList<String>();
	private HttpServer http;
	private HttpsServer https;
	private ExecutorService pool;

	public Backend() {
		AccountActs.register(this);
		IndexActs.register(this);
		ChatActs.register(this);
		ProfileActs.register(this);
		MemdayActs.register(this);
	}

	public void register(String act, Act handler) {
		acts.put(act, handler);
	}

	/** An act that answers one of its methods only (the request's "method" parameter). */
	public void register(String act, String method, Act handler) {
		acts.put(act + "/" + method, handler);
	}

	public void start() throws Exception {
		pool = Executors.newCachedThreadPool();
		http = HttpServer.create(new InetSocketAddress(HOST, 80), 0);
		https = HttpsServer.create(new InetSocketAddress(HOST, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/index.php", this::serveAct);
			server.createContext("/files/", this::serveFile);
			server.setExecutor(pool);
			server.start();
		}
		chat.start(HOST, 20149);
	}

	public void stop() {
		chat.stop();
		if (http != null)
			http.stop(0);
		if (https != null)
			https.stop(0);
		if (pool != null)
			pool.shutdownNow();
	}

	/** The key pair that the build makes for the app's host names (build/android.sh test-setup). */
	private static SSLContext tls() throws Exception {
		char[] pass = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream("target/stub-tls/server.jks")) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private void serveAct(HttpExchange ex) throws IOException {
		try {
			Request req = new Request(ex);
			if (!(ex instanceof HttpsExchange))
				plainActs.add(req.query.get("act"));
			Act act = acts.get(req.query.get("act") + "/" + req.param("method"));
			if (act == null)
				act = acts.get(req.query.get("act"));
			if (act == null || !"couple".equals(req.query.get("mod"))) {
				reply(ex, 404, "text/plain", "no such act".getBytes(StandardCharsets.UTF_8));
				return;
			}
			JSONObject answer = act.answer(req);
			reply(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void serveFile(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/files/".length());
		byte[] data = store.file(name);
		if (data == null)
			reply(ex, 404, "text/plain", new byte[0]);
		else
			reply(ex, 200, "application/octet-stream", data);
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
