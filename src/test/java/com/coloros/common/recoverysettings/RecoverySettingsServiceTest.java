/*
 * Sends a reset request to RecoverySettingsService over a Messenger, then checks the reply and
 * that each setting is back at its default. The app switch, listen-record preference, a saved
 * model and the more-apps switch are all moved off their defaults first, so each assertion shows
 * the reset did the work.
 */
package com.coloros.common.recoverysettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import app.util.KaraokePrefs;
import app.util.SharedPreferencesUtils;

import com.coloros.karaoke.Device;
import com.coloros.karaoke.floatwindow.KaraokeModel;
import com.coloros.karaoke.server.RulesEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RecoverySettingsServiceTest {
    @Test
    public void resetRequestClearsSettingsAndReplies() throws Exception {
        Device.startWithApps();
        RulesEngine.getInstance().setAppState("com.changba", false);
        new KaraokePrefs().setListenRecordSame(false);
        new KaraokePrefs().saveModel("com.tencent.karaoke", KaraokeModel.createDefault());
        SharedPreferencesUtils.setMoreAppEnabled(Device.context(), false);

        IBinder binder = Robolectric.buildService(RecoverySettingsService.class).create()
                .get().onBind(new Intent());
        List<Integer> replies = new ArrayList<>();
        // A message with what 1 asks for the reset. The reply goes to a handler on the main looper
        // that records only its what.
        Message start = Message.obtain(null, 1);
        start.replyTo = new Messenger(new Handler(Looper.getMainLooper(), reply -> replies.add(reply.what)));
        new Messenger(binder).send(start);
        // The test waits by polling: up to 100 rounds of a 20 ms sleep plus Device.idle, about two
        // seconds, stopping at the first reply.
        for (int i = 0; i < 100 && replies.isEmpty(); i++) {
            Thread.sleep(20);
            Device.idle();
        }
        // Exactly one reply is expected, and its what is 2.
        assertEquals(List.of(2), replies);
        assertTrue(RulesEngine.getInstance().isAppEnabled("com.changba"));
        assertTrue(new KaraokePrefs().getListenRecordSame());
        assertNull(new KaraokePrefs().getModel("com.tencent.karaoke"));
        // The read uses a default of false, so true here means "on" was actually stored, not just
        // left missing.
        assertTrue(SharedPreferencesUtils.getBoolean(Device.context(), "more_app_setting", false));
    }
}
