/*
 * Keeps a per-package karaoke on/off table built from a parsed default list, an exclusion list and
 * a versioned whitelist, overlaid with switch values persisted in the "app_loopback_switch"
 * preferences. One lock object guards the maps. The first load, reset and package install or
 * removal run on a dedicated handler thread, while register, unregister and setAppState change the
 * table on the caller's thread. refreshAppList rebuilds the table from scratch, and the
 * constructor queues the first load, so lookups return false until it has run. Each addition or
 * removal is reported to listeners with true or false.
 */
package com.coloros.karaoke.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.coloros.karaoke.KaraokeApplication;

import app.util.AnalyticsReporter;
import app.util.AppManagerUtils;
import app.util.CharSequenceUtils;
import app.util.KaraokePrefs;
import app.util.Logger;
import app.util.OsVersion;
import app.util.SharedPreferencesUtils;
import app.util.WhiteListParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** 规则引擎：管理各应用的卡拉OK开关状态. */
public class RulesEngine {

    /**
     * Called with the package and true when an entry is added or enabled, and with false when it
     * is removed.
     */
    public static interface AppStateListener {
        void onAppStateChanged(String pkg, boolean registered);
    }

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed engine
     * to other threads.
     */
    public static volatile RulesEngine instance = null;

    // 注册 KARAOKE 状态受影响的 APP 列表
    public final HashMap<String, Boolean> appStates;
    /**
     * Default switch values from the parsed list with excluded packages removed; setAppState and
     * install handling accept only packages found here or already in appStates.
     */
    public final HashMap<String, Boolean> defaultStates;
    public final HashSet<String> excludedApps;
    /**
     * Minimum version code per whitelist package, used by isCustomizeApp to decide whether an
     * installed package counts as customized.
     */
    public final HashMap<String, Long> whitelistVersions;
    public final HandlerThread handlerThread;
    public final Handler handler;
    /**
     * Copy-on-write lets forEach run under the lock while other threads add or remove listeners,
     * without ConcurrentModificationException.
     */
    public final List<AppStateListener> listeners = new CopyOnWriteArrayList<>();
    public final Context context;
    /**
     * Guards appStates, defaultStates, excludedApps, whitelistVersions, externalApp and
     * newExternalApp.
     */
    public final Object lock = new Object();
    /**
     * Packages whose switch is forced off when they are installed and no persisted value exists
     * for them.
     */
    public static final List<String> presetApps = new ArrayList<>();
    /**
     * The single package last added by register; unregister removes only this one.
     */
    public String externalApp;
    /**
     * Last package passed to registerWhitelistApp, the one that unregisterWhitelistApp acts on.
     */
    public String newExternalApp;
    /**
     * Version of the last loaded list; checkUpdate compares it with the online version.
     */
    public int appListVersion;

    static {
        presetApps.add("com.ss.android.ugc.aweme");
        presetApps.add("com.smile.gifmaker");
        presetApps.add("cn.kuwo.player");
        presetApps.add("com.duowan.kiwi");
    }

    public RulesEngine() {
        Logger.debug("RulesEngine","[RulesEngine]");
        context = KaraokeApplication.getAppContext().getApplicationContext();
        appStates = new HashMap<>();
        defaultStates = new HashMap<>();
        excludedApps = new HashSet<>();
        whitelistVersions = new HashMap<>();
        appListVersion = 0;

        handlerThread = new HandlerThread("Karaoke");
        handlerThread.start();
        // getLooper waits until the thread's looper exists and returns null only if the thread has
        // died, in which case the handler falls back to the constructing thread's looper.
        Looper looper = handlerThread.getLooper();
        if (looper != null) {
            handler = new Handler(looper);
        } else {
            handler = new Handler();
        }
        // Because this is queued rather than run inline, the maps stay empty until the handler
        // thread reaches it.
        post(this::registerPackageReceiver);
    }

    public static RulesEngine getInstance() {
        if (instance == null) {
            synchronized (RulesEngine.class) {
                if (instance == null) {
                    instance = new RulesEngine();
                }
            }
        }
        return instance;
    }

    private void registerPackageReceiver() {
        refreshAppList();
        // install & Uninstall PackageChangeReceiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");

        // From Android 14, a runtime-registered receiver must declare whether it is exported; it
        // is exported so that the system's package broadcasts reach it.
        if (AppManagerUtils.isAndroid14OrLater()) {
            context.registerReceiver(
                    new PackageChangeReceiver(), intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(new PackageChangeReceiver(), intentFilter);
        }
    }

    public List<String> getAppList() {
        synchronized (lock) {
            // Returns a snapshot copy, so the caller's list does not change with later updates.
            return new ArrayList<>(appStates.keySet());
        }
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Turns pkg on as the current external app, unless it is excluded, is a whitelist package on
     * OS 26 and later, or is already the current external app. A different second package replaces
     * externalApp, so the earlier one stays in appStates after unregister. Nothing is persisted
     * here.
     */
    public void register(String pkg) {
        synchronized (lock) {
            // 排除名单直接忽略
            if (excludedApps.contains(pkg)) {
                return;
            }

            if (OsVersion.isOs26OrLater()) {
                if (whitelistVersions.containsKey(pkg)) {
                    return;
                }
            }
            Logger.debug("RulesEngine","register: " + pkg);

            // 避免重复注册
            if (pkg.equals(externalApp)) {
                return;
            }

            externalApp = pkg;
            Logger.debug("RulesEngine","mExternalApp:" + externalApp);

            appStates.put(pkg, true);
            listeners.forEach(listener -> notifyRegistered(pkg, listener));
        }
    }

    public static void notifyRegistered(String pkg, AppStateListener listener) {
        listener.onAppStateChanged(pkg, true);
    }

    public void addListener(AppStateListener listener) {
        listeners.add(listener);
    }

    /**
     * With enabled true, adds pkg switched on only if absent and keeps any existing value; with
     * false, drops it from the table. The version and a dialog state of 1 or 0 are stored only
     * when the version lookup returns a value above -1.
     */
    public void registerWhitelistApp(String pkg, boolean enabled) {
        if (!OsVersion.isOs26OrLater()) {
            return;
        }

        synchronized (lock) {
            Logger.debug("RulesEngine","[registerNewWhiteList]: pkg:" + pkg);
            // 排除名单直接忽略
            if (excludedApps.contains(pkg)) {
                return;
            }

            // 使用新白名单2.0定义，写入sp
            final long appVersionCode = AppManagerUtils.getPackageVersionCode(pkg);
            if (appVersionCode > -1) {
                whitelistVersions.put(pkg, appVersionCode);
                saveDialogState(pkg, enabled);
            }

            newExternalApp = pkg;

            if (enabled) {
                if (!appStates.containsKey(pkg)) {
                    appStates.put(pkg, true);
                }
            } else {
                appStates.remove(pkg);
            }

            listeners.forEach(listener -> notifyWhitelistAdded(pkg, listener));
        }
    }

    public static void notifyWhitelistAdded(String pkg, AppStateListener listener) {
        listener.onAppStateChanged(pkg, true);
    }

    // 重置所有开关状态
    public void reset() {
        // Queued on the handler thread, so the preference writes and the reload do not block the
        // caller.
        post(this::resetState);
    }

    /**
     * Every persisted key that has a default takes that default, and any other key becomes true.
     * For example, a default of false gives false, and a key not in defaultStates gives true.
     * commit blocks until written, which is acceptable on the handler thread.
     */
    private void resetState() {
        Logger.debug("RulesEngine","[reset]");

        SharedPreferences prefs = KaraokePrefs.openPrefs(
                KaraokeApplication.getAppContext(), "app_loopback_switch");
        SharedPreferences.Editor editor = prefs.edit();

        Map<String, ?> allItems = prefs.getAll();
        if (allItems != null) {
            synchronized (lock) {
                // 有默认值的取默认值，无默认值的改为开启
                for (String key : allItems.keySet()) {
                    Boolean value = defaultStates.get(key);
                    editor.putBoolean(key, value == null || value);
                }
            }
        }
        editor.commit();

        refreshAppList();
        SharedPreferencesUtils.setMoreAppEnabled(
                KaraokeApplication.getAppContext(), true);
    }

    public void removeListener(AppStateListener listener) {
        listeners.remove(listener);
    }

    // 设置应用的卡拉OK开关状态
    public void setAppState(String pkg, boolean enabled) {
        synchronized (lock) {
            if (appStates.containsKey(pkg)
                    || (defaultStates.containsKey(pkg) && !excludedApps.contains(pkg))) {
                // 仅允许已知名单中的应用切换
                appStates.put(pkg, enabled);
                writeLoopbackSwitch(pkg, enabled, false);
            }
        }
    }

    /**
     * Reloads only when the online version is strictly greater; an equal or lower version keeps
     * the current table. Runs on the calling thread.
     */
    public void checkUpdate() {
        int onlineVersion = WhiteListParser.readListVersion();
        Logger.debug("RulesEngine","try update app list onlineVersion=" + onlineVersion + ",mVersion=" + appListVersion);
        if (appListVersion < onlineVersion) {
            Logger.debug("RulesEngine","update the list");
            refreshAppList();
        }
    }

    /**
     * When externalApp has no entry, nothing is removed and no one is notified, but externalApp is
     * cleared either way.
     */
    public void unregister() {
        synchronized (lock) {
            Logger.debug("RulesEngine","unregister:" + externalApp);
            if (appStates.containsKey(externalApp)) {
                appStates.remove(externalApp);
                String removedApp = externalApp;
                listeners.forEach(listener -> notifyUnregistered(removedApp, listener));
            }
            externalApp = null; // 重置
        }
    }

    public static void notifyUnregistered(String pkg, AppStateListener listener) {
        listener.onAppStateChanged(pkg, false);
    }

    /**
     * Besides removing the entry, resets the stored dialog state to 0, which isCustomizeApp treats
     * like any value other than 1.
     */
    public void unregisterWhitelistApp() {
        synchronized (lock) {
            Logger.debug("RulesEngine","[unregisterNewWhiteList]: mNewExternalApp:"
                            + newExternalApp);
            if (appStates.containsKey(newExternalApp)) {
                // 移除开关状态
                appStates.remove(newExternalApp);
                // 重置弹窗状态
                saveDialogState(newExternalApp, false);
                // 通知监听者
                String removedApp = newExternalApp;
                listeners.forEach(listener -> notifyWhitelistRemoved(removedApp, listener));
            }
            // 重置
            newExternalApp = null;
        }
    }

    public static void notifyWhitelistRemoved(String pkg, AppStateListener listener) {
        listener.onAppStateChanged(pkg, false);
    }

    /**
     * Stores 1 for true and 0 for false under the package key. apply writes asynchronously, and an
     * empty package is ignored.
     */
    public final void saveDialogState(String pkg, boolean state) {
        if (CharSequenceUtils.isEmpty(pkg)) {
            Logger.error("RulesEngine","[saveDialogStateSP]:pkg is Empty!");
            return;
        }
        // 使用SP进行外部是否需要弹窗的状态存储
        SharedPreferences spDialogState = KaraokePrefs.openPrefs(
                context, "app_dialog_state_list");
        SharedPreferences.Editor editor = spDialogState.edit();
        editor.putInt(pkg, state ? 1 : 0);
        editor.apply();
    }

    /**
     * Returns 1 or 0 as saved, or -1 when pkg is empty or nothing was ever saved for it.
     */
    public int getDialogState(String pkg) {
        if (CharSequenceUtils.isEmpty(pkg)) {
            Logger.error("RulesEngine","[getDialogStateSP]:pkg is Empty!");
            return -1;
        }
        // 使用SP进行外部是否需要弹窗的状态读取
        SharedPreferences spDialogState = KaraokePrefs.openPrefs(
                context, "app_dialog_state_list");
        return spDialogState.getInt(pkg, -1);
    }

    /**
     * 白名单状态列表
     */
    public HashMap<String, Boolean> getAppStateMap() {
        synchronized (lock) {
            return appStates;
        }
    }

    public HashMap<String, Long> getWhitelistVersions() {
        synchronized (lock) {
            return whitelistVersions;
        }
    }

    // 加载白名单与排除名单，并用本地保存的开关状态覆盖默认值
    public final void refreshAppList() {
        synchronized (lock) {
            defaultStates.clear();
            excludedApps.clear();
            appStates.clear();
            WhiteListParser.loadLists(defaultStates, excludedApps, whitelistVersions);
            SharedPreferences sp =
                    KaraokePrefs.openPrefs(context, "app_loopback_switch");
            // 移除 defaultStates 中所有排除项
            for (String key : excludedApps) {
                defaultStates.remove(key);
            }

            // 将老名单保存到 appStates 中
            appStates.putAll(defaultStates);
            if (OsVersion.isOs26OrLater()) {
                // 移除新白名单2.0中的定制应用
                for (Map.Entry<String, Long> versions : whitelistVersions.entrySet()) {
                    String pkg = versions.getKey();
                    // isCustomizeApp takes the same lock again through getWhitelistVersions. Java
                    // monitors are reentrant, so this nested acquisition on the same thread does
                    // not block.
                    if (isCustomizeApp(pkg)) {
                        appStates.remove(pkg);
                    }
                }
            }

            // 将SP中的状态保存到appStates (不包含新白名单)
            Map<String, ?> allItems = sp.getAll();
            for (Map.Entry<String, ?> item : allItems.entrySet()) {
                String key = item.getKey();
                // 黑名单或新白名单2.0不处理
                if (excludedApps.contains(key) || isCustomizeApp(key)) {
                    continue;
                }
                // 仅覆盖默认名单中的应用
                if (defaultStates.containsKey(key)) {
                    appStates.put(key, (Boolean) item.getValue());
                }
            }

            if (Logger.enabled) {
                if (appStates.size() > 0) {
                    appStates.forEach(RulesEngine::logAppInit);
                } else {
                    Logger.debug("RulesEngine","initAppList() no data!");
                }
            }
        }

        // 记录名单版本
        appListVersion = WhiteListParser.readListVersion();
    }

    public static void logAppInit(String key, Boolean value) {
        Logger.debug("RulesEngine","initAppList() " + key);
    }

    /**
     * When deleteSp is true the key is removed and enabled is ignored; otherwise enabled is
     * stored.
     */
    public final void writeLoopbackSwitch(String pkg, boolean enabled, boolean deleteSp) {
        SharedPreferences spSwitch =
                KaraokePrefs.openPrefs(context, "app_loopback_switch");
        SharedPreferences.Editor editor = spSwitch.edit();
        if (deleteSp) {
            editor.remove(pkg);
        } else {
            editor.putBoolean(pkg, enabled);
            editor.apply();
        }
        editor.apply();
    }

    /**
     * Returns true only on OS 26 and later for a listed package whose installed version code is at
     * least the listed minimum and whose dialog state is not 1. For example, with a minimum of 100
     * and version 120, a state of -1 or 0 gives true and a state of 1 gives false; version 90
     * gives false.
     */
    public boolean isCustomizeApp(String pkg) {
        // 不支持新白名单时返回false
        if (!OsVersion.isOs26OrLater()) {
            return false;
        }

        // 新白名单内容获取
        HashMap<String, Long> versions = getInstance().getWhitelistVersions();

        // 判空
        if (CharSequenceUtils.isEmpty(pkg)) {
            Logger.error("RulesEngine","[isCustomizeKaraokeApp]"
                            + ": pkg is empty!");
            return false;
        }

        long appVersionCode = AppManagerUtils.getPackageVersionCode(pkg);
        if (versions.containsKey(pkg)) {
            if (appVersionCode >= versions.get(pkg)) {
                return getDialogState(pkg) != 1;
            } else {
                // 版本号不匹配直接返回，认为不是定型版的白名单内应用。
                Logger.error("RulesEngine","[isCustomizeKaraokeApp]:"
                                + "Not part of Whitelist 2.0!"
                                + " pkg=" + pkg + ",versionName=" + pkg);
            }
        } else { // 非定型版白名单中的应用直接返回
            Logger.error("RulesEngine","[isCustomizeKaraokeApp]:"
                            + "Not part of Whitelist 2.0! pkg=" + pkg);
            return false;
        }
        return false;
    }

    /**
     * Unknown packages and entries holding null both yield false.
     */
    public boolean isAppEnabled(String pkg) {
        synchronized (lock) {
            if (appStates.containsKey(pkg)) {
                return appStates.get(pkg) != null && appStates.get(pkg);
            }
            return false;
        }
    }

    public boolean isAppKnown(String pkg) {
        synchronized (lock) {
            return appStates.containsKey(pkg);
        }
    }

    // 监听应用安装卸载的广播
    public class PackageChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null || intent.getData() == null) {
                return;
            }
            // For a "package:" data URI, the scheme-specific part is the package name.
            String pkg = intent.getData().getSchemeSpecificPart();
            switch (intent.getAction()) {
                case Intent.ACTION_PACKAGE_ADDED:
                    // 应用安装
                    if (intent.getData() == null) {
                        return;
                    }
                    // 在 HandlerThread 中执行耗时任务
                    post(() -> onPackageInstalled(pkg));
                    break;
                case Intent.ACTION_PACKAGE_REMOVED:
                    // 应用卸载
                    post(() -> onPackageUninstalled(intent, pkg));
                    break;
                default:
                    break;
            }
        }

        /**
         * Only default-list packages that are neither customized nor excluded are handled. A
         * preset app with no persisted value is forced off; otherwise the current or default value
         * is kept and persisted. Listeners get true even when the switch ends up off.
         */
        private void onPackageInstalled(String pkg) {
            synchronized (lock) {
                // 仅处理默认名单中、非定制且未被排除的应用
                if (defaultStates.containsKey(pkg)
                        && !isCustomizeApp(pkg) && !excludedApps.contains(pkg)) {
                    Logger.debug("RulesEngine","installing");
                    // App安装统计
                    AnalyticsReporter.reportEvent("event_setting_app_installed",
                            new AnalyticsReporter.EventParams()
                                    .put("karaoke_app_pkg", pkg)
                                    .getParams());
                    Boolean state = appStates.get(pkg);
                    if (state == null) { // appStates 无状态时，使用默认值
                        state = defaultStates.get(pkg);
                    }

                    SharedPreferences spLoopbackSwitch =
                            KaraokePrefs.openPrefs(
                                    context, "app_loopback_switch");
                    // SharedPreference 中无内容 && presetApps中包含该pkg
                    if (spLoopbackSwitch != null
                            && !spLoopbackSwitch.contains(pkg)
                            && presetApps.contains(pkg)) {
                        // 预置应用强制设置开关状态为不开启
                        appStates.put(pkg, false);
                        writeLoopbackSwitch(pkg, false, false);
                    } else if (state != null) { // 普通应用，则使用对应的开关状态
                        appStates.put(pkg, state);
                        writeLoopbackSwitch(pkg, state, false);
                    }
                    listeners.forEach(listener -> notifyInstalled(pkg, listener));
                }
            }
        }

        public static void notifyInstalled(String pkg, AppStateListener listener) {
            listener.onAppStateChanged(pkg, true);
        }

        /**
         * EXTRA_REPLACING is true when removal is part of an update, so the entry and its
         * persisted value survive. A real uninstall deletes the persisted key, so a reinstall
         * starts from the default again, or off for preset apps.
         */
        private void onPackageUninstalled(Intent intent, String pkg) {
            synchronized (lock) {
                boolean isPackageReplace = false;
                BaseBundle data = intent.getExtras();
                if (data != null) {
                    isPackageReplace = data.getBoolean(Intent.EXTRA_REPLACING);
                    Logger.debug("RulesEngine","uninstalling, isPackageReplace = "
                                    + isPackageReplace);
                }
                // 非覆盖安装时移除该应用的状态
                if (!isPackageReplace && appStates.containsKey(pkg)) {
                    Logger.debug("RulesEngine","uninstalling");
                    appStates.remove(pkg);

                    writeLoopbackSwitch(pkg, false, true);

                    // 通知监听者
                    listeners.forEach(listener -> notifyUninstalled(pkg, listener));
                }
            }
        }

        public static void notifyUninstalled(String pkg, AppStateListener listener) {
            listener.onAppStateChanged(pkg, false);
        }
    }
}
