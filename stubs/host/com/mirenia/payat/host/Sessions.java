/*
 * Stand-in for the server's session endpoints: authorize (log-in with id and sha256 password hash) and
 * logout (drops the token).
 */
package com.mirenia.payat.host;

import com.mirenia.payat.host.PayServer.Refusal;
import com.mirenia.payat.host.PayServer.Request;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

class Sessions {
	private final PayServer server;

	Sessions(PayServer server) {
		this.server = server;
		server.on("kkokjeeAuthorize", this::authorize);
		server.on("kkokjeeLogOut", this::logout);
	}

	/** data: the store's fields, the account's (but its password and devices) and a fresh token. */
	private Object authorize(Request request) throws Exception {
		JSONObject account = server.find("accounts", "screen_name", request.param("screen_name"));
		if (account == null || !account.getString("password").equals(request.param("password"))) {
			throw new Refusal("401", "아이디 또는 비밀번호가 일치하지 않습니다.");
		}
		String step = account.getString("step");
		if (step.equals("suspended_by_manager") || step.equals("ready_to_manager_accept")) {
			throw new Refusal("403", "매니저의 승인이 필요한 계정입니다.");
		}
		if (device(server, account, request).getString("enabled").equals("no")) {
			throw new Refusal("403", "사용이 중지된 기기입니다.");
		}
		account.put("last_login", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		return PayServer.ok().put("data", data(server, account).put("token", server.signIn(account)));
	}

	/** The store's fields and the account's (but its password and devices). */
	static JSONObject data(PayServer server, JSONObject account) throws Exception {
		JSONObject data = new JSONObject(server.find("stores", "group_no", account.getString("group_no")).toString());
		for (Iterator<String> keys = account.keys(); keys.hasNext();) {
			String key = keys.next();
			if (!key.equals("password") && !key.equals("devices")) {
				data.put(key, account.get(key));
			}
		}
		return data;
	}

	/** The account's device of the request's uuid, recorded (enabled) at its first log-in. */
	static JSONObject device(PayServer server, JSONObject account, Request request) throws Exception {
		for (int i = 0; i < account.getJSONArray("devices").length(); i++) {
			JSONObject device = account.getJSONArray("devices").getJSONObject(i);
			if (device.optString("uuid").equals(request.param("uuid"))) {
				return device;
			}
		}
		JSONObject device = new JSONObject().put("no", server.nextNo()).put("uuid", request.param("uuid"))
				.put("name", request.param("name")).put("os", request.param("os")).put("enabled", "yes");
		account.getJSONArray("devices").put(device);
		return device;
	}

	private Object logout(Request request) throws Exception {
		server.account(request);
		server.sessions.remove(request.param("token"));
		return PayServer.ok();
	}
}
