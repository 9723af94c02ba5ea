/*
 * Shows a screen holding one switch, built in code rather than from XML. onCreate installs
 * MoreAppSettingFragment as the whole content. The fragment builds a preference screen with a
 * single switch under the key more_app_setting, which defaults to on. The switch keeps its value
 * through the fragment's preference manager under that key.
 */
package com.coloros.karaoke.setting;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.coloros.karaoke.R;
import com.coui.appcompat.preference.COUISwitchPreference;

/**
 * The settings menu's screen: the "more apps" switch, stored as more_app_setting in the default
 * shared preferences, where SharedPreferencesUtils reads it.
 */
public class PreferenceSettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs only on first creation. After a recreation the fragment manager restores the
        // existing fragment itself, and replacing again would rebuild the screen for nothing.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new MoreAppSettingFragment())
                    .commit();
        }
    }

    public static class MoreAppSettingFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(requireContext());
            COUISwitchPreference moreApp = new COUISwitchPreference(requireContext());
            moreApp.setKey("more_app_setting");
            moreApp.setTitle(R.string.setting_more_app);
            moreApp.setDefaultValue(true);
            screen.addPreference(moreApp);
            setPreferenceScreen(screen);
        }
    }
}
