package com.coui.appcompat.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Stand-in for the UI library's seek bar: a SeekBar reporting to its own listener type. The
 * library's feel settings (move type, vibration, drawing from the middle) change nothing here.
 */
public class COUISeekBar extends AppCompatSeekBar {
    public interface OnSeekBarChangeListener {
        void onProgressChanged(COUISeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(COUISeekBar seekBar);

        void onStopTrackingTouch(COUISeekBar seekBar);
    }

    public COUISeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        super.setOnSeekBarChangeListener(listener == null ? null : new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(COUISeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(COUISeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(COUISeekBar.this);
            }
        });
    }

    public void setMoveType(int moveType) {
    }

    public void setEnableVibrator(boolean enableVibrator) {
    }

    public void setStartFromMiddle(boolean startFromMiddle) {
    }
}
