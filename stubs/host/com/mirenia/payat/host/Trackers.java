/*
 * Stand-in for the server's card-reader tracker endpoints that MSRTracker calls: usable_device (a phone
 * model found to read swipes well) and update_device (a model's swipes since its last report). Each
 * model is kept in "msr_devices" as {model, checked, total, success}, the reports summed.
 */
package com.mirenia.payat.host;

import com.mirenia.payat.host.PayServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

class Trackers {
	private final PayServer server;

	Trackers(PayServer server) {
		this.server = server;
		server.on("url_msrtracker_usuable_device", this::usable);
		server.on("url_msrtracker_update_device", this::update);
	}

	private Object usable(Request request) throws Exception {
		device(request).put("checked", request.param("checked"));
		return PayServer.ok();
	}

	private Object update(Request request) throws Exception {
		JSONObject device = device(request);
		device.put("total", device.getInt("total") + Integer.parseInt(request.param("total")))
				.put("success", device.getInt("success") + Integer.parseInt(request.param("success")));
		return PayServer.ok();
	}

	/** The model's record, added at its first report. */
	private JSONObject device(Request request) throws Exception {
		if (!server.data.has("msr_devices")) {
			server.data.put("msr_devices", new JSONArray());
		}
		JSONObject device = server.find("msr_devices", "model", request.param("model"));
		if (device == null) {
			device = new JSONObject().put("model", request.param("model")).put("checked", "false").put("total", 0).put("success", 0);
			server.data.getJSONArray("msr_devices").put(device);
		}
		return device;
	}
}
