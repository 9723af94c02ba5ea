/*
 * Application entry point that exposes a process-wide context and defers library setup to the
 * rules engine's posted queue. It also keeps a registry of activities keyed by hash code and held
 * weakly, so the registry does not keep them alive. Settings activities can be finished in bulk,
 * which also empties the registry.
 */
package com.coloros.karaoke;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import app.util.AnalyticsReporter;
import app.util.FeatureUtils;
import app.util.Logger;
import com.coloros.karaoke.server.RulesEngine;
import com.coloros.karaoke.setting.SettingActivity;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KaraokeApplication extends Application {

    public static Context sAppContext;
    public static final Map<Integer, WeakReference<Activity>> activities = new ConcurrentHashMap<>();

    public static void registerActivity(Activity activity) {
        synchronized (activities.entrySet()) {
            activities.put(activity.hashCode(), new WeakReference<>(activity));
        }
    }

    public static boolean finishSettingActivities() {
        boolean isFinish = false;
        synchronized (activities.entrySet()) {
            for (Map.Entry<Integer, WeakReference<Activity>> entry : activities.entrySet()) {
                if (entry.getValue() != null && entry.getValue().get() instanceof SettingActivity) {
                    entry.getValue().get().finish();
                    isFinish = true;
                }
            }
        }
        // The registry is emptied of all activities, not only the finished settings ones.
        activities.clear();
        return isFinish;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    private void initSdks() {
        FeatureUtils.initFeatures(this);
        Logger.loadDebugFlag();
        AnalyticsReporter.initOnce();
    }

    public static void unregisterActivity(Activity activity) {
        synchronized (activities.entrySet()) {
            activities.remove(activity.hashCode());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the posted init so getAppContext callers get a context as soon as onCreate
        // runs.
        sAppContext = this;
        RulesEngine.getInstance().post(this::initSdks);
    }

}
