/*
 * Runs a background loop that turns audio frames pushed by the recording thread into one decoded
 * signal. PushSound copies each frame into a queue. The run loop takes frames in order and waits
 * for one that ADModule.SignalDetected accepts. It then appends frames into a fixed sample buffer
 * until a frame without signal arrives or the buffer fills, and passes the collected samples to
 * ADModule.SignalDecode. After that it sets gbSamplingComplete and idles until InitSignalDecode
 * clears the flags; queue access and state changes synchronize on the instance.
 */
package zp.nicemsm.ndk;

import android.os.Handler;
import android.os.Process;

import java.util.Vector;

public class ADDecode extends Thread {

    public boolean bSigDetected = false;
    public boolean gbSamplingComplete = false;

    private volatile boolean stopRequested = false;
    private Vector<short[]> pendingBlocks;
    private short[] samples;
    private int sampleCount;
    private int capacity;

    public ADDecode(Handler handler) {
        pendingBlocks = new Vector<>();
        pendingBlocks.clear();
        sampleCount = 0;
        // Capacity is counted in samples: with a frameSize of 4096 it is 163840, room for 40 full
        // frames, so frameSize must be set before construction.
        capacity = LibVariable.frameSize * ADConstants.MAXIMUM_FRAME_BUFFER;
        samples = new short[capacity];
        bSigDetected = false;
        gbSamplingComplete = false;
        stopRequested = false;
    }

    @Override
    public void run() {
        while (!stopRequested) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            if (!bSigDetected) {
                detectSignal();
            } else if (!gbSamplingComplete) {
                accumulateSignal();
            }
        }
        pendingBlocks.clear();
    }

    public synchronized void Stop() {
        stopRequested = true;
    }

    public synchronized void PushSound(short[] data, int length) {
        // The caller's buffer is reused for the next read, so the frame is copied before it is
        // queued.
        short[] copy = new short[length];
        for (int i = 0; i < length; i++) {
            copy[i] = data[i];
        }
        if (pendingBlocks.size() < ADConstants.MAXIMUM_FRAME_BUFFER) {
            pendingBlocks.add(copy);
        } else {
            InitSignalDecode();
        }
    }

    public synchronized void InitSignalDecode() {
        if (pendingBlocks != null) {
            pendingBlocks.clear();
        }
        sampleCount = 0;
        bSigDetected = false;
        gbSamplingComplete = false;
    }

    private synchronized void detectSignal() {
        short[] block = takeNextBlock();
        if (block == null) {
            return;
        }
        if (ADModule.SignalDetected(block)) {
            sampleCount = 0;
            copySamples(block);
            bSigDetected = true;
        }
    }

    private synchronized void accumulateSignal() {
        short[] block = takeNextBlock();
        if (block == null) {
            return;
        }
        copySamples(block);
        // The frame that ends the signal is appended before the check, so it is part of the
        // decoded samples.
        if (!ADModule.SignalDetected(block)) {
            SignalDecode();
            gbSamplingComplete = true;
        } else if (sampleCount >= capacity) {
            SignalDecode();
            gbSamplingComplete = true;
        }
    }

    private synchronized void copySamples(short[] block) {
        for (int i = 0; i < block.length; i++) {
            if (sampleCount < capacity) {
                samples[sampleCount++] = block[i];
            }
        }
    }

    public void SignalDecode() {
        short[] signalCopy = new short[sampleCount];
        for (int i = 0; i < sampleCount; i++) {
            signalCopy[i] = samples[i];
        }
        ADModule.SignalDecode(signalCopy);
    }

    private synchronized short[] takeNextBlock() {
        if (pendingBlocks.size() > 0) {
            return pendingBlocks.remove(0);
        }
        return null;
    }
}
