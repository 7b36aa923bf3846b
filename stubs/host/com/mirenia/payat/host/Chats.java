/*
 * Stand-in for the server's group chat endpoints: pushList (the store's messages, oldest first) and
 * pushSubmit (a message stored for the sender's store, numbered within it, with sender and time). The
 * messages are kept in the state's "chats" with the store's group_no.
 */
package com.mirenia.payat.host;

import com.mirenia.payat.host.PayServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

class Chats {
	private final PayServer server;

	Chats(PayServer server) {
		this.server = server;
		server.on("kkokjeePushList", this::list);
		server.on("kkokjeePushSubmit", this::submit);
	}

	/** data: [{id, userno, message, timestamp (ms), username}] of the account's store. */
	private Object list(Request request) throws Exception {
		return PayServer.ok().put("status", "success").put("data", messages(server.account(request).getString("group_no")));
	}

	/** Stores the message under the next id of the store's messages. */
	private Object submit(Request request) throws Exception {
		JSONObject account = server.account(request);
		String group = account.getString("group_no");
		server.data.getJSONArray("chats").put(new JSONObject().put("group_no", group)
				.put("id", String.valueOf(messages(group).length() + 1)).put("userno", account.getString("no"))
				.put("username", account.getString("name") + " (" + account.getString("screen_name") + ")")
				.put("message", request.param("message")).put("timestamp", String.valueOf(System.currentTimeMillis())));
		return PayServer.ok();
	}

	private JSONArray messages(String group) throws Exception {
		JSONArray chats = server.data.getJSONArray("chats");
		JSONArray messages = new JSONArray();
		for (int i = 0; i < chats.length(); i++) {
			if (chats.getJSONObject(i).getString("group_no").equals(group)) {
				messages.put(chats.getJSONObject(i));
			}
		}
		return messages;
	}
}
