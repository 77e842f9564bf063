package com.lanviza.settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OptionsParserTest {

    @Test
    public void optionsParse() {
        OptionsView options = new OptionsParser().parseOptions(
                "logcat,data-only-wifi,video-quality=low,screenshot-interval=9,session-length=30m,no-tos".split(","));

        assertTrue(options.isLogcatEnabled());
        assertTrue(options.isDataOnlyWifiEnabled());
        // Only data-only-wifi was given, so that option also turns on the video-only-wifi setting.
        assertTrue(options.isVideoOnlyWifiEnabled());
        assertFalse(options.isVideoEnabled());
        assertEquals(32, options.getJpegQuality());
        assertEquals(5000, options.getScreenshotInterval());
        // 30m is read as minutes: 30 × 60 × 1000 = 1,800,000 ms.
        assertEquals(30 * 60 * 1000, options.getSessionLengthCap());
        // unlimited is reported as -1.
        assertEquals(-1, new OptionsParser().parseOptions(new String[] {"session-length=unlimited"}).getSessionLengthCap());
    }

    @Test
    public void sessionLengthOfFractionalMinutesTakesTheDefaultAndTheOtherOptionsStay() {
        OptionsView options = new OptionsParser().parseOptions("session-length=1.5m,logcat".split(","));

        // 1.5m is refused, so the cap falls back to 15 minutes (900,000 ms); later options are
        // still read.
        assertEquals(15 * 60 * 1000, options.getSessionLengthCap());
        assertTrue(options.isLogcatEnabled());
    }
}
