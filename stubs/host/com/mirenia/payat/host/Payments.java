/*
 * Stand-in for the server's card payment endpoint: card (approves a swiped card's payment, or an IC
 * reader's deal by its packet, and stores it in "payments", as Cash stores its deals; Cash also serves
 * the receipt of any deal).
 */
package com.mirenia.payat.host;

import com.mirenia.payat.host.PayServer.Refusal;
import com.mirenia.payat.host.PayServer.Request;
import com.mirenia.util.KkokjeeUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Payments {
	/** A magnetic track 2 as the app sends it: ';', card number, '=', expiry YYMM, more digits, '?'. */
	private static final Pattern TRACK2 = Pattern.compile(";(\\d{12,19})=(\\d{2})(\\d{2})\\d*\\?");

	private final PayServer server;

	Payments(PayServer server) {
		this.server = server;
		server.on("kkokjeeCard", this::card);
	}

	/** data: the approval of the payment (approval_no, order_no, card_name, ...), now in "payments". */
	private Object card(Request request) throws Exception {
		JSONObject account = server.account(request);
		boolean ic = "safecard".equals(request.param("ic_type"));
		Matcher track = TRACK2.matcher(ic ? ";" + ReaderSupport.track(server, request.param("packet"),
				Long.parseLong(request.param("amount")) + Long.parseLong(request.param("tax"))) + "?" : String.valueOf(request.param("track2")));
		if (!track.matches() || !ic && (!track.group(1).equals(request.param("card_no"))
				|| !("20" + track.group(2) + track.group(3)).equals(request.param("card_date")))) {
			throw new Refusal("400", "카드 정보가 올바르지 않습니다. 카드를 다시 읽어주세요.");
		}
		String cardNo = track.group(1);
		JSONObject deal = Cash.record(server, request, "card");
		byte[] signature = request.files.get("customer_signature_photo");
		deal.put("order_no", deal.get("no")).put("approval_no", String.format("%08d", Long.parseLong(server.nextNo())))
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
				.put("net_id", deal.get("net_id")).put("order_no", deal.get("order_no")).put("approval_no", deal.get("approval_no"))
				.put("uuid", deal.get("uuid")).put("card_name", deal.get("card_name")).put("card_type", deal.get("card_type"))
				.put("send_no", deal.get("no")).put("plain_card_no", deal.get("plain_card_no"))
				.put("avail_point", "0").put("acc_point", "0").put("used_point", "0")
				.put("employee", new JSONObject().put("name", account.getString("name"))));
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
