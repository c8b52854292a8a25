// Stand-in for PlayerBase's com.kk.taurus.playerbase.render.RenderSurfaceView (library not served):
// a SurfaceView render; its holder hands the player the SurfaceHolder.
package com.kk.taurus.playerbase.render;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.kk.taurus.playerbase.player.BaseInternalPlayer;

public class RenderSurfaceView extends SurfaceView implements IRender, SurfaceHolder.Callback {
    private final RenderMeasure measure = new RenderMeasure();
    private IRenderCallback renderCallback;
    private boolean released;

    public RenderSurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    @Override
    public void setRenderCallback(IRenderCallback renderCallback) {
        this.renderCallback = renderCallback;
    }

    @Override
    public void updateAspectRatio(AspectRatio aspectRatio) {
        measure.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    public void updateVideoSize(int videoWidth, int videoHeight) {
        measure.videoWidth = videoWidth;
        measure.videoHeight = videoHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measure.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measure.measuredWidth, measure.measuredHeight);
    }

    @Override
    public View getRenderView() {
        return this;
    }

    @Override
    public void release() {
        released = true;
        getHolder().removeCallback(this);
    }

    @Override
    public boolean isReleased() {
        return released;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (renderCallback != null) {
            renderCallback.onSurfaceCreated(new SurfaceRenderHolder(holder), 0, 0);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (renderCallback != null) {
            renderCallback.onSurfaceChanged(new SurfaceRenderHolder(holder), format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (renderCallback != null) {
            renderCallback.onSurfaceDestroyed(new SurfaceRenderHolder(holder));
        }
    }

    private static class SurfaceRenderHolder implements IRenderHolder {
        private final SurfaceHolder surfaceHolder;

        SurfaceRenderHolder(SurfaceHolder surfaceHolder) {
            this.surfaceHolder = surfaceHolder;
        }

        @Override
        public void bindPlayer(BaseInternalPlayer player) {
            if (player != null && surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            }
        }
    }
}
