/*
 * Plays audio to the reader through two streaming AudioTracks at 44100 Hz and wraps the native
 * library that builds the idle waveform, encodes command bytes, detects and decodes received
 * signals, and returns the decoded response. Play creates both tracks, converts the idle waveform
 * to 16-bit samples and starts one writer thread per track. The primary thread repeats the idle
 * waveform until Write or ByteWrite fills responseSamples and sets busy, then plays those samples
 * once and clears busy; the secondary thread only repeats the idle waveform. Stop clears playing
 * and releases the tracks, which ends both loops.
 */
package zp.cardreader.libmsm;

import android.app.Activity;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.AudioTrack;

public class ADModule extends Activity {

  private AudioTrack leftTrack = null, rightTrack = null;

  /**
   * Set by each writer thread when it starts and cleared by Stop; writes are refused while it is
   * false.
   */
  private boolean playing = false;

  private int minBufferSize;

  private byte[] cmdBuffer = new byte[512];

  private int cmdLength = 0;

  /**
   * True from the moment a command waveform is built until the primary thread has played it, so a
   * second write is refused instead of replacing a pending one.
   */
  private boolean busy = false;

  public static AssetManager manager;

  public void Play() {
    cmdLength = 0;
    busy = false;
    minBufferSize =
        AudioTrack.getMinBufferSize(44100, LibVariable.channelConfig, LibVariable.audioFormat);

    leftTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, LibVariable.channelConfig,
        LibVariable.audioFormat, minBufferSize, AudioTrack.MODE_STREAM);
    // Mutes the left output and leaves the right at full gain; the other track below does the
    // opposite.
    leftTrack.setStereoVolume(0, 1.0f);

    rightTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, LibVariable.channelConfig,
        LibVariable.audioFormat, minBufferSize, AudioTrack.MODE_STREAM);
    rightTrack.setStereoVolume(1.0F, 0);

    initData = ADModuleInit();
    initSamples = new short[initData.length];
    // Each native double is cast to short, dropping any fraction.
    for (int i = 0; i < initData.length; i++)
      initSamples[i] = (short) initData[i];

    rightTrack.play();
    leftTrack.play();

    Thread secondary = new SecondaryPlaybackThread();
    // Daemon threads do not keep the process alive on their own.
    secondary.setDaemon(true);
    secondary.start();
    Thread primary = new PrimaryPlaybackThread();
    primary.setDaemon(true);
    primary.start();
  }

  public void Stop() {
    busy = false;
    playing = false;
    // Both tracks are created and released together, so checking one covers the other.
    if (leftTrack != null) {
      leftTrack.stop();
      leftTrack.release();
      leftTrack = null;
      rightTrack.stop();
      rightTrack.release();
      rightTrack = null;
    }
  }

  /**
   * Returns false instead of throwing, both when the call is refused and when encoding fails.
   */
  public boolean Write(byte[] buffer, int length) {
    try {
      if (LibVariable.bHeadSet && playing && !busy) {
        byte[] packet = ADCreateCmdPacket(buffer, length);
        cmdBuffer = packet;
        cmdLength = packet.length;
        buildSamples(cmdBuffer, cmdLength);
        busy = true;
        return true;
      }
    } catch (Exception e) {
      /*
       * no throw exception, notify false
       */
    }
    return false;
  }

  public boolean ByteWrite(byte b) {
    try {
      if (LibVariable.bHeadSet && playing && !busy) {
        cmdBuffer[0] = (byte) b;
        cmdLength = 1;
        buildSamples(cmdBuffer, cmdLength);
        busy = true;
        return true;
      }
    } catch (Exception e) {
      /*
       * no throw exception, notify false
       */
    }
    return false;
  }

  private void buildSamples(byte[] data, int length) {
    // Room for 396 samples per byte plus one, e.g. 3 bytes give 1189; an encoding longer than that
    // overflows the index, and the calling write then returns false.
    responseSamples = new short[length * 396 + 1];
    int offset = 0;
    for (int i = 0; i < length; i++) {
      encodedData = ADByteEncode(data[i]);
      for (int j = 0; j < encodedData.length; j++) {
        responseSamples[offset++] = (short) encodedData[j];
      }
    }
  }

  private static native int ADStartPos(short[] data, int inDatLen);

  private static native void ADDecode(short[] data);

  private native double[] ADModuleInit();

  private native double[] ADByteEncode(byte data);

  private native byte[] ADCreateCmdPacket(byte[] cmd, int length);

  private native byte[] ADResponse();

  private final class PrimaryPlaybackThread extends Thread {

    /**
     * Bound to the track that was current at creation, so the loop ends once Stop or a later Play
     * replaces leftTrack, and an old thread never writes to a new track.
     */
    private final AudioTrack track = leftTrack;

    @Override
    public final void run() {
      playing = true;
      while (LibVariable.bHeadSet && playing && track == leftTrack) {
        if (!busy) {
          // Blocking stream writes pace this loop, so the idle waveform plays continuously.
          if (LibVariable.bHeadSet && playing)
            track.write(initSamples, 0, initSamples.length);
        } else {
          if (responseSamples != null) {
            if (LibVariable.bHeadSet && playing)
              track.write(responseSamples, 0, responseSamples.length);
            // Clearing busy only after the write is what lets the next command be accepted.
            busy = false;
          }
        }
      }
    }
  }

  private final class SecondaryPlaybackThread extends Thread {

    private final AudioTrack track = rightTrack;

    @Override
    public final void run() {
      playing = true;
      while (LibVariable.bHeadSet && playing && track == rightTrack) {
        track.write(initSamples, 0, initSamples.length);
      }
    }
  }

  short[] initSamples, responseSamples;

  private double[] initData, encodedData;

  public static boolean SignalDetected(short[] data) {
    // A nonzero start position from the native scan counts as a signal.
    return ADStartPos(data, data.length) != 0;
  }

  public static void SignalDecode(short[] data) {
    ADDecode(data);
  }

  public byte[] GetResponse() {
    byte[] resp = new byte[512];
    try {
      // If the native call throws, resp stays the 512-byte array, with byte 2 set to 0x45, which
      // LibSmartReader.MSM_getPacket treats as a failed response.
      resp = ADResponse();
    } catch (Exception e) {
      resp[0] = 0x00;
      resp[1] = 0x04;
      resp[2] = 0x45;
      resp[3] = 0x00;
      resp[4] = 0x00;
      resp[5] = 0x00;
    }
    return resp;
  }
}
