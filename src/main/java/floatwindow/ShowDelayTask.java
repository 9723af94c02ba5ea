/*
 * Delayed ball-click work: posts a hidden state and flags the ball to snap to an edge on its next
 * show.
 */
package floatwindow;

public class ShowDelayTask implements Runnable {

    public final FloatBallManager manager;

    public ShowDelayTask(FloatBallManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.settingController.postState(false, false);
        manager.pendingReposition = true;
    }
}
