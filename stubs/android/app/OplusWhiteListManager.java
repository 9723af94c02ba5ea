package android.app;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the device's background-protection list: packages protected until a given time.
 */
public class OplusWhiteListManager {
    public static final Map<String, Long> protectedUntil = new ConcurrentHashMap<>();

    public OplusWhiteListManager(Context context) {
    }

    public void addStageProtectInfo(String packageName, long timeoutMillis) {
        protectedUntil.put(packageName, System.currentTimeMillis() + timeoutMillis);
    }

    public void removeStageProtectInfo(String packageName) {
        protectedUntil.remove(packageName);
    }
}
