package com.lanviza.audio;

import java.io.ByteArrayOutputStream;

/**
 * A growing buffer of PCM samples, with their format and when they start in the session.
 */
public class AudioChunk {

    private final int sampleRate;
    private final int bitsPerSample;
    private final int channels;
    private final int source;
    private float timestamp;
    private float duration = 0;
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    /**
     * @param timestamp seconds into the session
     */
    public AudioChunk(int sampleRate, int bitsPerSample, int channels, int source, float timestamp) {
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
        this.channels = channels;
        this.source = source;
        this.timestamp = timestamp;
    }

    public int size() {
        return data.size();
    }

    /**
     * Seconds the samples took to record.
     */
    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void reset() {
        data.reset();
        duration = 0;
    }

    public void write(byte[] samples, int offset, int length) {
        data.write(samples, offset, length);
    }

    /**
     * 16-bit samples, stored little-endian.
     */
    public void write(short[] samples, int offset, int length) {
        for (int i = offset; i < offset + length; i++) {
            data.write(samples[i] & 0xff);
            data.write((samples[i] >> 8) & 0xff);
        }
    }

    /**
     * @param timestamp seconds into the session of the chunk's first sample
     */
    public void setTimestamp(float timestamp) {
        this.timestamp = timestamp;
    }

    public float getTimestamp() {
        return timestamp;
    }

    public byte[] getData() {
        return data.toByteArray();
    }

    public int getChannels() {
        return channels;
    }

    public int getSource() {
        return source;
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * The rate the samples really came at: frames over duration, or the asked rate while the
     * duration is unknown.
     */
    public int getRecordedSampleRate() {
        int frameBytes = channels * bitsPerSample / 8;
        return duration > 0 && frameBytes > 0 ? (int) (size() / frameBytes / duration) : sampleRate;
    }
}
