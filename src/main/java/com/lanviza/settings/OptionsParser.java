/*
 * Turns a list of config strings into an Options object: plain words switch on one flag each, and
 * key=value entries set image quality and video scale, screenshot interval or session length
 * through small parse helpers that fall back to defaults on bad input. The Context is only tested
 * for null, and only by the video scale helper.
 */
package com.lanviza.settings;

import android.content.Context;
import android.util.Log;

public class OptionsParser {

    /**
     * Null when built with the no-argument constructor; the video scale then stays 1.0 for every
     * level.
     */
    private Context context;

    public OptionsParser() {
        this(null);
    }

    public OptionsParser(Context context) {
        this.context = context;
    }

    /**
     * Accepts a whole number of minutes ending in 'm', or the word 'unlimited'. Example: '30m'
     * gives 30 × 60 × 1000 = 1800000 ms, 'unlimited' gives -1, and '2h' gives the 15-minute
     * default of 900000.
     */
    private long parseSessionLength(String sessionLengthString) {
        long sessionLength;
        if (sessionLengthString.endsWith("m")) {
            String minutes = sessionLengthString.substring(0, sessionLengthString.length() - "m".length());
            Log.v("REPORTERKIT", "Maximum session length is " + minutes + " minutes");
            try {
                sessionLength = (Long.valueOf(minutes) * 60 * 1000);
            } catch (NumberFormatException e) {
                // Text before "m" that is not a whole number takes the default, as other forms do.
                sessionLength = 15 * 60 * 1000;
            }
        } else if (sessionLengthString.equals("unlimited")) {
            sessionLength = -1L;
        } else {
            Log.v("REPORTERKIT", "Unparsable session-length value '" + sessionLengthString + "'");
            sessionLength = 15 * 60 * 1000;
        }
        return sessionLength;
    }

    /**
     * 'high' and any unrecognized level keep 80; 'medium' gives 64 and 'low' 32. Matching is exact
     * and case-sensitive, so 'High' also gives 80.
     */
    private int parseJpegQuality(String value) {
        int jpegQuality = 80;
        if (!value.equals("high")) {
            if (value.equals("medium")) {
                jpegQuality = 64;
            } else if (value.equals("low")) {
                jpegQuality = 32;
            }
        }

        return jpegQuality;
    }

    /**
     * Without a Context every level gives 1.0; with one, only 'high' keeps 1.0 and any other value
     * gives 0.5.
     */
    private float parseVideoQualityScale(String value) {
        float videoQuality = 1.0F;

        if (context != null) {
            if (!value.equals("high")) {
                videoQuality = 0.5F;
            }
        }

        return videoQuality;
    }

    /**
     * Seconds as a decimal, clamped to 0.5..5 and turned into milliseconds: '2.5' gives 2500,
     * '0.1' gives 500, '10' gives 5000; text that is not a number keeps 1000.
     */
    private long parseScreenshotInterval(String value) {
        long screenshotInterval = 1000;

        try {
            float intervalSeconds = Float.valueOf(value);
            screenshotInterval = (long) (Math.min(5.0F, Math.max(0.5F, intervalSeconds)) * 1000);
        } catch (NumberFormatException ignored) {
        }

        return screenshotInterval;
    }

    /**
     * Each call starts from a fresh Options with its defaults. Entries are matched exactly and in
     * order; unknown ones are ignored, and a repeated key=value entry overwrites the earlier one,
     * so the last one wins.
     */
    public OptionsView parseOptions(String[] config) {

        Options options = new Options();

        for (String entry : config) {
            if (entry.equals("logcat")) {
                options.setLogcatEnabled(true);
            } else if (entry.equals("cpu")) {
                options.setCpuEnabled(true);
            } else if (entry.equals("gps")) {
                options.setGpsEnabled(true);
            } else if (entry.equals("wifi")) {
                options.setWifiEnabled(true);
            } else if (entry.equals("battery")) {
                options.setBatteryEnabled(true);
            } else if (entry.equals("network")) {
                options.setNetworkEnabled(true);
            } else if (entry.equals("memory")) {
                options.setMemoryEnabled(true);
            } else if (entry.equals("mic")) {
                options.setMicrophoneEnabled(true);
            } else if (entry.equals("record-audio")) {
                options.setRecordAudioEnabled(true);
            } else if (entry.equals("phone-signal")) {
                options.setPhoneSignalEnabled(true);
            } else if (entry.equals("hide-user-input")) {
                options.setHideUserInput(true);
            } else if (entry.equals("video")) {
                options.setVideoEnabled(true);
            } else if (entry.equals("video=wifi")) {
                options.setVideoEnabled(true);
            } else if (entry.equals("video-only-wifi")) {
                options.setVideoOnlyWifiEnabled(true);
            } else if (entry.equals("data-only-wifi")) {
                // Data only on Wi-Fi implies video only on Wi-Fi, so both flags are set.
                options.setVideoOnlyWifiEnabled(true);
                options.setDataOnlyWifiEnabled(true);
            } else if (entry.equals("shake")) {
                options.setShakeForFeedback(true);
            } else if (entry.equals("video-front-camera")) {
                options.setVideoFrontCameraEnabled(true);
            } else if (entry.equals("record-on-background")) {
                options.setRecordOnBackground(true);
            } else if (entry.equals("anonymous")) {
                options.setAnonymousEnabled(true);
            } else if (entry.equals("verify-email")) {
                options.setTesterEmailVerifyNeeded(true);
            } else if (entry.equals("anr")) {
                options.setAnrEnabled(true);
            } else if (entry.startsWith("video-quality=")) {
                String value = entry.substring("video-quality=".length());

                options.setJpegQuality(parseJpegQuality(value));
                options.setVideoQualityScale(parseVideoQualityScale(value));
            } else if (entry.startsWith("screenshot-interval=")) {
                String value = entry.substring("screenshot-interval=".length());
                options.setScreenshotInterval(parseScreenshotInterval(value));
            } else if (entry.startsWith("session-length=")) {
                String sessionLength = entry.substring("session-length=".length());
                options.setSessionLengthCap(parseSessionLength(sessionLength));
            }
        }
        return options;
    }
}
