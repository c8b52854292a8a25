/*
 * Moves a PercentTarget's value up toward a goal in steps, each driven by message 0 that this
 * handler posts to itself on the main looper. animateTo snaps any running animation to its
 * previous goal, clears state with reset, then either starts stepping or sets the goal at once.
 * Stepping stops at the goal, at 1.0, or when both value and goal are 0.
 */
package app.smooth.progress;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.lang.ref.WeakReference;

import e.a.a.a.log.AppLog;

public class SmoothPercentHandler extends Handler {
    public float threshold = 0.03f;
    public float minStep = 0.01f;
    public long stepDelay;
    public int baseDelay = 1;
    public final WeakReference<PercentTarget> targetRef;
    public float targetPercent;
    public long startTime;
    public long totalDuration;
    public long remainingTime;
    public boolean warnedAccuracy;
    /**
     * True only during the setPercent call made by applyPercent.
     */
    public boolean isUpdatingTarget = false;

    public final void reset() {
        this.stepDelay = baseDelay;
        this.startTime = -1;
        this.totalDuration = -1;
        this.remainingTime = -1;
        this.warnedAccuracy = false;
        this.isUpdatingTarget = false;
        // Cancels any pending step, so a new animation never runs alongside an old one.
        removeMessages(0);
    }

    public SmoothPercentHandler(WeakReference<PercentTarget> targetView) {
        super(Looper.getMainLooper());
        this.targetRef = targetView;
        // The reference must hold a target here; the starting goal is its current percent.
        this.targetPercent = targetView.get().getPercent();
        reset();
    }

    public void animateTo(float targetPercent, long duration) {
        if (null == this.targetRef || this.targetRef.get() == null) {
            return;
        }

        PercentTarget target = this.targetRef.get();
        applyPercent(this.targetPercent);
        reset();
        this.targetPercent = targetPercent;
        // Only increases larger than threshold animate: 0.50 to 0.60 steps, but 0.50 to 0.52, or
        // any decrease, jumps straight to the goal.
        if (targetPercent - target.getPercent() > this.threshold) {
            if (duration >= 0) {
                this.startTime = SystemClock.uptimeMillis();
                this.totalDuration = duration;
                this.remainingTime = duration;
            }
            sendEmptyMessage(0);
            return;
        }
        applyPercent(targetPercent);
    }

    public final void applyPercent(float value) {
        if (null == this.targetRef || this.targetRef.get() == null) {
            return;
        }
        this.isUpdatingTarget = true;
        this.targetRef.get().setPercent(value);
        this.isUpdatingTarget = false;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (null == this.targetRef || this.targetRef.get() == null) {
            return;
        }
        PercentTarget target = this.targetRef.get();
        float targetPercent = target.getPercent();
        float realStep;
        // The local targetPercent holds the current value, this.targetPercent the goal. Without a
        // duration each step adds minStep: 0.20 to 0.80 takes 60 steps of 0.01, one every
        // baseDelay ms.
        if (totalDuration < 0) {
            realStep = minStep;
        } else {
            long timeLapsed = SystemClock.uptimeMillis() - startTime;
            long lastRemainingTime = remainingTime;
            remainingTime = totalDuration - timeLapsed;
            // stepDelay is the measured time between the last two steps, at least 1 ms, and the
            // step is the remaining gap divided by the steps that still fit (integer division, at
            // least 1): gap 0.3, 300 ms left and 10 ms per step give 30 steps of 0.01.
            stepDelay = Math.max(lastRemainingTime - remainingTime, 1);
            realStep = (this.targetPercent - targetPercent)
                    / Math.max(remainingTime / stepDelay, 1);
        }
        applyPercent(Math.min(targetPercent + realStep, this.targetPercent));
        // Measured after setPercent, so it reflects the value the target actually stored.
        float realPercentDelta = target.getPercent() - targetPercent;
        if (target.getPercent() >= this.targetPercent
                || target.getPercent() >= 1.0f
                || (target.getPercent() == 0.0f && this.targetPercent == 0.0f)) {
            reset();
            return;
        }
        long delay;

        if (totalDuration < 0) {
            delay = baseDelay;
        } else {
            // 没到达目标进度 且 没超越目标进度
            // 允许一定误差
            if (realPercentDelta - realStep > 0.00001f) {
                // Reached when the target moved more than requested beyond a 0.00001 tolerance;
                // the warning logs once per animation, and the next delay grows with the
                // overshoot: requested 0.01, accepted 0.02 and stepDelay 10 give 1 + 1.0 * 10 = 11
                // ms.
                if (!warnedAccuracy) {
                    AppLog.warn("SmoothHandler",
                            String.format("Occur Accuracy Problem in %s, " +
                                    "(real percent delta is %f, but desired percent delta is %f), " +
                                    "so we use delay to handle the temporary duration, " +
                                    "as result the processing will not smooth",
                                    targetRef.get(), realPercentDelta, realStep));
                    warnedAccuracy = true;
                }
                // 修正延时
                delay = baseDelay + (long) ((realPercentDelta - realStep) / realStep * stepDelay);
            } else {
                delay = baseDelay;
            }

        }

        sendEmptyMessageDelayed(0, delay);
    }
}
