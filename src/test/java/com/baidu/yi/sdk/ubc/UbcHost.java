package com.baidu.yi.sdk.ubc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.calvilor.bootanimation.StandIns;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The system's part for the statistics SDK in the tests. Robolectric only records the intents that
 * start a service: this hands each one for UBCService to the one running service, creating it when
 * none runs and destroying it once it has stopped itself, as Android does. It also reads what the
 * statistics back-end stand-in kept.
 */
public final class UbcHost {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<UBCService> running;
    private int startId;
    private boolean stopped;

    /** Hands the start intents recorded so far to the service; others are dropped. */
    public void deliver() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (!UBCService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            destroyIfStopped();
            if (running == null) {
                running = Robolectric.buildService(UBCService.class, intent).create();
            }
            running.get().onStartCommand(intent, 0, ++startId);
        }
        destroyIfStopped();
    }

    /** A service that has stopped itself is destroyed; the next intent starts a new one. */
    private void destroyIfStopped() {
        if (running != null && shadowOf(running.get()).isStoppedBySelf()) {
            running.destroy();
            running = null;
            stopped = true;
        }
    }

    /** Whether the service has stopped itself since the last call. */
    public boolean stoppedItself() {
        boolean was = stopped;
        stopped = false;
        return was;
    }

    /** Delivers intents and runs the main looper until done holds; fails after ten seconds. */
    public void runUntil(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            deliver();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting: " + what);
            }
            StandIns.waitFor(20);
        }
    }

    /** The payload of a record line that the back-end stand-in keeps, in the phone's byte order. */
    public static ByteBuffer payload(String record) {
        String hex = record.substring(record.lastIndexOf(' ') + 1);
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder());
    }

    /** The next string of a payload, as MetricBuilder writes it (int length, UTF-8 bytes). */
    public static String string(ByteBuffer payload) {
        byte[] bytes = new byte[payload.getInt()];
        payload.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** The lines that the back-end stand-in keeps in ubc/<name>. */
    public static List<String> kept(String name) {
        File file = new File(StandIns.server.dataDir, "ubc/" + name);
        try {
            return file.exists() ? Files.readAllLines(file.toPath()) : new ArrayList<String>();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
