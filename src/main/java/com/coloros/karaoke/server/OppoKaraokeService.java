/*
 * Runs a bound karaoke service that lets external apps change in-ear monitoring settings, and
 * shows or hides a floating settings window as the foreground app changes. Remote calls reach the
 * binder stub, which forwards them to the service methods. Each method checks the caller's uid and
 * pid against permittedUidMap, which setPermitBits fills. It then posts its work to the
 * RulesEngine queue or to the main-thread handler. App-switch callbacks, the headset receiver and
 * onBind all end in postFloatViewState, so window updates run on the main looper. onCreate sets up
 * the theme, handler, receiver and observer registration, and onDestroy undoes them.
 */
package com.coloros.karaoke.server;

import android.app.OplusWhiteListManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.appcompat.view.ContextThemeWrapper;

import com.coloros.karaoke.R;
import com.coloros.karaoke.floatwindow.FloatSettingController;
import com.coui.appcompat.theme.COUIThemeOverlay;
import com.oplus.app.OplusAppEnterInfo;
import com.oplus.app.OplusAppExitInfo;
import com.oplus.app.OplusAppSwitchConfig;
import com.oplus.app.OplusAppSwitchManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.util.AnalyticsReporter;
import app.util.AppManagerUtils;
import app.util.Flags;
import app.util.Logger;
import app.util.OsVersion;
import app.util.PackageUtils;
import app.util.StringFormatter;

public class OppoKaraokeService extends Service {
    private static final String TAG =  "OppoKaraokeService";
    /**
     * Packages treated as home screens: entering one hides the float view, and they are added to
     * the second app-switch observer list.
     */
    public static final List<String> LAUNCHER_PACKAGES = new ArrayList<>();
    /**
     * Inclusive bounds for values set through the binder; out-of-range values are dropped in the
     * apply methods without reaching the controller.
     */
    private static final int MIN_VOLUME = 0;
    private static final int MAX_VOLUME = 12;
    private static final int MIN_TONES = -12;
    private static final int MAX_TONES = 12;
    private static final int MIN_EFFECT_TYPE = 0;
    private static final int MAX_EFFECT_TYPE = 4;
    private static final int MIN_EQUALIZER_TYPE = 0;
    private static final int MAX_EQUALIZER_TYPE = 4;

    static {
        LAUNCHER_PACKAGES.add("com.oppo.launcher");
        LAUNCHER_PACKAGES.add("com.android.launcher");
    }
    /**
     * Maps an activity class name to the package that owns it; entering one of these activities
     * shows the float view for the mapped package if RulesEngine knows it.
     */
    public static final Map<String, String> LIVE_ACTIVITY_MAP = new HashMap<>();

    /**
     * Activity class name to owning package; while one of these activities is on top the float
     * view is hidden, and leaving it shows the view again for the owner.
     */
    public static final Map<String, String> CHAT_ACTIVITY_MAP = new HashMap<>();

    static {
        LIVE_ACTIVITY_MAP.put("sg.bigo.live.home.MainActivity", "sg.bigo.live");
        LIVE_ACTIVITY_MAP.put("com.yy.iheima.MainActivity", "sg.bigo.live");

        CHAT_ACTIVITY_MAP.put("com.tencent.karaoke.module.mail.ui.MailActivity", "com.tencent.karaoke");
        CHAT_ACTIVITY_MAP.put("com.changba.message.activity.ChatActivity", "com.changba");
        CHAT_ACTIVITY_MAP.put("com.meelive.ingkee.imchat.chatroom.ui.IMChatRoomActivity", "com.meelive.ingkee");
        CHAT_ACTIVITY_MAP.put("com.yxcorp.gifshow.message.chat.base.MessageActivity", "com.smile.gifmaker");
    }

    /**
     * Caller uid to the single pid allowed to use it; a later setPermitBits for the same uid
     * replaces the pid. The map is static, so it is shared by all instances until onDestroy clears
     * it.
     */
    public static final HashMap<Integer, Integer> permittedUidMap = new HashMap<>();
    /**
     * Package last handed to the float-view update methods; it is reported to the controller as
     * exiting when the next update hides the view. It is null after onCreate and onDestroy.
     */
    public String topPackage;
    public IBinder binder = new KaraokeBinderStub(this);
    /**
     * Set by the startup output-device scan, by headset-plug broadcasts and by authenticated
     * setHeadsetState calls; the float view is only shown while it is true.
     */
    public boolean headsetConnected = false;
    /**
     * Main-looper handler created in onCreate; the set* methods and postFloatViewState need it to
     * exist before they post.
     */
    public Handler handler;
    /**
     * Created on demand with the current themeContext by whichever update or apply method needs it
     * first.
     */
    public FloatSettingController floatSettingController;
    /**
     * Rebuilt in onConfigurationChanged so that controllers created later pick up the new
     * configuration.
     */
    public ContextThemeWrapper themeContext;
    /**
     * Each AIDL method forwards to the service method of the same name.
     */
    public static class KaraokeBinderStub extends KaraokeServiceAidl.KaraokeServiceStub {
        /**
         * Each forwarder null-checks this reference; getVersion returns -1 when it is null.
         */
        public OppoKaraokeService service;

        public KaraokeBinderStub(OppoKaraokeService service) {
            this.service = service;
        }


        @Override
        public void setPermitBits(int authBits, int pid, int uid, String pkgName) {
            Logger.debug(TAG, "[setPermitBits]:authByteArrayToInt=" + authBits + ", pkgName=" + pkgName);
            if (this.service != null) {
                this.service.setPermitBits(authBits, pid, uid, pkgName);
            }
        }

        @Override
        public void resetActiveClient(String pkgName, boolean isShowDialog) {
            Logger.debug(TAG, "resetActiveClient");
            if (this.service != null) {
                this.service.resetActiveClient(pkgName, isShowDialog);
            }
        }

        @Override
        public void setActiveClient(String pkgName) {
            Logger.debug(TAG, "setActiveClient: " + pkgName);
            if (this.service != null) {
                this.service.setActiveClient(pkgName);
            }
        }

        @Override
        public void setHeadsetState(boolean headsetState) {
            Logger.debug(TAG, "setHeadsetState: " + headsetState);
            if (this.service != null) {
                this.service.setHeadsetState(headsetState);
            }
        }

        @Override
        public void setAudioLoopbackOn(boolean isOn) {
            Logger.debug(TAG, "[setAudioLoopbackOn]:on=" + isOn);
            if (this.service != null) {
                this.service.setAudioLoopbackOn(isOn);
            }
        }

        @Override
        public void setEqualizerType(int equalizerType) {
            Logger.debug(TAG, "[setEqualizerType]:type=" + equalizerType);
            if (this.service != null) {
                this.service.setEqualizerType(equalizerType);
            }
        }

        @Override
        public void setMixSoundType(int mixSoundType) {
            Logger.debug(TAG, "[setMixSoundType]:soundType=" + mixSoundType);
            if (this.service != null) {
                this.service.setMixSoundType(mixSoundType);
            }
        }

        @Override
        public void setTones(int tones) {
            Logger.debug(TAG, "[setTones]:tone=" + tones);
            if (this.service != null) {
                this.service.setTones(tones);
            }
        }

        @Override
        public void setRecordingWetSound(boolean isWetSound) {
            Logger.debug(TAG, "[setRecordingWetSound]:isWetSound=" + isWetSound);
            if (this.service != null) {
                this.service.setRecordingWetSound(isWetSound);
            }
        }

        @Override
        public void setVolume(int volume) {
            Logger.debug(TAG, "[setVolume]:volume=" + volume);
            if (this.service != null) {
                this.service.setVolume(volume);
            }
        }
        @Override
        public int getVersion() {
            Logger.debug(TAG, "getVersion");
            if (this.service != null) {
                return this.service.getVersion();
            }
            // -1 is also what an unauthenticated caller gets from getVersion.
            return -1;
        }
    }

    /**
     * Listens for headset plug events and for system-dialog close events that name the recent-apps
     * screen.
     */
    public BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                try {
                    // A state of 1 means plugged in and a microphone of 1 means the headset has a
                    // mic; defaults of 0 count as unplugged and mic-less.
                    int state = intent.getIntExtra("state", 0);
                    int hasMicrophone = intent.getIntExtra("microphone", 0);
                    Logger.debug(TAG, StringFormatter.format("[mHeadsetBroadcast] state:{0}, hasMicro:{1}", state, hasMicrophone));
                    // Headsets without a microphone are ignored: the return leaves
                    // headsetConnected unchanged and skips the refresh below.
                    if (hasMicrophone != 1) {
                        return;
                    }
                    OppoKaraokeService.this.headsetConnected = state == 1;
                } catch (Exception e) {
                    // An unreadable extra counts as disconnected, and the code still goes on to
                    // refresh the float view.
                    OppoKaraokeService.this.headsetConnected = false;
                    Logger.debug(TAG, "mHeadsetBroadcast, exception = " + e);
                }
                // When a headset is connected but a required system package is disabled, a
                // notification prompting the user to enable it is shown.
                if (headsetConnected && !PackageUtils.isAppEnabled(OppoKaraokeService.this.getApplicationContext(), "com.oplus.appplatform")) {
                    AppManagerUtils.showEnableNotification(context);
                }
                // The refresh runs on the RulesEngine queue with no owner package, so
                // updateFloatView decides by whether RulesEngine knows the top app.
                RulesEngine.getInstance().post(this::refreshFloatView);
            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra("reason");
                if (reason == null) {
                    return;
                }
                // Opening recent apps takes the controller out of the foreground state, but only
                // when its live data currently holds true.
                if ("recentapps".equals(reason)) {
                    Logger.debug(TAG, "onReceive: " + reason);
                    if (floatSettingController != null && floatSettingController.getForegroundLiveData() != null
                            && Objects.equals(floatSettingController.getForegroundLiveData().getValue(), true)) {
                        floatSettingController.setForegroundState(false);
                    }
                }
            }
        }

        private void refreshFloatView() {
            updateFloatView(null);
        }
    };

    public AppSwitchObserver appSwitchObserver = null;
    /**
     * Any app-state change reported by RulesEngine rebuilds the app-switch registration, so the
     * observer lists match the engine's current app list.
     */
    public RulesEngine.AppStateListener activeListener = this::onAppSwitchRequest;

    private void refreshAppSwitch() {
        unregisterAppSwitch();
        registerAppSwitch();
    }

    /**
     * Both arguments are ignored; every notification triggers the same full re-registration.
     */
    private void onAppSwitchRequest(String packageName, boolean firstStart) {
        RulesEngine.getInstance().post(this::refreshAppSwitch);
    }

    private void updateFloatViewOnBind() {
        updateFloatView(null);
    }

    /**
     * Runs on the RulesEngine queue after onCreate. It only ever sets headsetConnected to true,
     * when a wired or USB headset is among the outputs; otherwise the field keeps its earlier
     * value.
     */
    private void initHeadsetState() {
        RulesEngine.getInstance().addListener(activeListener);
        addWhiteList();
        registerAppSwitch();
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo device : devices) {
                if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                        device.getType() == AudioDeviceInfo.TYPE_USB_HEADSET) {
                    Logger.debug(TAG, "Headset is connected");
                    headsetConnected = true;
                }
            }
        }
    }

    /**
     * Undoes initHeadsetState in the same order: listener, process protection, then the observer.
     */
    private void releaseResources() {
        RulesEngine.getInstance().removeListener(activeListener);
        removeWhiteList();
        unregisterAppSwitch();
    }

    /**
     * A package name is registered as the whitelisted app and activated; an empty one unregisters it.
     */
    private void activateKaraoke(String packageName, boolean isShowDialog) {
        if (!TextUtils.isEmpty(packageName)) {
            RulesEngine.getInstance().registerWhitelistApp(packageName, isShowDialog);
            // For a non-empty package the third-party float path runs with firstStart true and the
            // caller's dialog flag.
            showFloatViewForThirdParty(OppoKaraokeService.this, packageName, true, isShowDialog);
        } else {
            RulesEngine.getInstance().unregisterWhitelistApp();
        }
    }

    /**
     * Runs on the RulesEngine queue. It registers or unregisters the package, then calls
     * updateFloatView with the same value. A non-empty package is shown only if it is on top and
     * not in a chat activity; an empty one falls back to the known-app check.
     */
    private void activateClient(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            RulesEngine.getInstance().register(pkgName);
            AnalyticsReporter.reportEvent("event_activate_karaoke_third_party", new AnalyticsReporter.EventParams().put("pkg", pkgName).put("third_party", "oppo_sdk").getParams());
        } else {
            RulesEngine.getInstance().unregister();
        }
        updateFloatView(pkgName);
    }

    /**
     * Runs on the main handler after the binder-thread authentication. The controller is created
     * before the top-activity permission check, so it exists even when the request is rejected.
     */
    private void applyAudioLoopback(boolean isOn) {
        if (this.floatSettingController == null) {
            this.floatSettingController = new FloatSettingController(this.themeContext);
        }
        if (!allowsAdjustKaraoke()) {
            Logger.error(TAG, "[setAudioLoopbackOn]:Karaoke adjustment is not allowed");
                return;
        }
        this.floatSettingController.setSwitchOpen(isOn);
    }

    private void applyEqualizerType(int type) {
        if (this.floatSettingController == null) {
            this.floatSettingController = new FloatSettingController(this.themeContext);
        }
        if (!allowsAdjustKaraoke()) {
            Logger.error(TAG, "[setEqualizerType]:Karaoke adjustment is not allowed");
            return;
        }
        // Equalizer types 0 to 4 inclusive are passed on; any other value, such as 5, is logged
        // and dropped.
        if (type < MIN_EQUALIZER_TYPE || type > MAX_EQUALIZER_TYPE) {
            Logger.error(TAG, "[setEqualizerType]:invalid volume,type=" + type);
        } else {
            this.floatSettingController.setEqualizerType(type);
        }
    }

    private void applyMixSoundType(int effectType) {
        if (this.floatSettingController == null) {
            this.floatSettingController = new FloatSettingController(this.themeContext);
        }
        if (!allowsAdjustKaraoke()) {
            Logger.error(TAG, "[setMixSoundType]:Karaoke adjustment is not allowed");
            return;
        }
        // Effect types outside 0 to 4 are dropped silently.
        if (effectType < MIN_EFFECT_TYPE || effectType > MAX_EFFECT_TYPE) {
            return;
        }
        this.floatSettingController.setMixSoundType(effectType);
    }

    private void applyTones(int tones) {
        if (this.floatSettingController == null) {
            this.floatSettingController = new FloatSettingController(this.themeContext);
        }
        if (!allowsAdjustKaraoke()) {
            Logger.error(TAG, "[setTones]:Karaoke adjustment is not allowed ");
            return;
        }
        // Tones from -12 to 12 inclusive are accepted; for example, 13 returns without changing
        // anything.
        if (tones < MIN_TONES || tones > MAX_TONES) {
            return;
        }
        this.floatSettingController.setTone(tones);
    }

    private void applyVolume(int volume) {
        if (this.floatSettingController == null) {
            this.floatSettingController = new FloatSettingController(this.themeContext);
        }
        if (!allowsAdjustKaraoke()) {
            Logger.error(TAG, "[setVolume]:Karaoke adjustment is not allowed");
            return;
        }
        // Volumes from 0 to 12 inclusive reach the controller; anything else only logs.
        if (volume < MIN_VOLUME || volume > MAX_VOLUME) {
            Logger.error(TAG, "[setVolume]:invalid volume");
        } else {
            this.floatSettingController.setVolume(volume, 0);
        }
    }

    /**
     * Decides from the current top activity. For a package RulesEngine knows, it returns the
     * Boolean stored for it in getAppStateMap. For a customized app, it allows the change unless
     * the dialog state is 1. Any other package, or no top component, gives false.
     */
    public final boolean allowsAdjustKaraoke() {
        ComponentName componentName = AppManagerUtils.getTopActivityComponent();
        if (componentName != null) {
            String pkgName = componentName.getPackageName();
            if (RulesEngine.getInstance().isAppKnown(pkgName)) {
                Logger.debug(TAG, "[allowsAdjustKaraoke]:isSupportedApps");
                return (Boolean) RulesEngine.getInstance().getAppStateMap().get(pkgName);
            } else {
                if (RulesEngine.getInstance().isCustomizeApp(pkgName)) {
                    Logger.debug(TAG, "[allowsAdjustKaraoke]:getDialogStateSP="
                            + RulesEngine.getInstance().getDialogState(pkgName));
                    return RulesEngine.getInstance().getDialogState(pkgName) != 1;
                }
            }
        }
        Logger.debug(TAG, "[allowsAdjustKaraoke]:componentName = " + componentName);
        return false;
    }

    /**
     * Runs on the main handler. An empty package or a missing headset tells the controller that
     * the previous topPackage exited. Otherwise the controller is told that the new package
     * entered, with its uid.
     */
    private void updateFloatViewState(String topPackageName, boolean topFirstStart) {
        Logger.loadDebugFlag();
        Logger.debug(TAG, "[updateFloatViewState] appOnTop:" + topPackage + ">" + topPackageName
                + " isColdStart:" + topFirstStart + " mHeadsetConnected:" + headsetConnected);
        if (TextUtils.isEmpty(topPackageName) || !headsetConnected) {
            if (this.floatSettingController != null && this.topPackage != null) {
                this.floatSettingController.onAppExit(topPackage);
            }
        } else {
            if (floatSettingController == null) {
                this.floatSettingController = new FloatSettingController(this.themeContext);
            }
            if (!isFloatViewEnabled()) {
                floatSettingController.hideFloat();
            } else {
                PackageManager pm = getApplicationContext().getPackageManager();
                try {
                    // The top app's ApplicationInfo is reused only if it belongs to
                    // topPackageName; otherwise the info is looked up by name so the uid passed to
                    // onAppEnter matches the package.
                    ApplicationInfo appInfo = AppManagerUtils.getTopApplicationInfo();
                    if (appInfo == null) {
                            appInfo = pm.getApplicationInfo(topPackageName, PackageManager.GET_META_DATA);
                    } else {
                        if (!appInfo.packageName.equals(topPackageName)) {
                            Logger.debug(TAG, "[updateFloatViewState] packageName:" + appInfo.packageName);
                            appInfo = pm.getApplicationInfo(topPackageName, PackageManager.GET_META_DATA);
                        }
                    }
                    floatSettingController.onAppEnter(topPackageName, appInfo.uid, topFirstStart);
                } catch (Exception e) {
                    Logger.error(TAG, "[updateFloatViewState]:" + e.getMessage());
                }
            }
        }
        // Updated on every path, including failures, so the next hide reports this package as the
        // one exiting.
        topPackage = topPackageName;
    }

    /**
     * Runs on the main handler. It first stores isShowDialog as the app's state, which
     * allowsAdjustKaraoke later reads, and reports activation. The window work only happens while
     * a headset is connected.
     */
    private void updateThirdPartyFloatView(String topPackageName, boolean topFirstStart, boolean isShowDialog) {
        Logger.loadDebugFlag();
        Logger.debug(TAG, "[updateFloatViewState] appOnTop:" + topPackage + ">" + topPackageName
                + " isColdStart:" + topFirstStart + " isShowDialog:" + isShowDialog);
        RulesEngine.getInstance().setAppState(topPackageName, isShowDialog);
        AnalyticsReporter.reportEvent("event_activate_karaoke_third_party", new AnalyticsReporter.EventParams().put("pkg", topPackageName).put("third_party", "itgsa_sdk").getParams());
        if (this.headsetConnected) {
           if (isShowDialog) {
                // With the dialog flag set, the normal float-view path is queued behind the
                // current task; it sets topPackage again to the same value.
                postFloatViewState(topPackageName, topFirstStart);
            } else {
                if (this.floatSettingController == null) {
                    this.floatSettingController = new FloatSettingController(this.themeContext);
                }
                final PackageManager pm = getApplicationContext().getPackageManager();
                try {
                    ApplicationInfo appInfo = AppManagerUtils.getTopApplicationInfo();
                    if (appInfo == null) {
                        appInfo = pm.getApplicationInfo(topPackageName, PackageManager.GET_META_DATA);
                    } else {
                        if (!appInfo.packageName.equals(topPackageName)) {
                            Logger.debug(TAG, "[updateFloatViewState] packageName:" + appInfo.packageName);
                            appInfo = pm.getApplicationInfo(topPackageName, PackageManager.GET_META_DATA);
                        }
                    }
                    // Without the dialog flag, the controller receives the app's uid and package
                    // for audio parameters and is then sent to the background instead of showing
                    // the window.
                    floatSettingController.onAudioParamsUpdate(appInfo.uid, topPackageName);
                    floatSettingController.onBackground();
                } catch (Exception e) {
                        Logger.error(TAG, "[updateFloatViewState]:2.0:" + e.getMessage());
                }
            }
        }
        topPackage = topPackageName;
    }

    public boolean isFloatViewEnabled() {
        return true;
    }

    /**
     * Callers run on binder, RulesEngine or observer threads; this moves the update onto the main
     * looper so controller calls run there.
     */
    public final void postFloatViewState(final String topPackageName, final boolean topFirstStart) {
        handler.post(() -> updateFloatViewState(topPackageName, topFirstStart));
    }

    public final void postThirdPartyFloatViewState(final String topPackageName, final boolean topFirstStart, boolean isShowDialog) {
         handler.post(() -> updateThirdPartyFloatView(topPackageName, topFirstStart, isShowDialog));
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug(TAG, "service onBind " + this.binder);
        // Each bind re-evaluates the float view for the current top app on the RulesEngine queue.
        RulesEngine.getInstance().post(this::updateFloatViewOnBind);
        return this.binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.debug(TAG, "onUnBind:" + intent);
        return super.onUnbind(intent);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When both the OS check and the start-setting flag are true, the theme context and
        // controller are left on the old configuration.
        if (OsVersion.isOsExactly29() && Flags.isStartSetting()) {
            Logger.debug(TAG, "onConfigurationChanged OS15 && isStartSetting true");
            return;
        }
        // The theme wrapper is rebuilt from a configuration-specific context and re-overlaid, then
        // handed to an existing controller.
        Context context = getBaseContext().createConfigurationContext(newConfig);
        this.themeContext = new ContextThemeWrapper(context, R.style.AppTheme);
        COUIThemeOverlay.getInstance().applyThemeOverlays(this.themeContext);
        if (this.floatSettingController != null) {
            this.floatSettingController.onConfigChanged(this.themeContext, newConfig);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "service onCreate");
        // The theme context must exist before anything that may create the controller, and the
        // handler before any receiver or binder call can post to it.
        this.themeContext = new ContextThemeWrapper(this, R.style.AppTheme);
        COUIThemeOverlay.getInstance().applyThemeOverlays(this.themeContext);
        handler = new Handler(Looper.getMainLooper());
        // Initialization is queued, so headsetConnected can stay false for a short time after
        // creation even with a headset plugged in.
        RulesEngine.getInstance().post(this::initHeadsetState);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        // Newer platform levels need an explicit export flag when a receiver is registered at
        // runtime; older ones use the two-argument overload.
        if (AppManagerUtils.isAndroid14OrLater()) {
            registerReceiver(headsetReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(headsetReceiver, filter);
        }
        topPackage = null;
    }

    @Override
    public void onDestroy() {
        // The controller is released, but the reference is only cleared when its foreground live
        // data holds false.
        if (this.floatSettingController != null) {
            this.floatSettingController.release();
            if (Objects.equals(floatSettingController.getForegroundLiveData().getValue(), false)) {
                Logger.debug(TAG, "[onDestroy] mController null");
                this.floatSettingController = null;
            }
        }
        // Pending float-view updates are dropped so they cannot run against a destroyed service.
        handler.removeCallbacksAndMessages(null);
        RulesEngine.getInstance().post(this::releaseResources);
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
        }
        // Clients must be permitted again through setPermitBits after the service is recreated.
        if (!permittedUidMap.isEmpty()) {
            permittedUidMap.clear();
        }
        this.topPackage = null;
        super.onDestroy();
        Logger.debug(TAG, "service onDestroy");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Above API 30 the system does not restart the service after it is killed; at or below it,
        // the service is restarted.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    /**
     * Activates the given external app as client. The calling uid and pid must have been permitted.
     *
     * @param pkgName package name of the external app
     */
    public void setActiveClient(String pkgName) {
        int uid = Binder.getCallingUid();
        int pid = Binder.getCallingPid();
        Integer permittedPid = permittedUidMap.get(uid);
        if (permittedPid == null) {
            Logger.error(TAG, "[setActiveClient], permittedUid == null");
            return;
        }
        // The Integer is unboxed for the comparison. For example, uid 10123 permitted with pid
        // 4567 but calling from pid 4568 is rejected.
        if (permittedPid != pid) {
            Logger.error(TAG, "[setActiveClient], uid != pid");
            return;
        }
        if (RulesEngine.getInstance().isCustomizeApp(pkgName)) {
            Logger.debug(TAG, "[setActiveClient], Whitelisted 2.0 applications do not need pop-ups !pkg=" + pkgName);
            return;
        }
        Logger.debug(TAG, "[setActiveClient]:pkg=" + pkgName);
        RulesEngine.getInstance().post(() -> activateClient(pkgName));
    }

    /**
     * The authentication must happen here on the binder thread, because on the handler thread
     * Binder.getCallingUid would report this process instead of the client.
     */
    public void setAudioLoopbackOn(final boolean isOn) {
        if (!OsVersion.isOs26OrLater()) {
            return;
        }
        if (!verifyAuthentication()) {
            Logger.error(TAG, "[setAudioLoopbackOn]:verifyAuthentication failed");
            return;
        }
        handler.post(() -> applyAudioLoopback(isOn));
    }

    public void setEqualizerType(int equalizerType) {
        if (!OsVersion.isOs26OrLater()) {
            return;
        }
        if (!verifyAuthentication()) {
            Logger.error(TAG, "[setEqualizerType]:verifyAuthentication failed");
            return;
        }
        handler.post(() -> applyEqualizerType(equalizerType));
    }

    /**
     * Rejected callers are only logged. An accepted change does not refresh the float view; the
     * new value applies at the next update.
     */
    public void setHeadsetState(boolean state) {
        if (!OsVersion.isOs26OrLater()) {
            return;
        }
        int uid = Binder.getCallingUid();
        int pid = Binder.getCallingPid();
        Integer permittedPid = permittedUidMap.get(uid);
        if (permittedPid == null || permittedPid != pid) {
            Logger.debug(TAG, "setHeadsetState, uid == null or uid != pid");
        } else {
            this.headsetConnected = state;
        }
    }


    public void setMixSoundType(int effectType) {
        if (!OsVersion.isOs26OrLater()) {
            return;
        }
        if (!verifyAuthentication()) {
            Logger.error(TAG, "[setMixSoundType]:verifyAuthentication failed");
            return;
        }
        handler.post(() -> applyMixSoundType(effectType));
    }

    /**
     * Records the permitted pid for a caller uid. Only accepted when called from the OCS packages.
     */
    public void setPermitBits(final int authBits, final int pid, final int uid, final String packageName) {
        final String ocsPkgName = getPackageManager().getNameForUid(Binder.getCallingUid());
        if ("com.oplus.ocs".equals(ocsPkgName)
                || "com.coloros.ocs.opencapabilityservice".equals(ocsPkgName)) {
            permittedUidMap.put(uid, pid);
            Logger.debug(TAG, "setPermitBits authByteArrayToInt = " + authBits + " pid = " + pid + " uid = " + uid + " pkgName = " + packageName);
        }
    }


    /**
     * Applied synchronously on the binder thread through an audio parameter string; no
     * top-activity check is made, unlike the handler-posted setters.
     */
    public void setRecordingWetSound(boolean isWetSound) {
        if (!OsVersion.isOs26OrLater()) {
            return;
        }
        if (!verifyAuthentication()) {
            Logger.error(TAG, "[setRecordingWetSound]:verifyAuthentication failed");
            return;
        }
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            if (isWetSound) {
                audioManager.setParameters("ktv_to_record=true");
            } else {
                audioManager.setParameters("ktv_to_record=false");
            }
        }
    }


    public void setTones(int tones) {
        if (!OsVersion.isOs26OrLater()) {
            return;
        }
        if (!verifyAuthentication()) {
            Logger.error(TAG, "[setTones]:verifyAuthentication failed");
            return;
        }
        handler.post(() -> applyTones(tones));
    }


    public void setVolume(int volume) {
        if (!OsVersion.isOs26OrLater()) {
            return;
        }
        if (!verifyAuthentication()) {
            Logger.error(TAG, "[setVolume]:verifyAuthentication failed");
            return;
        }
        handler.post(() -> applyVolume(volume));
    }

    /**
     * Resets the active client for an authenticated caller.
     * If packageName is empty, the currently whitelisted app is unregistered.
     */
    public void resetActiveClient(final String packageName, boolean isShowDialog) {
        if (!OsVersion.isOs26OrLater()) {
            return;
        }
        if (!verifyAuthentication()) {
            Logger.error(TAG, "[resetActiveClient]:verifyAuthentication failed");
            return;
        }
        Logger.debug(TAG, "[resetActiveClient]:pkgName=" + packageName + ",isShowDialog=" + isShowDialog);
        // Activation runs on the RulesEngine queue, so it is ordered with the other engine work.
        RulesEngine.getInstance().post(() -> activateKaraoke(packageName, isShowDialog));
    }

    /**
     * Only meaningful while handling an incoming binder call on its thread. It passes when the
     * caller's uid has a permitted pid equal to the caller's pid.
     */
    public final boolean verifyAuthentication() {
        int uid = Binder.getCallingUid();
        int pid = Binder.getCallingPid();
        Integer permittedPid = permittedUidMap.get(uid);
        Logger.debug(TAG, "[verifyAuthentication]:permittedUid = " + permittedPid + ", pid= " + pid);
        if ((permittedPid == null) || (permittedPid != pid)) {
            return false;
        }
        return true;
    }

    public final void addWhiteList() {
        String KARAOKE_PACKAGENAME = "com.coloros.karaoke";
        // 3600000 ms is one hour of protection for this app's package.
        long time = 3600000L;
        try {
            OplusWhiteListManager manager = new OplusWhiteListManager(this);
            manager.addStageProtectInfo(KARAOKE_PACKAGENAME, time);
        } catch (NoSuchMethodError | SecurityException e) {
            // ignored
        }
    }

    public final void removeWhiteList() {
        String KARAOKE_PACKAGENAME = "com.coloros.karaoke";
        try {
            OplusWhiteListManager manger = new OplusWhiteListManager(this);
            manger.removeStageProtectInfo(KARAOKE_PACKAGENAME);
        } catch (NoSuchMethodError | SecurityException e) {
            // ignored
        }
    }

    /**
     * Always starts from a fresh observer. checkUpdate runs before the engine's lists are read.
     * The list under 1 holds activity class names from both maps; the list under 2 holds known
     * packages, launchers and whitelist-version keys.
     */
    public final void registerAppSwitch() {
        unregisterAppSwitch();
        if (appSwitchObserver == null) {
            appSwitchObserver = new AppSwitchObserver();
        }
        RulesEngine.getInstance().checkUpdate();
        OplusAppSwitchConfig config = new OplusAppSwitchConfig();
        List<String> list = new ArrayList<>(LIVE_ACTIVITY_MAP.keySet());
        list.addAll(CHAT_ACTIVITY_MAP.keySet());
        config.addAppConfig(1, list);

        list = RulesEngine.getInstance().getAppList();
        list.addAll(LAUNCHER_PACKAGES);
        list.addAll(new ArrayList<>(RulesEngine.getInstance().getWhitelistVersions().keySet()));
        config.addAppConfig(2, list);
        OplusAppSwitchManager.getInstance().registerAppSwitchObserver(this, appSwitchObserver, config);
    }

    public final void unregisterAppSwitch() {
        if (appSwitchObserver != null) {
            OplusAppSwitchManager.getInstance().unregisterAppSwitchObserver(this, appSwitchObserver);
            appSwitchObserver = null;
        }
    }

    /**
     * Picks which package to show from the top activity. With an owner, the view is shown only if
     * the owner is on top and not in a chat activity. Without one, customized apps are left
     * untouched and known apps are shown. Any other case posts null, which hides the view.
     */
    public final void updateFloatView(String ownerPackage) {
        try {
            Logger.loadDebugFlag();
            ComponentName componentName = AppManagerUtils.getTopActivityComponent();
            if (componentName != null) {
                String packageName = componentName.getPackageName();
                String className = componentName.getClassName();
                if (!TextUtils.isEmpty(ownerPackage)) {
                    Logger.debug(TAG, "updateFloatViewState");
                    // For example, if the owner is on top but its top class is a chat activity,
                    // null is posted and the view is hidden.
                    showFloatView(this, TextUtils.equals(packageName, ownerPackage)
                            && !CHAT_ACTIVITY_MAP.containsKey(className) ? packageName : null, true);
                } else {
                    Logger.debug(TAG, "updateFloatViewState null");
                    if (RulesEngine.getInstance().isCustomizeApp(packageName)) {
                         return;
                    }
                    showFloatView(this, RulesEngine.getInstance().isAppKnown(packageName)
                            && !CHAT_ACTIVITY_MAP.containsKey(className) ? packageName : null, true);
                }
            }
        } catch (Exception e) {
            Logger.debug(TAG, "updateFloatView, exception = " + e);
        }
    }

    public class AppSwitchObserver implements OplusAppSwitchManager.OnAppSwitchObserver {

        @Override
        public void onActivityEnter(OplusAppEnterInfo info) {
            // A live activity shows the view for its mapped package, keeping the cold-start flag;
            // entering a chat activity hides it.
            if (info != null) {
                Logger.debug(TAG, "OnAppSwitchObserver: onActivityEnter");
                String componentName = info.targetName;
                String pkgName = LIVE_ACTIVITY_MAP.get(componentName);
                if (!TextUtils.isEmpty(pkgName)) {
                    if (RulesEngine.getInstance().isAppKnown(pkgName)) {
                        showFloatView(OppoKaraokeService.this, pkgName, info.firstStart);
                    }
                }
                if (!TextUtils.isEmpty(componentName)) {
                    if (CHAT_ACTIVITY_MAP.containsKey(componentName)) {
                        showFloatView(OppoKaraokeService.this, null, false);
                    }
                }
            }
        }

        @Override
        public void onActivityExit(OplusAppExitInfo info) {
            if (info != null) {
                Logger.debug(TAG, "OnAppSwitchObserver: onActivityExit ");
                String pkgName = CHAT_ACTIVITY_MAP.get(info.targetName);
                if (!TextUtils.isEmpty(pkgName)) {
                    if (RulesEngine.getInstance().isAppKnown(pkgName)) {
                        showFloatView(OppoKaraokeService.this, pkgName, true);
                    }
                }
            }
        }

        @Override
        public void onAppEnter(OplusAppEnterInfo info) {
            if (info != null) {
                Logger.debug(TAG, "OnAppSwitchObserver: onAppEnter ");
                String pkgName = info.targetName;
                if (LAUNCHER_PACKAGES.contains(pkgName)) {
                    showFloatView(OppoKaraokeService.this, null, false);
                } else {
                    if (RulesEngine.getInstance().isAppKnown(pkgName) && !RulesEngine.getInstance().isCustomizeApp(pkgName)) {
                        showFloatView(OppoKaraokeService.this, pkgName, info.firstStart);
                    } else {
                        if (RulesEngine.getInstance().isCustomizeApp(pkgName)) {
                            if (RulesEngine.getInstance().getDialogState(pkgName) == 0) {
                                showFloatViewForThirdParty(OppoKaraokeService.this, pkgName, info.firstStart, false);
                            } else {
                                showFloatView(OppoKaraokeService.this, null, false);
                            }
                        }else{
                            showFloatView(OppoKaraokeService.this, null, false);
                        }
                    }
                }
            }
        }

        @Override
        public void onAppExit(OplusAppExitInfo info) {
            if (info != null) {
                Logger.debug(TAG, "OnAppSwitchObserver: onAppExit");
                String pkgName = info.targetName;
                if (RulesEngine.getInstance().isAppKnown(pkgName)) {
                    showFloatView(OppoKaraokeService.this, null, false);
                }
            }
        }
    }

    /**
     * Helper for the observer and receiver code that queues the update on the service's main
     * handler.
     */
    private static void showFloatView(OppoKaraokeService service, String pkgName, boolean isNew) {
        service.postFloatViewState(pkgName, isNew);
    }
    private static void showFloatViewForThirdParty(OppoKaraokeService service, String pkgName, boolean isNew, boolean isShowDialog) {
        service.postThirdPartyFloatViewState(pkgName, isNew, isShowDialog);
    }

    /**
     * Returns the API version, or -1 if the caller is not authenticated.
     */
    public int getVersion() {
        if (!verifyAuthentication()) {
            Logger.error(TAG, "[getVersion]:verifyAuthentication failed");
            return -1;
        }

        // Version 2 is returned on newer OS levels and 1 on older ones.
        return OsVersion.isOs26OrLater() ? 2 : 1;
    }
}
