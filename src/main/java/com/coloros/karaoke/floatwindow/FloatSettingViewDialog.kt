/*
 * Shows and drives a karaoke settings panel as a bottom-sheet dialog drawn over other apps, opened
 * and closed by the controller's foreground LiveData. When foreground turns true, a new dialog is
 * built, its toolbar and widgets are bound, and the controller's current model is pushed into
 * them. When it turns false, the dialog is dismissed and the time it stayed open is reported.
 * Model changes flow into the widgets through one shared observer, while user input flows back
 * through controller setters plus analytics events. Every close gesture calls hide(), so closing
 * always goes through the foreground LiveData.
 */
package com.coloros.karaoke.floatwindow

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import com.coloros.karaoke.R
import com.coui.appcompat.couiswitch.COUISwitch
import com.coui.appcompat.panel.COUIBottomSheetBehavior
import com.coui.appcompat.panel.COUIBottomSheetDialog
import com.coui.appcompat.panel.COUIPanelMultiWindowUtils
import com.coui.appcompat.seekbar.COUISeekBar
import com.coui.appcompat.toolbar.COUIToolbar
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlin.math.ceil
import app.util.AnalyticsReporter
import app.util.AppManagerUtils
import app.util.FeatureUtils
import app.util.Flags
import app.util.Logger
import app.util.ThemeColors

/**
 * Holds no settings state of its own: the controller's LiveData is the source of truth, and the
 * view fields below only mirror it.
 */
class FloatSettingViewDialog(
    private val controller: FloatSettingController,
    context: Context,
) {
    /**
     * Event and parameter names passed to AnalyticsReporter; each event is paired with the
     * parameter key that follows it.
     */
    private companion object {
        const val TAG = "FloatSettingViewDialog"

        const val EVENT_TIME_KEEPED = "event_time_float_keeped"
        const val PARAM_FLOAT_KEEP_TIME = "float_keep_time"
        const val EVENT_CLICK_VIEW_KARAOKE_SWITCH = "event_click_view_karaoke_switch"
        const val PARAM_KARAOKE_SWITCH = "karaoke_switch"
        const val EVENT_CLICK_VIEW_VOLUME = "event_click_view_volume"
        const val PARAM_KARAOKE_VOLUME = "karaoke_volume"
        const val EVENT_CLICK_VIEW_TONE = "event_click_view_tone"
        const val PARAM_KARAOKE_TONE = "karaoke_tone"
        const val EVENT_CLICK_VIEW_MIX_SOUND = "event_click_view_mix_sound"
        const val PARAM_KARAOKE_MIX_SOUND = "karaoke_mix_sound"
        const val EVENT_CLICK_VIEW_EQUALIZER = "event_click_view_equalizer"
        const val PARAM_KARAOKE_EQUALIZER = "karaoke_equalizer"
    }

    /**
     * Context used to build each new dialog; setContext can swap it, and the next build picks it
     * up.
     */
    private var hostContext: Context = context
    /**
     * The dialog currently built, or null before the first show; createDialog replaces it on every
     * show.
     */
    private var bottomSheetDialog: COUIBottomSheetDialog? = null

    /**
     * Widget references stay null until the first bindViews and are rebound to the new layout on
     * every show, so the observer's null-safe calls do nothing while no panel exists.
     */
    private var floatSwitch: COUISwitch? = null
    private var disableView: View? = null
    private var volumeBar: COUISeekBar? = null
    private var toneBar: COUISeekBar? = null
    private var mixSoundView: TemplateView? = null
    private var equalizerView: TemplateView? = null
    private var volumeIcon: ImageView? = null

    private var toneGroup: Group? = null

    /**
     * Set when the panel opens; the foreground observer subtracts it from the close time to get
     * the keep-time it reports.
     */
    private var openTime = 0L

    /**
     * Shared by the model LiveData and showDialog, so both a live change and the initial sync
     * after building set the widgets the same way.
     */
    private val observer =
        Observer<KaraokeModel> { model ->
            Logger.debug(TAG, "observe data change : $model")
            floatSwitch?.isChecked = model.isSwitchOpen
            disableView?.visibility = if (model.isSwitchOpen) View.GONE else View.VISIBLE
            volumeBar?.isEnabled = model.isSwitchOpen
            toneBar?.isEnabled = model.isSwitchOpen
            equalizerView?.setEnabledState(model.isSwitchOpen)
            mixSoundView?.setEnabledState(model.isSwitchOpen)
            // Reverses the volume bar's encoding, where progress = volume * 10 - offset; for
            // example, volume 4 with offset 3 restores progress 37.
            volumeBar?.progress = (model.volume * 10.0).toInt() - model.offset
            updateVolumeIcon(model.volume)
            equalizerView?.setSelectIndex(model.equalizerType)
            // The model keeps tone in -12..12 and the bar keeps 0..24, so tone -3 becomes progress
            // 9.
            toneBar?.progress = model.tone + 12
            // Posted so the controller gets the tone read back from the bar after the new progress
            // has taken effect.
            toneBar?.post { applyTone() }
            mixSoundView?.setSelectIndex(model.mixSoundType)
        }

    /**
     * Registers the observers as soon as the object is constructed, so a later foreground change
     * can open the panel.
     */
    init {
        observeViewModel()
    }

    /**
     * Both observers use observeForever, so they get updates without any lifecycle owner.
     */
    private fun observeViewModel() {
        // 根据foreground变更执行具体操作
        controller.foregroundLiveData.observeForever { foreground ->
            Logger.debug(TAG, "FloatSettingViewDialog visible change : $foreground")
            if (foreground) {
                // Clears the flag that the settings menu item may have set before it left the
                // panel.
                Flags.setStartSetting(false)
                showDialog()
                openTime = System.currentTimeMillis()
            } else {
                // Read before dismissDialog, because dismissing makes isShowing false; keep-time
                // is reported only when a dialog was actually visible.
                val needReportTime = bottomSheetDialog?.isShowing == true
                dismissDialog()
                if (needReportTime) {
                    val keeptime = System.currentTimeMillis() - openTime
                    AnalyticsReporter.reportEvent(
                        EVENT_TIME_KEEPED,
                        AnalyticsReporter
                            .EventParams()
                            .put(PARAM_FLOAT_KEEP_TIME, keeptime.toString())
                            .params,
                    )
                }
            }
        }
        // Registered after the foreground observer; while no panel is bound, model updates change
        // nothing on screen.
        controller.modelLiveData.observeForever(observer)
    }

    private fun dismissDialog() {
        if (bottomSheetDialog?.isShowing == true) {
            bottomSheetDialog?.dismiss()
        }
    }

    /**
     * createDialog must run first, because bindViews needs the new content view and the observer
     * needs the bound widgets.
     */
    private fun showDialog() {
        val contentView = createDialog()
        contentView?.let {
            setupToolbar(it)
            bindViews(it)
            // Sets the freshly bound widgets from the controller's current model straight away,
            // without waiting for the next LiveData change.
            observer.onChanged(controller.currentModel)
        }
    }

    private fun setupToolbar(panel: View) {
        val toolBar: COUIToolbar? = panel.findViewById(R.id.float_view_toolbar)
        if (toolBar != null) {
            // On Android 14 and later a different menu resource is inflated; both must define the
            // cancel and setting items, because findItem results are used without null checks.
            if (AppManagerUtils.isAndroid14OrLater()) {
                toolBar.inflateMenu(R.menu.menu_toolbar_largerthan_t)
            } else {
                toolBar.inflateMenu(R.menu.menu_toolbar)
            }
            toolBar.menu
                .findItem(R.id.cancel)
                .setOnMenuItemClickListener { _ ->
                    hide()
                    true
                }

            toolBar.menu
                .findItem(R.id.setting)
                .setOnMenuItemClickListener { _ ->
                    try {
                        // The start-setting flag is raised only when the flexible-window feature
                        // is valid; the foreground observer clears it again on the next show.
                        if (FeatureUtils.flexibleWindowValid) {
                            Flags.setStartSetting(true)
                        }
                        val intent =
                            Intent().apply {
                                action = "oppo.intent.action.KARAOKE_SETTINGS"
                                // NEW_TASK is required to start an activity from a context that is
                                // not an activity, and CLEAR_TASK resets any existing task for it.
                                // The panel hides only after startActivity succeeds, so if no
                                // activity is found it stays open and the error is logged.
                                flags =
                                    Intent.FLAG_ACTIVITY_NEW_TASK or
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK
                            }
                        toolBar.context.startActivity(intent)
                        hide()
                    } catch (e: ActivityNotFoundException) {
                        Logger.error(TAG, "setBottomButtonBar, start activity error : $e")
                    }
                    true
                }

            toolBar.title = toolBar.context.getString(R.string.float_karaoke_title)
            toolBar.setIsTitleCenterStyle(true)
        }
    }

    private fun bindViews(view: View) {
        view.findViewById<View?>(R.id.float_switch_layout)?.apply {
            // The row mutes its own click sound and plays haptic feedback, while the switch is
            // told to play its sound on toggle, so a row tap gives one sound.
            isSoundEffectsEnabled = false
            setOnClickListener {
                performHapticFeedback(302)
                floatSwitch?.setShouldPlaySound(true)
                floatSwitch?.toggle()
            }
        }

        floatSwitch = view.findViewById(R.id.float_switch)
        // Updates the controller and also enables or disables the widgets at once, without waiting
        // for the model to come back through the observer.
        floatSwitch?.setOnCheckedChangeListener { _, isChecked ->
            AnalyticsReporter.reportEvent(
                EVENT_CLICK_VIEW_KARAOKE_SWITCH,
                AnalyticsReporter
                    .EventParams()
                    .put(PARAM_KARAOKE_SWITCH, isChecked.toString())
                    .params,
            )
            controller.setSwitchOpen(isChecked)
            disableView?.visibility = if (isChecked) View.GONE else View.VISIBLE
            equalizerView?.setEnabledState(isChecked)
            mixSoundView?.setEnabledState(isChecked)
            volumeBar?.isEnabled = isChecked
            toneBar?.isEnabled = isChecked
        }
        // bringToFront puts these labels after their siblings in drawing order.
        view.findViewById<TextView>(R.id.float_tv_equalizer_label).bringToFront()
        view.findViewById<TextView>(R.id.float_tv_mix_sound_label).bringToFront()
        disableView = view.findViewById(R.id.float_disable_view)
        volumeBar = view.findViewById(R.id.float_bar_volume)
        toneBar = view.findViewById(R.id.float_bar_tone)
        mixSoundView = view.findViewById(R.id.float_view_mix_sound)
        equalizerView = view.findViewById(R.id.float_view_equalizer)
        volumeIcon = view.findViewById(R.id.float_iv_icon_volume)
        toneGroup = view.findViewById(R.id.float_group_tone)

        // The whole tone group is hidden when pitch change is not supported, but the tone bar is
        // still bound and still synced by the observer.
        toneGroup?.visibility =
            if (FeatureUtils.isPitchChangeSupported()) View.VISIBLE else View.GONE

        volumeBar?.setEnableVibrator(false)
        // The volume bar moves in tenths: progress 0..111 stands for volume values up to 12 after
        // rounding up.
        volumeBar?.setMax(111)
        volumeBar?.setOnSeekBarChangeListener(
            object : COUISeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: COUISeekBar?,
                    progress: Int,
                    fromUser: Boolean,
                ) {
                    // Rounds up to a whole volume and sends how far below that step the bar sits.
                    // For example, progress 37 gives volume 4 and offset 3, and progress 111 gives
                    // volume 12 and offset 9.
                    val volume = ceil(progress / 10.0).toInt()
                    controller.setVolume(volume, (volume * 10.0).toInt() - progress)
                    // The icon shows mute only at progress 0, which is also the only progress that
                    // gives volume 0.
                    updateVolumeIcon(progress)
                }

                override fun onStartTrackingTouch(seekBar: COUISeekBar?) {
                    // empty
                }

                override fun onStopTrackingTouch(seekBar: COUISeekBar?) {
                    AnalyticsReporter.reportEvent(
                        EVENT_CLICK_VIEW_VOLUME,
                        AnalyticsReporter
                            .EventParams()
                            .put(PARAM_KARAOKE_VOLUME, (seekBar?.progress?.div(10.0)).toString())
                            .params,
                    )
                }
            },
        )

        // Progress 12 is tone 0; these defaults are set before the observer applies the model
        // tone.
        toneBar?.max = 24
        toneBar?.progress = 12
        // 音调范围为 -12..12，滑动条从中间开始显示
        toneBar?.setStartFromMiddle(true)
        toneBar?.setOnSeekBarChangeListener(
            object : COUISeekBar.OnSeekBarChangeListener {
                // tone keeps the latest value for the stop-tracking report, and lastTone stops
                // repeat setTone calls when progress events repeat the same value.
                private var tone = 0
                private var lastTone = Int.MIN_VALUE

                override fun onProgressChanged(
                    seekBar: COUISeekBar,
                    progress: Int,
                    fromUser: Boolean,
                ) {
                    val toneValue = progress - 12
                    tone = toneValue
                    // lastTone starts at Int.MIN_VALUE, so the first progress event always reaches
                    // the controller.
                    if (lastTone != toneValue) {
                        controller.setTone(toneValue)
                        lastTone = toneValue
                    }
                }

                // Sends the bar's current tone when a drag starts, even when the progress has not
                // changed yet.
                override fun onStartTrackingTouch(seekBar: COUISeekBar) {
                    applyTone()
                }

                override fun onStopTrackingTouch(seekBar: COUISeekBar) {
                    AnalyticsReporter.reportEvent(
                        EVENT_CLICK_VIEW_TONE,
                        AnalyticsReporter
                            .EventParams()
                            .put(PARAM_KARAOKE_TONE, tone.toString())
                            .params,
                    )
                }
            },
        )

        mixSoundView?.setSelectedRes(R.drawable.float_ic_selected)
        equalizerView?.setSelectedRes(R.drawable.float_ic_selected)

        // Starts with index 0 selected; showDialog's observer call then selects the model's real
        // index.
        mixSoundView?.setData(getMixSoundItems(), 0)
        equalizerView?.setData(getEqualizerItems(), 0)

        // Indexes from these views map straight to controller types, so each index is a position
        // in the lists built below.
        mixSoundView?.setCallback { index, name ->
            controller.setMixSoundType(index)
            AnalyticsReporter.reportEvent(
                EVENT_CLICK_VIEW_MIX_SOUND,
                AnalyticsReporter
                    .EventParams()
                    .put(PARAM_KARAOKE_MIX_SOUND, name)
                    .params,
            )
        }
        equalizerView?.setCallback { index, name ->
            controller.setEqualizerType(index)
            AnalyticsReporter.reportEvent(
                EVENT_CLICK_VIEW_EQUALIZER,
                AnalyticsReporter
                    .EventParams()
                    .put(PARAM_KARAOKE_EQUALIZER, name)
                    .params,
            )
        }
    }

    /**
     * Order matters: position 0 is "none" and each later position is the index passed to
     * setEqualizerType and matched by model.equalizerType.
     */
    private fun getEqualizerItems(): MutableList<TemplateView.TemplateItem> {
        val list = mutableListOf<TemplateView.TemplateItem>()
        list.add(
            TemplateView.TemplateItem(
                R.drawable.float_ic_equalizer_no,
                R.string.float_none,
            ),
        )
        list.add(
            TemplateView.TemplateItem(
                R.drawable.float_ic_equalizer_standard,
                R.string.float_equalizer_standard,
            ),
        )
        list.add(
            TemplateView.TemplateItem(
                R.drawable.float_ic_equalizer_vigorous,
                R.string.float_equalizer_vigorous,
            ),
        )
        list.add(
            TemplateView.TemplateItem(
                R.drawable.float_ic_equalizer_crisp,
                R.string.float_equalizer_crisp,
            ),
        )
        list.add(
            TemplateView.TemplateItem(
                R.drawable.float_ic_equalizer_brightness,
                R.string.float_equalizer_brightness,
            ),
        )
        return list
    }

    /**
     * Same position rule as the equalizer list, for setMixSoundType and model.mixSoundType.
     */
    private fun getMixSoundItems(): MutableList<TemplateView.TemplateItem> {
        val list = mutableListOf<TemplateView.TemplateItem>()
        list.add(
            TemplateView.TemplateItem(
                R.drawable.float_ic_mixsound_no,
                R.string.float_none,
            ),
        )
        list.add(
            TemplateView.TemplateItem(
                R.drawable.float_ic_mixsound_ktv,
                R.string.float_mixsound_ktv,
            ),
        )
        list.add(
            TemplateView.TemplateItem(
                R.drawable.float_ic_mixsound_theatre,
                R.string.float_mixsound_theatre,
            ),
        )
        list.add(
            TemplateView.TemplateItem(
                R.drawable.float_ic_mixsound_concert_hall,
                R.string.float_mixsound_concert_hall,
            ),
        )
        list.add(
            TemplateView.TemplateItem(
                R.drawable.float_ic_mixsound_recording_studio,
                R.string.float_mixsound_recording_studio,
            ),
        )
        return list
    }

    /**
     * Reads the tone back from the bar instead of the model, so the controller gets what the bar
     * shows.
     */
    private fun applyTone() {
        val tone = getToneValue()
        controller.setTone(tone)
    }

    private fun getToneValue(): Int = toneBar?.progress?.minus(12) ?: 12

    /**
     * When the panel is already in the foreground, it is rebuilt at once with the new context;
     * otherwise the new context is used on the next show.
     */
    fun setContext(context: Context) {
        hostContext = context
        if (controller.foregroundLiveData.value == true) {
            showDialog()
        }
    }

    /**
     * Does not dismiss directly: it clears the foreground state, and the foreground observer then
     * dismisses and reports keep-time, so every close path runs the same steps.
     */
    private fun hide() {
        controller.setForegroundState(false)
    }

    private fun createDialog(): View? {
        // Avoids two stacked panels when showDialog runs while one is still showing, as it can
        // from setContext.
        if (bottomSheetDialog?.isShowing == true) {
            bottomSheetDialog?.dismiss()
        }
        val safeContext = hostContext
        val dialog = COUIBottomSheetDialog(safeContext, R.style.DefaultBottomSheetDialog)
        // The overlay window type lets the panel appear above other apps instead of inside an
        // activity.
        dialog.window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
        dialog.setContentView(
            LayoutInflater
                .from(safeContext)
                .inflate(R.layout.layout_float_setting_view_new, null),
        )
        dialog.setOutSideViewTouchListener(
            object : COUIBottomSheetDialog.OnOutsideViewTouchListener {
                override fun onOutsideViewTouch(
                    view: View?,
                    motionEvent: MotionEvent?,
                ): Boolean {
                    // Hides on the first touch-down outside the panel, and returning true consumes
                    // every outside touch, so nothing beneath the panel receives it.
                    if (motionEvent?.actionMasked == MotionEvent.ACTION_DOWN) {
                        hide()
                    }
                    return true
                }
            },
        )
        dialog.setOnKeyListener(
            object : DialogInterface.OnKeyListener {
                override fun onKey(
                    dialog: DialogInterface,
                    keyCode: Int,
                    event: KeyEvent,
                ): Boolean {
                    // Returns false even after hiding, so the dialog's own back-key handling still
                    // runs.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                        hide()
                    }
                    return false
                }
            },
        )
        // Hides the drag handle and keeps the panel at maximum height.
        dialog.dragableLinearLayout.dragView.visibility = View.GONE
        dialog.setIsShowInMaxHeight(true)
        // The background tint and navigation color are applied after show().
        dialog.show()
        val elevatedBackgroundColor = ThemeColors.getElevatedBackgroundColor(safeContext)
        dialog.setPanelBackgroundTintColor(elevatedBackgroundColor)
        if (COUIPanelMultiWindowUtils.isSmallScreen(safeContext, null)) {
            Logger.debug(TAG, "isSmallScreen")
            dialog.setNavColor(elevatedBackgroundColor)
        }
        bottomSheetDialog = dialog
        setupBottomSheetCallback()
        return bottomSheetDialog?.contentView
    }

    private fun setupBottomSheetCallback() {
        val baseBehavior =
            bottomSheetDialog?.behavior
        // When the behavior is not a COUIBottomSheetBehavior, no callback is added, and a
        // swipe-down will not call hide().
        val behavior = baseBehavior as? COUIBottomSheetBehavior<*> ?: return

        behavior.addBottomSheetCallback(
            object : COUIBottomSheetBehavior.COUIBottomSheetCallback() {
                override fun onStateChanged(
                    bottomSheet: View,
                    newState: Int,
                ) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        hide()
                        // After a swipe hides the sheet, the foreground is cleared and the panel
                        // state is set back to collapsed.
                        behavior.setPanelState(BottomSheetBehavior.STATE_COLLAPSED)
                    }
                }

                override fun onSlide(
                    bottomSheet: View,
                    slideOffset: Float,
                ) = Unit
            },
        )
    }

    /**
     * Called both with model volume and with raw bar progress; both are zero only when the bar is
     * at 0, so either gives the same icon.
     */
    private fun updateVolumeIcon(volumeValue: Int) {
        if (volumeValue == 0) {
            volumeIcon?.setImageResource(R.drawable.float_ic_volume_media_mute)
        } else {
            volumeIcon?.setImageResource(R.drawable.float_ic_volume_media)
        }
    }
}
