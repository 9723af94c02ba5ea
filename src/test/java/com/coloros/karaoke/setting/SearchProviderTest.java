/*
 * Queries the app's settings search provider through the application's ContentResolver and checks
 * the one indexable-XML row it returns. That row depends on the karaoke_v2 system feature and on
 * the OS version. Both values are cached, so karaokeV2 clears FeatureUtils.initDone, and the OS
 * test resets OsVersion.osVersion before querying.
 */
package com.coloros.karaoke.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;

import app.util.FeatureUtils;
import app.util.OsVersion;

import com.coloros.karaoke.Device;
import com.coloros.karaoke.R;
import com.oplus.os.OplusBuild;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

import search.SearchColumns;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SearchProviderTest {
    /**
     * Projection, selection and sort order are all null, so the path after the authority alone
     * decides which table and columns come back.
     */
    private static Cursor query(String path) {
        return Device.context().getContentResolver()
                .query(Uri.parse("content://com.coloros.karaoke.search/" + path), null, null, null, null);
    }

    private static void karaokeV2(boolean present) {
        shadowOf(Device.context().getPackageManager())
                .setSystemFeature("oplus.software.audio.karaoke_v2.support", present);
        // Clearing initDone makes FeatureUtils read the feature again on its next use rather than
        // keep the old value.
        FeatureUtils.initDone = false;
    }

    @Test
    public void settingsSearchFindsTheKaraokeScreen() throws Exception {
        Device.start();
        karaokeV2(true);
        // Column layout: 0 holds 0 and 1 the title; 6 holds the breadcrumb path, 7 the activity
        // class, 8 the icon, 9 the intent action, 10 the package and 12 the key.
        try (Cursor rows = query("settings/indexables_xml_res")) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals(0, rows.getInt(0));
            assertEquals("Karaoke", rows.getString(1));
            assertEquals("Sound & vibration;Advanced settings;Karaoke", rows.getString(6));
            assertEquals(SettingActivity.class.getName(), rows.getString(7));
            assertEquals(R.drawable.settings_ic_sound_settings, rows.getInt(8));
            assertEquals("oppo.intent.action.KARAOKE_SETTINGS", rows.getString(9));
            assertEquals("com.coloros.karaoke", rows.getString(10));
            assertEquals("coloros_karaoke_search_key", rows.getString(12));
        }
        // The raw and non-indexable paths return empty cursors that still carry the full column
        // sets from SearchColumns.
        try (Cursor raw = query("settings/indexables_raw");
             Cursor keys = query("settings/non_indexables_key")) {
            assertEquals(0, raw.getCount());
            assertEquals(SearchColumns.RAW_DATA_COLUMNS.length, raw.getColumnCount());
            assertEquals(0, keys.getCount());
            assertEquals(SearchColumns.NON_INDEXABLE_COLUMNS.length, keys.getColumnCount());
        }
    }

    @Test
    public void rowsFollowTheFeatureAndOsVersion() throws Exception {
        Device.start();
        karaokeV2(false);
        // Without the feature the provider returns no cursor at all, rather than an empty one.
        assertNull(query("settings/indexables_xml_res"));

        karaokeV2(true);
        // On OS 22, column 6 holds only the screen title, without the parent path.
        ShadowSystemProperties.override(OplusBuild.PROP_OS_VERSION, "22");
        OsVersion.osVersion = 0; // read once per process: as if the process started on OS 22
        try (Cursor rows = query("settings/indexables_xml_res")) {
            rows.moveToFirst();
            assertEquals("Karaoke", rows.getString(6));
        }
    }
}
