/*
 * Starts the app through Device.start and opens the settings screen with its intent action. It
 * checks that the started application is the one KaraokeApplication reports, that the activity
 * reaches RESUMED once queued work has run, and that the toolbar reads "Karaoke".
 */
package com.coloros.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;

import com.coloros.karaoke.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStartTest {
    @Test
    public void appStartsAndShowsSettings() throws Exception {
        KaraokeApplication app = Device.start();
        assertSame(app, KaraokeApplication.getAppContext());
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class,
                new Intent("oppo.intent.action.KARAOKE_SETTINGS")).setup().get();
        // Runs work posted during setup before the lifecycle state is read.
        Device.idle();
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Karaoke", toolbar.getTitle().toString());
    }
}
