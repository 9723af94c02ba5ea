/*
 * Shows a round floating ball as an overlay window while the controller's record-state LiveData
 * says it should be visible and the top activity's package is known to the rules engine. The
 * constructor builds the ball view and its drag helper before it subscribes, because the observer
 * uses both. Showing and hiding go through FloatWindowHelper. A click posts a hidden state and
 * sets pendingReposition, so the next show snaps the ball to the nearer side edge. Drags copy the
 * window's real coordinates back into position, which later shows reuse, while the single tip
 * popup lives in a static field that a delayed handler message dismisses.
 */
package floatwindow;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Outline;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;

import com.coloros.karaoke.KaraokeApplication;
import com.coloros.karaoke.R;
import com.coloros.karaoke.floatwindow.FloatSettingController;
import com.coloros.karaoke.widget.ToolTips;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.ShapeAppearanceModel;

import kotlin.Pair;
import app.util.AppManagerUtils;
import app.util.DragHelper;
import app.util.KaraokePrefs;
import app.util.Logger;

public class FloatBallManager {
    public ShapeableImageView ballView;
    public WindowManager windowManager;
    public Context context;
    public DragHelper dragHelper;
    /**
     * Top-left offset used with START|TOP gravity; changed by drags, edge snapping and
     * configuration changes, and read on every show.
     */
    public Point position;
    public FloatWindowHelper floatHelper;
    /**
     * Static, so at most one tip popup is tracked across all manager instances.
     */
    public static ToolTips tipsView;
    public FloatSettingController settingController;
    /**
     * Holds how many more drag ends should show the hide-guide toast.
     */
    public KaraokePrefs tipCounter;
    private static final int EVENT_TIPS_TIMEOUT = 1;
    public int ballWidth;
    public int ballHeight;
    /**
     * Set by a click and cleared after the next show, so only the first show after a click snaps
     * to an edge.
     */
    public boolean pendingReposition = false;

    /**
     * Runs on the main looper; its only handled message is the tip timeout.
     */
    public final TipHandler mainHandler = new TipHandler(Looper.getMainLooper());

    public FloatBallManager(FloatSettingController controller, Context context) {
        position = new Point();
        // Views built from this context resolve attributes against AppTheme, not against whatever
        // theme the passed context carries.
        this.context = new ContextThemeWrapper(context, com.coloros.karaoke.R.style.AppTheme);
        this.settingController = controller;
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        this.floatHelper = new FloatWindowHelper(windowManager);
        this.tipCounter = new KaraokePrefs();
        // Must run before observeBallVisibility: LiveData hands an existing value to a new
        // observer at once, and that callback touches ballView and dragHelper.
        initBall();
        observeBallVisibility();
    }

    public final void observeBallVisibility() {
        this.settingController.getRecordStateLiveData().observeForever(this::onBallVisibleChanged);
    }

    /**
     * first means show the ball and second means show tips. The ball is shown only if first is
     * true, a rules engine exists, a top activity is found and its package is known; any other
     * case takes the hide branch.
     */
    private void onBallVisibleChanged(Pair<Boolean, Boolean> it) {
        Logger.debug("Ball", "ball visible change:" + it.getFirst() + " show tips = " + it.getSecond());
        if (it.getFirst() && settingController.getRulesEngine() != null && AppManagerUtils.getTopActivityComponent() != null && settingController.getRulesEngine().isAppKnown(AppManagerUtils.getTopActivityComponent().getPackageName())) {
            this.ballView.setVisibility(View.VISIBLE);
            ballView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            if (pendingReposition) {
                // Snap the ball to the nearer horizontal screen edge
                DisplayMetrics metrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getRealMetrics(metrics);
                int currentWindowWidth = metrics.widthPixels;
                // With a real width of 1080 the center is 540: x = 300 becomes 0, and x = 700
                // becomes 1080 minus the ball's width, which puts it flush with the right edge.
                int centerMetric = currentWindowWidth / 2;
                if (position.x < centerMetric) {
                    position.x = 0;
                } else {
                    position.x = currentWindowWidth - this.ballView.getWidth();
                }
            }
            Logger.debug("Ball", "[initObserver] [show]");
            // FLAG_NOT_FOCUSABLE keeps key input with the app underneath; the final true lets the
            // helper fit the point on screen using the ball size.
            floatHelper.show(ballView, position, ballWidth, ballHeight, Gravity.START | Gravity.TOP, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 0f, R.style.FloatBallAnim, true);
            if (it.getSecond()) {
                showTips();
            } else if (tipsView != null) {
                tipsView.dismiss();
            }
            pendingReposition = false;
            this.dragHelper.scheduleHide();
        } else {
            // Any delayed timeout is dropped and one is sent now, so a visible tip is dismissed on
            // the next main-loop turn, not two seconds later.
            mainHandler.removeMessages(EVENT_TIPS_TIMEOUT);
            mainHandler.sendEmptyMessage(EVENT_TIPS_TIMEOUT);
            // The drag helper's animation is cancelled before the view is taken out of the window.
            this.dragHelper.cancelAnimation();
            Logger.debug("Ball", "[initObserver] getFloatBallVisible observeForever [hide]");
            floatHelper.hide(ballView);
        }
    }

    /**
     * Both branches post a hidden state and request a snap. When finishSettingActivities returns
     * true, that work runs 200 ms later through ShowDelayTask; otherwise it runs right away.
     */
    private void onBallClick(View view) {
        if (KaraokeApplication.finishSettingActivities()) {
            Handler handler = new Handler(context.getMainLooper());
            handler.postDelayed(new ShowDelayTask(this), 200);
        } else {
            settingController.postState(false, false);
            pendingReposition = true;
        }
    }

    /**
     * Static, so it holds no manager reference; the timeout is handled through the static
     * dismissTips path.
     */
    public static class TipHandler extends Handler {

        public TipHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == EVENT_TIPS_TIMEOUT) {
                onTipsTimeout();
            }
        }

    }

    /**
     * Moves the window by the given delta, then reads back the params the window now holds. This
     * keeps position equal to the real location even after the helper's own adjustments. The
     * instanceof check skips the copy while the view is not attached to a window.
     */
    private void onBallDrag(View view, int x, int y) {
        floatHelper.move(view, x, y);
        if (view.getLayoutParams() instanceof WindowManager.LayoutParams) {
            position.x = ((WindowManager.LayoutParams) view.getLayoutParams()).x;
            position.y = ((WindowManager.LayoutParams) view.getLayoutParams()).y;
        }
    }

    /**
     * Converts with the application's display density; for example 46 dp at density 3.0 gives 138
     * px.
     */
    public final float dpToPx(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, KaraokeApplication.getAppContext().getResources().getDisplayMetrics());
    }

    /**
     * Builds the view only when ballView is null, so later calls keep the existing view. The
     * stroke width is also used as padding on all sides, which keeps the icon clear of the border.
     */
    public final void createBallView() {
        if (ballView == null) {
            int ballSize = context.getResources().getDimensionPixelSize(com.coloros.karaoke.R.dimen.color_46_dp);
            int strokeWidth = context.getResources().getDimensionPixelSize(com.coloros.karaoke.R.dimen.coui_floating_button_item_stroke_width);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ballSize, ballSize);
            param.gravity = Gravity.END;
            param.setMargins(0, 0, 0, 0);
            ballView = new ShapeableImageView(context);
            ballView.setLayoutParams(param);

            ballView.setStrokeWidth(strokeWidth);
            ballView.setPaddingRelative(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
            ballView.setStrokeColorResource(R.color.coui_floating_button_label_broader_color);
            // PILL corners on a square view give a circle.
            ballView.setShapeAppearanceModel(ShapeAppearanceModel.builder().setAllCornerSizes(ShapeAppearanceModel.PILL).build());
            ballView.setScaleType(ImageView.ScaleType.CENTER);
            ballView.setImageResource(R.drawable.ic_float_ball_new);
            ballView.setBackgroundColor(context.getResources().getColor(R.color.color_nav_bar_background, null));
            ballView.setContentDescription(context.getString(R.string.float_karaoke_title));
            ballView.setForceDarkAllowed(false);
            ballView.setClickable(true);
            ballView.setFocusableInTouchMode(true);
            ballView.setElevation(24);

            applyOutline();
        }
    }

    public final void initBall() {
        position.x = 0;
        // Starts at the left edge, a quarter of the way down; on a 2400 px tall screen y is 600.
        position.y = context.getResources().getDisplayMetrics().heightPixels / 4;
        ballHeight = ballWidth = (int) dpToPx(46);

        createBallView();
        ballView.setFocusableInTouchMode(true);
        ballView.setOnClickListener(this::onBallClick);
        // Moves reported by the drag helper go to onBallDrag; onDrag is left empty.
        dragHelper = new DragHelper.Builder().setHideWhenDragEnds(true).setAutoHide(true).setDragListener(new DragHelper.DragListener() {
            @Override
            public void onDragStart(View view, int x, int y) {
                Logger.debug("Ball", "dragStart:" + x + " | " + y);
            }

            @Override
            public void onDrag(View view, int x, int y) {

            }

            @Override
            public void onDragEnd(View view, int left, int top, int right, int bottom) {
                int count = tipCounter.getShowTipCount();
                Logger.debug("Ball", "dragEnd showTipCount:" + count);
                // The toast shows only while the count is positive and lowers it each time. A
                // stored 3 gives three toasts on three drag ends, then none.
                if (count > 0) {
                    Toast.makeText(context, R.string.float_hide_tip_guide, Toast.LENGTH_SHORT).show();
                    tipCounter.setShowTipCount(--count);
                }
            }
        }).setMoveListener(this::onBallDrag).build();
        dragHelper.attach(ballView);
    }

    /**
     * Resets to the default spot using the new display height. updateLocation only acts on a view
     * that is attached, and the hide animation is rescheduled.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        position.x = 0;
        position.y = context.getResources().getDisplayMetrics().heightPixels / 4;
        floatHelper.updateLocation(ballView, position, true);
        dragHelper.cancelAnimation();
        dragHelper.scheduleHide();
        createBallView();
    }

    /**
     * The oval is computed from the view's size each time the outline is requested, and clipping
     * to it keeps the content and shadow round.
     */
    public final void applyOutline() {
        ViewOutlineProvider provider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, ballView.getWidth(), ballView.getHeight());
            }
        };
        ballView.setOutlineProvider(provider);
        ballView.setClipToOutline(true);
    }

    public final void showTips() {
        // Creating the tips is deferred to the view's message queue. Each call dismisses the
        // previous tips before replacing the static tipsView.
        ballView.post(new Runnable() {
            @Override
            public void run() {
                dismissTips();
                setTips(new ToolTips(context));
                getTips().setTipText(context.getString(R.string.float_tips));
                getTips().setOutsideTouchable(true);
                getTips().showAt(ballView);
            }
        });
        // The tip is dismissed through mainHandler about two seconds after this call.
        mainHandler.sendEmptyMessageDelayed(EVENT_TIPS_TIMEOUT, 2000);
    }

    public static ToolTips getTips() {
        return tipsView;
    }

    /**
     * Replaces the shared reference without dismissing the old popup; showTips calls dismissTips
     * first for that reason.
     */
    public static void setTips(ToolTips tipsView) {
        FloatBallManager.tipsView = tipsView;
    }

    public static void onTipsTimeout() {
        dismissTips();
    }

    public static void dismissTips() {
        if (tipsView != null) {
            tipsView.dismiss();
        }
    }
}
