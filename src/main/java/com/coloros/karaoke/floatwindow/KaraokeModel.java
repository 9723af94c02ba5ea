/*
 * Per-package karaoke settings saved by the controller's prefs store: lifecycle state, float
 * visibility, the switch flag, and the audio values volume, gain offset, tone, equalizer and mix
 * type. buildParams turns four of these into the ktvparam string the controller sends to
 * AudioManager, and toString gives a JSON-like dump.
 */
package com.coloros.karaoke.floatwindow;

import androidx.annotation.Keep;

import app.util.StringFormatter;

/**
 * 悬浮窗的所有数据模型
 */
@Keep
public class KaraokeModel {
    /**
     * Lifecycle codes used by the controller's transitionState; STATE_NONE only seeds the
     * controller's state field.
     */
    public static final int STATE_NONE = -1;
    public static final int STATE_COLD_START = 0;
    public static final int STATE_WARM_START = 1;
    public static final int STATE_BACKGROUND = 2;
    public static final int STATE_STOP = 3;
    private static final int DEFAULT_VOLUME = 10;


    /*** ktvswitch state: refer to {@link KaraokeModel#STATE_COLD_START}*/
    private int mState;

    /*** ktv switch  is visible if opened at attach*/
    private boolean mVisible;

    /*** ktv switch is open or not*/
    private boolean mSwitchOpen;


    private int mMixSoundType;


    /*** 人声音量*/
    private int mVolume;

    /*** 人声音量增益*/
    private int mOffset;

    /*** 音调*/
    private int mTone;

    /*** 均衡档位*/
    private int mEqualizerType;

    /**
     * A new model is visible, switched on and cold-started with volume 10; tone, offset, equalizer
     * and mix stay at 0.
     */
    public static KaraokeModel createDefault() {
        KaraokeModel model = new KaraokeModel();
        model.mState = STATE_COLD_START;
        model.mVolume = DEFAULT_VOLUME;
        model.mSwitchOpen = true;
        model.mVisible = true;
        return model;
    }

    public String buildParams() {
        // Only volume, equalizer, tone and mix fill the placeholders, in that order, and every
        // other position is fixed; e.g. the default model yields ktvparam=0,10,0,0,0,1 followed by
        // zeros.
        String format = "ktvparam=0,{0},{1},{2},{3},1,0,0,0,0,0,0,0,0,0,0,0,0,0,0";
        return StringFormatter.format(format, mVolume, mEqualizerType, mTone, mMixSoundType);
    }


    public int getEqualizerType() {
        return mEqualizerType;
    }

    public int getMixSoundType() {
        return mMixSoundType;
    }

    public int getOffset() {
        return mOffset;
    }

    public int getState() {
        return mState;
    }

    public int getTone() {
        return mTone;
    }

    public int getVolume() {
        return mVolume;
    }

    public boolean isSwitchOpen() {
        return mSwitchOpen;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setEqualizerType(int mEqualizerType) {
        this.mEqualizerType = mEqualizerType;
    }

    public void setMixSoundType(int mMixSoundType) {
        this.mMixSoundType = mMixSoundType;
    }

    public void setOffset(int mOffset) {
        this.mOffset = mOffset;
    }

    public void setState(int state) {
        this.mState = state;
    }

    public void setSwitchOpen(boolean mSwitchOpen) {
        this.mSwitchOpen = mSwitchOpen;
    }

    public void setTone(int mTone) {
        this.mTone = mTone;
    }

    public void setVisible(boolean visible) {
        this.mVisible = visible;
    }

    public void setVolume(int mVolume) {
        this.mVolume = mVolume;
    }


    @Override
    public String toString() {
        // The offset is not part of the dump.
        return "{" +
            "\"state\":" + mState +
            ",\"mVisible\":" + mVisible +
            ",\"mSwitchOpen\":" + mSwitchOpen +
            ",\"mVolume\":" + mVolume +
            ",\"mMixSoundType\":" + mMixSoundType +
            ",\"mTone\":" + mTone +
            ",\"mEqualizerType\":" + mEqualizerType +
            "}";
    }
}
