/*
 * Stand-in for the server's cash endpoints: the cash payment (kkokjeeCashSign), the cash receipt
 * issued for it (kkokjeeCash) and the plain receipt sent by e-mail or text (kkokjeeReceipt). Payments
 * and cash receipts are kept in the state's "payments" list.
 */
package com.mirenia.payat.host;

import com.mirenia.payat.host.PayServer.Refusal;
import com.mirenia.payat.host.PayServer.Request;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class Cash {
	private final PayServer server;

	Cash(PayServer server) {
		this.server = server;
		server.on("kkokjeeCashSign", this::pay);
		server.on("kkokjeeCash", this::issue);
		server.on("kkokjeeReceipt", this::receipt);
	}

	/** Stores the cash payment of the signed-in account's store; data: its order_no. */
	private Object pay(Request request) throws Exception {
		JSONObject payment = record(server, request, "cash");
		return PayServer.ok().put("data", new JSONObject().put("order_no", payment.getString("order_no")));
	}

	/**
	 * Issues a cash receipt for one of the store's cash payments that has none yet: "personal" for a
	 * phone or cash-receipt card number, "business" for a 10-digit business registration number.
	 */
	private Object issue(Request request) throws Exception {
		JSONObject account = server.account(request);
		JSONObject payment = payment(server, account, request.param("related_payment_no"));
		if (!payment.optString("type").equals("cash") || server.find("payments", "related_payment_no",
				payment.getString("order_no")) != null) {
			throw new Refusal("409", "현금영수증을 발행할 수 없는 거래입니다.");
		}
		String serial = param(request, "serial");
		String type = param(request, "type");
		if (!(type.equals("personal") && serial.matches("\\d{10,19}") || type.equals("business") && serial.matches("\\d{10}"))) {
			throw new Refusal("400", "현금영수증 번호가 올바르지 않습니다.");
		}
		JSONObject receipt = record(server, request, "cash_receipt").put("related_payment_no", payment.getString("order_no"))
				.put("receipt_type", type).put("serial", serial)
				.put("approval_no", String.format("%09d", Long.parseLong(server.nextNo())));
		return PayServer.ok().put("data", new JSONObject().put("approval_no", receipt.getString("approval_no"))
				.put("order_no", receipt.getString("order_no")).put("employee", new JSONObject().put("name", receipt.getString("name"))));
	}

	/** "Sends" the receipt of one of the store's deals to an e-mail address or a mobile number. */
	private Object receipt(Request request) throws Exception {
		JSONObject account = server.account(request);
		JSONObject payment = payment(server, account, request.param("order_no"));
		String recipient = param(request, "recipient");
		if (!recipient.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") && !recipient.replace("-", "").matches("01\\d{8,9}")) {
			throw new Refusal("400", "이메일 또는 휴대전화번호가 올바르지 않습니다.");
		}
		server.sent.add(new JSONObject().put("kind", "receipt").put("to", recipient).put("deal", payment));
		return PayServer.ok().put("data", new JSONObject().put("employee", new JSONObject().put("name", account.getString("name"))));
	}

	/** A new deal of the account's store from the request's amounts, stored in "payments" (card payments too). */
	static JSONObject record(PayServer server, Request request, String type) throws Exception {
		JSONObject account = server.account(request);
		long amount, tax;
		try {
			amount = Long.parseLong(param(request, "amount"));
			tax = Long.parseLong(param(request, "tax"));
		} catch (NumberFormatException e) {
			amount = tax = -1;
		}
		if (amount < 0 || tax < 0 || amount + tax <= 0) {
			throw new Refusal("400", "결제 금액이 올바르지 않습니다.");
		}
		String no = server.nextNo();
		JSONObject deal = new JSONObject().put("no", no).put("order_no", "C" + no).put("type", type)
				.put("regdate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZ").format(new Date()))
				.put("group_no", account.getString("group_no")).put("employee_no", account.getString("no"))
				.put("name", account.getString("name")).put("screen_name", account.getString("screen_name"))
				.put("amount", String.valueOf(amount)).put("tax", String.valueOf(tax)).put("fee", "0")
				.put("net_id", param(request, "net_id")).put("approval_no", "").put("comment", param(request, "comment"))
				.put("item_nos", param(request, "item_nos")).put("item_counts", param(request, "item_counts"));
		server.data.getJSONArray("payments").put(deal);
		return deal;
	}

	/** The store's deal of that order number; refuses the request otherwise. */
	static JSONObject payment(PayServer server, JSONObject account, String orderNo) throws Exception {
		JSONObject payment = server.find("payments", "order_no", orderNo);
		if (payment == null || !payment.getString("group_no").equals(account.getString("group_no"))) {
			throw new Refusal("404", "거래 내역을 찾을 수 없습니다.");
		}
		return payment;
	}

	/** A parameter, "" when the app left it out (it drops blank values). */
	private static String param(Request request, String name) {
		return request.params.getOrDefault(name, "");
	}
}
