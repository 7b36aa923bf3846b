/*
 * Stand-in for the magnetic-stripe readers in the audio jack that the app drives through
 * zp.cardreader.libmsm: the default "payat" (MSRHardware) and "payat3" (ZzepeReader). A run or test
 * plugs it in and swipes a card:
 *
 *     CardReader.swipe("9410123456789012=28121010000000000000");   // track 2, as on the card
 *
 * swipe plugs the reader in if it is not (plugIn: the sticky ACTION_HEADSET_PLUG, with microphone)
 * and has the reader answer on the microphone line; unplug takes it out. The library's natives are
 * answered by ShadowLibSmartReader and ShadowADModule, its output by ShadowJackAudioTrack; the
 * app's own code finds the signal, decodes, parses and encrypts the track.
 */
package com.mirenia.payat.host;

import android.content.Intent;
import android.media.AudioRecord;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

public class CardReader {
	/** A reply is sent as one sample a byte: this bit marks a sample as signal, the low byte holds the byte. */
	static final int SIGNAL = 0x4000;

	private static final Object LINE = new Object();
	/** The reply of the swipe still to be sent on the microphone line, or null. */
	private static byte[] pending;

	/** Plugs the reader into the audio jack: the sticky headset broadcast, with a microphone. */
	public static void plugIn() {
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] frame, int offset, int size, boolean blocking) {
				return listen(record, frame, offset, size);
			}
		});
		plug(1);
	}

	/** Takes the reader out of the jack, if it is in (AppRun does at the end of each test); a card not yet read is dropped. */
	public static void unplug() {
		pending = null;
		if (isPluggedIn()) {
			plug(0);
		}
	}

	/**
	 * Swipes a card with this track 2 ("card number=YYMM..." without sentinels) through the reader,
	 * plugging it in first if it is out. null swipes a card whose track 2 cannot be read.
	 */
	public static void swipe(String track2) {
		if (!isPluggedIn()) {
			plugIn();
		}
		send(reply(track2));
	}

	/**
	 * The reader's reply to a swipe: 2-byte length, 'M', status, voltage, the error codes of tracks
	 * 1-3 ("00" read, "31" a read error) and the tracks, each ending in NUL (track 2's '=' as 'd').
	 */
	static byte[] reply(String track2) {
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		// 'M' (magnetic), status (no battery warning, no IC card), voltage 3700
		reply.write('M');
		reply.write(0);
		reply.write(3700 >> 8);
		reply.write(3700 & 0xFF);
		// Error codes of tracks 1, 2 and 3 ("00" read); the card holds track 2 only.
		String track = track2 == null ? "" : track2.replace('=', 'd');
		reply.writeBytes(("11" + (track.isEmpty() ? "31" : "00") + "11").getBytes(StandardCharsets.US_ASCII));
		reply.write(0);
		reply.writeBytes(track.getBytes(StandardCharsets.US_ASCII));
		reply.write(0);
		byte[] body = reply.toByteArray();
		byte[] framed = new byte[body.length + 2];
		framed[0] = (byte) (body.length >> 8);
		framed[1] = (byte) body.length;
		System.arraycopy(body, 0, framed, 2, body.length);
		return framed;
	}

	/** Has the reader send this reply on the microphone line, in the frames after now. */
	static synchronized void send(byte[] reply) {
		pending = reply;
	}

	private static boolean isPluggedIn() {
		Intent plug = RuntimeEnvironment.getApplication().registerReceiver(null,
				new android.content.IntentFilter(Intent.ACTION_HEADSET_PLUG));
		return plug != null && plug.getIntExtra("state", 0) == 1;
	}

	private static void plug(int state) {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG)
				.putExtra("state", state).putExtra("microphone", 1).putExtra("name", "payat"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The microphone line, one stream that reads take in turn: a frame takes as long to record as
	 * it lasts and is silent but for a pending reply, sent in the frames after the swipe; a
	 * recorder stopped meanwhile gets nothing.
	 */
	private static int listen(AudioRecord record, short[] frame, int offset, int size) {
		synchronized (LINE) {
			try {
				Thread.sleep(size * 1000L / record.getSampleRate());
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				return 0;
			}
			byte[] reply;
			synchronized (CardReader.class) {
				reply = pending;
				pending = reply != null && reply.length > size ? Arrays.copyOfRange(reply, size, reply.length) : null;
			}
			for (int i = 0; i < size; i++) {
				frame[offset + i] = reply != null && i < reply.length ? (short) (SIGNAL | (reply[i] & 0xFF)) : 0;
			}
			return size;
		}
	}
}
