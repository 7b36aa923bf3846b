/*
 * Drives a reader connected through the headset audio path. Start configures recording through
 * MSMAudio, starts an ADDecode, starts recording and playback, and starts a recording thread that
 * feeds every frame to the decoder. When the decoder reports a signal and then completion, that
 * thread posts messages to LocalMessage, which on the handler's thread fetches the decoded
 * response into LibVariable.RcvResp and either notifies the parent handler or resends a byte and
 * retries. Stop undoes these steps. Most state lives in static LibVariable fields, so every
 * instance shares it.
 */
package zp.cardreader.libmsm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class LibSmartReader {
  public int mFrameEndPos;

  public int mFrameMax;

  public int mFrameTail;

  public short EndDetectLevel;

  // Debug logging switch, disabled
  private static final boolean LOG_ENABLED = false;

  private MSMAudio audio;

  private ADModule module;

  /**
   * Static and shared with MSMThread, which polls it; Start, Read, ResetRecord and MSM_getPacket
   * clear it.
   */
  private static boolean responsePending = false;

  private ADDecode decoder = null;
  /** The recording thread of the last start, null once stopped: another ends, even when a reader started again before it saw the stop. */
  private RecodingThread recodinthread;

  /**
   * Copied once when the class initializes, so later changes to LibVariable.bHeadSet do not show
   * here.
   */
  public static boolean bHeadSet = LibVariable.bHeadSet;

  /**
   * Cleared by SetTimer and set by TimeOutTask when the delay has passed.
   */
  public static boolean gbTimeOut = false;

  private Context context;

  private Handler handler;

  private LocalMessage localMessage;

  /**
   * Makes the signal message go out once per capture until ResetRecord clears it.
   */
  private boolean signalNotified = false;

  /**
   * Once set, the recording thread stops feeding the decoder, so frames are discarded until
   * ResetRecord.
   */
  private boolean samplingDone = false;

  static {
    // Loaded when the class initializes, before any native method of this class can run.
    System.loadLibrary("MSMADC");
  }

  public LibSmartReader(Context context, Handler MsmHandler) {
    this.context = context;
    this.handler = MsmHandler;
    audio = new MSMAudio(context, handler);
    module = new ADModule();
    localMessage = new LocalMessage();
    LibVariable.bICCAutoProcess = true;
  }

  public native void ReaderSetConfig(String DeviceName);

  public void SendMessageToParent(int msg_id) {
    Message msg = handler.obtainMessage(msg_id);
    handler.sendMessage(msg);
  }

  public void SendMessageToLocal(int msg_id) {
    Message msg = localMessage.obtainMessage(msg_id);
    localMessage.sendMessage(msg);
  }

  public void Open() {
    audio.getSystemInfo();
    LibVariable.RcvErrRty = 0;
    // ///////////////////////////////
    // set Local Parameter //
    // ///////////////////////////////
    LibVariable.bICCAutoProcess = false;
  }

  public void Close() {
    Stop();
  }

  public void Start() {
    // Uses the model name stored by Open through getSystemInfo, so Open is expected to come first.
    ReaderSetConfig(LibVariable.PhoneModel);
    responsePending = false;
    if (LibVariable.bHeadSet) {
      setRecordConfig();// 음성읽기설정
      LibVariable.bRecord = true;
      startProc();// 처리기능설정
    }
  }

  public void Stop() {
    endProc();
  }

  public byte[] Read() {
    // Hands over the stored response once; a second Read returns null until a new response
    // arrives.
    byte[] temp = LibVariable.RcvResp;
    LibVariable.RcvResp = null;
    ResetRecord();
    return temp;
  }

  public boolean Write(byte[] data, int length) {
    return module.Write(data, length);
  }

  public String getPhoneModel() {
    return LibVariable.PhoneModel;
  }

  public void ResetRecord() {
    try {
      responsePending = false;
      if (decoder != null) {
        // Re-arms the decoder so it looks for the next signal.
        decoder.InitSignalDecode();
      }
      mFrameEndPos = 0;
      signalNotified = false;
      samplingDone = false;
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
  }

  public void setRecordConfig() {
    audio.setAudioConfig();
    // Must follow setAudioConfig, which has just computed frameSize.
    LibVariable.frameBuff = new short[LibVariable.frameSize];
  }

  public void powerOn() {
    try {
      MSMAudio.audioManager =
          (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
      LibVariable.currentVol =
          MSMAudio.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      LibVariable.maxVol =
          MSMAudio.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      module.Play();
      audio.setVolume();
    } catch (Exception e) {
      // no throw exception
    }
  }

  public void powerOff() {
    module.Stop();
  }

  public void SetTimer(long time) {
    gbTimeOut = false;
    // Each call makes its own Timer, and the task cancels that timer after firing.
    Timer timer = new Timer();
    TimeOutTask task = new TimeOutTask();
    task.owner = timer;
    timer.schedule(task, time);
  }

  public void startProc() {
    // Does nothing unless setRecordConfig has created the recorder.
    if (MSMAudio.recordConfig != null) {
      mFrameEndPos = 0;
      signalNotified = false;
      samplingDone = false;
      // The decoder is built after frameSize is known, since its buffer depends on it, and is
      // started before recording so frames have a consumer.
      decoder = new ADDecode(this.handler);
      decoder.start();
      MSMAudio.recordConfig.startRecording();
      // powerOn saves the current volume before setVolume changes it; endProc restores it.
      powerOn();
      recodinthread = new RecodingThread();
      recodinthread.setDaemon(true);
      recodinthread.start();
      LibVariable.bRecord = true;
    }
  }

  public void endProc() {
    LibVariable.bRecord = false;
    // The recording loop checks that it is still the current thread, so clearing this ends it even
    // if a new Start follows quickly.
    recodinthread = null;
    if (decoder != null) {
      decoder.Stop();
      decoder = null;
    }
    audio.recordingStop();
    powerOff();
    audio.setChangeVolume(LibVariable.currentVol);
  }

  public void MSM2XXX_txByte(byte bCmd) {
    module.ByteWrite(bCmd);
  }

  public boolean MSM_getPacket() {
    responsePending = false;
    LibVariable.RcvResp = module.GetResponse();
    // Byte 2 of the response is the code; 0x45 means failure and any other value success.
    LibVariable.RespCode = (char) (LibVariable.RcvResp[2] & 0XFF);
    return (LibVariable.RespCode != 0x45) ? true : false;
  }

  public class RecodingThread extends Thread {
    @Override
    public void run() {
      Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
      LibVariable.bRecord = true;
      int bufferRead = 0;
      // Ends when the headset flag or bRecord is cleared, or when a later start or endProc
      // replaces this thread.
      while (LibVariable.bHeadSet && LibVariable.bRecord && recodinthread == this) {
        bufferRead =
            MSMAudio.recordConfig.read(LibVariable.frameBuff, 0,
                LibVariable.frameSize);
        // A local copy, so endProc setting decoder to null during this pass cannot cause a null
        // dereference.
        ADDecode current = decoder;
        if ((!samplingDone) && (bufferRead > 0) && (current != null)) {
          current.PushSound(LibVariable.frameBuff, bufferRead);
          if (!signalNotified) {
            if (current.bSigDetected) {
              signalNotified = true;
              SendMessageToLocal(Constants.ZPMSM_SIG_DETECT);
            }
          }
          // Reported once, because samplingDone then blocks this branch until ResetRecord.
          if (current.gbSamplingComplete) {
            if (LOG_ENABLED) {
              Log.w("LibSmartReader", " mADDecode.gbSamplingComplete");
            }
            samplingDone = true;
            SendMessageToLocal(Constants.ZPMSM_SIG_COMPLETE);
          }
        }
      }
    }
  }

  @SuppressLint("HandlerLeak")
  public class LocalMessage extends Handler {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case Constants.ZPMSM_SIG_DETECT:
          if (LOG_ENABLED) {
            Log.i("LibSmartReader", "1.ZPMSM_SIG_DETECT");
          }
          SendMessageToParent(Constants.ZPMSM_SIG_DETECT);
          break;
        case Constants.ZPMSM_SIG_COMPLETE:
          if (LOG_ENABLED) {
            Log.i("LibSmartReader", "2.ZPMSM_SIG_COMPLETE");
          }
          responsePending = true;
          if (responsePending) {
            // On failure the retry count goes 1, 2, 3 with a resend of byte 0x15 each time; the
            // fourth failure notifies the parent with the failed response left in RcvResp. Only
            // success or Open resets the count, so later failures keep notifying directly.
            if (MSM_getPacket()) {
              LibVariable.RcvErrRty = 0;
              ResetRecord();
              SendMessageToParent(Constants.ZPMSM_SIG_COMPLETE);
            } else {
              ResetRecord();
              if (++LibVariable.RcvErrRty <= 3) {
                MSM2XXX_txByte((byte) 0x15);
              } else {
                SendMessageToParent(Constants.ZPMSM_SIG_COMPLETE);
                ResetRecord();
              }
            }
          }
          break;
        case Constants.ZPMSM_PK_COMPLETE:
          if (LOG_ENABLED) {
            Log.i("LibSmartReader", "3.ZPMSM_PK_COMPLETE");
          }
          ResetRecord();
          break;
        default:
          super.handleMessage(msg);
          break;
      }
    }
  }

  public class MSMThread extends Thread {
    @Override
    public void run() {
      while (LibVariable.bHeadSet && LibVariable.bRecord) {
        try {
          sleep(100);
          // Same success and retry handling as LocalMessage, but polled every 100 ms while
          // recording runs.
          if (responsePending) {
            if (MSM_getPacket()) {
              LibVariable.RcvErrRty = 0;
              ResetRecord();
              SendMessageToParent(Constants.ZPMSM_SIG_COMPLETE);
            } else {
              ResetRecord();
              if (++LibVariable.RcvErrRty <= 3) {
                MSM2XXX_txByte((byte) 0x15);
              } else {
                SendMessageToParent(Constants.ZPMSM_SIG_COMPLETE);
                ResetRecord();
              }
            }
          }
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
  }

  public byte[] HexToBytes(String str) {
    if (str != null) {
      // Two characters per byte; an odd last character is ignored, e.g. "0A1" gives {0x0A}, and a
      // non-hex pair throws NumberFormatException.
      byte[] bytes = new byte[str.length() / 2];
      for (int i = 0; i < bytes.length; i++) {
        bytes[i] = (byte) Integer.parseInt(str.substring(2 * i, 2 * i + 2), 16);
      }
      return bytes;
    } else {
      return null;
    }
  }

  public String HexToString(byte[] data, int size) {
    StringBuilder stringBuilder = new StringBuilder(data.length << 1);
    for (int i = 0; i < size; i++) {
      // The leading zero and the last-two-characters cut give exactly two lowercase digits per
      // byte: 5 becomes "05" and 0xAB becomes "ab".
      String sHexString = "0" + Integer.toHexString(data[i] & 0x00FF);
      stringBuilder.append(sHexString.substring(sHexString.length() - 2));
    }
    return (stringBuilder.toString());
  }

  final class TimeOutTask extends TimerTask {
    Timer owner;

    @Override
    public final void run() {
      gbTimeOut = true;
      if (owner != null) {
        // Cancelling the owner ends the timer's thread once the timeout has been recorded.
        owner.cancel();
      }
    }
  }
}
