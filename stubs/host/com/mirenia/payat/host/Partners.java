/*
 * Stand-in for the server's partner-app endpoints. A partner (client id and secret in the state's "partners",
 * with the group_no of its store) gets an access token (kkokjeePartnerAuth) and acts for an account of its store,
 * named by store_screen_name (and employee_screen_name) or by user_screen_name and user_password: the store's
 * info, items by code or number, the deal of an approval number, and card and cash payments, cash receipts,
 * receipts and cancels (served as the app's own endpoints for that account).
 */
package com.mirenia.payat.host;

import com.mirenia.payat.host.PayServer.Refusal;
import com.mirenia.payat.host.PayServer.Request;
import com.mirenia.util.KkokjeeUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class Partners {
	private final PayServer server;
	/** Access token to partner. */
	private final Map<String, JSONObject> tokens = new HashMap<>();

	Partners(PayServer server) {
		this.server = server;
		server.on("kkokjeePartnerAuth", this::auth);
		server.on("kkokjeePartnerInfo", this::info);
		server.on("kkokjeePartnerItemList", this::items);
		server.on("kkokjeePartnerCardPay", r -> as(r, "kkokjeeCard"));
		server.on("kkokjeePartnerCashPay", r -> as(r, "kkokjeeCashSign"));
		server.on("kkokjeePartnerReceiptPay", r -> as(r, "kkokjeeCash"));
		server.on("kkokjeePartnerReceipt", r -> as(r, "kkokjeeReceipt"));
		server.on("kkokjeePartnerHistory", this::history);
		server.on("kkokjeePartnerCardCancel", r -> cancel(r, "kkokjeeCancel"));
		server.on("kkokjeePartnerCashCancel", r -> cancel(r, "kkokjeeCashCancel"));
		server.on("kkokjeePartnerReceiptCancel", r -> cancel(r, "kkokjeeCashReceiptCancel"));
	}

	/** data: a new access token for the client id and secret; refused with an empty data object, which the callers read before the code. */
	private Object auth(Request request) throws Exception {
		JSONObject partner = server.find("partners", "client_id", String.valueOf(request.param("client_id")));
		if (partner == null || !partner.getString("client_secret").equals(request.param("client_secret"))) {
			return new JSONObject().put("code", "401").put("message", "파트너 인증에 실패하였습니다.").put("data", new JSONObject());
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, partner);
		return PayServer.ok().put("data", new JSONObject().put("access_token", token).put("client_id", partner.getString("client_id")));
	}

	/** data: the store's and the account's fields and a session token for the account, as at log-in. */
	private Object info(Request request) throws Exception {
		JSONObject account = account(request, request.param("screen_name"), request.param("password"));
		return PayServer.ok().put("data", Sessions.data(server, account).put("token", server.signIn(account)));
	}

	/** data.items: the store's products of the codes (type "code") or numbers given, in their order. */
	private Object items(Request request) throws Exception {
		JSONObject account = account(request);
		JSONArray items = new JSONArray();
		for (String key : String.valueOf(request.param("items")).split(",")) {
			JSONObject product = server.find("products", "code".equals(request.param("type")) ? "code" : "no", key.trim());
			if (product == null || !product.getString("group_no").equals(account.getString("group_no"))) {
				throw new Refusal("404", "상품을 찾을 수 없습니다: " + key);
			}
			items.put(product);
		}
		return PayServer.ok().put("data", new JSONObject().put("items", items));
	}

	/** items: the store's deal of the approval number (or order number), none if there is no such deal. */
	private Object history(Request request) throws Exception {
		JSONArray items = new JSONArray();
		JSONObject deal = deal(account(request), request.param("approval_no"));
		if (deal != null) {
			items.put(new JSONObject(deal.toString()).put("transaction_type", deal.has("cancel_no") ? "cancel" : deal.optString("transaction_type", "approval"))
					.put("client_order_no", deal.getString("order_no")).put("items", new JSONArray())
					.put("ic_approval_time", "").put("ic_approval_serial", "").put("ic_type", deal.optString("ic_type"))
					.put("card_no", deal.optString("card_no")).put("card_name", deal.optString("card_name"))
					.put("card_installment_month", deal.optString("card_installment_month")).put("plain_card_no", deal.optString("plain_card_no")));
		}
		return PayServer.ok().put("items", items);
	}

	/** Cancels the store's deal of that order or approval number, as the app's own cancel of its type does. */
	private Object cancel(Request request, String pathResource) throws Exception {
		JSONObject deal = deal(account(request), request.param("order_no"));
		if (deal != null) {
			request.params.put("order_no", deal.getString("order_no"));
		}
		return as(request, pathResource);
	}

	/** Serves the app's own endpoint for the partner's account, signed in for the call. */
	private Object as(Request request, String pathResource) throws Exception {
		request.params.put("token", server.signIn(account(request)));
		return server.serve(pathResource, request);
	}

	/** The store's deal whose number, order number or approval number that is, or null. */
	private JSONObject deal(JSONObject account, String number) throws Exception {
		JSONArray payments = server.data.getJSONArray("payments");
		for (int i = 0; number != null && i < payments.length(); i++) {
			JSONObject deal = payments.getJSONObject(i);
			if (deal.getString("group_no").equals(account.getString("group_no")) && (number.equals(deal.getString("no"))
					|| number.equals(deal.getString("order_no")) || number.equals(deal.optString("approval_no")))) {
				return deal;
			}
		}
		return null;
	}

	/** The account that the request names (by user id and password, or by store and employee). */
	private JSONObject account(Request request) throws Exception {
		String user = request.param("user_screen_name");
		if (user != null && !user.isEmpty()) {
			return account(request, user, request.param("user_password"));
		}
		String employee = request.param("employee_screen_name");
		return account(request, employee != null && !employee.isEmpty() ? employee : request.param("store_screen_name"), null);
	}

	/** The account of the partner's store with that id (and password, if given); refuses the request otherwise. */
	private JSONObject account(Request request, String screenName, String password) throws Exception {
		JSONObject partner = tokens.get(request.param("access_token"));
		if (partner == null) {
			throw new Refusal("401", "파트너 인증이 만료되었습니다.");
		}
		JSONObject account = server.find("accounts", "screen_name", String.valueOf(screenName));
		if (account == null || !account.getString("group_no").equals(partner.getString("group_no"))
				|| password != null && !account.getString("password").equals(KkokjeeUtil.makeSha256Key(password))) {
			throw new Refusal("403", "상점 정보를 확인할 수 없습니다.");
		}
		return account;
	}
}
