/*
 * Drives the karaoke service through its raw binder interface under Robolectric. It checks both
 * the parameter strings the service sets, read back with Device.halParam, and the state it keeps
 * in RulesEngine and the float window controller. Each test gets a freshly created service and the
 * binder returned by onBind. call() writes an interface token and arguments into a Parcel,
 * transacts, rethrows any exception in the reply and drains the looper, so assertions see finished
 * work. permit() registers the caller's pid and uid and then adopts that identity, so tests that
 * need real answers from the service run it first.
 */
package com.coloros.karaoke.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;

import app.util.OsVersion;

import com.coloros.karaoke.Device;
import com.coloros.karaoke.floatwindow.FloatSettingController;
import com.oplus.app.OplusAppEnterInfo;
import com.oplus.app.OplusAppExitInfo;
import com.oplus.app.OplusAppSwitchConfig;
import com.oplus.app.OplusAppSwitchManager;
import com.oplus.karaoke.server.KaraokeService;
import com.oplus.os.OplusBuild;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class KaraokeServiceTest {
    /**
     * Interface tokens for the two AIDL interfaces; bothDescriptorsDispatch shows that each binder
     * accepts only its own token.
     */
    static final String LEGACY = "com.coloros.karaoke.server.IKaraokeServiceAidlInterface";
    static final String CURRENT = "com.oplus.karaoke.server.IKaraokeServiceAidlInterface";
    /**
     * Transaction codes passed straight to transact, so each one must equal the code the service
     * dispatches for that method.
     */
    static final int HEADSET = 1, ACTIVE_CLIENT = 2, PERMIT = 3, RESET_CLIENT = 4, VERSION = 5,
            WET_SOUND = 6, VOLUME = 7, EQUALIZER = 8, MIX_SOUND = 9, TONES = 10, LOOPBACK = 11;
    /**
     * permit() sends PERMIT from OCS_UID, and the package name given for that uid decides whether
     * the permit takes effect. CALLER_PID and CALLER_UID are the identity it registers and then
     * adopts for every later call.
     */
    static final int OCS_UID = 1001, CALLER_UID = 10100, CALLER_PID = 4321;
    /**
     * Package that enterApp brings to the front; the service's app-switch config lists it, so
     * entering it sets ktv_foreground and shows the ball.
     */
    static final String SINGING_APP = "com.tencent.karaoke";

    private ServiceController<OppoKaraokeService> controller;
    private IBinder binder;

    @Before
    public void startService() throws Exception {
        // The fixture and overlay permission are set before create(), so the service starts with
        // them in place; the ball tests expect its view to attach to a window.
        Device.startWithApps();
        ShadowSettings.setCanDrawOverlays(true);
        controller = Robolectric.buildService(OppoKaraokeService.class).create();
        // onBind is called directly with an empty Intent, and the returned binder is used without
        // any ServiceConnection.
        binder = controller.get().onBind(new Intent());
        // Runs anything posted during create before a test begins.
        Device.idle();
    }

    /**
     * Sends one transaction and returns the reply positioned just after the exception header,
     * ready for readInt.
     */
    static Parcel call(IBinder binder, String descriptor, int code, Object... args) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        for (Object arg : args) {
            if (arg instanceof String) {
                data.writeString((String) arg);
            } else {
                // A Boolean becomes 1 or 0, and anything else is unboxed as Integer: true → 1, -3
                // → -3. Any argument type other than String, Boolean or Integer fails with
                // ClassCastException.
                data.writeInt(arg instanceof Boolean ? ((Boolean) arg ? 1 : 0) : (Integer) arg);
            }
        }
        binder.transact(code, data, reply, 0);
        // Turns an exception the service wrote into the reply into a thrown one, instead of
        // letting the test read it as data.
        reply.readException();
        // Drains the main looper, so work posted by the call has finished before the caller
        // asserts.
        Device.idle();
        return reply;
    }

    /**
     * Sets callerName as the name for OCS_UID and sends PERMIT, which registers CALLER_PID and
     * CALLER_UID under com.example.caller. The calling identity is then switched to that pid and
     * uid, so every later call acts as the registered process.
     */
    static void permit(IBinder binder, String descriptor, String callerName) throws RemoteException {
        shadowOf(Device.context().getPackageManager()).setNameForUid(OCS_UID, callerName);
        ShadowBinder.setCallingUid(OCS_UID);
        call(binder, descriptor, PERMIT, 7, CALLER_PID, CALLER_UID, "com.example.caller");
        ShadowBinder.setCallingUid(CALLER_UID);
        ShadowBinder.setCallingPid(CALLER_PID);
    }

    /**
     * Reads the field off the live service, so tests see the same controller the service drives.
     */
    private FloatSettingController floatController() {
        return controller.get().floatSettingController;
    }

    @Test
    public void trustedCallerDrivesKaraoke() throws Exception {
        permit(binder, LEGACY, "com.oplus.ocs");
        // VERSION answers 2 with the default OS setup; versionFollowsTheOs shows it answering 1 on
        // OS 25.
        assertEquals(2, call(binder, LEGACY, VERSION).readInt());
        call(binder, LEGACY, HEADSET, true);
        Device.install("com.example.sdkapp", 1, "Sdk App");
        Device.setTopActivity("com.example.sdkapp", "com.example.sdkapp.Main");
        // ACTIVE_CLIENT names the app Device placed on top, which enables it in RulesEngine and
        // writes the default ktvparam.
        call(binder, LEGACY, ACTIVE_CLIENT, "com.example.sdkapp");
        assertTrue(RulesEngine.getInstance().isAppEnabled("com.example.sdkapp"));
        Context app = Device.context();
        // Default ktvparam: the second field is 10, the sixth is 1 and the rest are 0.
        assertEquals("0,10,0,0,0,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0", Device.halParam(app, "ktvparam"));

        call(binder, LEGACY, VOLUME, 8);
        call(binder, LEGACY, TONES, -3);
        call(binder, LEGACY, EQUALIZER, 2);
        call(binder, LEGACY, MIX_SOUND, 4);
        // Each call rewrites one field: volume 10→8 in the second, equalizer 2 in the third, tones
        // -3 in the fourth and mix 4 in the fifth.
        assertEquals("0,8,2,-3,4,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0", Device.halParam(app, "ktvparam"));
        call(binder, LEGACY, LOOPBACK, false);
        // LOOPBACK false turns oplus_ktv_switch to 0.
        assertEquals("0", Device.halParam(app, "oplus_ktv_switch"));
        call(binder, LEGACY, WET_SOUND, false);
        // The ktv_to_record value is read through the service's own context rather than the
        // application's.
        assertEquals("false", Device.halParam(controller.get(), "ktv_to_record"));

        // whitelist 2.0: register with the dialog shown, then unregister
        call(binder, LEGACY, RESET_CLIENT, "com.meelive.ingkee", true);
        // RESET_CLIENT with the flag true registers the package with dialog state 1 and enables
        // it.
        assertEquals(1, RulesEngine.getInstance().getDialogState("com.meelive.ingkee"));
        assertTrue(RulesEngine.getInstance().isAppEnabled("com.meelive.ingkee"));
        // An empty name with false drops the earlier registration, leaving the app unknown and its
        // dialog state back at 0.
        call(binder, LEGACY, RESET_CLIENT, "", false);
        assertFalse(RulesEngine.getInstance().isAppKnown("com.meelive.ingkee"));
        assertEquals(0, RulesEngine.getInstance().getDialogState("com.meelive.ingkee"));
    }

    @Test
    public void serviceFollowsTheAppInFront() throws Exception {
        // The service registers one app-switch observer. Its config holds package names under key
        // 2, including SINGING_APP and the launcher, and activity class names under key 1.
        OplusAppSwitchConfig config = OplusAppSwitchManager.getInstance().observers.get(Device.appSwitchObserver());
        assertTrue(config.configs.get(2).containsAll(List.of(SINGING_APP, "com.oppo.launcher")));
        assertTrue(config.configs.get(1).contains("com.changba.message.activity.ChatActivity"));

        // With this package installed but disabled and an app-details activity that accepts
        // package: URIs, plugging the headset must post exactly one notification whose content
        // intent resolves to that activity.
        Device.installDisabledSystemApp("com.oplus.appplatform");
        ComponentName details = new ComponentName("com.android.settings", "com.android.settings.AppDetails");
        IntentFilter detailsFilter = new IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        detailsFilter.addDataScheme("package");
        shadowOf(Device.context().getPackageManager()).addActivityIfNotPresent(details);
        shadowOf(Device.context().getPackageManager()).addIntentFilterForActivity(details, detailsFilter);
        Device.plugHeadset(1);
        List<Notification> notifications = shadowOf(Device.context().getSystemService(NotificationManager.class))
                .getAllNotifications();
        assertEquals(1, notifications.size());
        Intent open = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals(details, Device.context().getPackageManager().resolveActivity(open, 0)
                .activityInfo.getComponentName());

        // Entering SINGING_APP sets ktv_foreground to 1, stores a float model for it and attaches
        // the ball view.
        Device.enterApp(SINGING_APP);
        Context app = Device.context();
        assertEquals("1", Device.halParam(app, "ktv_foreground"));
        assertNotNull(floatController().modelStore.getModel(SINGING_APP));
        assertNotNull(floatController().floatWindow.ballView.getParent());

        // Foreground is forced on first, so the recent-apps close-dialogs broadcast is what turns
        // it off.
        floatController().setForegroundState(true);
        Intent recents = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps");
        app.sendBroadcast(recents);
        Device.idle();
        assertFalse(floatController().getForegroundLiveData().getValue());

        // Leaving the app resets ktv_foreground and oplus_ktv_switch to 0 and detaches the ball.
        OplusAppExitInfo exit = new OplusAppExitInfo();
        exit.targetName = SINGING_APP;
        Device.appSwitchObserver().onAppExit(exit);
        Device.idle();
        assertEquals("0", Device.halParam(app, "ktv_foreground"));
        assertEquals("0", Device.halParam(app, "oplus_ktv_switch"));
        assertNull(floatController().floatWindow.ballView.getParent());

        // Destroy unregisters the observer and empties permittedUidMap, which is static and so
        // outlives the service instance.
        controller.destroy();
        Device.idle();
        assertTrue(OplusAppSwitchManager.getInstance().observers.isEmpty());
        assertTrue(OppoKaraokeService.permittedUidMap.isEmpty());
    }

    @Test
    public void usbHeadsetAmongAudioOutputsCountsAsConnected() {
        // headsetConnected is worked out at creation: the setUp instance saw no outputs, while a
        // second instance created after a USB headset joins the output devices reports connected.
        assertFalse(controller.get().headsetConnected);
        shadowOf(Device.context().getSystemService(AudioManager.class)).setOutputDevices(List.of(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_USB_HEADSET).build()));
        OppoKaraokeService started = Robolectric.buildService(OppoKaraokeService.class).create().get();
        Device.idle();
        assertTrue(started.headsetConnected);
    }

    @Test
    public void permitOnlyFromOcsAndFromThePermittedProcess() throws Exception {
        // The permit follows the name of OCS_UID: com.example.evil leaves VERSION at -1, while the
        // listed name gives 2. Even once permitted, a call from another pid with the same uid gets
        // -1.
        permit(binder, LEGACY, "com.example.evil");
        assertEquals(-1, call(binder, LEGACY, VERSION).readInt());
        permit(binder, LEGACY, "com.coloros.ocs.opencapabilityservice");
        assertEquals(2, call(binder, LEGACY, VERSION).readInt());
        ShadowBinder.setCallingPid(CALLER_PID + 1);
        assertEquals(-1, call(binder, LEGACY, VERSION).readInt());
    }

    @Test
    public void rangesAreBoundedInclusively() throws Exception {
        permit(binder, LEGACY, "com.oplus.ocs");
        call(binder, LEGACY, HEADSET, true);
        Device.enterApp(SINGING_APP);
        // Each case sets an edge value and then one step past it, and the step past must leave
        // ktvparam unchanged. The edges are volume 0 to 12, tones -12 to 12, equalizer up to 4 and
        // mix down to 0.
        Object[][] cases = {{VOLUME, 12, 13}, {VOLUME, 0, -1}, {TONES, -12, -13}, {TONES, 12, 13},
                {EQUALIZER, 4, 5}, {MIX_SOUND, 0, -1}};
        for (Object[] c : cases) {
            call(binder, LEGACY, (Integer) c[0], c[1]);
            String in = Device.halParam(Device.context(), "ktvparam");
            call(binder, LEGACY, (Integer) c[0], c[2]);
            assertEquals("out of range " + c[0] + ":" + c[2], in, Device.halParam(Device.context(), "ktvparam"));
        }
        // The last accepted values remain: volume 0, equalizer 4, tones 12 and mix 0 in fields two
        // to five.
        assertEquals("0,0,4,12,0,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0", Device.halParam(Device.context(), "ktvparam"));
    }

    @Test
    public void adjustmentRefusedWhenAppOnTopIsUnknownOrSwitchedOff() throws Exception {
        permit(binder, LEGACY, "com.oplus.ocs");
        call(binder, LEGACY, HEADSET, true);
        Device.enterApp(SINGING_APP);
        // With another package on top, volume 3 is refused. With SINGING_APP on top but switched
        // off in RulesEngine, volume 4 is refused. So the default 10 stays.
        Device.setTopActivity("com.example.other", "com.example.other.Main");
        call(binder, LEGACY, VOLUME, 3);
        Device.setTopActivity(SINGING_APP, SINGING_APP + ".Main");
        RulesEngine.getInstance().setAppState(SINGING_APP, false);
        call(binder, LEGACY, VOLUME, 4);
        assertEquals("0,10,0,0,0,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0", Device.halParam(Device.context(), "ktvparam"));
    }

    @Test
    public void launcherAndChatActivityHideTheBall() throws Exception {
        // Entering the launcher package detaches the ball. An activity entry reported through
        // onActivityEnter, with the class name as targetName, detaches it too.
        Device.plugHeadset(1);
        Device.enterApp(SINGING_APP);
        assertNotNull(floatController().floatWindow.ballView.getParent());
        Device.enterApp("com.oppo.launcher");
        assertNull(floatController().floatWindow.ballView.getParent());

        Device.enterApp(SINGING_APP);
        assertNotNull(floatController().floatWindow.ballView.getParent());
        OplusAppEnterInfo chat = new OplusAppEnterInfo();
        chat.targetName = "com.tencent.karaoke.module.mail.ui.MailActivity";
        Device.appSwitchObserver().onActivityEnter(chat);
        Device.idle();
        assertNull(floatController().floatWindow.ballView.getParent());
    }

    @Test
    public void versionFollowsTheOs() throws Exception {
        // The override comes before the cache reset, so the next read sees 25 and VERSION answers
        // 1.
        ShadowSystemProperties.override(OplusBuild.PROP_OS_VERSION, "25");
        OsVersion.osVersion = 0; // read once per process: as if the process started on OS 25
        permit(binder, LEGACY, "com.oplus.ocs");
        assertEquals(1, call(binder, LEGACY, VERSION).readInt());
    }

    @Test
    public void bothDescriptorsDispatch() throws Exception {
        // A second service built from KaraokeService answers the current descriptor. The permit
        // given through its binder is enough for the setUp binder to answer 2 on the legacy
        // descriptor too.
        ServiceController<KaraokeService> current = Robolectric.buildService(KaraokeService.class).create();
        IBinder currentBinder = current.get().onBind(new Intent());
        permit(currentBinder, CURRENT, "com.oplus.ocs");
        assertEquals(2, call(currentBinder, CURRENT, VERSION).readInt());
        assertEquals(2, call(binder, LEGACY, VERSION).readInt());
        try {
            call(currentBinder, LEGACY, VERSION);
            throw new AssertionError("the legacy descriptor reached the current binder");
        } catch (SecurityException expected) {
            // enforceInterface refuses a token of the other interface
        }
    }
}
