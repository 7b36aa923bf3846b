/*
 * Stand-in for the server's reader endpoints: the store's choice of card reader (DongleSetting), kept on
 * the store, and the reader service's per-phone audio table of the audio-jack readers (the state's
 * "reader_models": phone model, mParam1, mParamvol).
 */
package com.mirenia.payat.host;

import com.mirenia.payat.host.PayServer.Request;

import org.json.JSONObject;

class Readers {
	private final PayServer server;

	Readers(PayServer server) {
		this.server = server;
		server.on("kkokjeeDongleSetting", this::dongle);
		server.on("kkokjeeMsm2000", r -> PayServer.ok().put("list", server.data.getJSONArray("reader_models")));
	}

	private Object dongle(Request request) throws Exception {
		JSONObject account = server.account(request);
		server.find("stores", "group_no", account.getString("group_no")).put("dongle", request.param("dongle"));
		return PayServer.ok();
	}
}
