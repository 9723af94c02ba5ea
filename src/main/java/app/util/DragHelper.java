/*
 * Makes a view draggable by finger and animates it to the screen's side edges. attach installs the
 * touch handler, which tracks raw screen coordinates through a three-step drag state. It reports
 * incremental moves to the MoveListener and the start, progress and end of a drag to the
 * DragListener; the helper never moves the view itself. snapToEdge and hideToSide build short
 * animators through createMoveAnimator, which also report through the MoveListener as deltas. The
 * view, the current animator and the pending hide task are shared state, and cancelAnimation
 * clears them before a new gesture or view so old motion stops.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;

import com.coloros.karaoke.KaraokeApplication;
import com.coloros.karaoke.R;

import java.util.ArrayList;
import java.util.List;

public class DragHelper {
    public final Builder config;
    /**
     * Squared so onTouch can compare squared distance without a square root; e.g. a slop of 8 px
     * gives 64, and a move of (6,6) from the down point gives 36 + 36 = 72, which starts a drag.
     */
    public final int touchSlopSquared;
    /**
     * 0 to 1 when a move passes the slop, 1 to 2 on the next move, back to 0 on ACTION_UP or
     * ACTION_CANCEL after a drag.
     */
    public int dragState = 0;  //0 初始值；1 准备拖动；2 拖动中
    public View view;
    public ValueAnimator animator;
    /**
     * One shared instance, so removeCallbacks cancels the exact task that postDelayed queued.
     */
    public final Runnable hideRunnable = this::hideToSide;

    /**
     * Gap in pixels that snapToEdge leaves between the view and the screen edge, read from a
     * dimension resource.
     */
    public final int sideMargin;
    /**
     * Down point in raw screen coordinates; the drag totals passed to onDrag and onDragEnd are
     * measured from here.
     */
    public int startX;
    public int startY;
    /**
     * Point of the last delivered move; it only advances in state 2, so the first move in that
     * state reports everything since the down event.
     */
    public int lastX;
    public int lastY;

    public interface DragListener {
        void onDragStart(View view, int dragX, int dragY);
        void onDrag(View view, int dragX, int dragY);
        void onDragEnd(View view, int dragX, int dragY, int totalDragX, int totalDragY);
    }

    /**
     * dx and dy are changes since the previous call, not positions, both for finger moves and for
     * animation frames.
     */
    public interface MoveListener {
        void onPositionChanged(View view, int dx, int dy);
    }

    public static class Builder {
        public DragListener dragListener;
        public MoveListener moveListener;
        /**
         * When set, snapToEdge queues hideToSide 3000 ms after its animation ends.
         */
        public boolean autoHide;
        /**
         * When set, a finished drag is followed by snapToEdge.
         */
        public boolean hideWhenDragEnds;

        public Builder setDragListener(DragListener dragListener) {
            this.dragListener = dragListener;
            return this;
        }

        public Builder setMoveListener(MoveListener listener) {
            this.moveListener = listener;
            return this;
        }

        public Builder setAutoHide(boolean autoHide) {
            this.autoHide = autoHide;
            return this;
        }

        public Builder setHideWhenDragEnds(boolean hide) {
            this.hideWhenDragEnds = hide;
            return this;
        }

        public DragHelper build() {
            return new DragHelper(this);
        }
    }

    /**
     * Touch slop comes from the app context's ViewConfiguration, so it is scaled for the display
     * density.
     */
    public DragHelper(Builder builder) {
        this.config = builder;
        int touchSlop = ViewConfiguration.get(getAppContext()).getScaledTouchSlop();
        touchSlopSquared = touchSlop * touchSlop;
        sideMargin = KaraokeApplication.getAppContext().getResources().getDimensionPixelOffset(R.dimen.float_ball_margin_side);
    }

    /**
     * end() jumps the animator to its final values, so the MoveListener still gets the rest of the
     * motion before the pending hide is dropped.
     */
    public void cancelAnimation() {
        if (animator != null) {
            animator.end();
        }
        if (view != null) {
            view.removeCallbacks(hideRunnable);
        }
    }

    /**
     * True unless the view's center x lies strictly between -5 and 5 pixels; hideToSide uses it to
     * skip work when the center already sits at the left screen edge.
     */
    public final boolean isNotCentered() {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        int centerX = loc[0] + (view.getWidth() / 2);
        return centerX <= -5 || centerX >= 5;
    }

    public Context getAppContext() {
        return KaraokeApplication.getAppContext().getApplicationContext();
    }

    /**
     * Animator values come back as Object; anything that is not an Integer, such as null for an
     * axis that has no holder, yields the fallback.
     */
    public final int objectToInt(Object obj, int defaultValue) {
        if (obj instanceof Integer) {
            return (int)obj;
        }
        return defaultValue;
    }

    /**
     * A null view is ignored and the current one is kept. The previous view's animation and
     * pending hide are cancelled before the switch, and the new touch listener replaces any set
     * before.
     */
    public void attach(View v) {
        if (v == null) {
            return;
        }
        cancelAnimation();
        view = v;
        view.setOnTouchListener(this::onTouch);
    }

    /**
     * Only axes that change get a holder, so a missing axis reads as null and falls back to the
     * last value, giving a delta of 0. Over 150 ms each frame reports the change since the
     * previous frame; e.g. x from 900 to 1030 yields deltas that add up to 130.
     */
    public final ValueAnimator createMoveAnimator(@NonNull View view, Point start, Point end) {
        int startAnimX = start.x;
        int endAnimX = end.x;
        int startAnimY = start.y;
        int endAnimY = end.y;

        Logger.debug("DragHelper", "drag anim startAnimX|endAnimX|startAnimY|endAnimY:"
                + startAnimX + "--" + endAnimX + "--" + startAnimY + "--" + endAnimY);

        List<PropertyValuesHolder> holders = new ArrayList<>();
        if (startAnimX != endAnimX) {
            holders.add(PropertyValuesHolder.ofInt("x", startAnimX, endAnimX));
        }
        if (startAnimY != endAnimY) {
            holders.add(PropertyValuesHolder.ofInt("y", startAnimY, endAnimY));
        }
        ValueAnimator moveAnimator = ValueAnimator.ofPropertyValuesHolder(
                holders.toArray(new PropertyValuesHolder[holders.size()]));
        moveAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        moveAnimator.setDuration(150)
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public int lastX = startAnimX;
                    public int lastY = startAnimY;

                    @Override
                    public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                        int curX = objectToInt(animation.getAnimatedValue("x"), lastX);
                        int curY = objectToInt(animation.getAnimatedValue("y"), lastY);
                        // lastX and lastY advance only when a listener receives the delta, so each
                        // delta is relative to the last delivered frame.
                        if (config.moveListener != null) {
                            config.moveListener.onPositionChanged(view, curX - lastX, curY - lastY);
                            lastX = curX;
                            lastY = curY;
                        }
                    }
                });
        return moveAnimator;
    }

    /**
     * Slides the view's center to the nearer side edge so half of it leaves the screen; start and
     * end are center points, unlike snapToEdge, which moves the left corner. E.g. screen width
     * 1080 and a view 100 wide at x 900: the center 950 is past 540, so it moves to 1080.
     */
    public void hideToSide() {
        if (view == null || !isAttached()) {
            return;
        }
        if (!isNotCentered()) {
            return;
        }
        int screenWidth = StatusBarUtils.getScreenWidth(getAppContext());
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        int x = loc[0];
        int y = loc[1];
        int centerX = x + (view.getWidth() / 2);
        Point start = new Point();
        Point end = new Point();
        start.x = centerX;
        if (centerX < (screenWidth / 2)) {
            end.x = 0;  // hide to left
        } else {
            end.x = screenWidth; // hide to right
        }
        start.y = y + (view.getHeight() / 2);
        end.y = start.y;
        Logger.debug("DragHelper", "hideSelf x|y:" + x + "--" + y
                + ",mScreenWidth:" + screenWidth);

        StatusBarUtils.keepInScreen(getAppContext(), end, 0, 0, screenWidth);

        // A running animator is finished first, so its remaining deltas are delivered before the
        // new one starts from the current location.
        if (animator != null && animator.isRunning()) {
            animator.end();
        }
        animator = createMoveAnimator(view, start, end);
        if (animator != null) {
            animator.start();
        }
    }

    /**
     * Removing before posting keeps at most one hide pending, and each call restarts the 3000 ms
     * wait.
     */
    public void scheduleHide() {
        if (!isAttached()) {
            return;
        }
        view.removeCallbacks(hideRunnable);
        view.postDelayed(hideRunnable, 3000);
    }

    public final boolean isAttached() {
        return view != null && view.getParent() != null;
    }

    /**
     * Moves the view's left corner to sideMargin or to screenWidth - sideMargin - width and keeps
     * y. E.g. screen width 1080, margin 24 and a view 100 wide at x 600: the center 650 is right
     * of 540, so x goes to 956.
     */
    public void snapToEdge() {
        if (view == null) {
            return;
        }
        int screenWidth = StatusBarUtils.getScreenWidth(getAppContext());
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        int x = loc[0];
        int y = loc[1];
        int centerX = x + view.getWidth() / 2;
        Point start = new Point();
        Point end = new Point();
        start.x = x;
        if (centerX < screenWidth / 2) {
            end.x = sideMargin;
        } else {
            end.x = screenWidth - sideMargin - view.getWidth();
        }
        start.y = y;
        end.y = y;
        Logger.debug("DragHelper", "scrollToBothSide x|y:" + x + "--" + y +
                "mScreenWidth = " + screenWidth);

        StatusBarUtils.keepInScreen(getAppContext(), end, view.getWidth(), view.getHeight(), screenWidth);

        if (animator != null && animator.isRunning()) {
            animator.end();
        }
        animator = createMoveAnimator(view, start, end);

        // The hide is queued only after the snap finishes, and only if the view still has a parent
        // at that point.
        if (config.autoHide) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (isAttached()) {
                        view.removeCallbacks(hideRunnable);
                        view.postDelayed(hideRunnable, 3000);
                    }
                }
            });
        }

        if (animator != null) {
            animator.start();
        }
    }

    /**
     * Raw screen coordinates stay steady while the view itself moves under the finger. Returning
     * true takes every event, so clicks come only from the performClick on a tap.
     */
    private boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any snap or hide animation, so its deltas don't mix with the
                // finger's.
                cancelAnimation();
                startX = lastX = x;
                startY = lastY = y;
                Logger.debug("DragHelper", "drag down x:" + x);
                break;
            case MotionEvent.ACTION_MOVE:
                // The order of the three checks matters: the move that crosses the slop only sets
                // state 1, and the next move both enters state 2 and delivers its delta in the
                // same pass.
                if (dragState == 1) {
                    dragState = 2;
                    Logger.debug("DragHelper", "dragging");
                }
                if (dragState == 2) {
                    if (config.moveListener != null) {
                        config.moveListener.onPositionChanged(v, x - lastX, y - lastY);
                    }
                    if (config.dragListener != null) {
                        config.dragListener.onDrag(v, x - startX, y - startY);
                    }
                    lastX = x;
                    lastY = y;
                }
                // onDragStart receives the down point, not the current finger position.
                if (dragState == 0 && (x - startX) * (x - startX) + (y - startY) * (y - startY) > touchSlopSquared) {
                    dragState = 1;
                    Logger.debug("DragHelper", "drag start");
                    if (config.dragListener != null) {
                        config.dragListener.onDragStart(v, startX, startY);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture never clicks. A cancelled drag ends like a lifted finger.
                if (dragState == 0) {
                    break;
                }
            case MotionEvent.ACTION_UP:
                Logger.debug("DragHelper", "drag upup x:" + x);
                // dragState 0 here means the finger never passed the slop, so the gesture counts
                // as a tap.
                if (dragState == 0) {
                    v.performClick();
                } else {
                    dragState = 0;
                    Logger.debug("DragHelper", "drag end");
                    if (config.dragListener != null) {
                        // Passes the lift point in screen coordinates and the total offset from
                        // the down point.
                        config.dragListener.onDragEnd(v, x, y, x - startX, y - startY);
                    }
                    if (config.hideWhenDragEnds) {
                        // Runs snapToEdge 10 ms later on the view's message queue instead of
                        // inside this touch event.
                        v.postDelayed(this::snapToEdge, 10);
                        break;
                    }
                }
                break;
        }
        return true;
    }
}
