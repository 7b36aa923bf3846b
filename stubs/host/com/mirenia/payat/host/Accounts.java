/*
 * Stand-in for the server's account endpoints: storeSearch (the accounts of a name and e-mail), idEmail
 * and passwordReset (the e-mails go to PayServer.sent) and accountChangeList (the stores a manager may
 * switch to, with their password hashes, paged and searched).
 */
package com.mirenia.payat.host;

import com.mirenia.payat.host.PayServer.Refusal;
import com.mirenia.payat.host.PayServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

class Accounts {
	private final PayServer server;

	Accounts(PayServer server) {
		this.server = server;
		server.on("kkokjeeStoreSearch", this::storeSearch);
		server.on("kkokjeeIDemail", this::idEmail);
		server.on("kkokjeePasswordReset", this::passwordReset);
		server.on("kkokjeeAccountChange", this::accountChangeList);
	}

	/**
	 * By the type searched: "screen_name" gives the accounts of the name and e-mail, "bsn" the stores of a
	 * business number (Signups).
	 */
	private Object storeSearch(Request request) throws Exception {
		if ("screen_name".equals(request.param("type"))) {
			JSONArray items = new JSONArray();
			JSONArray accounts = server.data.getJSONArray("accounts");
			for (int i = 0; i < accounts.length(); i++) {
				JSONObject account = accounts.getJSONObject(i);
				if (account.getString("name").equals(request.param("name"))
						&& account.getString("email").equalsIgnoreCase(request.param("email"))) {
					items.put(new JSONObject().put("no", account.get("no")).put("group_no", account.get("group_no"))
							.put("screen_name", account.get("screen_name")).put("regdate", account.optString("regdate")));
				}
			}
			return PayServer.ok().put("count", String.valueOf(items.length())).put("items", items);
		}
		if ("bsn".equals(request.param("type"))) {
			return Signups.storeSearch(server, request);
		}
		throw new Refusal("400", "검색 종류가 잘못되었습니다.");
	}

	/** E-mails the account's id to its address. */
	private Object idEmail(Request request) throws Exception {
		JSONObject account = server.find("accounts", "no", request.param("no"));
		if (account == null) {
			throw new Refusal("404", "아이디를 찾을 수 없습니다.");
		}
		mail("id", account);
		return PayServer.ok();
	}

	/** E-mails the password change to the account of the id and e-mail. */
	private Object passwordReset(Request request) throws Exception {
		JSONObject account = server.find("accounts", "screen_name", request.param("screen_name"));
		if (account == null || !account.getString("email").equalsIgnoreCase(request.param("email"))) {
			return refused("404", "일치하는 회원 정보가 없습니다.");
		}
		mail("password_reset", account);
		return PayServer.ok().put("status", "sent").put("data", account.getString("email"));
	}

	/**
	 * For a manager of a store that allows switching: the master accounts of the other such stores
	 * whose business name, CEO or id holds q, a page of pagesize; pwd is the account's password hash.
	 */
	private Object accountChangeList(Request request) throws Exception {
		JSONObject caller = server.account(request);
		if (!caller.getString("sub_type").equals("manager") || !switches(caller.getString("group_no"))) {
			return refused("403", "계정 전환 권한이 없는 계정입니다.");
		}
		String q = request.params.getOrDefault("q", "");
		JSONArray found = new JSONArray();
		JSONArray stores = server.data.getJSONArray("stores");
		for (int i = 0; i < stores.length(); i++) {
			JSONObject store = stores.getJSONObject(i);
			JSONObject master = server.find("accounts", "no", store.getString("group_no"));
			if (master != null && !master.getString("group_no").equals(caller.getString("group_no"))
					&& switches(store.getString("group_no")) && (store.getString("business_name").contains(q)
					|| store.getString("ceo_name").contains(q) || master.getString("screen_name").contains(q))) {
				found.put(new JSONObject().put("business_name", store.get("business_name"))
						.put("ceo_name", store.get("ceo_name")).put("screen_name", master.get("screen_name"))
						.put("pwd", master.get("password")));
			}
		}
		int size = Integer.parseInt(request.param("pagesize"));
		int from = (Integer.parseInt(request.param("page")) - 1) * size;
		JSONArray items = new JSONArray();
		for (int i = from; i < Math.min(from + size, found.length()); i++) {
			items.put(found.get(i));
		}
		return PayServer.ok().put("count", String.valueOf(found.length())).put("items", items);
	}

	/**
	 * A refusal that also carries the fields its callers read before the message: status
	 * (LoginSearchPW) and count (AccountChange).
	 */
	private static JSONObject refused(String code, String message) throws Exception {
		return new JSONObject().put("code", code).put("status", "fail").put("count", "0").put("message", message)
				.put("data", message);
	}

	/** "Sends" the account an e-mail of the kind (its id, or its password change). */
	private void mail(String kind, JSONObject account) throws Exception {
		server.sent.add(new JSONObject().put("kind", kind).put("to", account.getString("email"))
				.put("screen_name", account.getString("screen_name")));
	}

	private boolean switches(String groupNo) throws Exception {
		return server.find("stores", "group_no", groupNo).getString("enable_switch_account").equals("yes");
	}
}
