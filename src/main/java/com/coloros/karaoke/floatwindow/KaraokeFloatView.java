/*
 * Shows the karaoke settings panel as a floating window and keeps it in step with a
 * FloatSettingController. The controller's foreground LiveData drives showing and hiding through
 * onVisibleChanged, and its model LiveData pushes the switch, volume, tone, equalizer and
 * mix-sound state into the widgets through onModelChanged. User edits flow the other way: switch,
 * seek bar and template callbacks call the controller's setters and report analytics events. The
 * views are built by initViews and must exist before the observers are registered. On a
 * configuration change, updateForConfiguration rebuilds the whole view tree and reapplies the
 * current model.
 */
package com.coloros.karaoke.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Outline;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.Observer;

import com.coloros.karaoke.KaraokeApplication;
import com.coloros.karaoke.R;
import com.coui.appcompat.couiswitch.COUISwitch;
import com.coui.appcompat.panel.COUINavigationBarUtil;
import com.coui.appcompat.seekbar.COUISeekBar;

import app.util.AnalyticsReporter;
import app.util.FeatureUtils;
import app.util.Logger;
import floatwindow.FloatWindowHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Built only in code with a controller and a context, so it has no XML-inflation constructor; the
 * annotation silences that lint check.
 */
@SuppressLint("ViewConstructor")
public class KaraokeFloatView extends FrameLayout {
    /**
     * Offset handed to FloatWindowHelper on show and width updates; initViews sets y to the
     * negative navigation-bar height.
     */
    public Point mWindowPosition = new Point();
    public KaraokeModel mKaraokeModel;
    /**
     * A value above zero selects the inset layout: the navigation placeholder is hidden and the
     * outline excludes the margin. Otherwise the container is padded by the navigation-bar height.
     */
    public int mMarginBottom = 0;
    public COUISwitch mFloatSwitch;
    public COUISeekBar mBarVolume;
    public COUISeekBar mBarTone;
    public Group mGroupTone;
    public TemplateView mTvMixSound;
    public TemplateView mTvEqualizer;
    public ImageView mIvIconVolume;
    public View mTvClose;
    public View mDisableView;
    public View mSettingView;
    public Context mContext;
    public FloatWindowHelper mFloatWindowHelper;
    public WindowManager mWindowManager;
    public FloatSettingController mSettingController;
    public int mNavigationBarHeight;
    public View mNavigationPlaceholder;
    /**
     * Set when the panel is shown and used on hide to compute the keep-time analytics value.
     */
    public long mVisibleStartTime;
    /**
     * These are bound method references that read the fields at call time, so they keep working
     * after updateForConfiguration replaces the child views.
     */
    public Observer<KaraokeModel> mModelObserver = this::onModelChanged;
    public Observer<Boolean> mForegroundObserver = this::onVisibleChanged;

    /**
     * initViews runs before observeData because registering with observeForever can deliver a
     * current value at once, and onModelChanged then needs the widgets in place.
     */
    public KaraokeFloatView(FloatSettingController controller, Context context) {
        super(context, null, 0);
        mContext = getContext();
        mSettingController = controller;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mFloatWindowHelper = new FloatWindowHelper(mWindowManager);

        mNavigationBarHeight = COUINavigationBarUtil.getNavigationBarHeight(mContext);
        mMarginBottom = context.getResources().getDimensionPixelSize(R.dimen.float_window_margin_bottom);

        initViews();
        observeData();
    }

    /**
     * List positions are the indexes passed to setEqualizerType and read back from the model's
     * equalizer type, so index 0 is "none" and the order must not change.
     */
    private List<TemplateView.TemplateItem> getEqualizerData() {
        List<TemplateView.TemplateItem> items = new ArrayList<>();
        items.add(new TemplateView.TemplateItem(R.drawable.float_ic_equalizer_no, R.string.float_none));
        items.add(new TemplateView.TemplateItem(R.drawable.float_ic_equalizer_standard, R.string.float_equalizer_standard));
        items.add(new TemplateView.TemplateItem(R.drawable.float_ic_equalizer_vigorous, R.string.float_equalizer_vigorous));
        items.add(new TemplateView.TemplateItem(R.drawable.float_ic_equalizer_crisp, R.string.float_equalizer_crisp));
        items.add(new TemplateView.TemplateItem(R.drawable.float_ic_equalizer_brightness, R.string.float_equalizer_brightness));
        return items;
    }

    /**
     * As with the equalizer list, each position is the mix-sound type index exchanged with the
     * controller, with index 0 meaning none.
     */
    private List<TemplateView.TemplateItem> getMixSoundData() {
        List<TemplateView.TemplateItem> items = new ArrayList<>();
        items.add(new TemplateView.TemplateItem(R.drawable.float_ic_mixsound_no, R.string.float_none));
        items.add(new TemplateView.TemplateItem(R.drawable.float_ic_mixsound_ktv, R.string.float_mixsound_ktv));
        items.add(new TemplateView.TemplateItem(R.drawable.float_ic_mixsound_theatre, R.string.float_mixsound_theatre));
        items.add(new TemplateView.TemplateItem(R.drawable.float_ic_mixsound_concert_hall, R.string.float_mixsound_concert_hall));
        items.add(new TemplateView.TemplateItem(R.drawable.float_ic_mixsound_recording_studio, R.string.float_mixsound_recording_studio));
        return items;
    }

    /**
     * Maps bar progress 0..240 to a tone of -12..12, centred on 120, using integer division that
     * truncates toward zero. For example, 150 gives 3, 105 gives -1, and anything from 111 to 129
     * gives 0.
     */
    private int getRealTone() {
        return (mBarTone.getProgress() - 120) / 10;
    }

    /**
     * observeForever ties the observers to no lifecycle, so they stay active until removeObserver
     * is called on these LiveData objects.
     */
    public final void observeData() {
        mSettingController.getForegroundLiveData().observeForever(mForegroundObserver);
        mSettingController.getModelLiveData().observeForever(mModelObserver);
    }

    /**
     * Called from the constructor and again after removeAllViews in updateForConfiguration, so it
     * must fully rebuild listeners and initial widget state each time.
     */
    @SuppressLint({"ClickableViewAccessibility"})
    public final void initViews() {
        // With attachToRoot true, inflate returns this view itself, so the outline provider and
        // lookups below apply to the float view.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_float_setting_view, this, true);
        mTvClose = view.findViewById(R.id.float_tv_close);
        mFloatSwitch = view.findViewById(R.id.float_switch);
        mBarVolume = view.findViewById(R.id.float_bar_volume);
        mBarTone = view.findViewById(R.id.float_bar_tone);
        mTvMixSound = view.findViewById(R.id.float_view_mix_sound);
        mTvEqualizer = view.findViewById(R.id.float_view_equalizer);
        mDisableView = view.findViewById(R.id.float_disable_view);
        mSettingView = view.findViewById(R.id.float_iv_settings);
        mNavigationPlaceholder = view.findViewById(R.id.float_navigation_placeholder);
        mIvIconVolume = view.findViewById(R.id.float_iv_icon_volume);
        mGroupTone = view.findViewById(R.id.float_group_tone);
        View containerView = view.findViewById(R.id.float_view_container);
        // The placeholder's height is still set to the navigation-bar height below, even when it
        // is hidden here.
        if (mMarginBottom > 0) {
            mNavigationPlaceholder.setVisibility(View.GONE);
        } else {
            containerView.setPadding(0, 0, 0, mNavigationBarHeight);
        }
        setOutProvider(view);
        mGroupTone.setVisibility(FeatureUtils.isPitchChangeSupported() ? View.VISIBLE : View.GONE);
        ViewGroup.LayoutParams params = mNavigationPlaceholder.getLayoutParams();
        params.height = mNavigationBarHeight;
        mNavigationPlaceholder.setLayoutParams(params);
        mWindowPosition.y = -mNavigationBarHeight;
        View switchLayout = view.findViewById(R.id.float_switch_layout);
        // The row click toggles the switch, which plays its own sound through setShouldPlaySound,
        // so the row's default click sound is turned off to avoid a second one.
        switchLayout.setSoundEffectsEnabled(false);
        switchLayout.setOnClickListener(v -> onSwitchLayoutClick(switchLayout, v));
        // getIdentifier returns 0 when the system string is missing, and getString(0) then throws;
        // the catch leaves the content description unset in that case.
        try {
            int id = mContext.getResources().getIdentifier("global_action_settings", "string", "android");
            mSettingView.setContentDescription(mContext.getString(id));
        } catch (Throwable e) {
            // ignore
        }
        // Dismisses the panel for a touch-down outside its bounds, or for ACTION_OUTSIDE, which
        // the window receives because it is shown with FLAG_WATCH_OUTSIDE_TOUCH. The touch is
        // consumed in both cases.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int touchX = (int) event.getX();
                int touchY = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_DOWN && (touchX < 0 || touchX >= getWidth()
                        || touchY < 0 || touchY >= getHeight())) {
                    // This asks the controller to leave foreground state instead of hiding
                    // directly; the window is only hidden in onVisibleChanged.
                    KaraokeFloatView.this.mSettingController.setForegroundState(false);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    KaraokeFloatView.this.mSettingController.setForegroundState(false);
                    return true;
                }
                return false;
            }
        });

        mSettingView.setOnClickListener(this::openSystemSettings);

        mFloatSwitch.setOnCheckedChangeListener(this::onSwitchChanged);
        mTvClose.setOnClickListener(this::onCloseClick);
        // Volume runs in 13 steps, 0..12; progress 0 also switches the icon to the muted image.
        mBarVolume.setMax(12);
        mBarVolume.setMoveType(1);
        mBarVolume.setOnSeekBarChangeListener(new COUISeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(COUISeekBar seekBar, int progress, boolean fromUser) {
                mSettingController.setVolume(progress, 0);
                setImageResourceForIvIconVolume(progress);
            }

            @Override
            public void onStartTrackingTouch(COUISeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(COUISeekBar seekBar) {
                AnalyticsReporter.reportEvent("event_click_view_volume",
                        new AnalyticsReporter.EventParams().put("karaoke_volume", String.valueOf(seekBar.getProgress())).getParams());

            }
        });
        // Progress 120 is the centre of 0..240 and means tone 0; each tone step is 10 progress
        // units.
        mBarTone.setMax(240);
        mBarTone.setProgress(120);
        mBarTone.setOnSeekBarChangeListener(new COUISeekBar.OnSeekBarChangeListener() {
            int mValue;
            // Starting at -1 acts as "nothing sent yet"; the controller is only called when the
            // truncated tone value changes, not on every progress tick.
            int lastValue = -1;

            public void onProgressChanged(COUISeekBar seekBar, int progress, boolean fromUser) {
                mValue = (progress - 120) / 10;
                if (lastValue != mValue) {
                    mSettingController.setTone(mValue);
                    lastValue = mValue;
                }
            }

            // Pushes the tone under the current thumb position as soon as a drag starts.
            public void onStartTrackingTouch(COUISeekBar seekBar) {
                applyRealTone();
            }

            public void onStopTrackingTouch(COUISeekBar seekBar) {
                AnalyticsReporter.reportEvent("event_click_view_tone",
                        new AnalyticsReporter.EventParams().put("karaoke_tone", String.valueOf(mValue)).getParams());
            }
        });
        mBarTone.setOnTouchListener(new OnTouchListener() {

            float downX = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        downX = x;
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Both template views start with index 0, "none", selected until a model arrives and sets
        // the real indexes.
        mTvMixSound.setSelectedRes(R.drawable.float_ic_mixsound_selected);
        mTvEqualizer.setSelectedRes(R.drawable.float_ic_equalizer_selected);
        mTvMixSound.setData(getMixSoundData(), 0);
        mTvEqualizer.setData(getEqualizerData(), 0);
        mTvMixSound.setCallback(this::onMixSoundSelected);
        mTvEqualizer.setCallback(this::onEqualizerSelected);
    }

    /**
     * Reads the tone back from the bar rather than from the model, so the controller gets whatever
     * value the bar actually holds.
     */
    public final void applyRealTone() {
        int value = getRealTone();
        mSettingController.setTone(value);
    }

    private void onEqualizerSelected(int index, String value) {
        mSettingController.setEqualizerType(index);
        AnalyticsReporter.reportEvent("event_click_view_equalizer",
                new AnalyticsReporter.EventParams().put("karaoke_equalizer", value).getParams());
    }

    private void onMixSoundSelected(int index, String value) {
        mSettingController.setMixSoundType(index);
        AnalyticsReporter.reportEvent("event_click_view_mix_sound",
                new AnalyticsReporter.EventParams().put("karaoke_mix_sound", value).getParams());
    }

    /**
     * Clips the view to a rounded rectangle with a 66 px corner radius, which gives the panel its
     * card shape.
     */
    private void setOutProvider(View view) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                if (mMarginBottom > 0) {
                    outline.setRoundRect(0, 0, view.getWidth(),
                            view.getHeight() - mMarginBottom, 66.0F);
                } else {
                    // The rectangle reaches 66 px below the view, so its lower rounded corners
                    // fall outside the view and only the top corners show as rounded.
                    outline.setRoundRect(0, 0, view.getWidth(),
                            view.getHeight() + 66, 66.0F);
                }
            }
        });
        view.setClipToOutline(true);
    }


    private void setImageResourceForIvIconVolume(int progress) {
        if (progress == 0) {
            mIvIconVolume.setImageResource(R.drawable.float_ic_volume_media_mute);
        } else {
            mIvIconVolume.setImageResource(R.drawable.float_ic_volume_media);
        }
    }

    private void onCloseClick(View v) {
        mSettingController.setForegroundState(false);
    }

    private void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        AnalyticsReporter.reportEvent("event_click_view_karaoke_switch",
                new AnalyticsReporter.EventParams().put("karaoke_switch", String.valueOf(isChecked)).getParams());
        // The grey disabling overlay is hidden while the switch is on and shown while it is off;
        // onModelChanged applies the same rule.
        mSettingController.setSwitchOpen(isChecked);
        mDisableView.setVisibility(isChecked ? GONE : View.VISIBLE);
    }

    private void openSystemSettings(View v) {
        Intent intent = new Intent();
        // Setting the package limits the intent to this app. NEW_TASK is required because the
        // activity is started from the application context rather than an activity, and CLEAR_TASK
        // replaces any existing task.
        intent.setPackage(mContext.getPackageName());
        intent.setAction("oppo.intent.action.KARAOKE_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        KaraokeApplication.getAppContext().startActivity(intent);
    }

    /**
     * Lets a tap anywhere on the switch row toggle the switch, with haptic feedback on the row.
     */
    private void onSwitchLayoutClick(View switchView, View v) {
        switchView.performHapticFeedback(302);
        mFloatSwitch.setShouldPlaySound(true);
        mFloatSwitch.toggle();
    }

    /**
     * Rebuilds the panel for a new configuration: it re-reads the sizes, inflates fresh views, and
     * reapplies the model and the layout direction. The window itself stays attached.
     */
    public void updateForConfiguration(Context context, Configuration newConfig) {
        mContext = context;
        mNavigationBarHeight = COUINavigationBarUtil.getNavigationBarHeight(mContext);
        mMarginBottom = context.getResources().getDimensionPixelSize(R.dimen.float_window_margin_bottom);
        // Without this, the second inflate would stack a duplicate layout on top of the old one.
        removeAllViews();
        initViews();
        refreshState();
        setLayoutDirection(newConfig.getLayoutDirection());
    }

    /**
     * Does nothing unless the foreground LiveData currently holds true. This keeps a hidden panel
     * from being resized or repopulated.
     */
    public void refreshState() {
        if (mSettingController == null || mSettingController.getForegroundLiveData() == null
                || mSettingController.getForegroundLiveData().getValue() == null
                || !mSettingController.getForegroundLiveData().getValue()) {
            return;
        }
        int width = getDesiredFloatSettingViewWidth();
        mFloatWindowHelper.updateWidth(this, width, mMarginBottom, mWindowPosition);
        mKaraokeModel = mSettingController.getCurrentModel();
        // A model in STATE_STOP is not pushed into the widgets; they keep their previous values.
        if (mKaraokeModel != null && mKaraokeModel.getState() != KaraokeModel.STATE_STOP) {
            mModelObserver.onChanged(mKaraokeModel);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back on key-down goes through the close button, so it dismisses the same way a tap on
        // close does. Returning true consumes only the down event; other key events fall through
        // to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            mTvClose.performClick();
            Logger.debug("FloatView", event.toString());
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Uses the shorter screen side so the width stays the same in both orientations. In the inset
     * layout it is also capped by float_window_max_width; for example, on a 1080x2400 screen with
     * a 1000 px cap, the width is 1000.
     */
    public int getDesiredFloatSettingViewWidth() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int desiredWidth;
        if (mMarginBottom >= 0) {
            int maxWidth = mContext.getResources().getDimensionPixelSize(R.dimen.float_window_max_width);
            desiredWidth = Math.min(Math.min(metrics.widthPixels, metrics.heightPixels), maxWidth);
        } else {
            desiredWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        }
        return desiredWidth;
    }

    /**
     * Pushes every model field into its widget. The tone is converted back to progress, so tone 3
     * becomes 150 and tone -2 becomes 100.
     */
    private void onModelChanged(KaraokeModel karaokeModel) {
        Logger.debug("FloatView", "observe data change:" + karaokeModel.toString());
        mFloatSwitch.setChecked(karaokeModel.isSwitchOpen());
        mDisableView.setVisibility(karaokeModel.isSwitchOpen() ? GONE : View.VISIBLE);
        mBarVolume.setProgress(karaokeModel.getVolume());
        setImageResourceForIvIconVolume(karaokeModel.getVolume());
        mTvEqualizer.setSelectIndex(karaokeModel.getEqualizerType());
        mBarTone.setProgress(karaokeModel.getTone() * 10 + 120);
        // Posting defers the call until after the current message, so the tone is read back from
        // the bar once setProgress and its listener have run.
        mBarTone.post(this::applyRealTone);
        mTvMixSound.setSelectIndex(karaokeModel.getMixSoundType());
    }

    private void onVisibleChanged(Boolean visible) {
        Logger.debug("FloatView", "floatview visible change:" + visible + " mMarginBottom:" + mMarginBottom);
        if (visible) {
            // hide() leaves the view INVISIBLE, so it is made visible again before each show.
            setVisibility(VISIBLE);
            int width = getDesiredFloatSettingViewWidth();
            // The same condition selects the width rule in getDesiredFloatSettingViewWidth. Here
            // it chooses showWithInsets with the margin, or a plain show, both bottom-aligned with
            // a 0.3 dim.
            if (mMarginBottom >= 0) {
                mFloatWindowHelper.showWithInsets(this, mWindowPosition, width, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM, WindowManager.LayoutParams.FLAG_DIM_BEHIND
                                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                        0.3F, R.style.FloatViewAnim, false, mMarginBottom);
            } else {
                mFloatWindowHelper.show(this, mWindowPosition, width, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM, WindowManager.LayoutParams.FLAG_DIM_BEHIND
                                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                        0.3F, R.style.FloatViewAnim, false);
            }
            // At this point the foreground value is true, so refreshState goes on to fix the width
            // and reapply the current model.
            refreshState();

            mVisibleStartTime = System.currentTimeMillis();
        } else {
            // Reads visibility and attachment before hide, so the keep-time event is only reported
            // when the panel was actually showing and attached.
            boolean changed = getVisibility() == VISIBLE && isAttachedToWindow();
            mFloatWindowHelper.hide(this);

            if (changed) {
                // Milliseconds since the last show; it is only reported when the checks above
                // found the panel visible and attached.
                long visibleDuration = System.currentTimeMillis() - mVisibleStartTime;
                AnalyticsReporter.reportEvent("event_time_float_keeped",
                        new AnalyticsReporter.EventParams().put("float_keep_time", String.valueOf(visibleDuration)).getParams());
            }

        }
    }
}
