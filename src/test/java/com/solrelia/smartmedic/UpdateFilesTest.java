package com.solrelia.smartmedic;

import static org.junit.Assert.*;

import android.content.Context;

import com.solrelia.smartmedic.core.Util;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The engine's update: the download of its package and the check of the files it brings. */
@RunWith(RobolectricTestRunner.class)
public class UpdateFilesTest {

	/** A reply without the date header that the download reads, or without its length, is still the whole file. */
	@Test
	public void aReplyWithoutItsDateOrLengthIsDownloaded() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket client = server.accept(); OutputStream out = client.getOutputStream()) {
					client.getInputStream().read(new byte[4096]);
					out.write("HTTP/1.0 200 OK\r\n\r\nzip".getBytes());
				} catch (Exception e) {
				}
			}).start();
			File file = Util.downloadFile(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + server.getLocalPort(), "/site.zip", "/site.zip");
			assertEquals("zip", new String(Files.readAllBytes(file.toPath())));
		}
	}

	/** A site's first settings make its file; appending a missing file leaves the other one as it was. */
	@Test
	public void settingsAreSavedAndAMissingFileAppendsNothing() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Util.saveProperties(context, "site1", Collections.singletonMap("version", "3"));
		assertEquals("3", Util.loadProperties(context, "site1").get("version"));

		File kept = new File(context.getFilesDir(), "kept");
		Files.write(kept.toPath(), "kept".getBytes());
		Util.appendFile(new File(context.getFilesDir(), "missing"), kept);
		assertEquals("kept", new String(Files.readAllBytes(kept.toPath())));
	}

	/** Without the key file of the fallback check the signature fails; it does not crash. */
	@Test
	public void withoutTheKeyFileTheSignatureFails() {
		Context context = RuntimeEnvironment.getApplication();
		assertNotEquals(0, new CheckIntegrity(new String[0]).verifySignature("hash", new byte[256], context));
	}
}
