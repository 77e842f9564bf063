package com.lanviza;

import android.os.Build;

import com.lanviza.util.FileUtils;

import java.io.File;

/**
 * Facts about the device for the session's device data.
 */
public class DeviceInfo {

    public int getCpuCores() {
        // Processors available to the VM, which may change while the app runs.
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Total memory in bytes, from /proc/meminfo; 0 when it can't be read.
     */
    public long getMemorySize() {
        try {
            String meminfo = FileUtils.readFile(new File("/proc/meminfo"));
            // A file without a MemTotal line gives 0.
            for (String line : meminfo.split("\n")) {
                if (line.startsWith("MemTotal:")) {
                    // The kernel gives kB: "MemTotal:  1843200 kB" keeps only the digits, 1843200,
                    // times 1024 = 1,887,436,800 bytes.
                    return Long.parseLong(line.replaceAll("\\D", "")) * 1024;
                }
            }
        } catch (Exception e) {
            // unknown
        }
        return 0;
    }

    public String getOsVersion() {
        // On Android this property holds the Linux kernel version.
        return System.getProperty("os.version");
    }

    /**
     * Whether a su binary is on one of the usual paths.
     */
    public boolean isRooted() {
        for (String dir : new String[] {"/system/bin/", "/system/xbin/", "/sbin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        // Without su, a build signed with test keys also counts as rooted.
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }
}
