package android.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

/** Stand-in for the device's activity manager extension: the top activity of the running tasks. */
public class OplusActivityManager {
    private final Context context = ActivityThread.currentApplication();

    public ComponentName getTopActivityComponentName() {
        List<ActivityManager.RunningTaskInfo> tasks =
                context.getSystemService(ActivityManager.class).getRunningTasks(1);
        return tasks == null || tasks.isEmpty() ? null : tasks.get(0).topActivity;
    }

    public ApplicationInfo getTopApplicationInfo() throws PackageManager.NameNotFoundException {
        ComponentName top = getTopActivityComponentName();
        return top == null ? null
                : context.getPackageManager().getApplicationInfo(top.getPackageName(), 0);
    }
}
