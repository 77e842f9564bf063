/*
 * Reads binary entries directly from the Android main log device on its own thread. It keeps
 * entries whose process id is this process's or shares its uid, and passes each to the listener as
 * level, tag and message. Each read() result is treated as one entry: bytes 0..1 hold the payload
 * length, bytes 4..7 the pid, byte 20 the level code, and then a zero-ended tag and message
 * follow. A WatchdogTask runs 2 seconds after start and calls onStopped if linesRead is still
 * zero. Any throwable, including end of stream, closes the stream, calls onStopped and ends the
 * thread.
 */
package com.lanviza.logcat;

import android.util.Log;

import com.lanviza.util.ProcessUtils;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class LogcatReader extends LogcatReaderBase {
    private FileInputStream mLogStream;
    /**
     * Counts successful reads, including entries later skipped as foreign; WatchdogTask reads it
     * from the timer thread.
     */
    int linesRead = 0;
    private TimerTask watchdogTask = new WatchdogTask(this);
    /**
     * Runs only watchdogTask, which cancels it once done.
     */
    Timer watchdog;


    public LogcatReader(LogcatListener listener) {
        super(listener);
    }

    @Override
    public void run() {
        try {
            byte[] buffer = new byte[4096];
            mLogStream = new FileInputStream("/dev/log/main");
            watchdog = new Timer("watchdog");
            // Scheduled only after the device opened, so a failed open goes straight to the catch
            // before any watchdog exists.
            watchdog.schedule(watchdogTask, 2000);

            while (true) {
                // While paused the stream is left unread and the flag is rechecked once a second.
                if (paused) {
                    Thread.sleep(1000);
                    continue;
                }

                int bytesRead = mLogStream.read(buffer);
                if (bytesRead < 0) {
                    Log.e("TESTFAIRYSDK", "Can't read from Android log file");
                    // ends the reading as a failed read does, below
                    throw new EOFException();
                }

                linesRead++;

                // Little-endian int from bytes 4..7; for example 0x39,0x30,0x00,0x00 gives 0x3039
                // = 12345. Masking with 0xFF stops bytes above 0x7F from sign-extending.
                int pid = (0xFF & buffer[4]) | ((0xFF & buffer[5]) << 8) | ((0xFF & buffer[6]) << 16) | ((0xFF & buffer[7]) << 24);

                // The uid lookup runs only for pids other than ours, once per foreign entry.
                if (pid != this.pid && ProcessUtils.uidOfPid(pid) != uid) {
                    continue;
                }

                // Little-endian payload length from bytes 0..1. The payload starts at byte 20, so
                // it ends at 20 + payloadLength.
                int payloadLength = (0xFF & buffer[0]) | ((0xFF & buffer[1]) << 8);
                byte levelCode = buffer[20];
                // The tag runs from byte 21 to the first zero before the payload end, and the
                // message starts just after it.
                int tagEnd = indexOfZero(buffer, 21, 20 + payloadLength);
                int messageEnd = indexOfZero(buffer, tagEnd + 1, 20 + payloadLength);
                // With no zero before the payload end, the message runs up to, but not including,
                // the last byte read.
                if (messageEnd == -1) {
                    messageEnd = bytesRead - 1;
                }
                if (messageEnd > 0 && buffer[messageEnd - 1] == '\n') { /* drop a trailing newline from the message */
                    --messageEnd;
                }

                String tag = new String(buffer, 21, tagEnd - 21);
                String message = new String(buffer, tagEnd + 1, messageEnd - tagEnd - 1);
                String level = "D";
                if (levelCode <= 7) {
                    level = LEVEL_CODES[levelCode];
                }

                listener.onLine(level, tag, message);
            }
        }
        catch (Throwable ex) {
            // A thrown error or the end of the log lands here: the stream is closed and the
            // listener told.
            if (mLogStream != null) {
                try {
                    mLogStream.close();
                } catch (IOException e) {
                    Log.e("TESTFAIRYSDK", "IOException", e);
                }
            }

            listener.onStopped();

            Log.e("TESTFAIRYSDK", "Throwable", ex);
        }
    }

    /**
     * Returns the index of the first zero byte in [offset, limit), or -1 if there is none.
     */
    private int indexOfZero(byte[] buffer, int offset, int limit) {
        for (int i = offset; i < limit; i++) {
            if (buffer[i] == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Indexed by the level code byte; codes 0 through 2 all map to V.
     */
    private static final String[] LEVEL_CODES = {
            "V",
            "V",
            "V",
            "D",
            "I",
            "W",
            "E",
            "A"
    };

}
