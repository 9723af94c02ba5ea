package app.stats;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/** Plain stand-in for the analytics SDK: each event is logged with its parameters. */
public class StatsTracker {
    public static void init(Context context, StatsConfig config) {
        Log.i("StatsTracker", "init");
    }

    public static void trackEvent(Context context, String appId, String event, Map<String, String> params) {
        Log.i("StatsTracker", appId + " " + event + " " + params);
    }
}
