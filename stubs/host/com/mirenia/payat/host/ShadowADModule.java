/*
 * Stand-in for the native signal code of the audio-jack card reader (library MSMADC, see CardReader)
 * behind zp.cardreader.libmsm.ADModule: the idle tone played to the reader, finding the reader's
 * signal in a recorded frame, decoding the recorded signal and handing over the reply it held.
 * The reader's signal here is one sample a byte, marked with CardReader.SIGNAL.
 */
package com.mirenia.payat.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;

import zp.cardreader.libmsm.ADModule;

@Implements(ADModule.class)
public class ShadowADModule {
	/** The reply decoded last. */
	static volatile byte[] response;

	/** 10 ms of the 1 kHz tone that powers the reader while nothing is sent. */
	@Implementation
	protected double[] ADModuleInit() {
		double[] tone = new double[441];
		for (int i = 0; i < tone.length; i++) {
			tone[i] = 16000 * Math.sin(2 * Math.PI * 10 * i / tone.length);
		}
		return tone;
	}

	/** Where the reader's signal starts in the frame (1-based), 0 if the frame holds none. */
	@Implementation
	protected static int ADStartPos(short[] data, int length) {
		for (int i = 0; i < length; i++) {
			if ((data[i] & CardReader.SIGNAL) != 0) {
				return i + 1;
			}
		}
		return 0;
	}

	@Implementation
	protected static void ADDecode(short[] data) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (short sample : data) {
			if ((sample & CardReader.SIGNAL) != 0) {
				bytes.write(sample & 0xFF);
			}
		}
		response = bytes.toByteArray();
	}

	@Implementation
	protected byte[] ADResponse() {
		return response;
	}
}
