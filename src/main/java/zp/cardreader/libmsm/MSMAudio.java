/*
 * Sets up platform audio for the reader: it reads the device model, version and AudioManager,
 * picks an audio mode and recording source from LibVariable.param1, creates a mono 16-bit
 * AudioRecord at RECORD_FREQ whose minimum buffer size becomes the frame size, and sets or
 * restores the music stream volume. The AudioManager and AudioRecord are kept in static fields
 * that LibSmartReader uses directly. setAudioConfig, setVolume and setSoundMute use audioManager
 * without a null check, so getSystemInfo or getCurrentVolume must run first.
 */
package zp.cardreader.libmsm;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;

public class MSMAudio {

  public static AudioManager audioManager;

  private Context context;

  public static AudioRecord recordConfig;

  private int audioMode;

  private int audioSource;

  public MSMAudio(Context context, Handler MsmHandler) {
    this.context = context;
    LibVariable.bICCAutoProcess = true;
  }

  public void getSystemInfo() {
    LibVariable.PhoneModel = Build.MODEL;
    LibVariable.AndroidVersion = Build.VERSION.RELEASE;
    audioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
  }

  public void getCurrentVolume() {
    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    LibVariable.currentVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    LibVariable.maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
  }

  public void setChangeVolume(int nVol) {
    // Unlike the other volume calls, this one does nothing when audioManager is unset.
    if (audioManager != null)
      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
          nVol, AudioManager.FLAG_PLAY_SOUND);
  }

  public void setAudioConfig() {
    getCondition();
    LibVariable.channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    LibVariable.audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    // The minimum buffer size is used both as the recorder's buffer and as the number of samples
    // in each frame read.
    LibVariable.frameSize =
        AudioRecord.getMinBufferSize(Constants.RECORD_FREQ,
            LibVariable.channelConfig, LibVariable.audioFormat);

    audioManager.setSpeakerphoneOn(false);
    recordConfig =
        new AudioRecord(audioSource, Constants.RECORD_FREQ,
            LibVariable.channelConfig, LibVariable.audioFormat,
            LibVariable.frameSize);
    // The mode is applied after the recorder exists; recordingStop returns it to MODE_NORMAL.
    audioManager.setMode(audioMode);
  }

  public void getCondition() {

    // Values 2 and 3 select ringtone mode and values 1 and 3 select the voice recognition source;
    // 0 and any other value give normal mode with the microphone.
    switch (LibVariable.param1) {
      case 0:
        audioMode = AudioManager.MODE_NORMAL;
        audioSource = MediaRecorder.AudioSource.MIC;
        break;
      case 1:
        audioMode = AudioManager.MODE_NORMAL;
        audioSource = MediaRecorder.AudioSource.VOICE_RECOGNITION;
        break;
      case 2:
        audioMode = AudioManager.MODE_RINGTONE;
        audioSource = MediaRecorder.AudioSource.MIC;
        break;
      case 3:
        audioMode = AudioManager.MODE_RINGTONE;
        audioSource = MediaRecorder.AudioSource.VOICE_RECOGNITION;
        break;
      default:
        audioMode = AudioManager.MODE_NORMAL;
        audioSource = MediaRecorder.AudioSource.MIC;
        break;
    }
  }

  public void recordingStop() {
    // Releases the recorder and clears the static field, so startProc does nothing until
    // setAudioConfig creates a new recorder.
    if (recordConfig != null) {
      audioManager.setMode(AudioManager.MODE_NORMAL);
      recordConfig.stop();
      recordConfig.release();
      recordConfig = null;
    }
  }

  public void setVolume() {
    // For example, a maximum of 15 with param2 of 3 sets volume 12.
    int setVol = LibVariable.maxVol - LibVariable.param2;
    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
        setVol, AudioManager.FLAG_PLAY_SOUND);
  }

  public void setSoundMute(boolean ismute) {
    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, ismute);
  }
}
