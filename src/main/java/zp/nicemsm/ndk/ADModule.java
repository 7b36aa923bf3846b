/*
 * Drives the audio modem with two mono AudioTracks, one panned fully left and one fully right,
 * each fed by its own daemon writer thread. The left writer loops the carrier samples from
 * ADModuleInit. The right writer loops the same carrier until a Write method encodes bytes into
 * encodedSignal and raises sending; it then writes that signal once and clears the flag. The
 * playing and sending flags and the track fields are shared between callers and the threads. Play
 * must run after LibVariable.channelConfig and audioFormat are set, and the static SignalDetected
 * and SignalDecode serve the decoder thread.
 */
package zp.nicemsm.ndk;

import android.app.Activity;
import android.media.AudioManager;
import android.media.AudioTrack;

public class ADModule extends Activity {

    private boolean playing = false;
    private byte[] packetBuffer = new byte[2048];
    private int packetLength = 0;
    private boolean sending = false;
    private int minBufferSize;
    private AudioTrack rightTrack = null;
    private AudioTrack leftTrack = null;
    private double[] encodedDoubles;
    private double[] initDoubles = null;
    short[] pcmData;
    short[] encodedSignal;

    public void Play() {
        packetLength = 0;
        sending = false;

        // Both tracks use the minimum stream buffer for 44.1 kHz with the shared channel and
        // format settings.
        minBufferSize = AudioTrack.getMinBufferSize(ADConstants.RECORD_FREQ, LibVariable.channelConfig, LibVariable.audioFormat);
        rightTrack = new AudioTrack(AudioManager.STREAM_MUSIC, ADConstants.RECORD_FREQ, LibVariable.channelConfig, LibVariable.audioFormat,
                minBufferSize, AudioTrack.MODE_STREAM);
        rightTrack.setStereoVolume(0, 1);

        leftTrack = new AudioTrack(AudioManager.STREAM_MUSIC, ADConstants.RECORD_FREQ, LibVariable.channelConfig, LibVariable.audioFormat,
                minBufferSize, AudioTrack.MODE_STREAM);
        leftTrack.setStereoVolume(1, 0);

        initDoubles = ADModuleInit();
        // The carrier is converted once to 16-bit samples by truncating each double.
        pcmData = new short[initDoubles.length];
        for (int i = 0; i < initDoubles.length; i++) {
            pcmData[i] = (short) initDoubles[i];
        }
        leftTrack.play();
        rightTrack.play();

        // playing is set only inside the writer threads, so Write calls made before either thread
        // has started return false.
        Thread carrierThread = new CarrierWriter();
        carrierThread.setPriority(Thread.MAX_PRIORITY);
        carrierThread.setDaemon(true);
        carrierThread.start();

        Thread signalThread = new SignalWriter();
        signalThread.setPriority(Thread.MAX_PRIORITY - 1);
        signalThread.setDaemon(true);
        signalThread.start();
    }

    public void Stop() {
        sending = false;
        playing = false;
        if (rightTrack != null) {
            rightTrack.stop();
            rightTrack.release();
            rightTrack = null;
            leftTrack.stop();
            leftTrack.release();
            leftTrack = null;
        }
    }

    public boolean WritePacket(byte[] command, int length) {
        boolean result = false;
        try {
            // Only one packet can be pending: while sending is true the right writer has yet to
            // emit the previous signal, and this call returns false.
            if (LibVariable.bHeadSet && playing && !sending) {
                packetBuffer = ADCreateCmdPacket(command, length);
                packetLength = packetBuffer.length;
                encodeToBuffer(packetBuffer, packetLength);
                result = true;
                sending = true;
            }
        } catch (Exception e) {
            // ignored
        }
        return result;
    }

    public boolean WriteByte(byte[] data, int length) {
        boolean result = false;
        try {
            if (LibVariable.bHeadSet && playing && !sending) {
                // The caller's array is kept by reference and encoded at once.
                packetBuffer = data;
                packetLength = length;
                encodeToBuffer(packetBuffer, packetLength);
                result = true;
                sending = true;
            }
        } catch (Exception e) {
            // ignored
        }
        return result;
    }

    public boolean WriteByte(byte value) {
        boolean result = false;
        try {
            if (LibVariable.bHeadSet && playing && !sending) {
                packetBuffer[0] = value;
                packetLength = 1;
                encodeToBuffer(packetBuffer, packetLength);
                result = true;
                sending = true;
            }
        } catch (Exception e) {
            // ignored
        }
        return result;
    }

    private void encodeToBuffer(byte[] data, int length) {
        // The buffer holds 396 shorts per byte plus one, which is 1189 for a three-byte packet;
        // each byte's encoding is appended in order.
        encodedSignal = new short[length * 396 + 1];
        int index = 0;
        for (int j = 0; j < length; j++) {
            encodedDoubles = ADByteEncode(data[j]);
            for (int i = 0; i < encodedDoubles.length; i++) {
                encodedSignal[index++] = (short) encodedDoubles[i];
            }
        }
    }

    public boolean waitTx() {
        // Spins until the right writer clears sending, returning true, or until the headset flag
        // or playing drops, returning false.
        while (LibVariable.bHeadSet && playing) {
            if (!sending) {
                return true;
            }
        }
        return false;
    }

    public static boolean SignalDetected(short[] signal) {
        // The native search returning a start position of zero counts as no signal.
        int position = ADStartPos(signal, signal.length);
        return position != 0;
    }

    public static void SignalDecode(short[] signal) {
        ADDecode(signal);
    }

    public byte[] GetResponse() {
        byte[] response = new byte[2048];
        try {
            response = ADResponse();
        } catch (Exception e) {
            response[0] = 0x02;
            response[1] = 0x45;
        }
        return response;
    }

    private native double[] ADModuleInit();
    private native double[] ADByteEncode(byte data);
    private native byte[] ADCreateCmdPacket(byte[] data, int length);
    private static native int ADStartPos(short[] signal, int length);
    private static native void ADDecode(short[] signal);
    private native byte[] ADResponse();

    private final class CarrierWriter extends Thread {

        /**
         * The track is captured at construction; when Stop releases and nulls leftTrack, the
         * comparison in the loop fails and the thread ends.
         */
        private final AudioTrack track = leftTrack;

        @Override
        public final void run() {
            playing = true;
            while (LibVariable.bHeadSet && playing && track == leftTrack) {
                track.write(pcmData, 0, pcmData.length);
            }
        }
    }

    private final class SignalWriter extends Thread {

        private final AudioTrack track = rightTrack;

        @Override
        public final void run() {
            playing = true;
            while (LibVariable.bHeadSet && playing && track == rightTrack) {
                if (!sending) {
                    if (LibVariable.bHeadSet && playing) {
                        track.write(pcmData, 0, pcmData.length);
                    }
                } else {
                    // sending is cleared only after the encoded signal has been written, which is
                    // what waitTx waits for.
                    if (encodedSignal != null) {
                        if (LibVariable.bHeadSet && playing) {
                            track.write(encodedSignal, 0, encodedSignal.length);
                        }
                        sending = false;
                    }
                }
            }
        }
    }
}
