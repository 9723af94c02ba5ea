/*
 * Sends analytics events through the stats tracker, which initOnce sets up with a default config
 * the first time an event is reported, using sInitiated as the guard. Each event goes out under
 * one fixed app id with a parameter map that EventParams builds through chained put calls.
 */
package app.util;

import app.stats.StatsConfig;
import app.stats.StatsTracker;

import com.coloros.karaoke.KaraokeApplication;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsReporter {

    public static boolean sInitiated = false;

    public static void initOnce() {
        if (!sInitiated) {
            StatsTracker.init(KaraokeApplication.getAppContext(), new StatsConfig.Builder().build());
            sInitiated = true;
        }
    }

    public static void reportEvent(String event, Map<String, String> params) {
        initOnce();
        StatsTracker.trackEvent(KaraokeApplication.getAppContext(), "60007", event, params);
    }

    /**
     * put returns this so calls can be chained, and getParams returns the same map the puts
     * filled, not a copy.
     */
    public static class EventParams {
        public HashMap<String, String> params = new HashMap<>();

        public EventParams put(String key, String value) {
            params.put(key, value);
            return this;
        }

        public HashMap<String, String> getParams() {
            return params;
        }
    }


}
