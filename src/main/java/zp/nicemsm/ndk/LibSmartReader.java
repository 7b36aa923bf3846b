/*
 * Exposes the reader API over the audio jack, tying MSMAudio, ADModule and an ADDecode thread
 * together. Open reads the phone model and audio service. Start configures recording and starts
 * the decoder, the modem playback and a recording thread; Stop tears these down and restores the
 * saved music volume. The recording thread pushes each frame to the decoder and posts detection
 * and completion codes to LocalMessage. LocalMessage fetches the native response into
 * LibVariable.RcvResp, resets the decoder and forwards the codes to the caller's Handler, and Read
 * hands back that response and rearms decoding.
 */
package zp.nicemsm.ndk;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import java.util.Timer;
import java.util.TimerTask;

public class LibSmartReader {

    static {
        System.loadLibrary("zpmsmnice");
    }

    /**
     * Holds the value LibVariable.bHeadSet had when this class was initialized; later changes to
     * the shared flag are not seen here.
     */
    public static boolean bHeadSet = LibVariable.bHeadSet;

    private static boolean responseReady;
    private boolean samplingDone;

    private ADDecode decoder = null;
    private boolean signalDetected = false;
    private Handler handler = null;
    private Context context;
    private ADModule modem;
    private MSMAudio audio;
    private LocalMessage localMessage;

    public LibSmartReader(Context appContext, Handler callback) {
        context = appContext;
        handler = callback;
        audio = new MSMAudio(appContext, callback);
        modem = new ADModule();
        // The no-argument Handler constructor binds to the constructing thread's Looper, so the
        // reader must be created on a thread that has one, and completion messages are handled
        // there.
        localMessage = new LocalMessage();
        LibVariable.bICCAutoProcess = true;
    }

    public void SendMessageToParent(int code) {
        Message msg = handler.obtainMessage(code);
        handler.sendMessage(msg);
    }

    public void SendMessageToLocal(int code) {
        Message msg = localMessage.obtainMessage(code);
        localMessage.sendMessage(msg);
    }

    public void Open() {
        audio.getSystemInfo();
        LibVariable.RcvErrRty = 0;
        LibVariable.bICCAutoProcess = false;
    }

    public void Close() {
        Stop();
    }

    public native void ReaderSetConfig(String model);

    public void Start() {
        ReaderSetConfig(LibVariable.PhoneModel);
        responseReady = false;
        // bFirstRcvPk stays true until a Write call, so a response decoded before any command is
        // fetched but not forwarded to the caller.
        LibVariable.bFirstRcvPk = true;
        if (LibVariable.bHeadSet) {
            // setAudioConfig sets the frame size, channel and format that the frame buffer, the
            // decoder's capacity and modem.Play all read, so it must come first.
            audio.setAudioConfig();
            LibVariable.frameBuff = new short[LibVariable.frameSize];
            LibVariable.bRecord = true;
            if (audio.recordConfig != null) {
                signalDetected = false;
                samplingDone = false;
                decoder = new ADDecode(handler);
                decoder.start();
                audio.recordConfig.startRecording();
                startPlayback();
                Thread recordThread = new RecordingThread();
                recordThread.setDaemon(true);
                recordThread.start();
                LibVariable.bRecord = true;
            }
        }
    }

    private void startPlayback() {
        try {
            MSMAudio.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // The current volume is saved here and restored by Stop; the stream stays muted while
            // the modem starts and the output volume is set.
            LibVariable.currentVol = MSMAudio.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            LibVariable.maxVol = MSMAudio.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audio.setSoundMute(true);
            modem.Play();
            audio.setVolume();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                SetTimer(55);
            }
            audio.setSoundMute(false);
        } catch (Exception e) {
            audio.setSoundMute(false);
            e.printStackTrace();
        }
    }

    final class ResetTask extends TimerTask {
        Timer owner;

        @Override
        public final void run() {
            if (owner != null) {
                owner.cancel();
            }
        }
    }

    public void SetTimer(long delay) {
        Timer timer = new Timer();
        ResetTask task = new ResetTask();
        // The task only cancels its own timer once the delay has passed.
        task.owner = timer;
        timer.schedule(task, delay);
    }

    public byte[] Read() {
        byte[] response = LibVariable.RcvResp;
        // RcvResp ends null, so a second Read before the next completed response returns null.
        LibVariable.RcvResp = "00000000000000".getBytes();
        LibVariable.RcvResp = "FFFFFFFFFFFFFF".getBytes();
        LibVariable.RcvResp = "00000000000000".getBytes();
        LibVariable.RcvResp = null;
        ResetRecord();
        return response;
    }

    public boolean Write(byte[] packet, int length) {
        LibVariable.bFirstRcvPk = false;
        return modem.WritePacket(packet, length);
    }

    public boolean WriteByte(byte[] data, int length) {
        LibVariable.bFirstRcvPk = false;
        return modem.WriteByte(data, length);
    }

    public boolean WriteByte(byte value) {
        LibVariable.bFirstRcvPk = false;
        return modem.WriteByte(value);
    }

    public String getPhoneModel() {
        return LibVariable.PhoneModel;
    }

    public void ResetRecord() {
        try {
            responseReady = false;
            if (decoder != null) {
                // Clearing samplingDone lets the recording thread push frames again, while the
                // decoder starts over with an empty queue and detection pending.
                decoder.InitSignalDecode();
            }
            signalDetected = false;
            samplingDone = false;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void Stop() {
        // Clearing bRecord ends the recording thread's loop; the decoder thread is asked to stop
        // before the recorder and tracks are released.
        LibVariable.bRecord = false;
        if (decoder != null) {
            decoder.Stop();
            decoder = null;
        }
        audio.recordingStop();
        modem.Stop();
        audio.setChangeVolume(LibVariable.currentVol);
    }

    public class LocalMessage extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ADConstants.ZPMSM_SIG_DETECT:
                    SendMessageToParent(ADConstants.ZPMSM_SIG_DETECT);
                    break;
                case ADConstants.ZPMSM_SIG_COMPLETE:
                    responseReady = true;
                    if (responseReady) {
                        responseReady = false;
                        // The response is copied into shared state before ResetRecord rearms the
                        // decoder for the next signal.
                        LibVariable.RcvResp = modem.GetResponse();
                        LibVariable.RcvErrRty = 0;
                        ResetRecord();
                        if (LibVariable.bFirstRcvPk) {
                            LibVariable.bFirstRcvPk = false;
                        } else {
                            SendMessageToParent(ADConstants.ZPMSM_SIG_COMPLETE);
                        }
                    }
                    break;
                case ADConstants.ZPMSM_PK_COMPLETE:
                    ResetRecord();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    private final class RecordingThread extends Thread {

        @Override
        public final void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            LibVariable.bRecord = true;
            int readCount = 0;
            while (LibVariable.bHeadSet && LibVariable.bRecord) {
                readCount = audio.recordConfig.read(LibVariable.frameBuff, 0, LibVariable.frameSize);
                // decoder is read once into a local because Stop can null the field from another
                // thread between the checks below.
                ADDecode current = decoder;
                if (!samplingDone && readCount > 0 && current != null) {
                    current.PushSound(LibVariable.frameBuff, readCount);
                    // Each code is posted once per signal: signalDetected and samplingDone latch
                    // until ResetRecord clears them.
                    if (!signalDetected && current.bSigDetected) {
                        signalDetected = true;
                        SendMessageToLocal(ADConstants.ZPMSM_SIG_DETECT);
                    }
                    if (current.gbSamplingComplete) {
                        samplingDone = true;
                        SendMessageToLocal(ADConstants.ZPMSM_SIG_COMPLETE);
                    }
                }
            }
        }
    }
}
