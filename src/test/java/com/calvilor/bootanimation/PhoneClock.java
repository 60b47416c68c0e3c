package com.calvilor.bootanimation;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowChoreographer;

/**
 * The phone's clock running in step with real time: screen frames come every 16 ms as the clock
 * goes on (not at once, as Robolectric has them by default, where a list's smooth scroll that
 * never ends would keep the main looper busy for ever), and delayed posts run when their time
 * comes, while background threads (ffmpeg, AsyncTasks) work for real.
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

    /** Lets the clock run for about this many milliseconds. */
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
