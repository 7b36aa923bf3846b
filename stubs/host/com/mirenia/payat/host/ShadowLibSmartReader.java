/*
 * Stand-in for the native library MSMADC of the audio-jack card reader (see CardReader), as far as
 * zp.cardreader.libmsm.LibSmartReader uses it: the library load and the phone-model configuration,
 * which the stand-in needs none of.
 */
package com.mirenia.payat.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import zp.cardreader.libmsm.LibSmartReader;

@Implements(LibSmartReader.class)
public class ShadowLibSmartReader {
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected void ReaderSetConfig(String deviceName) {
	}
}
