/*
 * Exercises RulesEngine, the singleton that decides which apps are known and enabled. It draws on
 * three sources: the list loaded at start, a per-app switch kept in the app_loopback_switch
 * preferences, and an online list file that replaces the built-in list unless its version is
 * lower. Package broadcasts from Device feed it installs and removals, and listeners added with
 * addListener hear each registration change. Tests write ONLINE_LIST and the @After hook deletes
 * it, so no list carries into the next test.
 */
package com.coloros.karaoke.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import app.util.AnalyticsReporter;
import app.util.FeatureUtils;
import app.util.KaraokePrefs;
import app.util.SharedPreferencesUtils;

import com.coloros.karaoke.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RulesEngineTest {
    /**
     * A relative path, so it resolves against the test's working directory.
     */
    private static final File ONLINE_LIST =
            new File("data/oplus/multimedia/Multimedia_Daemon_Online_List.xml");

    /**
     * Holds the notifications a listener received, as pkg=registered entries; only engines taken
     * through engineHeard() fill it.
     */
    private final List<String> heard = new ArrayList<>();

    @After
    public void removeOnlineList() {
        ONLINE_LIST.delete();
    }

    /**
     * The whitelist and blacklist bodies are pasted in raw, so callers supply the name and
     * attribute elements themselves. mkdirs creates the directory on first use.
     */
    private static void writeOnlineList(int version, String whitelist, String blacklist) throws Exception {
        ONLINE_LIST.getParentFile().mkdirs();
        Files.writeString(ONLINE_LIST.toPath(), "<filter-conf><version>" + version + "</version>"
                + "<ktv_whitelist>" + whitelist + "</ktv_whitelist>"
                + "<ktv_blacklist>" + blacklist + "</ktv_blacklist></filter-conf>");
    }

    /**
     * Per-app switch store, keyed by package name, that RulesEngine reads and writes.
     */
    private static SharedPreferences switches() {
        return KaraokePrefs.openPrefs(Device.context(), "app_loopback_switch");
    }

    /**
     * Adds the recording listener to the singleton before the test acts on it.
     */
    private RulesEngine engineHeard() {
        RulesEngine engine = RulesEngine.getInstance();
        engine.addListener((pkg, registered) -> heard.add(pkg + "=" + registered));
        return engine;
    }

    @Test
    public void appStartLoadsTheDeviceListWithSavedSwitches() throws Exception {
        Device.start();
        // The saved switch is written before the apps are installed and the list refreshed, so the
        // refresh honours it and leaves com.changba off.
        switches().edit().putBoolean("com.changba", false).commit();
        Device.installListedApps();
        // The refresh is posted through the engine and run by Device.idle instead of being called
        // directly.
        RulesEngine.getInstance().post(RulesEngine.getInstance()::refreshAppList);
        Device.idle();

        RulesEngine engine = RulesEngine.getInstance();
        assertTrue(FeatureUtils.initDone);
        assertTrue(AnalyticsReporter.sInitiated);
        assertTrue(engine.isAppEnabled("com.tencent.karaoke"));
        assertFalse(engine.isAppEnabled("com.changba"));
        assertTrue(engine.isAppKnown("com.smile.gifmaker"));
        assertFalse(engine.isAppEnabled("com.smile.gifmaker"));
        // blacklisted, and a whitelist 2.0 app whose installed version reaches the listed one
        assertFalse(engine.isAppKnown("com.example.blocked"));
        assertFalse(engine.isAppKnown("com.meelive.ingkee"));
        assertEquals(Long.valueOf(1200), engine.getWhitelistVersions().get("com.meelive.ingkee"));
        // The built-in list has version 3, the threshold the online-list test works against.
        assertEquals(3, engine.appListVersion);
    }

    @Test
    public void installAndUninstallFollowTheList() throws Exception {
        Device.start();
        RulesEngine engine = engineHeard();
        // Installing a listed app enables it and saves its switch as true. Removing it forgets
        // both, and the listener hears true then false.
        Device.install("com.changba", 1, "Changba");
        Device.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.changba", false);
        assertTrue(engine.isAppEnabled("com.changba"));
        assertTrue(switches().getBoolean("com.changba", false));

        Device.packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.changba", false);
        assertFalse(engine.isAppKnown("com.changba"));
        assertFalse(switches().contains("com.changba"));
        assertEquals(List.of("com.changba=true", "com.changba=false"), heard);
    }

    @Test
    public void presetAppIsForcedOffOnInstallAndReplacingKeepsIt() throws Exception {
        Device.start();
        RulesEngine engine = RulesEngine.getInstance();
        // The package is added without being installed, yet it ends up off with a false switch. A
        // removal flagged as replacing keeps it known and keeps its switch.
        Device.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "cn.kuwo.player", false);
        assertFalse(engine.isAppEnabled("cn.kuwo.player"));
        assertFalse(switches().getBoolean("cn.kuwo.player", true));

        Device.packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "cn.kuwo.player", true);
        assertTrue(engine.isAppKnown("cn.kuwo.player"));
        assertTrue(switches().contains("cn.kuwo.player"));
    }

    @Test
    public void unlistedAppIsIgnoredOnInstallAndByItsSavedSwitch() throws Exception {
        Device.start();
        RulesEngine engine = engineHeard();
        // An unlisted package is not taken in by install, by a saved true switch followed by a
        // refresh, or by setAppState on a blacklisted name, and no listener fires.
        Device.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.other", false);
        switches().edit().putBoolean("com.example.other", true).commit();
        engine.refreshAppList();
        engine.setAppState("com.example.blocked", true);
        assertFalse(engine.isAppKnown("com.example.other"));
        assertFalse(engine.isAppKnown("com.example.blocked"));
        assertTrue(heard.isEmpty());
    }

    @Test
    public void higherOnlineListWinsAndCheckUpdateReloads() throws Exception {
        Device.start();
        RulesEngine engine = RulesEngine.getInstance();
        // Version 2 is below the built-in 3, so checkUpdate leaves its entry out.
        writeOnlineList(2, "<name>com.example.lower</name><attribute>true</attribute>", "");
        engine.checkUpdate();
        assertFalse(engine.isAppKnown("com.example.lower"));

        // At an equal version 3, refreshAppList takes the file and replaces the built-in entries
        // entirely, so the built-in app is no longer known.
        writeOnlineList(3, "<name>com.example.tie</name><attribute>true</attribute>", "");
        engine.refreshAppList();
        assertTrue(engine.isAppKnown("com.example.tie"));
        assertFalse(engine.isAppKnown("com.tencent.karaoke"));

        // checkUpdate takes version 5 without a refresh, and appListVersion follows the file.
        writeOnlineList(5, "<name>com.example.new</name><attribute>true</attribute>", "");
        engine.checkUpdate();
        assertEquals(5, engine.appListVersion);
        assertTrue(engine.isAppKnown("com.example.new"));
    }

    @Test
    public void attributeTextsAndNameCarryOver() throws Exception {
        // Attribute text: TRUE in any case enables, false disables, and a number is recorded as a
        // version code while the app stays listed. A second attribute applies to the same name, so
        // d.carried ends up off. c.other is blacklisted, so it is neither known nor versioned.
        writeOnlineList(9, "<name>a.on</name><attribute>TRUE</attribute>"
                + "<name>b.off</name><attribute>false</attribute>"
                + "<name>c.other</name><attribute>abc</attribute>"
                + "<name>d.carried</name><attribute>true</attribute><attribute>False</attribute>"
                + "<name>e.version</name><attribute>77</attribute>", "<name>c.other</name>");
        // Started only after the file exists, so the first load reads it.
        Device.start();
        RulesEngine engine = RulesEngine.getInstance();
        assertTrue(engine.isAppEnabled("a.on"));
        assertTrue(engine.isAppKnown("b.off"));
        assertFalse(engine.isAppEnabled("b.off"));
        assertFalse(engine.isAppKnown("c.other"));
        assertFalse(engine.getWhitelistVersions().containsKey("c.other"));
        assertFalse(engine.isAppEnabled("d.carried"));
        // not installed, so not a customised app: listed, with its version code recorded
        assertTrue(engine.isAppEnabled("e.version"));
        assertEquals(Long.valueOf(77), engine.getWhitelistVersions().get("e.version"));
    }

    @Test
    public void resetRestoresDefaults() throws Exception {
        Device.start();
        RulesEngine engine = RulesEngine.getInstance();
        // reset turns com.changba back on and com.smile.gifmaker back off, rewrites the stray
        // switch to true and re-enables more_app_setting. It finishes only after the looper is
        // idled.
        engine.setAppState("com.changba", false);
        engine.setAppState("com.smile.gifmaker", true);
        switches().edit().putBoolean("com.example.gone", false).commit();
        SharedPreferencesUtils.setMoreAppEnabled(Device.context(), false);
        engine.reset();
        Device.idle();
        assertTrue(engine.isAppEnabled("com.changba"));
        assertFalse(engine.isAppEnabled("com.smile.gifmaker"));
        assertTrue(switches().getBoolean("com.example.gone", false));
        assertTrue(SharedPreferencesUtils.getBoolean(Device.context(), "more_app_setting", false));
    }
}
