// Stands in for the app's backend (http://www.datingapp.example/APP/*.asp) and the points-offer
// service (http://applog.example/APP/*.asp): one JDK HttpServer serving both hosts, state in memory.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

	public static final String HOST = "www.datingapp.example";
	public static final String BASE = "http://" + HOST;
	public static final State state = new State();

	private static StubServer running;

	/** What a route answers: a content type and the bytes. */
	public static class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply json(Map<String, Object> obj) {
			return text("application/json; charset=UTF-8", Json.write(obj));
		}

		static Reply text(String type, String s) {
			return new Reply(200, type, s.getBytes(StandardCharsets.UTF_8));
		}

		static Reply missing() {
			return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	public interface Route {
		Reply answer(Req r) throws Exception;
	}

	private final HttpServer http;
	private final Map<String, Route> routes = new HashMap<String, Route>();

	private StubServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 80), 0);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		}));
		Account.register(this);
		Members.register(this);
		Chat.register(this);
		Photos.register(this);
		Points.register(this);
		Pas.register(this);
		http.createContext("/", this::handle);
	}

	/** Registers a route: an exact path, "host/path" where a path exists on both hosts, or "/dir/*". */
	void on(String path, Route route) {
		routes.put(path, route);
	}

	public static synchronized void start() {
		if (running == null) {
			try {
				running = new StubServer();
			} catch (IOException e) {
				throw new IllegalStateException("cannot bind " + HOST + ":80", e);
			}
			running.http.start();
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Req req = new Req(ex);
			String path = req.path;
			Route route = routes.get(req.host + path);
			if (route == null) route = routes.get(path);
			if (route == null) route = routes.get(path.substring(0, path.lastIndexOf('/') + 1) + "*");
			if (route == null) {
				reply = Reply.missing();
			} else {
				synchronized (state) {
					reply = route.answer(req);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.text("application/json; charset=UTF-8", "{\"result\":\"N\",\"list\":[]}");
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
	}

	/** Small JSON writer: maps, lists, strings, numbers, booleans, null. */
	static class Json {
		static String write(Object o) {
			StringBuilder sb = new StringBuilder();
			put(sb, o);
			return sb.toString();
		}

		private static void put(StringBuilder sb, Object o) {
			if (o == null) {
				sb.append("null");
			} else if (o instanceof Number || o instanceof Boolean) {
				sb.append(o);
			} else if (o instanceof Map) {
				sb.append('{');
				boolean first = true;
				for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
					if (!first) sb.append(',');
					first = false;
					put(sb, String.valueOf(e.getKey()));
					sb.append(':');
					put(sb, e.getValue());
				}
				sb.append('}');
			} else if (o instanceof List) {
				sb.append('[');
				boolean first = true;
				for (Object v : (List<?>) o) {
					if (!first) sb.append(',');
					first = false;
					put(sb, v);
				}
				sb.append(']');
			} else {
				String s = o.toString();
				sb.append('"');
				for (int i = 0; i < s.length(); i++) {
					char c = s.charAt(i);
					if (c == '"' || c == '\\') sb.append('\\').append(c);
					else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
					else sb.append(c);
				}
				sb.append('"');
			}
		}
	}
}
