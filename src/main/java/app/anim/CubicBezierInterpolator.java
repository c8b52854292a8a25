package app.anim;

import android.graphics.PointF;
import android.view.animation.Interpolator;

/**
 * 三阶贝塞尔曲线插值器
 */
public class CubicBezierInterpolator implements Interpolator {

    public static final CubicBezierInterpolator EASE_OUT;
    public static final CubicBezierInterpolator EASE_IN_OUT;
    public PointF startPoint;        // P1起始点
    public PointF endPoint;          // P4结束点
    public PointF cCoefficient = new PointF();    // 三阶恒定系数
    public PointF bCoefficient = new PointF();    // 二阶恒定系数
    public PointF aCoefficient = new PointF();    // 一阶恒定系数

    static {
        new CubicBezierInterpolator(0.25, 0.1, 0.25, 1);
        EASE_OUT = new CubicBezierInterpolator(0, 0, 0.58, 1);
        new CubicBezierInterpolator(0.23, 1, 0.32, 1);
        new CubicBezierInterpolator(0.42, 0, 1, 1);
        EASE_IN_OUT = new CubicBezierInterpolator(0.42, 0, 0.58, 1);
    }

    /**
     * The arguments are the two inner control points; the curve's ends are fixed at (0,0) and
     * (1,1). X must be in [0,1] so that x rises with t and each input maps to one t. Y is not
     * checked, so the output may overshoot.
     */
    public CubicBezierInterpolator(double startX, double startY, double endX, double endY) {
        PointF startP = new PointF((float)startX, (float)startY);
        PointF endP = new PointF((float)endX, (float)endY);

        if (startP.x < 0 || startP.x > 1 ) {
            throw new IllegalArgumentException("startX value must be in the range [0, 1]");
        }
        if (endP.x < 0 || endP.x > 1) {
            throw new IllegalArgumentException("endX value must be in the range [0, 1]");
        }

        startPoint = startP;
        endPoint = endP;
    }


    /**
     * B(t) = (1 - t)^3 * P1 + 3 * (1 - t)^2 * t * P2 + 3 * (1 - t) * t^2 * P3 + t^3 * P4, t ∈ [0,1]
     * <p>
     * p = 3 * P1
     * m = 3 * (P2 - P1) - p
     * n = 1 - p - m
     * <p>
     * B(t) = t * (t * (n * t + m) + p)
     */
    private float getBezierPointFromT(float t) {
        // These are the x coefficients only. getInterpolation relies on them being current for the
        // derivative.
        aCoefficient.x = 3 * startPoint.x;
        bCoefficient.x = 3 * (endPoint.x - startPoint.x) - aCoefficient.x;
        cCoefficient.x = 1 - aCoefficient.x - bCoefficient.x;
        return t * (t * (cCoefficient.x * t + bCoefficient.x) + aCoefficient.x);
    }

    // Given an progress in the interval [0, 1], calculates the percentage associated with it
    @Override
    public float getInterpolation(float input) {
        // Newton's method seeded with t = input. It runs at most 13 iterations and stops once x is
        // within 0.001 of the input.
        float t = input;
        float fx;
        // B(t) = (1 - t)^3 * P1 + 3 * (1 - t)^2 * t * P2 + 3 * (1 - t) * t^2 * P3 + t^3 * P4, t ∈ [0,1]
        for (int i = 1; i < 14; i++) {
            // B(t) - x = 0
            // B(t) - x
            fx = getBezierPointFromT(t) - input;
            // close enough
            if (Math.abs(fx) < 0.001) {
                break;
            }
            // t = t - (B(t) - x) / B'(t)
            t -= fx / ( aCoefficient.x + t * (2 * bCoefficient.x + 3 * cCoefficient.x * t)); // B'(t)
        }

        // The y coefficients are built only after t is solved. For EASE_IN_OUT at input 0.5,
        // x(0.5) = 0.5 at once, and y = 0.5 × (0.5 × (−1 + 3)) = 0.5.
        aCoefficient.y = 3 * startPoint.y;
        bCoefficient.y = 3 * (endPoint.y - startPoint.y) - aCoefficient.y;
        cCoefficient.y = 1 - aCoefficient.y - bCoefficient.y;
        return t * (t * (cCoefficient.y * t + bCoefficient.y) + aCoefficient.y);
    }
}
