/*
 * Caches device feature flags read from the system package manager and the platform feature config
 * service. initFeatures fills every flag in one pass and then sets initDone, so later calls do
 * nothing. Four of the getters call it first, lazily, with the application context.
 * isFoldRemapDisplayDisabled reads its field without calling initFeatures, so it returns false
 * until another getter or a direct initFeatures call has run.
 */
package app.util;

import android.content.Context;
import android.os.Build;

import com.coloros.karaoke.KaraokeApplication;
import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.flexiblewindow.FlexibleWindowManager;
import com.oplus.os.OplusBuild;

public class FeatureUtils {

    public static boolean heteromorphic = false;
    public static boolean pitchChangeSupported = false;
    public static boolean tablet = false;
    public static boolean foldRemapDisplayDisabled = false;
    public static boolean karaokeV2Supported = false;
    public static boolean flexibleWindowValid = false;
    public static boolean initStarted = false;
    public static boolean initDone = false;

    /**
     * Returns false instead of failing when there is no context or package manager.
     */
    public static boolean hasFeature(Context context, String name) {
        if (context == null || context.getPackageManager() == null) {
            return false;
        }
        return context.getPackageManager().hasSystemFeature(name);
    }

    /**
     * True while initFeatures is under way (started and not yet done). Does not start it.
     */
    public static boolean getInitStarted() {
        return initStarted && !initDone;
    }

    /**
     * Returns true only on API 33 or lower with a combined OS version of at least 29.29, built as
     * major plus minor in hundredths, e.g. 29 and 30 give 29.30. Getting the manager instance
     * checks that it can be loaded; linkage errors from missing classes, fields or methods are
     * caught and give false.
     */
    public static boolean checkFlexibleWindowManager() {
        try {
            float osVersion = OplusBuild.VERSION.SDK_VERSION + OplusBuild.VERSION.SDK_SUB_VERSION * 0.01f;
            int sdkVersion = Build.VERSION.SDK_INT;
            Logger.debug("FeatureUtils", "isFlexibleWindowManagerValid，sdk  = "
                    + sdkVersion + ",  = " + osVersion);
            if (sdkVersion > Build.VERSION_CODES.TIRAMISU) {
                return false;
            } else if (osVersion >= 29.29f) {
                FlexibleWindowManager.getInstance();
                return true;
            } else {
                return false;
            }
        } catch (NoSuchFieldError | NoSuchMethodError | NoClassDefFoundError | Exception e) {
            Logger.error("FeatureUtils", "FlexibleWindowManager is invalid");
            return false;
        }
    }

    public static boolean isHeteromorphic() {
        initFeatures(KaraokeApplication.getAppContext());
        return heteromorphic;
    }

    public static boolean isTablet() {
        initFeatures(KaraokeApplication.getAppContext());
        return tablet;
    }

    public static boolean isFoldRemapDisplayDisabled() {
        return foldRemapDisplayDisabled;
    }

    public static boolean isPitchChangeSupported() {
        initFeatures(KaraokeApplication.getAppContext());
        return pitchChangeSupported;
    }

    public static boolean isKaraokeV2Supported() {
        initFeatures(KaraokeApplication.getAppContext());
        return karaokeV2Supported;
    }

    /**
     * initStarted is set before the reads and initDone after them, so getInitStarted is true
     * during the pass. If a read throws, initDone stays false and the next call starts over.
     */
    public static void initFeatures(Context appContext) {
        if (!initDone) {
            initStarted = true;
            heteromorphic = hasFeature(appContext, "com.oppo.feature.screen.heteromorphism");
            pitchChangeSupported = OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.audio.karaoke_v2.pitchchange");
            karaokeV2Supported = OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.audio.karaoke_v2.support");
            tablet = OplusFeatureConfigManager.getInstance().hasFeature("oplus.hardware.type.tablet");
            foldRemapDisplayDisabled = OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.fold_remap_display_disabled");
            flexibleWindowValid = checkFlexibleWindowManager();
            initDone = true;
        }
    }
}
