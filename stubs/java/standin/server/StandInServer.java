// Stands in for the notary office's backend (the real server can't be had): JDK HttpServer on loopback, state in memory.
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes by method + path pattern ({name} = path parameter). Every answer is HTTP 200 with the envelope
 * {"code","msg","message","datas"} (ok / fail); HTTP 404/400/500 only for unknown paths, unreadable requests,
 * crashes. Feature areas (one class each, own state) register their routes in their constructor and are
 * added with one line in the constructor below. Requests are served one at a time.
 */
public final class StandInServer {
	/** A route's work: returns an envelope (ok) or a Reply, or throws fail(code, msg). */
	public interface Route {
		Object answer(Request request) throws Exception;
	}

	/** A feature area: routes and state of its own; reset() clears the state. */
	public interface Area {
		void reset();
	}

	private final HttpServer http;
	private final List<Object[]> routes = new ArrayList<>();
	private final Map<Class<?>, Area> areas = new LinkedHashMap<>();

	private StandInServer(HttpServer http) {
		this.http = http;
		add(new UserRoutes(this));
		add(new FileRoutes(this));
		add(new PayRoutes(this));
		add(new ObjectStore(this));
		add(new EvidenceRoutes(this));
		add(new AuthRoutes(this));
		add(new NotaryRoutes(this));
		add(new MessageRoutes(this));
		add(new CallRoutes(this));
		on("POST", "/_stub/reset", r -> {
			reset();
			return ok(null);
		});
	}

	/** Port 0 = any free port; listens on 127.0.0.1 only. */
	public static StandInServer start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		StandInServer server = new StandInServer(http);
		http.createContext("/", server::serve);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-server");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized void reset() {
		for (Area area : areas.values()) {
			area.reset();
		}
	}

	private void add(Area area) {
		areas.put(area.getClass(), area);
	}

	public <T extends Area> T area(Class<T> type) {
		return type.cast(areas.get(type));
	}

	public void on(String method, String path, Route route) {
		List<String> names = new ArrayList<>();
		Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
		while (m.find()) {
			names.add(m.group(1));
		}
		routes.add(new Object[]{method, Pattern.compile(path.replaceAll("\\{\\w+}", "([^/]+)")), names, route});
	}

	/** The user of the request's token header; 401 without one. */
	public UserRoutes.User user(Request request) {
		UserRoutes.User user = area(UserRoutes.class).byToken(request.header("token"));
		if (user == null) {
			throw fail(401, "请先登录");
		}
		return user;
	}

	public static JSONObject ok(Object datas) {
		return envelope(200, "成功", datas);
	}

	public static Failure fail(int code, String msg) {
		return new Failure(envelope(code, msg, null));
	}

	private static JSONObject envelope(int code, String msg, Object datas) {
		return map("code", code, "msg", msg, "message", msg, "datas", datas);
	}

	/** A JSON object from name/value pairs. */
	public static JSONObject map(Object... pairs) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < pairs.length; i += 2) {
			o.put((String) pairs[i], pairs[i + 1]);
		}
		return o;
	}

	/** A business refusal: answered as its envelope. */
	public static final class Failure extends RuntimeException {
		final JSONObject envelope;

		Failure(JSONObject envelope) {
			super(envelope.getString("msg"));
			this.envelope = envelope;
		}
	}

	/** An answer other than the JSON envelope. */
	public static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		public Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	public static final class Part {
		public final String filename;
		public final String contentType;
		public final byte[] bytes;

		Part(String filename, String contentType, byte[] bytes) {
			this.filename = filename;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	/** Query, form (urlencoded or multipart) and path parameters in one map; files; a JSON body. */
	public static final class Request {
		public final String method;
		public final String path;
		public final Map<String, String> params = new HashMap<>();
		public final Map<String, Part> files = new HashMap<>();
		public JSONObject json;
		/** The request body as sent. */
		public final byte[] body;
		private final HttpExchange exchange;

		Request(HttpExchange exchange) throws IOException {
			this.exchange = exchange;
			method = exchange.getRequestMethod();
			path = exchange.getRequestURI().getPath();
			parseForm(exchange.getRequestURI().getRawQuery());
			body = exchange.getRequestBody().readAllBytes();
			String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(body, StandardCharsets.UTF_8));
			} else if (type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
			} else if (type.startsWith("application/json")) {
				json = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
			}
		}

		public String param(String name) {
			return params.get(name);
		}

		public Part file(String name) {
			return files.get(name);
		}

		public String header(String name) {
			return exchange.getRequestHeaders().getFirst(name);
		}

		private void parseForm(String text) {
			if (text == null || text.isEmpty()) {
				return;
			}
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}

		private void parseMultipart(byte[] body, String boundary) {
			// ISO-8859-1 maps bytes 1:1 to chars, so the parts can be cut as text and turned back into bytes
			String text = new String(body, StandardCharsets.ISO_8859_1);
			for (String chunk : text.split(Pattern.quote("--" + boundary))) {
				int end = chunk.indexOf("\r\n\r\n");
				if (end < 0) {
					continue;
				}
				String head = chunk.substring(0, end);
				byte[] content = chunk.substring(end + 4, chunk.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
				String name = head.replaceAll("(?s).*[; ]name=\"([^\"]*)\".*", "$1");
				if (head.contains("filename=\"")) {
					files.put(name, new Part(head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"),
							head.replaceAll("(?s).*Content-Type: *([^\r\n]*).*", "$1"), content));
				} else {
					params.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			reply = dispatch(exchange);
		} catch (Exception e) {
			reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		boolean empty = reply.body.length == 0 || exchange.getRequestMethod().equals("HEAD");
		if (exchange.getRequestMethod().equals("HEAD")) {
			// a HEAD answer tells the length of what a GET would send
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(reply.body.length));
		}
		exchange.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
		if (!empty) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply.body);
			}
		}
		exchange.close();
	}

	@SuppressWarnings("unchecked")
	private synchronized Reply dispatch(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		for (Object[] route : routes) {
			Matcher m = ((Pattern) route[1]).matcher(path);
			if (!route[0].equals(exchange.getRequestMethod()) || !m.matches()) {
				continue;
			}
			Request request;
			try {
				request = new Request(exchange);
			} catch (RuntimeException e) {
				return new Reply(400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
			List<String> names = (List<String>) route[2];
			for (int i = 0; i < names.size(); i++) {
				request.params.put(names.get(i), URLDecoder.decode(m.group(i + 1), StandardCharsets.UTF_8));
			}
			Object answer;
			try {
				answer = ((Route) route[3]).answer(request);
			} catch (Failure f) {
				answer = f.envelope;
			}
			if (answer instanceof Reply) {
				return (Reply) answer;
			}
			return new Reply(200, "application/json;charset=utf-8",
					JSON.toJSONString(answer, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
		}
		return new Reply(404, "text/plain", ("no route for " + path).getBytes(StandardCharsets.UTF_8));
	}
}
