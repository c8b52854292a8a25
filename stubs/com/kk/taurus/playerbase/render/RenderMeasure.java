// Part of the PlayerBase stand-in (library not served): the measuring the render views share.
package com.kk.taurus.playerbase.render;

import android.view.View;

class RenderMeasure {
    AspectRatio aspectRatio = AspectRatio.AspectRatio_MATCH_PARENT;
    int videoWidth;
    int videoHeight;
    int measuredWidth;
    int measuredHeight;

    void measure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // Only the three FILL modes resize here. Other ratios, such as the library's 16:9, 4:3 or
        // fit modes, keep the parent's full size.
        if (videoWidth > 0 && videoHeight > 0) {
            if (aspectRatio == AspectRatio.AspectRatio_FILL_WIDTH) {
                height = (int) ((long) width * videoHeight / videoWidth);
            } else if (aspectRatio == AspectRatio.AspectRatio_FILL_HEIGHT) {
                width = (int) ((long) height * videoWidth / videoHeight);
            } else if (aspectRatio == AspectRatio.AspectRatio_FILL_PARENT) {
                float scale = Math.max((float) width / videoWidth, (float) height / videoHeight);
                width = (int) (videoWidth * scale);
                height = (int) (videoHeight * scale);
            }
        }
        measuredWidth = width;
        measuredHeight = height;
    }
}
