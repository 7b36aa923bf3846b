/*
 * Stand-in for the native signal code of the audio-jack IC card reader MSM2100 (library zpmsmnice)
 * behind zp.nicemsm.ndk.ADModule: a command the app writes goes to the reader (IcReader), whose answer
 * comes back on the microphone line of the jack (CardReader), found and decoded as the default
 * reader's is (ShadowADModule).
 */
package com.mirenia.payat.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

import zp.nicemsm.ndk.ADConstants;
import zp.nicemsm.ndk.ADModule;

@Implements(ADModule.class)
public class ShadowIcModule {
	@Implementation
	protected double[] ADModuleInit() {
		return new double[441];
	}

	@Implementation
	protected double[] ADByteEncode(byte data) {
		return new double[] {data};
	}

	/** The command goes to the reader, which answers once its signal (396 samples a byte, ADModule's encoding) has played. */
	@Implementation
	protected byte[] ADCreateCmdPacket(byte[] data, int length) throws Exception {
		byte[] frame = Arrays.copyOf(data, length);
		byte[] answer = IcReader.answer(frame);
		long playing = (length * 396L + 1) * 1000 / ADConstants.RECORD_FREQ + 100;
		Thread reader = new Thread(() -> {
			try {
				Thread.sleep(playing);
				CardReader.send(answer);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		reader.setDaemon(true);
		reader.start();
		return frame;
	}

	@Implementation
	protected static int ADStartPos(short[] data, int length) {
		return ShadowADModule.ADStartPos(data, length);
	}

	@Implementation
	protected static void ADDecode(short[] data) {
		ShadowADModule.ADDecode(data);
	}

	@Implementation
	protected byte[] ADResponse() {
		return ShadowADModule.response;
	}
}
