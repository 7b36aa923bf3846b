/*
 * Stand-in for the server's sign-up endpoints: storeSearch by business number (type "bsn", through
 * Accounts, which serves the path), a staff member's own sign-up to a store (employeeAdd with "master",
 * through Staff, which serves the path), kept waiting for the manager's approval, and the business
 * registration of an account whose sign-up is not done (business).
 */
package com.mirenia.payat.host;

import com.mirenia.payat.host.PayServer.Refusal;
import com.mirenia.payat.host.PayServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

class Signups {
	private final PayServer server;

	Signups(PayServer server) {
		this.server = server;
		server.on("kkokjeeBusines", this::business);
	}

	/**
	 * storeSearch of type "bsn" (Accounts serves the path): the stores of the business number q, items
	 * [{no (the master's), business_name}].
	 */
	static Object storeSearch(PayServer server, Request request) throws Exception {
		JSONArray stores = server.data.getJSONArray("stores"), items = new JSONArray();
		for (int i = 0; i < stores.length(); i++) {
			JSONObject store = stores.getJSONObject(i);
			if (store.optString("bsn").equals(request.param("q").replace("-", ""))) {
				items.put(new JSONObject().put("no", store.getString("group_no")).put("business_name", store.getString("business_name")));
			}
		}
		return PayServer.ok().put("count", String.valueOf(items.length())).put("items", items);
	}

	/**
	 * employeeAdd with "master" (Staff serves the path): a staff member of the store whose master that
	 * is, waiting for the manager's approval.
	 */
	static Object employeeAdd(PayServer server, Request request) throws Exception {
		JSONObject master = server.find("accounts", "no", request.param("master"));
		if (master == null || !master.getString("no").equals(master.getString("group_no"))) {
			throw new Refusal("404", "가맹점을 찾을 수 없습니다.");
		}
		return PayServer.ok().put("data", Staff.newEmployee(server, master.getString("group_no"), "ready_to_manager_accept", request));
	}

	/**
	 * The business of the signed-in account whose sign-up is not done: its store takes the business's
	 * fields and the account's step moves on to on_progress (documents to send); data {step}.
	 */
	private Object business(Request request) throws Exception {
		JSONObject account = server.account(request);
		String step = account.getString("step");
		if (!step.equals("made_account") && !step.equals("put_basic_info")) {
			throw new Refusal("409", "이미 사업자 정보가 등록된 계정입니다.");
		}
		String bsn = request.param("bsn").replace("-", "");
		if (!bsn.matches("[0-9]{10}")) {
			throw new Refusal("400", "사업자번호는 숫자 10자리입니다.");
		}
		if (server.find("stores", "bsn", bsn) != null) {
			throw new Refusal("409", "이미 등록된 사업자번호입니다.");
		}
		JSONObject store = server.find("stores", "group_no", account.getString("group_no"));
		store.put("user_type", request.param("type")).put("business_type", request.param("type")).put("bsn", bsn)
				.put("ceo_name", request.param("ceo_name")).put("phone", request.param("phone"))
				.put("business_name", request.param("business_name")).put("receipt_store_name", request.param("business_name"))
				.put("receipt_ceo_name", request.param("ceo_name")).put("receipt_bsn", bsn.replaceFirst("(...)(..)(.....)", "$1-$2-$3")).put("receipt_tel", request.param("phone"));
		account.put("mobile", request.param("mobile")).put("step", "on_progress");
		return PayServer.ok().put("data", new JSONObject().put("step", "on_progress"));
	}
}
