package com.lanviza.sdk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.util.Log;

import com.lanviza.SessionInfo;
import com.lanviza.audio.AudioChunk;
import com.lanviza.http.RequestParams;
import com.lanviza.net.ApiClient;
import com.lanviza.settings.OptionsView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AudioRecord that uploads what it records to the current session in chunks.
 */

public class InstrAudioRecord extends AudioRecord {

    // chunk sequence, increased on every upload
    private static int sequence = 0;

    // first time we recorded anything
    private long firstReadTime = 0;

    // current audio buffer
    private AudioChunk audioBuffer;

    // true if we should record audio
    private boolean recording = false;

    /**
     * Uploading is set up only when options exist and audio is enabled. Otherwise recording stays
     * false, audioBuffer stays null, and the instance acts as a plain AudioRecord.
     */
    public InstrAudioRecord(int audioSource, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes) {
        super(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);

        OptionsView options = LanviZa.getInstance().getOptions();
        if (options == null) {
            return;
        }

        // audio recording is not enabled
        if (!options.isMicrophoneEnabled()) {
            return;
        }

        recording = true;

        // Any other channel config or audio format is treated as mono or 8-bit.
        int channels = (channelConfig == AudioFormat.CHANNEL_IN_STEREO) ? 2 : 1;
        int bitsPerSample = (audioFormat == AudioFormat.ENCODING_PCM_16BIT) ? 16 : 8;

        // get elapsed seconds since session start
        float elapsedSeconds = (System.currentTimeMillis() - LanviZa.getInstance().getSessionStartTime()) / 1000f;

        Log.i("TESTFAIRYSDK", "Created AudioRecord instance with audioSource=" + audioSource + ", bits=" + bitsPerSample + ", sampleRate=" + sampleRateInHz
                + ", channels=" + channels + " (channelConfig=" + channelConfig + ", audioFormat=" + audioFormat + ", bufferSize=" + bufferSizeInBytes + ")");

        // The chunk is stamped relative to session start. For example, creating it 2500 ms after
        // the start gives 2.5. Each send restamps it with its own first read.
        audioBuffer = new AudioChunk(sampleRateInHz, bitsPerSample, channels, audioSource, elapsedSeconds);
    }

    @Override
    public void startRecording() {
        super.startRecording();
    }

    /**
     * Uploads and resets the chunk only once it holds at least 64 KiB; smaller buffers are kept
     * for later reads. At 16-bit mono 44100 Hz (88200 bytes per second), that is about 0.74
     * seconds of audio.
     */
    public void flushGracefully() {
        if (audioBuffer.size() >= 64 * 1024) {
            // seconds from the first read of this chunk until now, sent with the chunk
            float duration = (System.currentTimeMillis() - firstReadTime) / 1000f;
            audioBuffer.setDuration(duration);
            sendChunk(audioBuffer);
            // reuse the same buffer
            audioBuffer.reset();
            firstReadTime = 0;
        }
    }

    @Override
    public int read(byte[] audioData, int offsetInBytes, int sizeInBytes) {
        // Marks the first read since the last flush.
        if (firstReadTime == 0) {
            firstReadTime = System.currentTimeMillis();
        }
        // Only data actually delivered (read > 0) is buffered. Error codes and zero reads are
        // returned untouched.
        int read = super.read(audioData, offsetInBytes, sizeInBytes);
        if (recording) {
            if (read > 0) {
                audioBuffer.write(audioData, offsetInBytes, read);
                flushGracefully();
            }
        }
        return read;
    }

    @Override
    public int read(short[] audioData, int offsetInShorts, int sizeInShorts) {
        if (firstReadTime == 0) {
            firstReadTime = System.currentTimeMillis();
        }
        int read = super.read(audioData, offsetInShorts, sizeInShorts);
        if (recording) {
            if (read > 0) {
                audioBuffer.write(audioData, offsetInShorts, read);
                flushGracefully();
            }
        }
        return read;
    }

    @Override
    public int read(ByteBuffer audioBuffer, int sizeInBytes) {
        // Here audioBuffer is the parameter, not the chunk field. Data read through this overload
        // is only logged and never added to the chunk.
        int startPos = audioBuffer.position();
        int read = super.read(audioBuffer, sizeInBytes);
        if (recording) {
            Log.v("TESTFAIRYSDK", "Requested read of " + sizeInBytes + ", read " + read + " bytes into ByteBuffer offset " + startPos);
        }
        return read;
    }

    private void sendChunk(AudioChunk chunk) {

        if (firstReadTime != 0) {
            // seconds from session start to the first read
            chunk.setTimestamp((firstReadTime - LanviZa.getInstance().getSessionStartTime()) / 1000f);
        }

        // Without a session the chunk is discarded. Callers reset it afterwards, so that audio is
        // lost.
        SessionInfo session = LanviZa.getInstance().getSession();

        if (session == null) {
            Log.i("TESTFAIRYSDK", "Session hasn't been initialized yet, discarding buffer");
            return;
        }

        try {
            // The counter is static, so all instances share one sequence. It advances even if the
            // upload below throws.
            sequence++;

            RequestParams params = new RequestParams();
            params.put("sessionToken", session.getSessionToken());
            params.put("seq", String.valueOf(sequence));
            params.put("timestamp", String.valueOf(chunk.getTimestamp()));
            params.put("samples", new ByteArrayInputStream(chunk.getData()));
            params.put("channels", String.valueOf(chunk.getChannels()));
            params.put("source", String.valueOf(chunk.getSource()));
            params.put("bitsPerSample", String.valueOf(chunk.getBitsPerSample()));
            params.put("sampleRate", String.valueOf(chunk.getSampleRate()));
            params.put("recordedSampleRate", String.valueOf(chunk.getRecordedSampleRate()));

            ApiClient client = new ApiClient(session.getEndpoint());
            client.sendCrashes(params, null);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends whatever is buffered regardless of size, including an empty chunk.
     */
    @Override
    public void stop() {
        super.stop();
        if (recording) {
            // immediately flush buffer to server
            sendChunk(audioBuffer);
            // reuse the same buffer
            audioBuffer.reset();
        }
    }

}
