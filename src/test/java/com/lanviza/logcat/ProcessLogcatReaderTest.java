package com.lanviza.logcat;

import android.os.Process;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The device's log comes from the logcat stand-in (stubs/bin), which prints target/device-log.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessLogcatReaderTest {

    @Test
    public void ownLinesReachTheListener() throws Exception {
        int pid = Process.myPid();
        Files.write(new File("target/device-log.txt").toPath(), Arrays.asList(
                "I/TripsActivity( " + pid + "): trips loaded",
                "W/OtherApp( 999999): not ours",
                "--------- beginning of main",
                "E/AndroidRuntime(" + pid + "): FATAL EXCEPTION: main"));
        final List<String> lines = new ArrayList<String>();
        LogcatReaderBase reader = new ProcessLogcatReader(new LogcatListener() {
            public void onLine(String level, String tag, String message) {
                lines.add(level + "|" + tag + "|" + message);
            }

            public void onStopped() {
                lines.add("stopped");
            }
        });

        reader.start();
        reader.join(10000);

        assertEquals(Arrays.asList("I|TripsActivity|trips loaded", "E|AndroidRuntime|FATAL EXCEPTION: main"), lines);
    }
}
