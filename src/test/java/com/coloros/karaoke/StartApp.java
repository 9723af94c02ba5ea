/*
 * Starts the app in Robolectric with native graphics on a fixed 360 by 640 dp xhdpi screen,
 * installs the listed apps and binds both karaoke services. It then opens the settings activity by
 * its intent action. Once the window is laid out, it prints visible texts and switch states and
 * renders the window to settings.png. The file goes in a start folder above the working directory,
 * unless the start.dir property names another folder.
 */
package com.coloros.karaoke;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.coloros.karaoke.server.OppoKaraokeService;
import com.coloros.karaoke.setting.SettingActivity;
import com.oplus.karaoke.server.KaraokeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not a test: starts the app as the device would (the stub device's list file and installed
 * apps), binds both karaoke services, opens the settings screen, prints what it shows and saves
 * it as target/start/settings.png. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Device.startWithApps();
        Robolectric.buildService(OppoKaraokeService.class).create().bind();
        Robolectric.buildService(KaraokeService.class).create().bind();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class,
                new Intent("oppo.intent.action.KARAOKE_SETTINGS")).setup().get();
        Device.idle();
        View decor = activity.getWindow().getDecorView();
        // Measuring and laying out the decor view at its current size gives the child views
        // positions and sizes before they are printed and drawn.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        System.out.println("The settings screen shows:");
        print(decor);
        // The bitmap takes the decor view's size and is drawn through a Canvas, then written as
        // lossless PNG; the quality value of 100 has no effect for PNG.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.dir", "../start"), "settings.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getCanonicalPath());
    }

    /**
     * Walks the tree depth first and skips a view that is not VISIBLE, along with all its
     * children. Text is printed with two spaces of indent and a compound button's state with four.
     * Since such a button is also a TextView, a switch's [on] or [off] follows its own text.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof CompoundButton) {
            System.out.println("    [" + (((CompoundButton) view).isChecked() ? "on" : "off") + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
