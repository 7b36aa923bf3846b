/*
 * Stand-in for the server's notice endpoint: the stored notices, newest first, one page of them
 * (page, pagesize), with subject and contents URL-encoded as the app decodes them.
 */
package com.mirenia.payat.host;

import com.mirenia.payat.host.PayServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;

class Notices {
	private final PayServer server;

	Notices(PayServer server) {
		this.server = server;
		server.on("kkokjeeNotice", this::notice);
	}

	/** data: {count, data: [{no, write_dt, subject, contents}]} of the page asked for. */
	private Object notice(Request request) throws Exception {
		JSONArray notices = server.data.getJSONArray("notices");
		int size = Integer.parseInt(request.param("pagesize"));
		int from = (Integer.parseInt(request.param("page")) - 1) * size;
		JSONArray page = new JSONArray();
		for (int i = notices.length() - 1 - from; i >= 0 && page.length() < size; i--) {
			JSONObject notice = notices.getJSONObject(i);
			page.put(new JSONObject().put("no", notice.getString("no")).put("write_dt", notice.getString("write_dt"))
					.put("subject", URLEncoder.encode(notice.getString("subject"), "UTF-8"))
					.put("contents", URLEncoder.encode(notice.getString("contents"), "UTF-8")));
		}
		return PayServer.ok().put("data", new JSONObject().put("count", notices.length()).put("data", page));
	}
}
