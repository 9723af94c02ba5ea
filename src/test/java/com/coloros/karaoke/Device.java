/*
 * Test helpers that reset the app's process-wide state, start the app, and then act as the system
 * would. They install packages, send package and headset broadcasts, set the top task, report app
 * switches and run queued looper work. Most helpers end with idle, so work posted to the main
 * thread or the rules engine's thread is done when they return. start comes first: idle needs a
 * rules engine instance, and enterApp needs an observer registered with the app-switch manager.
 */
package com.coloros.karaoke;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;

import app.util.AnalyticsReporter;
import app.util.FeatureUtils;
import app.util.Flags;
import app.util.OsVersion;

import com.coloros.common.backuprestore.BackupRestoreManager;
import com.coloros.karaoke.server.OppoKaraokeService;
import com.coloros.karaoke.server.RulesEngine;
import com.oplus.app.OplusAppEnterInfo;
import com.oplus.app.OplusAppSwitchManager;

import floatwindow.FloatBallManager;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

/**
 * The device a run or a test starts on: process-wide state cleared, the app started from its
 * manifest, and apps installed from the device root's installed_apps.txt (the working directory).
 * Test classes using it are marked @LazyApplication(ON), so the app starts in start().
 */
public final class Device {
    private Device() {
    }

    /** Clears what an earlier app left in static fields, then starts the app. */
    public static KaraokeApplication start() throws Exception {
        // The old engine's handler thread is quit before the instance is dropped, so that looper
        // stops taking the previous app's work.
        if (RulesEngine.instance != null) {
            RulesEngine.instance.handlerThread.quitSafely();
            RulesEngine.instance = null;
        }
        // These flags are cleared so that values cached by an earlier test get read again rather
        // than carried over.
        FeatureUtils.initDone = false;
        FeatureUtils.initStarted = false;
        OsVersion.osVersion = 0;
        Flags.setStartSetting(false);
        AnalyticsReporter.sInitiated = false;
        KaraokeApplication.activities.clear();
        OppoKaraokeService.permittedUidMap.clear();
        OplusAppSwitchManager.getInstance().observers.clear();
        FloatBallManager.tipsView = null;
        // sInstance is private, so reflection is used to null it.
        Field manager = BackupRestoreManager.class.getDeclaredField("sInstance");
        manager.setAccessible(true);
        manager.set(null, null);
        // In a lazy-loading test, the first getApplication call builds the application. idle then
        // runs the work its start-up posted.
        KaraokeApplication app = (KaraokeApplication) RuntimeEnvironment.getApplication();
        idle();
        return app;
    }

    /** Starts the app on a device that has the listed apps installed. */
    public static KaraokeApplication startWithApps() throws Exception {
        KaraokeApplication app = start();
        installListedApps();
        // The app list refresh is posted to the engine's own thread after the packages exist, and
        // idle runs it.
        RulesEngine.getInstance().post(RulesEngine.getInstance()::refreshAppList);
        idle();
        return app;
    }

    /** Runs what is queued on the rules engine's thread and the main thread until both are idle. */
    public static void idle() {
        // Five rounds are run because work on one looper can post to the other, and a single pass
        // of each could leave that follow-up work queued.
        for (int i = 0; i < 5; i++) {
            shadowOf(RulesEngine.getInstance().handlerThread.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A package broadcast as the system sends it, handled before this returns. */
    public static void packageBroadcast(String action, String pkg, boolean replacing) {
        // The package: URI carries the name as the intent data. EXTRA_REPLACING tells an update
        // apart from a plain install or removal.
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        intent.putExtra(Intent.EXTRA_REPLACING, replacing);
        context().sendBroadcast(intent);
        idle();
    }

    /** What the app last sent the audio HAL for key, through this context's AudioManager. */
    public static String halParam(Context context, String key) {
        return shadowOf(context.getSystemService(AudioManager.class)).getParameter(key);
    }

    public static void installListedApps() throws IOException {
        // The file is read from the working directory. Each non-blank line not starting with #
        // holds "package versionCode label". The split limit of 3 lets the label contain spaces,
        // as in "a.b 12 My App". A short line or a non-numeric version throws.
        for (String line : Files.readAllLines(Paths.get("installed_apps.txt"))) {
            if (!line.startsWith("#") && !line.isBlank()) {
                String[] parts = line.split(" ", 3);
                install(parts[0], Long.parseLong(parts[1]), parts[2]);
            }
        }
    }

    public static void install(String pkg, long versionCode, String label) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.nonLocalizedLabel = label;
        app.enabled = true;
        // This gives a uid from 10000 to 19999 based on the name's hash. Taking % before abs keeps
        // a negative hash in range. Two packages can share a uid.
        app.uid = 10000 + Math.abs(pkg.hashCode() % 10000);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.setLongVersionCode(versionCode);
        // nanoTime keeps increasing, so each install gets a later update time than the one before.
        info.lastUpdateTime = System.nanoTime();
        info.applicationInfo = app;
        shadowOf(context().getPackageManager()).installPackage(info);
    }

    /** A system app that the user has disabled. */
    public static void installDisabledSystemApp(String pkg) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.flags = ApplicationInfo.FLAG_SYSTEM;
        app.enabled = false;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        shadowOf(context().getPackageManager()).installPackage(info);
    }

    /** Puts an activity of pkg in front, as the running-tasks list reports it. */
    public static void setTopActivity(String pkg, String activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, activity);
        shadowOf(context().getSystemService(ActivityManager.class))
                .setTasks(Collections.singletonList(task));
    }

    /** Connects (1) or disconnects (0) a headset with a microphone. */
    public static void plugHeadset(int state) {
        Intent plug = new Intent(Intent.ACTION_HEADSET_PLUG);
        plug.putExtra("state", state);
        plug.putExtra("microphone", 1);
        context().sendBroadcast(plug);
        idle();
    }

    /** Brings pkg to the front, as the app-switch service tells the observer registered with it. */
    public static void enterApp(String pkg) {
        setTopActivity(pkg, pkg + ".MainActivity");
        OplusAppEnterInfo info = new OplusAppEnterInfo();
        info.targetName = pkg;
        info.firstStart = true;
        appSwitchObserver().onAppEnter(info);
        idle();
    }

    public static OplusAppSwitchManager.OnAppSwitchObserver appSwitchObserver() {
        // Returns the first registered observer. It throws NoSuchElementException when none is
        // registered.
        return OplusAppSwitchManager.getInstance().observers.keySet().iterator().next();
    }

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }
}
