package com.lanviza.util;

import android.os.Process;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads processes from /proc.
 */
public class ProcessUtils {

    /**
     * Ids of the running processes, numbers only.
     */
    public static List<String> getPids() {
        List<String> pids = new ArrayList<String>();
        // list() gives null when /proc can't be read. The result is then an empty list.
        String[] names = new File("/proc").list();
        if (names != null) {
            for (String name : names) {
                if (name.matches("\\d+")) {
                    pids.add(name);
                }
            }
        }
        return pids;
    }

    /**
     * A logcat of our uid that this process did not start is left over from an earlier run of
     * the app, whose readers were not ended with it.
     */
    public static boolean shouldKill(int pid, int myUid) {
        // A process that is gone gives a uid of -1, so it is not killed.
        if (pid == Process.myPid() || uidOfPid(pid) != myUid) {
            return false;
        }
        String status = readStatus(pid);
        // Name is the first line of a status file. Wrapping the PPid in newlines keeps a parent
        // pid of 12 from matching 123.
        return status.startsWith("Name:\tlogcat\n") && !status.contains("\nPPid:\t" + Process.myPid() + "\n");
    }

    /**
     * The real uid of a process, or -1 when it is gone.
     */
    public static int uidOfPid(int pid) {
        for (String line : readStatus(pid).split("\n")) {
            if (line.startsWith("Uid:")) {
                // The line is "Uid:" then the real, effective, saved and fs uids. Index 1 is the
                // real uid.
                return Integer.parseInt(line.split("\\s+")[1]);
            }
        }
        return -1;
    }

    private static String readStatus(int pid) {
        try {
            return FileUtils.readFile(new File("/proc/" + pid + "/status"));
        } catch (IOException e) {
            return "";
        }
    }
}
