/*
 * Stand-in for the server's deal list and cancels. kkokjeeTransact lists the store's deals (the
 * payments, cash receipts and cancels kept in the state's "payments" list) newest first: ten a page,
 * or all of a date range, or those of an approval number and/or date. kkokjeeCancel (card),
 * kkokjeeCashCancel (cash) and kkokjeeCashReceiptCancel (cash receipt) mark a deal cancelled and
 * store its cancel, which the list then shows with the original deal.
 */
package com.mirenia.payat.host;

import com.mirenia.payat.host.PayServer.Refusal;
import com.mirenia.payat.host.PayServer.Request;
import com.mirenia.util.KkokjeeUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class Transactions {
	private static final int PAGE_SIZE = 10;
	/** The fields of a list row that a stored deal may lack, with the value the list gives then. */
	private static final String[] DEFAULTS = {"transaction_type", "payment", "fee", "0", "approval_no", "",
			"plain_card_no", "", "card_no", "", "card_name", "", "card_installment_month", "0", "comment", "",
			"related_payment_no", "", "ic_type", "none", "ic_approval_time", "", "ic_approval_serial", "",
			"card_valid_date", "", "customer_name", "", "customer_email", "", "customer_phone", "", "customer_mobile", ""};

	private final PayServer server;

	Transactions(PayServer server) {
		this.server = server;
		server.on("kkokjeeTransact", this::list);
		server.on("kkokjeeCancel", request -> cancel(request, "card"));
		server.on("kkokjeeCashCancel", request -> cancel(request, "cash"));
		server.on("kkokjeeCashReceiptCancel", request -> cancel(request, "cash_receipt"));
	}

	/** items: the rows asked for; count: how many deals match in all. */
	private Object list(Request request) throws Exception {
		JSONObject account = server.account(request);
		String sdate = request.param("sdate"), edate = request.param("edate");
		String approvalNo = request.param("approval_no"), approvalDate = request.param("approval_date");
		List<JSONObject> deals = new ArrayList<>();
		JSONArray payments = server.data.getJSONArray("payments");
		for (int i = payments.length() - 1; i >= 0; i--) {
			JSONObject deal = payments.getJSONObject(i);
			String day = deal.getString("regdate").substring(0, 10);
			if (deal.getString("group_no").equals(account.getString("group_no"))
					&& (sdate == null || day.compareTo(sdate) >= 0 && day.compareTo(edate) <= 0)
					&& (approvalNo == null || deal.optString("approval_no").equalsIgnoreCase(approvalNo))
					&& (approvalDate == null || day.equals(approvalDate))) {
				deals.add(deal);
			}
		}
		deals.sort((a, b) -> b.optString("regdate").compareTo(a.optString("regdate")));
		int from = 0, to = deals.size();
		if (request.param("page") != null) {
			from = Math.min(to, (Integer.parseInt(request.param("page")) - 1) * PAGE_SIZE);
			to = Math.min(to, from + PAGE_SIZE);
		}
		JSONArray items = new JSONArray();
		for (JSONObject deal : deals.subList(from, to)) {
			items.put(row(deal));
		}
		return PayServer.ok().put("count", String.valueOf(deals.size())).put("items", items);
	}

	/** A stored deal in the list's shape: its order_no as no, its items, and a cancel's original deal. */
	private JSONObject row(JSONObject deal) throws Exception {
		JSONObject row = new JSONObject(deal.toString());
		for (int i = 0; i < DEFAULTS.length; i += 2) {
			if (!row.has(DEFAULTS[i])) {
				row.put(DEFAULTS[i], DEFAULTS[i + 1]);
			}
		}
		row.put("no", deal.getString("order_no")).put("group_entity_no", deal.getString("group_no"))
				.put("type", deal.getString("type").equals("cash_receipt") ? "receipt" : deal.getString("type"));
		if (deal.has("serial")) {
			row.put("plain_card_no", deal.getString("serial")).put("card_valid_date", deal.getString("receipt_type"));
		}
		JSONArray items = new JSONArray(deal.optString("items", "[]"));
		String[] nos = deal.optString("item_nos").split(","), counts = deal.optString("item_counts").split(",");
		for (int i = 0; i < nos.length; i++) {
			JSONObject product = server.find("products", "no", nos[i]);
			if (product != null) {
				items.put(new JSONObject().put("no", nos[i]).put("name", product.getString("name"))
						.put("price", product.getString("price")).put("count", counts[i]).put("photo", product.getString("photo")));
			}
		}
		row.put("items", items);
		if (row.getString("transaction_type").equals("cancel")) {
			row.put("original", row(server.find("payments", "order_no", deal.getString("related_payment_no"))));
		}
		return row;
	}

	/**
	 * Cancels one of the store's deals of the type (its order_no): refuses a deal already cancelled
	 * and, when the card is read again (track2, or an IC reader's packet), another card than the deal's. The cancel is stored as
	 * a deal of its own; data: its numbers.
	 */
	private Object cancel(Request request, String type) throws Exception {
		JSONObject account = server.account(request);
		JSONObject deal = Cash.payment(server, account, request.param("order_no"));
		if (!deal.getString("type").equals(type) || deal.optString("transaction_type").equals("cancel")) {
			throw new Refusal("404", "거래 내역을 찾을 수 없습니다.");
		}
		if (deal.has("cancel_no")) {
			throw new Refusal("409", "이미 취소된 거래입니다.");
		}
		String track2 = "safecard".equals(request.param("ic_type")) ? ReaderSupport.track(server, request.param("packet"),
				Long.parseLong(deal.getString("amount")) + Long.parseLong(deal.getString("tax"))) : request.param("track2");
		if (track2 != null && !track2.isEmpty() && !KkokjeeUtil.makeSha256Key(track2.replaceAll("^;|=.*", "")).equals(deal.optString("card_no"))) {
			throw new Refusal("400", "결제에 사용된 카드가 아닙니다.");
		}
		String no = server.nextNo();
		JSONObject cancel = new JSONObject(deal.toString()).put("no", no).put("order_no", no)
				.put("transaction_type", "cancel").put("related_payment_no", deal.getString("order_no"))
				.put("regdate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZ").format(new Date()))
				.put("employee_no", account.getString("no")).put("name", account.getString("name"))
				.put("screen_name", account.getString("screen_name")).put("reason", request.param("reason"))
				.put("approval_no", type.equals("cash") ? "" : String.format("%08d", Long.parseLong(no)));
		server.data.getJSONArray("payments").put(cancel);
		deal.put("cancel_no", no);
		return PayServer.ok().put("data", new JSONObject().put("net_id", cancel.getString("net_id")).put("order_no", no)
				.put("approval_no", cancel.getString("approval_no")).put("avail_point", "0").put("acc_point", "0")
				.put("used_point", "0"));
	}
}
