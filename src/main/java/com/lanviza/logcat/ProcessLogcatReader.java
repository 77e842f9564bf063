/*
 * Runs the logcat command as a child process and reads its text output line by line on this
 * thread. Lines from this process or its uid are passed to the listener. LINE_PATTERN splits each
 * line into level, tag, pid and message, and lines that do not match are dropped. While paused,
 * lines are still read but discarded. The loop ends when logcat's output closes, and the child is
 * destroyed however run exits.
 */
package com.lanviza.logcat;

import android.util.Log;

import com.lanviza.Constants;
import com.lanviza.util.ProcessUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProcessLogcatReader extends LogcatReaderBase {

    public ProcessLogcatReader(LogcatListener listener) {
        super(listener);
    }

    @Override
    public void run() {

        Process process = null;
        try {

            process = Runtime.getRuntime().exec(LOGCAT_COMMAND);
            String myPID = String.valueOf(this.pid);
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            while (true) {

                String line = reader.readLine();

                if (line == null) {
                    break;
                }

                if (!paused) {

                    Matcher matcher = LINE_PATTERN.matcher(line);
                    if (matcher.matches()) {
                        String foundPID = matcher.group(3);
                        // The string compare skips the uid lookup for our own pid; the pid group
                        // holds only digits, so parseInt succeeds.
                        if (myPID.equals(foundPID) || ProcessUtils.uidOfPid(Integer.parseInt(foundPID)) == uid) {
                            String tag = matcher.group(2).trim();
                            String level = matcher.group(1);
                            String message = matcher.group(4);
                            listener.onLine(level, tag, message);
                        }
                    }
                }

                Thread.sleep(1);

                // Set after any line, matched or not, so the check below fires only when logcat
                // gave no output at all.
                hasOutput = true;
            }

            process.waitFor();

            if (!hasOutput) {
                // no log line was ever read
                listener.onStopped();
            }
        } catch (InterruptedException e) {
            Log.e("TESTFAIRYSDK", "InterruptedException", e);
        } catch (IOException e) {
            Log.e("TESTFAIRYSDK", "IOException", e);
        } catch (OutOfMemoryError e) {
            Log.e("TESTFAIRYSDK", "OutOfMemoryError", e);
        } catch (Throwable e) {
            Log.e("TESTFAIRYSDK", "Throwable", e);
        } finally {
            // however the reading ended, logcat is ended and its streams closed
            if (process != null) {
                process.destroy();
            }
        }
    }

    private static final String LOGCAT_COMMAND = Constants.LOGCAT_COMMAND;
    /**
     * Matches, for example, "I/ActivityManager(  123): Start" as level I, tag ActivityManager, pid
     * 123 and message Start. The tag class allows spaces, so trailing spaces can fall into group
     * 2, which is why it is trimmed.
     */
    private static final Pattern LINE_PATTERN = Pattern.compile("^(\\w)\\/([\\s\\w\\.\\-_\\(\\)\\[\\]\\{\\}\\#\\$\\%\\^\\&\\*\\@\\<\\>\\\\\\/\\:]+)\\s*\\(\\s*(\\d+)\\s*\\):\\s?(.*)$");
}
