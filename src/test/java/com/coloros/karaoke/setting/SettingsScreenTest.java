/*
 * Robolectric tests that open the karaoke settings screen and drive its preference list. Each test
 * first sets up the device through Device (installed apps, stored preferences, system settings),
 * then opens the activity with open(), taps rows or changes state, and checks the list rows,
 * stored values, the parameters read back through Device.halParam, the intents started and the
 * requested orientation. The field screen always holds the activity opened last, and fragment(),
 * appRows() and the halParam checks read from it, so open() must run before them.
 */
package com.coloros.karaoke.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;

import app.util.FeatureUtils;
import app.util.KaraokePrefs;
import app.util.SharedPreferencesUtils;

import com.coloros.karaoke.Device;
import com.coloros.karaoke.R;
import com.coloros.karaoke.server.RulesEngine;
import com.coui.appcompat.toolbar.COUIToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsScreenTest {
    /**
     * Set on every open(). A second open() replaces it without finishing the earlier activity
     * unless the test destroys that one first, as the more-apps test does.
     */
    private ActivityController<SettingActivity> screen;

    /**
     * setup() takes the activity through create, start and resume. Device.idle() follows so that
     * work the screen posts while opening has run before anything is read.
     */
    private SettingActivity open() {
        screen = Robolectric.buildActivity(SettingActivity.class,
                new Intent("oppo.intent.action.KARAOKE_SETTINGS")).setup();
        Device.idle();
        return screen.get();
    }

    /**
     * Returns null when no fragment carries the tag "SettingFragment", and the cast throws if that
     * fragment is of another type.
     */
    private NewSettingFragment fragment() {
        return (NewSettingFragment) screen.get().getSupportFragmentManager().findFragmentByTag("SettingFragment");
    }

    /**
     * Only TwoStatePreference children count, so a row without a switch, such as the more-apps
     * entry, never appears here. Each row becomes "title=checked", for example "Changba=true", in
     * the category's order. If the category key_app_list is missing, this throws.
     */
    private List<String> appRows() {
        PreferenceCategory apps = fragment().findPreference("key_app_list");
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < apps.getPreferenceCount(); i++) {
            Preference row = apps.getPreference(i);
            if (row instanceof TwoStatePreference) {
                rows.add(row.getTitle() + "=" + ((TwoStatePreference) row).isChecked());
            }
        }
        return rows;
    }

    /** Taps the row of the settings list that shows the given title. */
    private static void tapRow(PreferenceFragmentCompat fragment, String title) {
        RecyclerView list = fragment.getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(android.R.id.title);
            if (text != null && title.equals(text.getText().toString())) {
                row.performClick();
                Device.idle();
                return;
            }
        }
        // Reached when no laid-out row shows the title, which fails the test.
        throw new AssertionError("no row " + title);
    }

    private static void installMarket() {
        Device.install("com.heytap.market", 1, "Market");
    }

    @Test
    public void listShowsInstalledSupportedAppsAndTheirSwitches() throws Exception {
        Device.startWithApps();
        // This package is installed but not supported, so it must not get a row.
        Device.install("com.example.other", 1, "Not Listed");
        SettingActivity activity = open();
        COUIToolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Karaoke", toolbar.getTitle().toString());
        assertEquals(List.of("Sing Along=true", "Changba=true", "Kuwo Music=true"), appRows());
        String footer = fragment().findPreference("key_setting_tip_new").getSummary().toString();
        assertEquals(2, footer.split("\n").length);

        // Turning Changba off is checked in three places: the rules engine, the
        // "app_loopback_switch" preference file keyed by package (read with default true, so false
        // means a value was written) and the HAL parameter "oplus_ktv_switch".
        tapRow(fragment(), "Changba");
        assertFalse(RulesEngine.getInstance().isAppEnabled("com.changba"));
        assertFalse(KaraokePrefs.openPrefs(activity, "app_loopback_switch").getBoolean("com.changba", true));
        assertEquals("false", Device.halParam(screen.get(), "oplus_ktv_switch"));

        // The package is removed from the shadow package manager before the broadcast, so the list
        // rebuilt on the broadcast no longer finds it.
        shadowOf(Device.context().getPackageManager()).deletePackage("com.changba");
        Device.packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.changba", false);
        assertEquals(List.of("Sing Along=true", "Kuwo Music=true"), appRows());

        // A supported app that is installed while the screen is open gets a row, and its switch
        // starts off.
        Device.install("com.smile.gifmaker", 1, "Kuaishou");
        Device.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.smile.gifmaker", false);
        assertTrue(appRows().contains("Kuaishou=false"));

        // The toolbar's first child is clicked, and that click must finish the activity.
        toolbar.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void turningAnAppOnDoesNotTouchTheKtvSwitch() throws Exception {
        Device.startWithApps();
        // The app starts off. The null check below shows that turning an app on never writes
        // "oplus_ktv_switch", while turning one off writes "false".
        RulesEngine.getInstance().setAppState("com.changba", false);
        open();
        tapRow(fragment(), "Changba");
        assertTrue(RulesEngine.getInstance().isAppEnabled("com.changba"));
        assertNull(Device.halParam(screen.get(), "oplus_ktv_switch"));
    }

    @Test
    public void listenRecordSwitchIsSavedAndSent() throws Exception {
        Device.startWithApps();
        // The stored value is false before the screen opens, so the switch must show it as
        // unchecked. One tap must then save true and send "ktv_to_record" as "true".
        new KaraokePrefs().setListenRecordSame(false);
        open();
        assertFalse(((TwoStatePreference) fragment().findPreference("key_listen_record")).isChecked());
        tapRow(fragment(), "Hear effects in recordings");
        assertTrue(new KaraokePrefs().getListenRecordSame());
        assertEquals("true", Device.halParam(screen.get(), "ktv_to_record"));
    }

    @Test
    public void moreAppsEntryAndMenuFollowTheMarketApp() throws Exception {
        Device.startWithApps();
        open();
        // Without the market package the toolbar has no menu items.
        assertEquals(0, ((COUIToolbar) screen.get().findViewById(R.id.toolbar)).getMenu().size());
        // The screen is torn down before the next open() replaces the controller.
        screen.pause().stop().destroy();

        // A market package that is present but a disabled system app gives neither the entry nor
        // the menu.
        Device.installDisabledSystemApp("com.heytap.market");
        open();
        assertNull(fragment().findPreference("key_more_app"));
        assertEquals(0, ((COUIToolbar) screen.get().findViewById(R.id.toolbar)).getMenu().size());
        screen.pause().stop().destroy();

        installMarket();
        open();
        Preference moreApps = fragment().findPreference("key_more_app");
        PreferenceCategory apps = fragment().findPreference("key_app_list");
        // The more-apps entry is the last preference of the app-list category.
        assertSame(moreApps, apps.getPreference(apps.getPreferenceCount() - 1));
        assertTrue(moreApps.isVisible());
        moreApps.performClick();
        Intent deepLink = shadowOf(Device.context()).getNextStartedActivity();
        assertEquals("com.heytap.market", deepLink.getPackage());
        // The deep link is aimed at the market package, and its data starts with this fixed
        // prefix. Only the prefix is checked because the tail after "t=" is not pinned down here.
        assertTrue(deepLink.getDataString().startsWith("oaps://mk/recapp?rtp=kmusic&goback=1&t="));

        COUIToolbar toolbar = screen.get().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_setting_item, 0);
        Intent menu = shadowOf(Device.context()).getNextStartedActivity();
        assertEquals(new ComponentName(Device.context(), PreferenceSettingActivity.class), menu.getComponent());

        PreferenceSettingActivity moreSetting = Robolectric.buildActivity(PreferenceSettingActivity.class, menu)
                .setup().get();
        Device.idle();
        PreferenceFragmentCompat moreFragment = (PreferenceFragmentCompat) moreSetting
                .getSupportFragmentManager().getFragments().get(0);
        // The "more_app_setting" switch starts on.
        assertTrue(((TwoStatePreference) moreFragment.findPreference("more_app_setting")).isChecked());
        // The settings screen is paused while the other screen is used and resumed after it, as
        // when the user returns. The same moreApps object is checked after each resume, so the
        // entry stays in place and only its visibility changes.
        screen.pause();
        tapRow(moreFragment, "More apps");
        // Read with default true, so false shows that the tap wrote the value.
        assertFalse(SharedPreferencesUtils.getBoolean(Device.context(), "more_app_setting", true));
        screen.resume();
        assertFalse(moreApps.isVisible());
        screen.pause();
        tapRow(moreFragment, "More apps");
        screen.resume();
        assertTrue(moreApps.isVisible());
    }

    @Test
    public void tabletHasNoMoreAppsEntryOrMenu() throws Exception {
        Device.startWithApps();
        installMarket();
        shadowOf(Device.context().getPackageManager()).setSystemFeature("oplus.hardware.type.tablet", true);
        // FeatureUtils.initDone is set back to false after the tablet feature is set and before
        // the screen opens.
        FeatureUtils.initDone = false;
        open();
        // Added after opening, so the list is also rebuilt by a package broadcast, and the entry
        // must still be absent afterwards.
        Device.install("com.smile.gifmaker", 1, "Kuaishou");
        Device.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.smile.gifmaker", false);
        assertNull(fragment().findPreference("key_more_app"));
        assertEquals(0, ((COUIToolbar) screen.get().findViewById(R.id.toolbar)).getMenu().size());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, screen.get().getRequestedOrientation());
    }

    @Test
    public void orientationFollowsFoldingMode() throws Exception {
        // Started without the supported apps, since only the orientation is checked.
        Device.start();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, open().getRequestedOrientation());
        // With folding mode 1 set before opening, the screen asks for the user's orientation
        // instead of portrait.
        Settings.Global.putInt(Device.context().getContentResolver(), "oplus_system_folding_mode", 1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, open().getRequestedOrientation());
        // The setting is changed back while the activity is open. After Device.idle() the same
        // activity asks for portrait again, so it follows the change without being reopened.
        Settings.Global.putInt(Device.context().getContentResolver(), "oplus_system_folding_mode", 0);
        Device.idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.get().getRequestedOrientation());
    }
}
