/*
 * Stand-in for the native library zpmsmnice of the audio-jack IC card reader MSM2100 (see IcReader), as
 * far as zp.nicemsm.ndk.LibSmartReader uses it: the library load and the phone-model configuration.
 */
package com.mirenia.payat.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import zp.nicemsm.ndk.LibSmartReader;

@Implements(LibSmartReader.class)
public class ShadowIcLibrary {
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected void ReaderSetConfig(String deviceName) {
	}
}
