/*
 * Provides android.util.Property objects that let animation code read and write an object's alpha
 * as an Integer. Each one subclasses AlphaProperty, implementing get with the target's alpha
 * getter and applyAlpha with its setter, and the base class forwards Property.set to applyAlpha.
 * Only the Drawable variant is held in a field, DRAWABLE_ALPHA, for callers to use.
 */
package app.anim;

import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.Property;
import android.view.animation.OvershootInterpolator;

/**
 * 透明属性动画
 */
public class AlphaProperties {

    /**
     * Reads and writes Drawable.getAlpha and setAlpha, whose range on Android is 0 to 255, so
     * animated values should stay inside it.
     */
    public static final Property<Drawable, Integer> DRAWABLE_ALPHA;

    static {
        new OvershootInterpolator(1.9f);
        new AlphaProperty<Paint>("alpha") {
            @Override
            public Integer get(Paint paint) {
                return paint.getAlpha();
            }

            public void applyAlpha(Paint paint, int i) {
                paint.setAlpha(i);
            }
        };
        DRAWABLE_ALPHA = new AlphaProperty<Drawable>("alpha") {
            @Override
            public Integer get(Drawable drawable) {
                return drawable.getAlpha();
            }

            public void applyAlpha(Drawable drawable, int i) {
                drawable.setAlpha(i);
            }
        };
        new AlphaProperty<ColorDrawable>("alpha") {
            @Override
            public Integer get(ColorDrawable drawable) {
                return drawable.getAlpha();
            }

            public void applyAlpha(ColorDrawable drawable, int i) {
                drawable.setAlpha(i);
            }
        };
        new AlphaProperty<ShapeDrawable>("alpha") {
            @Override
            public Integer get(ShapeDrawable drawable) {
                // A ShapeDrawable's alpha is read from and written to its Paint rather than the
                // drawable itself.
                return drawable.getPaint().getAlpha();
            }

            public void applyAlpha(ShapeDrawable drawable, int i) {
                drawable.getPaint().setAlpha(i);
            }
        };
    }

    /**
     * Typed as Integer so it fits integer animators; set unboxes the value, so passing a null
     * Integer throws NullPointerException.
     */
    public static abstract class AlphaProperty<T> extends Property<T, Integer> {
        public AlphaProperty(String str) {
            super(Integer.class, str);
        }

        public abstract void applyAlpha(T t, int i);

        @Override
        public void set(T obj, Integer num) {
            applyAlpha(obj, num);
        }
    }
}
