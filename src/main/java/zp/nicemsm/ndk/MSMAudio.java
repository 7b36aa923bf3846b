/*
 * Configures the Android audio system for the reader. It records the phone model and obtains the
 * AudioManager. It builds a 44.1 kHz mono 16-bit AudioRecord whose source and audio mode come from
 * LibVariable.param1, and it sets, mutes and restores the music stream volume. getSystemInfo or
 * another writer of the static audioManager must run before setAudioConfig, setVolume or
 * setSoundMute, which dereference it directly.
 */
package zp.nicemsm.ndk;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;

public class MSMAudio {

    private Context context;
    public static AudioManager audioManager = null;
    public AudioRecord recordConfig = null;
    private int audioSource = 0;
    private int audioMode = 0;

    public MSMAudio(Context appContext, Handler handler) {
        context = appContext;
        LibVariable.bICCAutoProcess = true;
    }

    public void getSystemInfo() {
        LibVariable.PhoneModel = Build.MODEL;
        LibVariable.AndroidVersion = Build.VERSION.RELEASE;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setChangeVolume(int volume) {
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
        }
    }

    public void setAudioConfig() {
        // A param1 of 0 records from MIC in mode 0, 1 from VOICE_RECOGNITION, 2 from MIC in
        // ringtone mode and 3 from VOICE_RECOGNITION in ringtone mode; any other value falls back
        // to case 0.
        switch (LibVariable.param1) {
            case 0:
                audioMode = 0;
                audioSource = MediaRecorder.AudioSource.MIC;
                break;
            case 1:
                audioMode = 0;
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
                audioMode = 0;
                audioSource = MediaRecorder.AudioSource.MIC;
                break;
        }
        LibVariable.channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        LibVariable.audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        // frameSize is the minimum record buffer for these settings, and the AudioRecord is
        // created with exactly that buffer size.
        LibVariable.frameSize = AudioRecord.getMinBufferSize(ADConstants.RECORD_FREQ, LibVariable.channelConfig, LibVariable.audioFormat);
        audioManager.setSpeakerphoneOn(false);
        recordConfig = new AudioRecord(audioSource, ADConstants.RECORD_FREQ, LibVariable.channelConfig, LibVariable.audioFormat,
                LibVariable.frameSize);
        audioManager.setMode(audioMode);
    }

    public void recordingStop() {
        if (recordConfig != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            recordConfig.stop();
            recordConfig.release();
            recordConfig = null;
        }
    }

    public void setVolume() {
        // The volume is lowered from the maximum by param2: with a maximum of 15 and a param2 of 3
        // the stream is set to 12.
        int targetVolume = LibVariable.maxVol - LibVariable.param2;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, AudioManager.FLAG_PLAY_SOUND);
    }

    public void setSoundMute(boolean mute) {
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
    }
}
