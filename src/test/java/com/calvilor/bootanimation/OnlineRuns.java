package com.calvilor.bootanimation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvilor.bootanimation.activity.LauncherActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * For the online gallery's tests: the launcher opened on its online tab, waiting on the app's
 * background threads, and the system's part in starting the download queue's service.
 */
public final class OnlineRuns {

    /** The services that the app asked for and that runServices left to the test to check. */
    public static final List<Intent> askedServices = new ArrayList<>();
    private static final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();

    private OnlineRuns() {
    }

    /** Runs the main looper until the condition holds; fails after the time given. */
    public static void waitUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited " + millis + " ms in vain");
            }
            StandIns.waitFor(20);
        }
    }

    /** The launcher, which opens on its online tab, once the gallery's recommend tab shows. */
    public static LauncherActivity openGallery() throws Exception {
        StandIns.install();
        return launch();
    }

    /** The launcher, with the stand-ins as they are, once its online tab has loaded. */
    public static LauncherActivity launch() throws Exception {
        // what runServices kept is the last test's
        askedServices.clear();
        running.clear();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ViewGroup left = launcher.findViewById(R.id.online_layout01);
        waitUntil(() -> left.getChildCount() > 0 && launcher.findViewById(R.id.progressbar).getVisibility() == View.GONE, 10000);
        return launcher;
    }

    /** Opens the gallery and taps the recommend tile of that title: its detail screen, once bound. */
    public static Activity openDetail(String title) throws Exception {
        LauncherActivity launcher = openGallery();
        for (int id : new int[] {R.id.online_layout01, R.id.online_layout02}) {
            ViewGroup column = launcher.findViewById(id);
            for (int i = 0; i < column.getChildCount(); i++) {
                View tile = column.getChildAt(i);
                if (title.equals(((TextView) tile.findViewById(R.id.recommend_tab_title)).getText().toString())) {
                    tile.findViewById(R.id.recommend_tab_thumbnail).performClick();
                }
            }
        }
        Activity detail = StandIns.startNext(launcher);
        TextView bar = detail.findViewById(R.id.ab_title);
        waitUntil(() -> title.equals(bar.getText().toString()), 5000);
        return detail;
    }

    /**
     * Starts the services that the app asked for, as the system would: the ones of the given types
     * run (one instance a type, made again after it stopped itself), the others go to askedServices.
     */
    @SafeVarargs
    public static void runServices(Class<? extends Service>... types) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = null;
            for (Class<? extends Service> t : types) {
                if (t.getName().equals(intent.getComponent().getClassName())) {
                    type = t;
                }
            }
            if (type == null) {
                askedServices.add(intent);
                continue;
            }
            ServiceController<? extends Service> controller = running.get(type);
            if (controller != null && shadowOf(controller.get()).isStoppedBySelf()) {
                controller.destroy();
                controller = null;
            }
            if (controller == null) {
                controller = Robolectric.buildService(type).create();
                running.put(type, controller);
            }
            controller.withIntent(intent).startCommand(0, 1);
        }
    }

    /** The service of that type that runServices started, or null. */
    public static Service service(Class<? extends Service> type) {
        ServiceController<? extends Service> controller = running.get(type);
        return controller == null ? null : controller.get();
    }
}
