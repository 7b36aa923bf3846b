/*
 * Starts a JDK HttpServer on a local free port, sends one request through AsyncHttpConnecter, and
 * checks two things: the form body the server received, and the item list handed to the observer.
 * The server's handler runs on its own thread, so it stores into AtomicReferences. The observer's
 * callback reaches the test only when the main looper is idled, so the test pumps it while
 * polling.
 */
package com.mirenia.https;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How every server call is sent and its answer handed to the screen. */
@RunWith(RobolectricTestRunner.class)
public class ServerReplyTest {
	@Test
	public void blankFieldsAreLeftOutAndListItemsCarryTheCount() throws Exception {
		final AtomicReference<String> body = new AtomicReference<String>();
		// Port 0 lets the system pick a free port, which is read back from server.getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/item/list", exchange -> {
			body.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] reply = "{\"code\":\"200\",\"count\":\"12\",\"items\":[{\"no\":\"1\"},{\"no\":\"2\"}]}".getBytes();
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		final AtomicReference<ArrayList<JSONObject>> result = new AtomicReference<ArrayList<JSONObject>>();
		try {
			new AsyncHttpConnecter("items", "http", "127.0.0.1", server.getAddress().getPort(), "api/item/list",
					new AsyncHttpConnecter.ConnectorObsever() {
						public void connectionSuccess(ArrayList<JSONObject> items) {
							result.set(items);
						}

						public void connectionFail() {
							fail("no answer");
						}
					}, RuntimeEnvironment.getApplication()).startConnectExecute("token", "t0k3n", "q", " ", "page", "2");
			// The loop waits up to 500 rounds of 10 ms, about 5 s, and idles the main looper each
			// round so the posted callback can run.
			for (int i = 0; i < 500 && result.get() == null; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} finally {
			// Stopping in finally frees the port even when the wait throws.
			server.stop(0);
		}
		assertEquals(2, result.get().size());
		assertEquals("2", result.get().get(1).getString("no"));
		assertEquals("12", result.get().get(1).getString("count"));
		assertTrue(body.get().contains("name=\"token\"") && body.get().contains("t0k3n"));
		assertTrue(body.get().contains("name=\"page\""));
		// The blank-valued q field is left out of the body.
		assertFalse(body.get().contains("name=\"q\""));
	}
}
