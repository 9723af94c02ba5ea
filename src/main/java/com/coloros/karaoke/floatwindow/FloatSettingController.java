/*
 * Coordinates the karaoke float window for the attached app: it tracks the attached package and
 * uid and drives a state machine of cold start, warm start, background and stop. It also persists
 * a per-package KaraokeModel through the prefs store and pushes audio parameters to AudioManager.
 * App enter and exit events and user edits from the float UI read the model for the current pkg,
 * change it, save it back and resend its parameter string. Views observe three LiveData streams:
 * the model, the record/ball pair and a foreground flag. The state field changes only in
 * transitionState.
 */
package com.coloros.karaoke.floatwindow;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.util.AppManagerUtils;
import app.util.CharSequenceUtils;
import app.util.KaraokePrefs;
import app.util.Logger;
import app.util.OsVersion;
import app.util.StringFormatter;

import com.coloros.karaoke.KaraokeApplication;
import com.coloros.karaoke.server.RulesEngine;

import floatwindow.FloatBallManager;

import kotlin.Pair;

/**
 * Controller management float window and business interconnection
 */
public class FloatSettingController {
    public KaraokeFloatView legacyController;
    public FloatSettingViewDialog modernController;
    public FloatBallManager floatWindow;
    public KaraokePrefs modelStore;

    /**
     * LiveData setValue must be called on the main thread, so every method that posts to these
     * streams must run there.
     */
    public MutableLiveData<Boolean> foregroundLiveData = new MutableLiveData<>();
    public MutableLiveData<Pair<Boolean, Boolean>> recordStateLiveData = new MutableLiveData<>();
    public MutableLiveData<KaraokeModel> modelLiveData = new MutableLiveData<>();

    public RulesEngine rulesEngine;
    public AudioManager audioManager;


    public String pkg = "";
    public int uid;
    /**
     * STATE_NONE until the first transition, so the first enter is never skipped as a repeat.
     */
    public int state = KaraokeModel.STATE_NONE;


    public FloatSettingController(Context context) {
        Logger.debug("FloatController", "controller create");
        modelStore = new KaraokePrefs();
        rulesEngine = RulesEngine.getInstance();
        audioManager = (AudioManager) KaraokeApplication.getAppContext().getSystemService(
            Context.AUDIO_SERVICE);
        floatWindow = new FloatBallManager(this, context);
        // Only one of the two views is created, chosen by OS version; onConfigChanged relies on
        // the other being null.
        if (OsVersion.isOs23OrLater()) {
            modernController = new FloatSettingViewDialog(this, context);
        } else {
            legacyController = new KaraokeFloatView(this, context);
        }
    }

    /**
     * Called when the attached app enters; updates the attached uid.
     */
    public void onAppEnter(String attachPkg, int attachUid, boolean isColdStart) {
        if (CharSequenceUtils.isEmpty(attachPkg)) {
            return;
        }
        // ktv_foreground is turned on for any non-empty package, before the enabled-app check, so
        // a disabled app still sets it.
        setKtvForeground(true);
        if (!rulesEngine.isAppEnabled(attachPkg)) {
            return;
        }
        Logger.debug("FloatController",
            StringFormatter.format("appEnter pkg:{0}, isColdStart:{1}, mCurrentState:{2}",
                attachPkg, isColdStart, this.state));
        pkg = attachPkg;
        uid = attachUid;
        int currentState = isColdStart ? KaraokeModel.STATE_COLD_START
            : KaraokeModel.STATE_WARM_START;
        // Repeated enters of the same kind are skipped, e.g. two warm starts in a row run
        // transitionState once, though pkg and uid are still updated.
        if (currentState == state) {
            return;
        }
        transitionState(pkg, currentState);
    }

    public void onAppExit(String attachPkg) {
        if (CharSequenceUtils.isEmpty(attachPkg)) {
            return;
        }
        Logger.debug("FloatController", StringFormatter.format("appExit pkg:{0}, mCurrentState:{1}",
            attachPkg, this.state));
        setKtvForeground(false);
        // When already stopped, only the foreground flag changes.
        if (KaraokeModel.STATE_STOP == state) {
            return;
        }
        // Stops the model saved under the exiting package, which need not equal pkg.
        transitionState(attachPkg, KaraokeModel.STATE_STOP);
    }


    public LiveData<Pair<Boolean, Boolean>> getRecordStateLiveData() {
        return recordStateLiveData;
    }

    public LiveData<Boolean> getForegroundLiveData() {
        return foregroundLiveData;
    }


    public LiveData<KaraokeModel> getModelLiveData() {
        return modelLiveData;
    }

    /**
     * Returns null when the current package has no saved model.
     */
    public KaraokeModel getCurrentModel() {
        return modelStore.getModel(pkg);
    }


    public RulesEngine getRulesEngine() {
        return rulesEngine;
    }

    public void onConfigChanged(Context context, Configuration configuration) {
        Logger.debug("FloatController", "config change");
        // The modern dialog only needs the new context; the legacy view also takes the
        // configuration.
        if (OsVersion.isOs23OrLater() && modernController != null) {
            modernController.setContext(context);
        } else if (legacyController != null) {
            legacyController.updateForConfiguration(context, configuration);
        }
        floatWindow.onConfigurationChanged(configuration);
    }

    public void release() {
        Logger.debug("FloatController", "release");
        // Goes through the normal stop path: the float is hidden, the switch is turned off for
        // uid, and the model is saved with STATE_STOP.
        transitionState(pkg, KaraokeModel.STATE_STOP);
    }

    public void setEqualizerType(int type) {
        // Edits made before any model is saved for pkg are dropped; otherwise the change is saved
        // and the full parameter string is resent.
        KaraokeModel model = modelStore.getModel(pkg);
        if (model == null) {
            return;
        }
        Logger.debug("FloatController", StringFormatter.format("pkg:{0}, setEqualizerType:{1}",
            pkg, type));
        model.setEqualizerType(type);
        modelStore.saveModel(pkg, model);
        audioManager.setParameters(model.buildParams());
    }

    public void postState(boolean isForeground, boolean isBall) {
        // isForeground goes into the pair unchanged but into the foreground stream inverted, e.g.
        // postState(true, false) publishes (true, false) and false.
        recordStateLiveData.setValue(new Pair<>(isForeground, isBall));
        foregroundLiveData.setValue(!isForeground);
    }

    public void onBackground() {
        transitionState(pkg, KaraokeModel.STATE_BACKGROUND);
    }

    public void setForegroundState(boolean isForeground) {
        // Mirror of postState: the foreground stream gets the value as given, and the pair gets
        // its negation with isBall false.
        foregroundLiveData.setValue(isForeground);
        recordStateLiveData.setValue(new Pair<>(!isForeground, false));
    }

    public void setKtvForeground(boolean isForeground) {
        Logger.debug("FloatController", "[setKtvForeground]:enable=" + isForeground);
        if (isForeground) {
            audioManager.setParameters("ktv_foreground=1");
        } else {
            audioManager.setParameters("ktv_foreground=0");
        }
    }


    public void setMixSoundType(int type) {
        // Same read, change, save and send pattern as setEqualizerType.
        KaraokeModel model = modelStore.getModel(pkg);
        if (model == null) {
            return;
        }
        Logger.debug("FloatController", StringFormatter.format("pkg:{0}, setMixSoundType:{1}",
            pkg, type));
        model.setMixSoundType(type);
        modelStore.saveModel(pkg, model);
        audioManager.setParameters(model.buildParams());
    }

    public void hideFloat() {
        Logger.debug("FloatController", StringFormatter.format("pkg:{0}, float gone", pkg));
        // Both streams report that the float is not shown.
        foregroundLiveData.setValue(false);
        recordStateLiveData.setValue(new Pair<>(false, false));
    }

    public final void transitionState(String pkg, int nextState) {
        state = nextState;
        // A missing model is replaced by the default, so each transition ends with a model saved
        // for pkg.
        KaraokeModel model = modelStore.getModel(pkg);
        if (model == null) {
            model = KaraokeModel.createDefault();
        }
        switch (nextState) {
            case KaraokeModel.STATE_COLD_START: {
                Logger.debug("FloatController",
                    StringFormatter.format("pkg:{0}, state change:cold start", this.pkg));
                // A cold start always shows the float, even if the saved model was hidden.
                model.setVisible(true);
                showFloat(pkg, model);
                // null lets the model's own switch flag decide whether audio is enabled.
                applyAudioParams(null, model);
            }
            break;
            case KaraokeModel.STATE_WARM_START: {
                Logger.debug("FloatController",
                    StringFormatter.format("pkg:{0}, state change:warm start", this.pkg));
                // A warm start keeps the saved visibility.
                if (model.isVisible()) {
                    showFloat(pkg, model);
                } else {
                    hideFloat();
                }
                applyAudioParams(null, model);
            }
            break;
            case KaraokeModel.STATE_BACKGROUND: {
                Logger.debug("FloatController",
                    StringFormatter.format("pkg:{0}, state change:background", this.pkg));
                // Background changes only visibility; audio parameters stay as they were.
                model.setVisible(false);
                hideFloat();
            }
            break;
            case KaraokeModel.STATE_STOP: {
                Logger.debug("FloatController",
                    StringFormatter.format("pkg:{0}, state change:stop", this.pkg));
                hideFloat();
                // false forces the switch off whatever the model holds.
                applyAudioParams(false, model);
            }
            break;
            default:
                break;
        }
        // Saved last, after showFloat's own save, so the stored copy carries nextState.
        model.setState(nextState);
        modelStore.saveModel(pkg, model);
    }

    /**
     * Applies the saved or default model's audio for a new uid without changing state or showing
     * the float.
     */
    public void onAudioParamsUpdate(int audioParamsUid, String attachPkg) {
        if (CharSequenceUtils.isEmpty(attachPkg)) {
            return;
        }
        setKtvForeground(true);
        Logger.debug("FloatController",
            StringFormatter.format(
                "[updateAudioParams] pkg:{0}, uid:{1}, mCurrentState:{2}",
                attachPkg, audioParamsUid, this.state));
        pkg = attachPkg;
        uid = audioParamsUid;
        KaraokeModel model = modelStore.getModel(pkg);
        applyAudioParams(null,
            model != null ? model : KaraokeModel.createDefault());
    }


    public final void showFloat(@NonNull String pkg, @NonNull KaraokeModel model) {
        Logger.debug("FloatController", StringFormatter.format("pkg:{0}, float visible", this.pkg));
        // The model is posted before it is saved, so postState's check still finds no stored model
        // for a package seen for the first time and posts ball mode.
        modelLiveData.setValue(model);
        //default ball mode when no record data
        postState(true, modelStore.getModel(pkg) == null);
        // Saving only after that check keeps the first-time case true for new packages.
        modelStore.saveModel(pkg, model);
    }


    public final void applyAudioParams(@Nullable Boolean isEnable, @NonNull KaraokeModel model) {
        // An explicit isEnable wins over the model, e.g. stop passes false even when isSwitchOpen
        // is true.
        boolean isOpen = isEnable != null ? isEnable : model.isSwitchOpen();
        // This text shows the uid when open and 0 when closed; it is only logged.
        String log = StringFormatter.format("oppo_ktv_switch={0}", isOpen ? String.valueOf(uid) : Integer.valueOf(0));
        // The switch volume is set whether open or closed; parameters are sent only when open.
        AppManagerUtils.setKtvSwitchVolume(audioManager, isOpen, uid);
        if (!isOpen) {
            Logger.debug("FloatController", StringFormatter.format("pkg:{0}, updateAudioParams: {1}", pkg, log));
            return;
        }
        audioManager.setParameters(StringFormatter.format("ktv_to_record={0}", modelStore.getListenRecordSame()));
        audioManager.setParameters(model.buildParams());
        Logger.debug("FloatController", StringFormatter.format("pkg:{0}, updateAudioParams: {1}, ktv_to_record={2}",
            pkg, log, modelStore.getListenRecordSame()));
    }

    public void setSwitchOpen(boolean isOpen) {
        // Same pattern as setEqualizerType, except that only the switch volume is updated; the
        // parameter string is not resent.
        KaraokeModel model = modelStore.getModel(pkg);
        if (model == null) {
            return;
        }
        Logger.debug("FloatController", StringFormatter.format("pkg:{0}, isSwitchOpen:{1}", pkg, isOpen));
        model.setSwitchOpen(isOpen);
        modelStore.saveModel(pkg, model);
        AppManagerUtils.setKtvSwitchVolume(audioManager, isOpen, uid);
    }

    public void setTone(int tone) {
        // Same read, change, save and send pattern as setEqualizerType.
        KaraokeModel model = modelStore.getModel(pkg);
        if (model == null) {
            return;
        }
        Logger.debug("FloatController", StringFormatter.format("pkg:{0}, setTone:{1}", pkg, tone));
        model.setTone(tone);
        modelStore.saveModel(pkg, model);
        audioManager.setParameters(model.buildParams());
    }

    public void setVolume(int percent, int offset) {
        KaraokeModel model = modelStore.getModel(pkg);
        if (model == null) {
            return;
        }
        Logger.debug("FloatController", StringFormatter.format("pkg:{0}, setVolume:{1}", pkg, percent));
        // The offset is saved with the model, but buildParams does not include it.
        model.setVolume(percent);
        model.setOffset(offset);
        modelStore.saveModel(pkg, model);
        audioManager.setParameters(model.buildParams());
    }
}
