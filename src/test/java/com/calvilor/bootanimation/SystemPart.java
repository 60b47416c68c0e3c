package com.calvilor.bootanimation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the system does for the app in the shell area's tests: it runs services, and time passes. */
public final class SystemPart {

    private SystemPart() {
    }

    /** The next start the app asked of a service of this type; starts asked of others are passed over. */
    public static Intent nextStart(Class<? extends Service> type) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Creates the service and hands it the next start the app asked of it. */
    public static <T extends Service> T start(Class<T> type) {
        Intent intent = nextStart(type);
        T service = Robolectric.buildService(type, intent).create().get();
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    /**
     * Runs the main looper until the condition holds, for at most the given time; the looper's
     * clock goes on with real time.
     */
    public static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }
}
