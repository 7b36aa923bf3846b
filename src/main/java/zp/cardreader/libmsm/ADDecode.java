/*
 * Runs a background loop that takes audio frames queued by the recording thread, waits for a frame
 * in which ADModule reports a signal, then gathers that frame and the ones after it into one
 * sample buffer until a frame without a signal arrives or the buffer is full, and passes the
 * gathered samples to ADModule.SignalDecode. Callers poll bSigDetected and gbSamplingComplete to
 * follow progress, InitSignalDecode clears both so the loop looks for the next signal, and Stop
 * ends the loop.
 */
package zp.cardreader.libmsm;

import android.os.Handler;
import android.os.Process;

import java.util.Vector;

public class ADDecode extends Thread {

  /**
   * Set when a frame with a signal starts a capture and stays true until InitSignalDecode clears
   * it.
   */
  public boolean bSigDetected = false;

  /**
   * Set once the capture has been decoded; while it is true the run loop takes no frames.
   */
  public boolean gbSamplingComplete = false;

  /**
   * Frames waiting to be examined, oldest first; PushSound caps the queue at 40 entries.
   */
  private Vector<short[]> frameQueue = new Vector<short[]>();

  private int sampleCount;

  /**
   * Capacity of samples; sampleCount never exceeds it.
   */
  private int sampleLimit;

  private short[] samples;

  /**
   * Each decoder's own, so a decoder stopped as the reader restarts ends even when the next one
   * is made before it has seen the stop.
   */
  private boolean stopRequested = false;

  public ADDecode(Handler parent) {
    frameQueue.clear();
    sampleCount = 0;
    // For example, a frameSize of 3584 gives 3584 × 40 = 143360 samples, so frameSize must already
    // be set by MSMAudio.setAudioConfig.
    sampleLimit = LibVariable.frameSize * Constants.MAXIMUM_FRAME_BUFFER;
    samples = new short[sampleLimit];
    bSigDetected = false;
    gbSamplingComplete = false;
    stopRequested = false;
  }

  @Override
  public void run() {
    // Polls without waiting; the priority is lowered so this loop yields to the recording thread.
    while (!stopRequested) {
      Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
      if (!bSigDetected) {
        startDetection();
      } else if (!gbSamplingComplete) {
        collectSamples();
      }
    }
    frameQueue.clear();
  }

  public synchronized void Stop() {
    stopRequested = true;
  }

  public synchronized void PushSound(short[] buffer, int size) {
    // Copies the first size samples, so the caller can refill its buffer right away.
    short[] sample = new short[size];
    for (int i = 0; i < size; i++) {
      sample[i] = buffer[i];
    }
    if (frameQueue.size() < 40) {
      frameQueue.add(sample);
    } else {
      // With 40 frames already queued, the new frame is dropped and the whole state is reset,
      // discarding the queue and any capture in progress.
      InitSignalDecode();
    }
  }

  public synchronized void InitSignalDecode() {
    if (frameQueue != null) {
      frameQueue.clear();
    }
    sampleCount = 0;
    bSigDetected = false;
    gbSamplingComplete = false;
  }

  private synchronized void startDetection() {
    short[] frame = pollFrame();
    if (frame != null && ADModule.SignalDetected(frame)) {
      sampleCount = 0;
      // The capture starts with the frame that triggered detection; a frame with no signal is
      // simply dropped.
      appendSamples(frame);
      bSigDetected = true;
    }
  }

  private synchronized void collectSamples() {
    short[] frame = pollFrame();
    if (frame != null) {
      appendSamples(frame);
      // The first frame without a signal ends the capture but is still appended.
      if (!ADModule.SignalDetected(frame)) {
        decodeCollected();
        gbSamplingComplete = true;
      } else {
        if (sampleCount >= sampleLimit) {
          decodeCollected();
          gbSamplingComplete = true;
        }
      }
    }
  }

  private synchronized void appendSamples(short[] frame) {
    for (int i = 0; i < frame.length; i++) {
      // Samples beyond the capacity are dropped without error.
      if (sampleCount < sampleLimit) {
        samples[sampleCount++] = frame[i];
      }
    }
  }

  private void decodeCollected() {
    // Copies only the filled part, so the native decoder sees exactly sampleCount samples.
    short[] collected = new short[sampleCount];
    for (int i = 0; i < sampleCount; i++) {
      collected[i] = samples[i];
    }
    ADModule.SignalDecode(collected);
  }

  private synchronized short[] pollFrame() {
    if (frameQueue.size() > 0) {
      return frameQueue.remove(0);
    }
    return null;
  }
}
