/*
 * Stand-in for the IC card readers' support server (https://www.cardreader-service.example, which the
 * JVM's hosts file jdk.net.hosts.file puts on this machine, with the certificate support.p12 that the
 * tests' trust store holds) and the main server's reader calls: the per-phone audio settings
 * (kkokjeeMsm2000), the van's key download relayed through ic/v1/route/ (a key block it builds for a
 * registered reader, kept in "reader_keys"), the integrity reports of ic/v1/inspect/, and
 * kkokjeeDeleteInitialKey. track() opens the card track of an IC deal's packet with the reader's key.
 */
package com.mirenia.payat.host;

import com.mirenia.ktc.Common;
import com.mirenia.ktc.ICTransaction;
import com.mirenia.payat.host.PayServer.Refusal;
import com.mirenia.payat.host.PayServer.Request;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

class ReaderSupport {
	private final PayServer server;

	ReaderSupport(PayServer server) {
		this.server = server;
		server.on("kkokjeeMsm2000", r -> PayServer.ok().put("list", server.data.getJSONArray("phone_models")));
		server.on("kkokjeeDeleteInitialKey", this::deleteKey);
		server.onPath("ic/v1/route/", this::route);
		server.onPath("ic/v1/inspect/", r -> {
			server.data.getJSONArray("reader_inspections").put(new JSONObject(r.params));
			return PayServer.ok();
		});
		try {
			server.serve(https());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The support server's https listener, on its name's address (this machine) and port 443. */
	private static HttpsServer https() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		char[] password = "payatstub".toCharArray();
		try (FileInputStream in = new FileInputStream("stubs/host/com/mirenia/payat/host/support.p12")) {
			keys.load(in, password);
		}
		KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		managers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(managers.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("www.cardreader-service.example"), 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		return https;
	}

	/**
	 * A key download (KW: the first key, for a registered reader that has none; KX: a new key in place
	 * of the one of the old index): answers the van's message with a new key under the reader's
	 * key-sync random, its check value, index and date.
	 */
	private Object route(Request request) throws Exception {
		String in = new String(Base64.getUrlDecoder().decode(request.param("packet").replaceAll("\\s", "")), StandardCharsets.ISO_8859_1);
		String type = in.substring(31, 33);
		String deviceId = in.substring(55, 65).trim();
		JSONObject reader = server.find("ic_readers", "device_id", deviceId);
		JSONObject issued = server.find("reader_keys", "device_id", deviceId);
		if (reader == null || type.equals("KW") && !reader.getString("dik").equals(in.substring(65, 81))) {
			throw new Refusal("400", "등록되지 않은 리더기입니다.");
		}
		if (type.equals("KW") ? issued != null : issued == null || !issued.getString("key_index").equals(in.substring(81, 87))) {
			throw new Refusal("400", "키를 발급할 수 없는 리더기입니다.");
		}
		byte[] key = IcReader.random(16);
		String keyIndex = String.format("%06d", Long.parseLong(server.nextNo()));
		String block = Common.bytesToHex(IcReader.seed(true, Common.hexToBytes(in.substring(87, 119)), key))
				+ Common.bytesToHex(IcReader.seed(true, key, new byte[16])) + Common.bytesToHex(IcReader.random(96));
		if (issued == null) {
			issued = new JSONObject().put("device_id", deviceId);
			server.data.getJSONArray("reader_keys").put(issued);
		}
		issued.put("key_index", keyIndex).put("key", Common.bytesToHex(key));
		String body = "HPS" + in.substring(7, 27) + "0210" + type + "H1" + in.substring(35, 55) + "0000" + in.substring(65, 81)
				+ keyIndex + block + LocalDate.now().plusYears(1).format(DateTimeFormatter.ofPattern("yyMMdd")) + "001";
		byte[] answer = (String.format("%04d", body.length() + 4) + body).getBytes(StandardCharsets.ISO_8859_1);
		return PayServer.ok().put("data", new JSONObject().put("packet", Base64.getEncoder().encodeToString(answer)));
	}

	/** Forgets the key issued to the reader of the device id, so that it may download a first key again. */
	private Object deleteKey(Request request) throws Exception {
		JSONArray keys = server.data.getJSONArray("reader_keys");
		for (int i = keys.length() - 1; i >= 0; i--) {
			if (keys.getJSONObject(i).getString("device_id").equals(request.param("deviceid"))) {
				keys.remove(i);
			}
		}
		return PayServer.ok();
	}

	/**
	 * The card's track 2 in the packet of an IC or fallback deal (the van message that ICTransaction
	 * builds for a payment or a cancel), decrypted with the key of the reader that its KSN names;
	 * refused unless its total is the deal's.
	 */
	static String track(PayServer server, String packet, long total) throws Exception {
		Map<String, Object> message = ICTransaction.parseSendingTransaction(Base64.getUrlDecoder().decode(String.valueOf(packet).replaceAll("\\s", "")));
		JSONObject issued = message == null ? null : server.find("reader_keys", "device_id", ((String) message.get("B_KSN")).substring(0, 10));
		if (issued == null || Long.parseLong((String) message.get("B_TAMOUNT")) != total) {
			throw new Refusal("400", "카드 정보가 올바르지 않습니다. 카드를 다시 읽어주세요.");
		}
		byte[] plain = IcReader.seed(false, Common.hexToBytes(issued.getString("key")), Common.hexToBytes((String) message.get("B_ENCRYPTED")));
		return new String(plain, StandardCharsets.US_ASCII).trim();
	}
}
