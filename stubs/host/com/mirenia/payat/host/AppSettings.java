/*
 * Stand-in for the server's app-setting endpoints: pushEnabled (push messages on or off for the signed-in
 * account's device of the uuid) and the card reader setting (the account's dongle, handed back at its next
 * log-in).
 */
package com.mirenia.payat.host;

import com.mirenia.payat.host.PayServer.Request;

class AppSettings {
	private final PayServer server;

	AppSettings(PayServer server) {
		this.server = server;
		server.on("kkokjeePushEnabled", this::pushEnabled);
		server.on("kkokjeeDongleSetting", this::dongle);
	}

	/** enabled "yes" or "no", kept as push_enabled of the account's device of the uuid. */
	private Object pushEnabled(Request request) throws Exception {
		Sessions.device(server, server.account(request), request).put("push_enabled", request.param("enabled"));
		return PayServer.ok();
	}

	private Object dongle(Request request) throws Exception {
		server.account(request).put("dongle", request.param("dongle"));
		return PayServer.ok();
	}
}
