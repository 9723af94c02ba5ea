/*
 * Drives the floating karaoke controls end to end. Each test starts the device with overlay
 * permission, creates the karaoke service, plugs in a headset and brings the singing app to the
 * front, then works through the controller the service built. Clicks, touches and advancing the
 * main looper exercise the floating ball, the bottom-sheet panel and the legacy window. Checks
 * read layout params, view states, the model, the values sent to the HAL and the counted log
 * reports.
 */
package com.coloros.karaoke.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import app.util.FeatureUtils;
import app.util.OsVersion;

import com.coloros.karaoke.Device;
import com.coloros.karaoke.R;
import com.coloros.karaoke.server.OppoKaraokeService;
import com.coloros.karaoke.setting.SettingActivity;
import com.coui.appcompat.couiswitch.COUISwitch;
import com.coui.appcompat.panel.COUIBottomSheetDialog;
import com.coui.appcompat.seekbar.COUISeekBar;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.oplus.os.OplusBuild;

import floatwindow.FloatBallManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FloatPanelsTest {
    static final String SINGING_APP = "com.tencent.karaoke";

    private OppoKaraokeService service;

    @Before
    public void startOnDevice() throws Exception {
        Device.startWithApps();
        // The last test shows the ball stays hidden without overlay permission, so every test
        // grants it here.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** The service up, a headset in, the singing app in front: the controller the service made. */
    private FloatSettingController enterSingingApp() {
        // The service is kept in a field so tests can reach its controller and send it
        // configuration changes later.
        service = Robolectric.buildService(OppoKaraokeService.class).create().get();
        Device.idle();
        Device.plugHeadset(1);
        Device.enterApp(SINGING_APP);
        return service.floatSettingController;
    }

    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void drag(View ball) {
        drag(ball, MotionEvent.ACTION_UP);
    }

    /**
     * A down at (10, 300), two moves and an end at (200, 340) make a drag rather than a tap.
     * endAction lets a test end the drag with cancel instead of up.
     */
    private static void drag(View ball, int endAction) {
        touch(ball, MotionEvent.ACTION_DOWN, 10, 300);
        touch(ball, MotionEvent.ACTION_MOVE, 100, 320);
        touch(ball, MotionEvent.ACTION_MOVE, 200, 340);
        touch(ball, endAction, 200, 340);
        Device.idle();
    }

    private static void idleFor(int millis) {
        // Advances the main looper's clock and runs whatever falls due, covering delays such as
        // the tip timeout and the ball hiding.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The ball's click opens a COUI bottom-sheet dialog, and its content view is the panel that
     * tests search by id.
     */
    private static View openPanelView(FloatSettingController controller) {
        controller.floatWindow.ballView.performClick();
        Device.idle();
        return ((COUIBottomSheetDialog) ShadowDialog.getLatestDialog()).getContentView();
    }

    /**
     * Counts StatsTracker log lines containing event_time_float_keeped. The close tests expect one
     * per closing of the floating UI.
     */
    private static long keepTimeReports() {
        return ShadowLog.getLogsForTag("StatsTracker").stream()
                .filter(log -> log.msg.contains("event_time_float_keeped")).count();
    }

    @Test
    public void ballShowsOverTheSingingAppAndItsClickOpensThePanel() {
        FloatSettingController controller = enterSingingApp();
        View ball = controller.floatWindow.ballView;
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball.getLayoutParams();
        assertNotNull(ball.getParent());
        assertEquals(0, params.x);
        // The ball starts at the left edge, a quarter of the screen height down: y = 200 on an 800
        // px tall display.
        assertEquals(Device.context().getResources().getDisplayMetrics().heightPixels / 4, params.y);
        assertTrue(FloatBallManager.tipsView.popup.isShowing());
        // The tip shown with the ball is dismissed once 2 s have passed.
        idleFor(2000);
        assertFalse(FloatBallManager.tipsView.popup.isShowing());

        // A drag ending right of centre snaps the ball to the right edge within 200 ms, fully on
        // screen. About 3.2 s later, with no touches, it slides partly past the edge.
        drag(ball);
        idleFor(200);
        int screenWidth = Device.context().getResources().getDisplayMetrics().widthPixels;
        assertTrue("snapped to the right side", params.x > screenWidth / 2);
        assertTrue(params.x + ball.getWidth() <= screenWidth);
        idleFor(3200);
        assertTrue("hidden half off the side", params.x + ball.getWidth() > screenWidth);

        // With a settings screen open, the ball's click finishes that activity first. The ball is
        // then removed and the panel dialog shown within 200 ms.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ball.performClick();
        assertTrue("an open settings screen is finished first", settings.isFinishing());
        idleFor(200);
        assertNull(ball.getParent());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void panelChangesKaraokeSound() {
        // Declaring the pitch-change feature and clearing initDone makes the features get read
        // again, so the panel shows the tone group.
        shadowOf(Device.context().getPackageManager())
                .setSystemFeature("oplus.software.audio.karaoke_v2.pitchchange", true);
        FeatureUtils.initDone = false;
        FloatSettingController controller = enterSingingApp();
        View panel = openPanelView(controller);
        Toolbar toolbar = panel.findViewById(R.id.float_view_toolbar);
        assertEquals("Karaoke sound", toolbar.getTitle().toString());
        assertNotNull(toolbar.getMenu().findItem(R.id.cancel));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.float_group_tone).getVisibility());

        // The first tap on the switch row turns the switch off, shows the disabled overlay,
        // disables both sliders and sends oplus_ktv_switch=0. A second tap turns the model's
        // switch back on.
        panel.findViewById(R.id.float_switch_layout).performClick();
        assertFalse(((COUISwitch) panel.findViewById(R.id.float_switch)).isChecked());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.float_disable_view).getVisibility());
        assertFalse(panel.findViewById(R.id.float_bar_volume).isEnabled());
        assertFalse(panel.findViewById(R.id.float_bar_tone).isEnabled());
        assertEquals("0", Device.halParam(Device.context(), "oplus_ktv_switch"));
        panel.findViewById(R.id.float_switch_layout).performClick();
        assertTrue(controller.getCurrentModel().isSwitchOpen());

        ((COUISeekBar) panel.findViewById(R.id.float_bar_volume)).setProgress(57);
        ((COUISeekBar) panel.findViewById(R.id.float_bar_tone)).setProgress(9);
        TemplateView mixSound = panel.findViewById(R.id.float_view_mix_sound);
        mixSound.itemHolders.get(2).icon.performClick();
        TemplateView equalizer = panel.findViewById(R.id.float_view_equalizer);
        equalizer.itemHolders.get(3).icon.performClick();
        // idle runs what the changes posted. Volume progress 57 gives volume 6 with offset 3, and
        // tone progress 9 gives tone -3. Together with mix sound 2 and equalizer 3, these make up
        // the ktvparam checked next.
        Device.idle();
        assertEquals("0,6,3,-3,2,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0", Device.halParam(Device.context(), "ktvparam"));
        assertEquals(3, controller.getCurrentModel().getOffset());

        // The settings menu item starts the settings action and closes the panel dialog.
        toolbar.getMenu().performIdentifierAction(R.id.setting, 0);
        Device.idle();
        Intent settings = shadowOf(Device.context()).getNextStartedActivity();
        assertEquals("oppo.intent.action.KARAOKE_SETTINGS", settings.getAction());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void legacyWindowBelowOs23() {
        // Setting the OS version property to 22 and clearing the cached version makes the
        // controller build only the legacy window.
        ShadowSystemProperties.override(OplusBuild.PROP_OS_VERSION, "22");
        OsVersion.osVersion = 0; // read once per process: as if the process started on OS 22
        FloatSettingController controller = enterSingingApp();
        KaraokeFloatView window = controller.legacyController;
        assertNull(controller.modernController);
        controller.floatWindow.ballView.performClick();
        Device.idle();
        assertNotNull(window.getParent());
        assertEquals(View.VISIBLE, window.getVisibility());

        // Both legacy bars are moved before a single idle, so one ktvparam reflects both changes.
        window.mBarVolume.setProgress(5);
        window.mBarTone.setProgress(90);
        Device.idle();
        assertEquals("0,5,0,-3,0,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0", Device.halParam(Device.context(), "ktvparam"));

        window.mSettingView.performClick();
        Intent settings = shadowOf(Device.context()).getNextStartedActivity();
        assertEquals(Device.context().getPackageName(), settings.getPackage());
        assertEquals("oppo.intent.action.KARAOKE_SETTINGS", settings.getAction());

        COUISwitch before = window.mFloatSwitch;
        // A configuration change rebuilds the legacy window's views, so the switch is a new
        // object, yet the bar progress values are put back.
        service.onConfigurationChanged(new Configuration(Device.context().getResources().getConfiguration()));
        assertNotSame(before, window.mFloatSwitch);
        assertEquals(5, window.mBarVolume.getProgress());
        assertEquals(90, window.mBarTone.getProgress());

        // The back key closes the window and logs the first keep-time report. After reopening, a
        // touch outside closes it and logs the second.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Device.idle();
        assertNull(window.getParent());
        assertEquals(1, keepTimeReports());

        controller.postState(true, false);
        controller.floatWindow.ballView.performClick();
        Device.idle();
        touch(window, MotionEvent.ACTION_OUTSIDE, 0, 0);
        Device.idle();
        assertNull(window.getParent());
        assertEquals(2, keepTimeReports());
    }

    @Test
    public void slidersMapToTheModelBothWays() {
        FloatSettingController controller = enterSingingApp();
        View panel = openPanelView(controller);
        COUISeekBar volume = panel.findViewById(R.id.float_bar_volume);
        COUISeekBar tone = panel.findViewById(R.id.float_bar_tone);
        // Each row is {progress, expected volume, expected offset}, checked in turn against the
        // live model.
        int[][] volumes = {{111, 12, 9}, {57, 6, 3}, {1, 1, 9}, {0, 0, 0}};
        for (int[] v : volumes) {
            volume.setProgress(v[0]);
            KaraokeModel model = controller.getCurrentModel();
            assertEquals(v[1], model.getVolume());
            assertEquals(v[2], model.getOffset());
        }
        // These two checks fit tone = progress - 12: 11 gives -1, and 0 gives -12.
        tone.setProgress(11);
        assertEquals("one step down from the saved 0", -1, controller.getCurrentModel().getTone());
        tone.setProgress(0);
        assertEquals(-12, controller.getCurrentModel().getTone());

        // In the other direction, a model posted to modelLiveData moves the widgets. Volume 6 with
        // offset 3 gives progress 57, tone 5 gives 5 + 12 = 17, and equalizer item 3 gets the
        // selected foreground.
        KaraokeModel saved = controller.getCurrentModel();
        saved.setVolume(6);
        saved.setOffset(3);
        saved.setTone(5);
        saved.setEqualizerType(3);
        controller.modelLiveData.setValue(saved);
        assertEquals(57, volume.getProgress());
        assertEquals(17, tone.getProgress());
        TemplateView equalizer = panel.findViewById(R.id.float_view_equalizer);
        assertSame(equalizer.selectedForeground, equalizer.itemHolders.get(3).icon.getForeground());
    }

    @Test
    public void templateViewShowsSelectionAndDisabledLook() {
        FloatSettingController controller = enterSingingApp();
        View panel = openPanelView(controller);
        TemplateView mixSound = panel.findViewById(R.id.float_view_mix_sound);
        // After selecting index 2, only that holder has the selected foreground and colour. The
        // others have no foreground and the normal colour.
        mixSound.setSelectIndex(2);
        for (TemplateView.ItemHolder holder : mixSound.itemHolders) {
            boolean selected = holder.index == 2;
            assertSame(selected ? mixSound.selectedForeground : null, holder.icon.getForeground());
            assertEquals(selected ? mixSound.selectedColor : mixSound.normalColor,
                    holder.label.getCurrentTextColor());
        }
        // When disabled, every icon loses its foreground and takes disabledAlpha, every label
        // takes the disabled colour, and a click leaves the mix sound type at 0. Enabling again
        // brings back the earlier selection of 2.
        mixSound.setEnabledState(false);
        for (TemplateView.ItemHolder holder : mixSound.itemHolders) {
            assertNull(holder.icon.getForeground());
            assertEquals(mixSound.disabledColor, holder.label.getCurrentTextColor());
            assertEquals(TemplateView.disabledAlpha, holder.icon.getDrawable().getAlpha());
        }
        mixSound.itemHolders.get(4).icon.performClick();
        Device.idle();
        assertEquals("a disabled view is not applied", 0, controller.getCurrentModel().getMixSoundType());
        mixSound.setEnabledState(true);
        assertSame(mixSound.selectedForeground, mixSound.itemHolders.get(2).icon.getForeground());
    }

    @Test
    public void dragTipCountRunsDownToZeroAndACancelledDragStillEnds() {
        View ball = enterSingingApp().floatWindow.ballView;
        // Four drags, each given 200 ms to snap, show three toasts in all and leave the tip count
        // at 0.
        for (int i = 0; i < 4; i++) {
            drag(ball);
            idleFor(200);
        }
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(0, service.floatSettingController.modelStore.getShowTipCount());

        // A drag ended by cancel, then a down and cancel in place, must not open the panel. The
        // next plain down and up still counts as a click.
        drag(ball, MotionEvent.ACTION_CANCEL);
        touch(ball, MotionEvent.ACTION_DOWN, 50, 300);
        touch(ball, MotionEvent.ACTION_CANCEL, 50, 300);
        idleFor(200);
        assertNull("no click yet", dialog());
        touch(ball, MotionEvent.ACTION_DOWN, 50, 300);
        touch(ball, MotionEvent.ACTION_UP, 50, 300);
        idleFor(200);
        assertTrue("the tap after a cancelled drag clicks", dialog().isShowing());
    }

    @Test
    public void everyClosePathHidesThePanelAndReportsOnce() {
        FloatSettingController controller = enterSingingApp();
        // The four ways to close the panel: the cancel menu item, the back key, a touch on the
        // sheet's outside area, and hiding the bottom sheet.
        Runnable[] closePaths = {
            () -> ((Toolbar) dialog().findViewById(R.id.float_view_toolbar)).getMenu()
                    .performIdentifierAction(R.id.cancel, 0),
            () -> dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)),
            () -> touch(dialog().findViewById(com.google.android.material.R.id.touch_outside),
                    MotionEvent.ACTION_DOWN, 5, 5),
            () -> ((COUIBottomSheetDialog) dialog()).getBehavior().setState(BottomSheetBehavior.STATE_HIDDEN),
        };
        for (int i = 0; i < closePaths.length; i++) {
            // Each round puts the singing app back in front and calls postState before reopening,
            // so every close path starts from the same open panel.
            Device.setTopActivity(SINGING_APP, SINGING_APP + ".MainActivity");
            controller.postState(true, false);
            openPanelView(controller);
            closePaths[i].run();
            Device.idle();
            idleFor(500);
            assertFalse("close path " + i, dialog().isShowing());
            // Reports add up across rounds, so round i expects i + 1, which shows each path logs
            // exactly once.
            assertEquals("close path " + i, i + 1, keepTimeReports());
        }
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void ballStaysHiddenForAnUnknownAppOrWithoutPermission() {
        FloatSettingController controller = enterSingingApp();
        View ball = controller.floatWindow.ballView;
        // After postState(false, false), a postState(true, false) with another app in front still
        // leaves the ball off screen.
        controller.postState(false, false);
        Device.setTopActivity("com.example.other", "com.example.other.Main");
        controller.postState(true, false);
        assertNull(ball.getParent());

        Device.setTopActivity(SINGING_APP, SINGING_APP + ".MainActivity");
        // With the singing app in front again but overlay permission withdrawn, the ball still
        // stays off screen.
        ShadowSettings.setCanDrawOverlays(false);
        controller.postState(true, false);
        assertNull(ball.getParent());
    }
}
