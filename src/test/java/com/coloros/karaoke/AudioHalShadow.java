/*
 * Only a missing trailing semicolon is added: "a=1" becomes "a=1;", while "a=1;" passes through as
 * it is. This avoids a doubled separator reaching the parent shadow.
 */
package com.coloros.karaoke;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * The audio HAL takes "key=value" as the app sends it; Robolectric's shadow wants a closing ';'.
 * This adds it, so getParameter(key) reads what the app set.
 */
@Implements(AudioManager.class)
public class AudioHalShadow extends ShadowAudioManager {
    @Implementation
    @Override
    protected void setParameters(String keyValuePairs) {
        super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
    }
}
