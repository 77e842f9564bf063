package com.lanviza;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowSystemClock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Waits for what the SDK's threads do, moving Robolectric's clock on with real time so that
 * delayed messages on their handlers come due, and running what they hand to the main thread.
 */
public class Poll {

    /**
     * Fails unless the condition holds within 10 s.
     */
    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // The deadline is real time; each pass sleeps 50 ms, moves Robolectric's clock by the same
        // 50 ms, then runs what is due on the main looper.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a condition that came true on the last pass still
        // passes.
        assertTrue(what, condition.getAsBoolean());
    }
}
