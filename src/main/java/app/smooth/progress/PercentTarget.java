/*
 * A float percent that SmoothPercentHandler reads and sets while animating.
 */
package app.smooth.progress;

public interface PercentTarget {
    float getPercent();

    void setPercent(float percent);
}
