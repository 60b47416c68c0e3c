package com.calvilor.bootanimation;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowChoreographer;

/**
 * The phone's clock, running on while a test waits: screen frames come one per 16 ms of the clock
 * (not all at once, as Robolectric has them by default, where a list's smooth scroll that never
 * ends keeps the main looper busy for ever), and delayed posts run when their time comes. The
 * clock moves a frame on every few real milliseconds; background threads (ffmpeg, AsyncTasks)
 * work for real meanwhile.
 */
public final class PhoneClock {

    private static final long FRAME = 16;

    private PhoneClock() {
    }

    /** Call before the first activity is built. */
    public static void start() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(FRAME));
    }

    /** Lets the clock run for about this many real milliseconds. */
    public static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME));
            Thread.sleep(5);
        } while (System.currentTimeMillis() < end);
    }

    /** Lets the clock run until the condition holds, failing after the given milliseconds. */
    public static void until(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("still waiting after " + millis + " ms");
            }
            run(FRAME);
        }
    }
}
