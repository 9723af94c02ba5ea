/*
 * Static helpers for this app. They query installed packages and the foreground app, drive the
 * karaoke audio switch through AudioManager parameters, and post a notification that opens another
 * package's settings page. getAllAppData walks the RulesEngine app-state map and turns each entry
 * into an AppData through fillAppData. It then sorts the list with compareInstallTime. Lookup
 * helpers catch NameNotFoundException or broader exceptions and return a fallback (null, -1 or the
 * package name) instead of throwing. showEnableNotification reuses getPackageLabel and
 * isAndroid14OrLater to build its text and its intent.
 */
package app.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.OplusActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.coloros.karaoke.KaraokeApplication;
import com.coloros.karaoke.R;
import com.coloros.karaoke.server.RulesEngine;
import com.coloros.karaoke.setting.AppData;

import java.util.ArrayList;

public class AppManagerUtils {
    private static final String TAG = "Utils";

    /**
     * Returns an empty list, not null, when context is null. Otherwise it returns one AppData for
     * each map entry whose package can still be resolved, in ascending order of last-update time.
     */
    public static ArrayList<AppData> getAllAppData(Context context) {
        ArrayList<AppData> appDataList = new ArrayList<>();
        if (context == null) {
            Logger.error(TAG, "[getAllAppData] context is null");
            return appDataList;
        }
        PackageManager packageManager = context.getPackageManager();
        // Each map key is a package name and each value is that package's switch state.
        // fillAppData appends to appDataList in place, so entries that fail lookup simply leave no
        // trace.
        RulesEngine.getInstance().getAppStateMap().forEach((key, value) ->
                fillAppData(packageManager, context, appDataList, key, value));
        // Sorting runs after every entry is filled. For example, times 500, 100 and 300 come out
        // as 100, 300, 500.
        appDataList.sort(AppManagerUtils::compareInstallTime);
        return appDataList;
    }

    /**
     * 获取包的版本号
     *
     * @param packageName 包名
     * @return 包的版本号
     */
    public static long getPackageVersionCode(String packageName) {
        // getLongVersionCode folds the major and minor version codes into one long.
        PackageInfo info = getPackageInfo(packageName);
        if (info != null) {
            return info.getLongVersionCode();
        }
        // -1 is the not-found value, so callers must tell it apart from real version codes.
        return -1;
    }

    /**
     * 获取指定包信息
     *
     * @param packageName 包名
     * @return 包信息
     */
    public static PackageInfo getPackageInfo(String packageName) {
        PackageInfo packageInfo = null;
        try {
            // Uses the application context rather than a caller's context, so no Activity is
            // needed. A missing package is logged and yields null.
            PackageManager packageManager = KaraokeApplication.getAppContext()
                    .getPackageManager();

            // GET_META_DATA also fills applicationInfo.metaData on the returned info.
            packageInfo = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_META_DATA);

        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG,
                    "[getPackageInfo]: failed " + e.getMessage());
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * 获取包标签
     *
     * @param context     上下文
     * @param packageName 包名
     * @return 包标签
     */
    public static String getPackageLabel(Context context, String packageName) {
        // Each failure path returns the input package name unchanged, so callers get at least the
        // raw name instead of a label.
        if (context == null) {
            Logger.error(TAG, "[getPackageLabel] context is null !");
            return packageName;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            Logger.error(TAG, "[getPackageLabel] PackageManager is null !");
            return packageName;
        }
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            if (applicationInfo != null) {
                // The parameter is reused to hold the label, so the single return below serves
                // both success and fallback.
                packageName = packageManager.getApplicationLabel(applicationInfo).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, "[getPackageLabel] e:" + e);
        }
        return packageName;
    }

    /**
     * top activity
     *
     * @return {@link ComponentName}
     */
    public static ComponentName getTopActivityComponent() {
        ComponentName topComponent = null;
        try {
            // Any exception from the platform call is caught and logged and leaves null, so
            // callers must handle a null component.
            topComponent = new OplusActivityManager().getTopActivityComponentName();
        } catch (Exception exceptions) {
            Logger.error(TAG, "getTopActivityComponentName, exception = " + exceptions);
        }
        return topComponent;
    }

    /**
     * 获取顶部应用信息
     *
     * @return {@link ApplicationInfo}
     */
    public static ApplicationInfo getTopApplicationInfo() {
        ApplicationInfo topApplicationInfo = null;
        try {
            // As with getTopActivityComponent, any exception leaves the result null.
            topApplicationInfo = new OplusActivityManager().getTopApplicationInfo();
        } catch (Exception ex) {
            Logger.error(TAG, "[getTopApplicationInfo], exception = " + ex.getMessage());
        }
        return topApplicationInfo;
    }

    /**
     * 是否为Magic窗口
     *
     * @param activity {@link Activity}
     * @return boolean
     */
    public static boolean isMagicWindowMode(Activity activity) {
        // The check is a substring search on the Configuration's toString output, so it depends on
        // that text containing the marker.
        String configMsg = activity.getResources().getConfiguration().toString();
        return configMsg.contains("oplus-magic-windows");
    }

    /**
     * 是否是 Android 14 及以后系统
     *
     * @return boolean
     */
    public static boolean isAndroid14OrLater() {
        // SDK_INT above TIRAMISU (API 33) means API 34 or later.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * 填充 {@link AppData}
     *
     * @param packageManager {@link PackageManager}
     * @param context Context
     * @param appDataList {@link ArrayList<AppData>}
     * @param key packageName
     * @param value switchStatus
     */
    public static void fillAppData(PackageManager packageManager, Context context,
                                    ArrayList<AppData> appDataList, String key, Boolean value) {
        // The AppData is added only if every step succeeds. A NameNotFoundException skips the
        // package, so a package in the map but no longer installed does not appear in the list.
        AppData appData = new AppData();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(key, PackageManager.GET_META_DATA);
            appData.setAppPackage(key);
            appData.setSwitchOpen(value);
            // lastUpdateTime, not firstInstallTime, is stored as the install time, so
            // compareInstallTime orders packages by their latest install or update.
            appData.setInstallTime(packageInfo.lastUpdateTime);
            PackageItemInfo packageItemInfo = packageInfo.applicationInfo;
            appData.setAppName(packageItemInfo.loadLabel(packageManager).toString());
            // The unbadged icon is handed to IconUtils for scaling before it is stored.
            appData.setAppIcon(IconUtils.getScaledAppIcon(context,
                    packageItemInfo.loadUnbadgedIcon(packageManager)));
            appDataList.add(appData);
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.error(TAG, "[getAllAppData] " + ex.getMessage());
        }
    }

    /**
     * 比较安装时间
     *
     * @param first 第一个 {@link AppData}
     * @param second 第二个 {@link AppData}
     * @return int
     */
    public static int compareInstallTime(AppData first, AppData second) {
        long firstTime = first.getInstallTime();
        long secondTime = second.getInstallTime();
        // Long.compare avoids the overflow that subtracting millisecond timestamps and casting to
        // int could cause. The result is negative when first is older.
        return Long.compare(firstTime, secondTime);
    }

    /**
     * 设置K歌开关并同时设置音量
     *
     * @param audioManager android.media.AudioManager
     * @param isOpen       true表示开，false表示关
     * @param defaultVolumeLevel 开启时写入的音量等级
     */
    public static void setKtvSwitchVolume(AudioManager audioManager, boolean isOpen, int defaultVolumeLevel) {
        // A null audioManager makes this a no-op.
        if (audioManager != null) {
            if (OsVersion.isOs22OrLater()) {
                // Only the key prefix depends on the OS version. The value passed as the {0}
                // argument is the volume level when opening and 0 when closing, so isOpen=false
                // always writes 0 whatever defaultVolumeLevel is.
                audioManager.setParameters(StringFormatter.format("oplus_ktv_switch={0}",
                        isOpen ? String.valueOf(defaultVolumeLevel) : 0));
            } else {
                audioManager.setParameters(StringFormatter.format("oppo_ktv_switch={0}",
                        isOpen ? String.valueOf(defaultVolumeLevel) : 0));
            }
        }
    }

    /**
     * 设置K歌开关
     *
     * @param audioManager android.media.AudioManager
     * @param isOpen       true表示开，false表示关
     */
    public static void setKtvSwitch(AudioManager audioManager, boolean isOpen) {
        if (audioManager != null) {
            if (OsVersion.isOs22OrLater()) {
                // Unlike setKtvSwitchVolume, the value here is boolean text: this writes
                // oplus_ktv_switch=true or oplus_ktv_switch=false.
                audioManager.setParameters("oplus_ktv_switch=" + isOpen);
            } else {
                audioManager.setParameters("oppo_ktv_switch=" + isOpen);
            }
        }
    }

    /**
     * 发送启用 appplatform 的通知
     * @param context Context
     */
    public static void showEnableNotification(Context context) {
        // A null context makes this a no-op.
        if (context == null) {
            return;
        }
        // getPackageLabel falls back to package names when a lookup fails, so the title and text
        // still get filled.
        String appPlatform = getPackageLabel(context, "com.oplus.appplatform");
        String karaoke = getPackageLabel(context, context.getPackageName());
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "enable_appplatform_channel_id";
        String channelName = "enable_appplatform";
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        // Creating a channel whose id already exists does not change its importance. Running this
        // before each post ensures the channel exists before notify is called.
        notificationManager.createNotificationChannel(channel);
        Intent intent = new Intent();
        // From API 34 on, the intent is limited to the Settings package, which holds the app
        // details screen.
        if (isAndroid14OrLater()) {
            intent.setPackage("com.android.settings");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With the package: URI set below, this opens the system app-details page for the target
        // package.
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", "com.oplus.appplatform", null);
        intent.setData(uri);
        // Targeting API 31 or later requires FLAG_IMMUTABLE or FLAG_MUTABLE. FLAG_UPDATE_CURRENT
        // makes a matching PendingIntent with request code 0 take this intent's contents.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.enable_notification_title, appPlatform))
                .setContentText(context.getString(R.string.enable_notification_content, appPlatform, karaoke))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        Notification notification = builder.build();
        // A fixed id, so posting again replaces the earlier notification instead of adding
        // another.
        notificationManager.notify(3001, notification);
    }
}
