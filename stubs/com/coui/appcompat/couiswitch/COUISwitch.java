package com.coui.appcompat.couiswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;

import androidx.appcompat.widget.SwitchCompat;

/** Stand-in for the UI library's switch: a SwitchCompat that can play a click on toggle. */
public class COUISwitch extends SwitchCompat {
    private boolean shouldPlaySound;

    public COUISwitch(Context context) {
        super(context);
    }

    public COUISwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShouldPlaySound(boolean shouldPlaySound) {
        this.shouldPlaySound = shouldPlaySound;
    }

    @Override
    public void toggle() {
        if (shouldPlaySound) {
            playSoundEffect(SoundEffectConstants.CLICK);
            shouldPlaySound = false;
        }
        super.toggle();
    }
}
