package com.lanravo.example;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part for the example game under Robolectric: it puts the game's manifest
 * meta-data into the installed package, starts the activities that are asked for, and runs the
 * main looper while the SDK talks to its backend.
 */
public class Host {
    private static final List<ActivityController<? extends Activity>> sStack = new ArrayList<>();
    private static Object sAnsweredRequest;
    private static Application sInstalledApp;

    /**
     * Adds the game's manifest meta-data (lanravo_game_id, lanravo_server_url, ...) to the SDK's. At
     * the first call it also does what a device does at install: it has an Android id and an install
     * time, and creates the manifest's providers.
     */
    public static void installGameMetaData(Bundle metaData) {
        Application app = RuntimeEnvironment.getApplication();
        if (sInstalledApp != app) {
            sInstalledApp = app;
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e7e57d0c0ffee");
            createProviders(app);
        }
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.firstInstallTime == 0) {
            info.firstInstallTime = System.currentTimeMillis();
        }
        Bundle merged = info.applicationInfo.metaData == null ? new Bundle() : new Bundle(info.applicationInfo.metaData);
        merged.putAll(metaData);
        info.applicationInfo.metaData = merged;
        app.getApplicationInfo().metaData = merged;
    }

    private static void createProviders(Application app) {
        try {
            PackageInfo providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : providers.providers) {
                if (!provider.name.endsWith("FileProvider")) {
                    Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Bundle gameMetaData(String serverUrl) {
        Bundle metaData = new Bundle();
        metaData.putString("lanravo_game_id", "1234");
        metaData.putString("lanravo_orientation", "portrait");
        metaData.putString("lanravo_game_activity", ExampleGameActivity.class.getName());
        metaData.putBoolean("lanravo_production", false);
        metaData.putBoolean("lanravo_allow_exit", true);
        metaData.putString("lanravo_server_url", serverUrl);
        return metaData;
    }

    /** Starts the game as the launcher does. */
    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        sStack.clear();
        return activityClass.cast(start(activityClass, intent));
    }

    private static Activity start(Class<? extends Activity> activityClass, Intent intent) {
        if (!sStack.isEmpty()) {
            ActivityController<? extends Activity> previous = sStack.get(sStack.size() - 1);
            previous.pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent).setup();
        sStack.add(controller);
        return controller.get();
    }

    /** The activity in front, or null once every one has finished. */
    public static Activity top() {
        return sStack.isEmpty() ? null : sStack.get(sStack.size() - 1).get();
    }

    /** The user leaves the app: the activity in front is paused and stopped. */
    public static void background() {
        sStack.get(sStack.size() - 1).pause().stop();
    }

    /** Runs the main looper, starting what is asked for, until done says so or the time is up. */
    @SuppressWarnings("unchecked")
    public static boolean runUntil(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        Application app = RuntimeEnvironment.getApplication();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                try {
                    start((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
                } catch (ClassNotFoundException e) {
                    System.out.println("No activity " + next.getComponent().getClassName());
                }
                continue;
            }
            dropFinished();
            answerPermissionRequest();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return done.getAsBoolean();
    }

    /** The user grants what the activity in front asks for. */
    private static void answerPermissionRequest() {
        Activity activity = top();
        ShadowActivity.PermissionsRequest request = activity == null ? null : shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == sAnsweredRequest) {
            return;
        }
        sAnsweredRequest = request;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static void dropFinished() {
        for (int i = sStack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = sStack.get(i);
            if (controller.get().isFinishing()) {
                boolean wasTop = i == sStack.size() - 1;
                sStack.remove(i);
                if (wasTop) {
                    controller.pause().stop();
                }
                controller.destroy();
                if (i == sStack.size() && i > 0) {
                    sStack.get(i - 1).start().resume();
                }
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
