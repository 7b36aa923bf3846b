/*
 * Stand-in for the audio output of the headset jack, under Robolectric's own AudioTrack shadow: a
 * blocking write of 16-bit samples returns once they have played (at the track's sample rate), as a
 * streaming AudioTrack does, instead of at once. The audio-jack card reader's library (see
 * CardReader) plays its idle tone in such a loop.
 */
package com.mirenia.payat.host;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(AudioTrack.class)
public class ShadowJackAudioTrack extends ShadowAudioTrack {
	@RealObject
	private AudioTrack track;

	@Implementation
	protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
		if (blocking) {
			try {
				Thread.sleep(size * 1000L / (track.getSampleRate() * track.getChannelCount()));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return size;
	}
}
