/*
 * Stand-in for the app's servers: the main API server (string resources kkokjeeHost/kkokjeePort) and the
 * statistics server (gr_host/gr_port), here on this machine. It reads the multipart POSTs that
 * AsyncHttpConnecter sends, keeps its state in memory, seeded from payserver.json beside this file, and
 * answers in JSON: "code" "200" on success, a refusal as {code, message, data: message} (or, on a file's path,
 * with the file's bytes).
 * Each job area is one handler class that registers its endpoints in its constructor (see areas()).
 */
package com.mirenia.payat.host;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PayServer {

	/** The job areas: one class each, which registers its endpoints with on(). Add yours here. */
	private void areas() {
		new Sessions(this);
		new Accounts(this);
		new Notices(this);
		new Signups(this);
		new Staff(this);
		new Cash(this);
		new Transactions(this);
		new Payments(this);
		new Products(this);
		new Chats(this);
		new AppSettings(this);
		new Trackers(this);
		new Partners(this);
		new ReaderSupport(this);
	}

	/** Serves one endpoint: returns the reply (a JSONObject) or throws a Refusal. */
	public interface Endpoint {
		Object serve(Request request) throws Exception;
	}

	/** A request's parameters (query string and multipart form fields) and uploaded files. */
	public static class Request {
		public final Map<String, String> params = new HashMap<>();
		public final Map<String, byte[]> files = new HashMap<>();

		public String param(String name) {
			return params.get(name);
		}
	}

	/** A non-200 answer, sent as {code, message, data: message}. */
	public static class Refusal extends Exception {
		final String code;

		public Refusal(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	/**
	 * The state: the seed's lists ("stores", "accounts", "products", "notices"), changed by the endpoints
	 * under the server's lock (synchronized (server) to read it while the app may be calling).
	 */
	public final JSONObject data;
	/** What the server has "sent" (receipts, e-mails), newest last, for a run or test to look at. */
	public final List<JSONObject> sent = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** Signed-in sessions: token to account. */
	final Map<String, JSONObject> sessions = new HashMap<>();

	private final Context context;
	private final Map<String, Endpoint> routes = new HashMap<>();
	private final List<HttpServer> servers = new ArrayList<>();
	private int lastNo = 1000;

	/** Seeds the state and listens on the hosts and ports of the app's string resources. */
	public static PayServer start(Context context) throws Exception {
		return new PayServer(context);
	}

	private PayServer(Context context) throws Exception {
		this.context = context;
		data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/host",
				getClass().getPackage().getName().replace('.', '/'), "payserver.json")), StandardCharsets.UTF_8));
		areas();
		listen(string("kkokjeeHost"), string("kkokjeePort"));
		listen(string("gr_host"), string("gr_port"));
		listen(string("readerServiceHost"), string("readerServicePort"));
	}

	private void listen(String host, String port) throws IOException {
		InetSocketAddress address = new InetSocketAddress(host, Integer.parseInt(port));
		for (HttpServer server : servers) {
			if (server.getAddress().equals(address)) {
				return;
			}
		}
		serve(HttpServer.create(address, 0));
	}

	/** Serves the endpoints on this server too (an HttpsServer for a host that the app reaches by https). */
	void serve(HttpServer server) {
		server.createContext("/", this::dispatch);
		server.start();
		servers.add(server);
	}

	public void stop() {
		for (HttpServer server : servers) {
			server.stop(0);
		}
	}

	/** Serves an endpoint on the path that the app's string resource of that name gives. */
	public void on(String pathResource, Endpoint endpoint) {
		onPath(string(pathResource), endpoint);
	}

	/** Serves an endpoint on a path that the app names itself; an endpoint may answer a file's bytes. */
	public void onPath(String path, Endpoint endpoint) {
		routes.put(path.replaceFirst("^/", ""), endpoint);
	}

	private String string(String name) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		if (id == 0) {
			throw new IllegalStateException("no string resource " + name);
		}
		return context.getString(id);
	}

	private synchronized void dispatch(HttpExchange exchange) throws IOException {
		Object reply;
		try {
			reply = answer(exchange.getRequestURI().getPath().replaceFirst("^/", ""), exchange);
		} catch (Exception e) {
			throw new IOException(e);
		}
		byte[] body = reply instanceof byte[] ? (byte[]) reply : reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type",
				reply instanceof byte[] ? "application/octet-stream" : "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private Object answer(String path, HttpExchange exchange) throws Exception {
		Endpoint endpoint = routes.get(path);
		try {
			if (endpoint == null) {
				throw new Refusal("404", "no endpoint " + path);
			}
			return endpoint.serve(read(exchange));
		} catch (Refusal refusal) {
			System.err.println("PayServer: " + path + " refused: " + refusal.getMessage());
			return failure(refusal.code, refusal.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			return failure("500", String.valueOf(e));
		}
	}

	private static JSONObject failure(String code, String message) throws Exception {
		return new JSONObject().put("code", code).put("message", message).put("data", message);
	}

	private static Request read(final HttpExchange exchange) throws Exception {
		Request request = new Request();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] nameValue = pair.split("=", 2);
			request.params.put(URLDecoder.decode(nameValue[0], "UTF-8"),
					nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
		}
		final String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.startsWith("multipart/")) {
			return request;
		}
		RequestContext body = new RequestContext() {
			public String getCharacterEncoding() {
				return "UTF-8";
			}

			public String getContentType() {
				return type;
			}

			public int getContentLength() {
				return -1;
			}

			public InputStream getInputStream() {
				return exchange.getRequestBody();
			}
		};
		FileUpload upload = new FileUpload(new DiskFileItemFactory(Integer.MAX_VALUE, null));
		for (List<FileItem> items : upload.parseParameterMap(body).values()) {
			FileItem item = items.get(0);
			if (item.isFormField()) {
				request.params.put(item.getFieldName(), item.getString("UTF-8"));
			} else {
				request.files.put(item.getFieldName(), item.get());
			}
		}
		return request;
	}

	/** The answer of the endpoint on the path of that string resource, as the app's own call would get it. */
	public Object serve(String pathResource, Request request) throws Exception {
		return routes.get(string(pathResource)).serve(request);
	}

	/** A success reply, {code "200", message}; put the endpoint's fields on it. */
	public static JSONObject ok() throws Exception {
		return new JSONObject().put("code", "200").put("message", "OK");
	}

	/** The item of the state's list whose key has the value, or null. */
	public JSONObject find(String list, String key, String value) throws Exception {
		JSONArray items = data.getJSONArray(list);
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).optString(key).equals(value)) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}

	/** A new record number, above the seed's. */
	public String nextNo() {
		return String.valueOf(++lastNo);
	}

	/** Opens a session for the account and returns its new token. */
	public String signIn(JSONObject account) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, account);
		return token;
	}

	/** The account signed in with the request's token; refuses the request otherwise. */
	public JSONObject account(Request request) throws Refusal {
		JSONObject account = sessions.get(request.param("token"));
		if (account == null) {
			throw new Refusal("401", "로그인 정보가 만료되었습니다. 다시 로그인해주세요.");
		}
		return account;
	}
}
