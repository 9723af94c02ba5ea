/*
 * Keeps one instance, created when the class loads. recover resets settings by running initialize
 * on a new SettingsStartupTask with the given context.
 */
package recovery;

import android.content.Context;

import com.coloros.karaoke.setting.SettingsStartupTask;

/** Runs the settings reset that the reset service asks for. */
public class RecoveryManager {
    private static final RecoveryManager INSTANCE = new RecoveryManager();

    public static RecoveryManager getInstance() {
        return INSTANCE;
    }

    public void recover(Context context) {
        new SettingsStartupTask().initialize(context);
    }
}
