/*
 * Stand-in for the server's card payment endpoints: card (approves a swiped card's payment and
 * stores it in "payments") and receipt (sends a deal's receipt to an e-mail address or phone
 * number, kept in PayServer.sent).
 */
package com.mirenia.payat.host;

import com.mirenia.payat.host.PayServer.Refusal;
import com.mirenia.payat.host.PayServer.Request;
import com.mirenia.util.KkokjeeUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Payments {
	/** A magnetic track 2 as the app sends it: ';', card number, '=', expiry YYMM, more digits, '?'. */
	private static final Pattern TRACK2 = Pattern.compile(";(\\d{12,19})=(\\d{2})(\\d{2})\\d*\\?");
	private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
	private static final Pattern PHONE = Pattern.compile("0\\d{9,10}");

	private final PayServer server;

	Payments(PayServer server) {
		this.server = server;
		server.on("kkokjeeCard", this::card);
		server.on("kkokjeeReceipt", this::receipt);
	}

	/** data: the approval of the payment (approval_no, order_no, card_name, ...), now in "payments". */
	private Object card(Request request) throws Exception {
		JSONObject account = server.account(request);
		Matcher track = TRACK2.matcher(String.valueOf(request.param("track2")));
		if (!track.matches() || !track.group(1).equals(request.param("card_no"))
				|| !("20" + track.group(2) + track.group(3)).equals(request.param("card_date"))) {
			throw new Refusal("400", "카드 정보가 올바르지 않습니다. 카드를 다시 읽어주세요.");
		}
		String cardNo = track.group(1);
		JSONObject deal = deal(account, request, "card");
		byte[] signature = request.files.get("customer_signature_photo");
		deal.put("approval_no", String.format("%08d", Long.parseLong(server.nextNo())))
				.put("uuid", UUID.randomUUID().toString())
				.put("card_no", KkokjeeUtil.makeSha256Key(cardNo))
				.put("plain_card_no", cardNo.substring(0, 4) + "-" + cardNo.substring(4, 6) + "**-****-" + cardNo.substring(cardNo.length() - 4))
				.put("card_name", cardName(cardNo))
				.put("card_type", "credit")
				.put("card_valid_date", track.group(2) + track.group(3))
				.put("card_installment_month", request.param("installment"))
				.put("ic_type", request.param("ic_type"))
				.put("keyin", request.param("keyin"))
				.put("customer_signature_photo", signature == null ? "" : Base64.getEncoder().encodeToString(signature));
		return PayServer.ok().put("data", new JSONObject()
				.put("net_id", deal.get("net_id")).put("order_no", deal.get("no")).put("approval_no", deal.get("approval_no"))
				.put("uuid", deal.get("uuid")).put("card_name", deal.get("card_name")).put("card_type", deal.get("card_type"))
				.put("send_no", deal.get("no")).put("plain_card_no", deal.get("plain_card_no"))
				.put("avail_point", "0").put("acc_point", "0").put("used_point", "0")
				.put("employee", new JSONObject().put("name", account.getString("name"))));
	}

	/**
	 * A new deal of the account's store, of the type ("card", "cash", ...), with the request's amount,
	 * tax, fee, net_id, comment and items, added to "payments" and returned for the type's fields.
	 */
	JSONObject deal(JSONObject account, Request request, String type) throws Exception {
		long amount;
		try {
			amount = Long.parseLong(request.param("amount"));
			Long.parseLong(request.param("tax"));
		} catch (NumberFormatException e) {
			amount = 0;
		}
		if (amount <= 0) {
			throw new Refusal("400", "결제 금액이 올바르지 않습니다.");
		}
		JSONArray items = new JSONArray();
		String nos = request.param("item_nos");
		String counts = request.param("item_counts");
		if (nos != null && !nos.isEmpty()) {
			for (int i = 0; i < nos.split(",").length; i++) {
				JSONObject product = server.find("products", "no", nos.split(",")[i]);
				if (product != null) {
					items.put(new JSONObject().put("no", product.get("no")).put("name", product.get("name"))
							.put("price", product.get("price")).put("photo", product.get("photo"))
							.put("count", counts.split(",")[i]));
				}
			}
		}
		JSONObject deal = new JSONObject().put("no", server.nextNo()).put("type", type)
				.put("group_no", account.getString("group_no")).put("employee_no", account.getString("no"))
				.put("name", account.getString("name")).put("screen_name", account.getString("screen_name"))
				.put("regdate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZ", Locale.US).format(new Date()))
				.put("amount", request.param("amount")).put("tax", request.param("tax"))
				.put("fee", request.param("fee") == null ? "0" : request.param("fee"))
				.put("net_id", request.param("net_id")).put("model", request.param("model"))
				.put("comment", request.param("comment") == null ? "" : request.param("comment"))
				.put("items", items.toString());
		server.data.getJSONArray("payments").put(deal);
		return deal;
	}

	/** Sends the receipt of one of the store's deals to the recipient, an e-mail address or a mobile number. */
	private Object receipt(Request request) throws Exception {
		JSONObject account = server.account(request);
		JSONObject deal = server.find("payments", "no", String.valueOf(request.param("order_no")));
		if (deal == null || !deal.getString("group_no").equals(account.getString("group_no"))) {
			throw new Refusal("404", "거래 내역을 찾을 수 없습니다.");
		}
		String recipient = String.valueOf(request.param("recipient")).replace("-", "");
		String via = EMAIL.matcher(recipient).matches() ? "email" : PHONE.matcher(recipient).matches() ? "sms" : null;
		if (via == null) {
			throw new Refusal("400", "이메일 주소나 휴대폰 번호가 올바르지 않습니다.");
		}
		server.sent.add(new JSONObject().put("kind", "receipt").put("via", via).put("recipient", recipient)
				.put("order_no", deal.get("no")).put("type", deal.get("type")).put("amount", deal.get("amount"))
				.put("tax", deal.get("tax")).put("approval_no", deal.opt("approval_no")));
		return PayServer.ok();
	}

	/** The card company of the card number, by the longest prefix in the seed's "card_companies". */
	private String cardName(String cardNo) throws Exception {
		String name = "";
		int longest = 0;
		JSONArray companies = server.data.getJSONArray("card_companies");
		for (int i = 0; i < companies.length(); i++) {
			String prefix = companies.getJSONObject(i).getString("prefix");
			if (cardNo.startsWith(prefix) && prefix.length() > longest) {
				name = companies.getJSONObject(i).getString("name");
				longest = prefix.length();
			}
		}
		return name;
	}
}
