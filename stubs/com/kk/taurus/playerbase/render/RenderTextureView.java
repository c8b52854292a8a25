// Stand-in for PlayerBase's com.kk.taurus.playerbase.render.RenderTextureView (library not served):
// a TextureView render; its holder hands the player a Surface made from the SurfaceTexture.
package com.kk.taurus.playerbase.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.kk.taurus.playerbase.player.BaseInternalPlayer;

public class RenderTextureView extends TextureView implements IRender, TextureView.SurfaceTextureListener {
    private final RenderMeasure measure = new RenderMeasure();
    private IRenderCallback renderCallback;
    private boolean takeOverSurfaceTexture;
    private SurfaceTexture ownSurfaceTexture;
    private boolean released;

    public RenderTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    /** When on, the SurfaceTexture is kept while the view is detached and given back on reattach. */
    public void setTakeOverSurfaceTexture(boolean takeOver) {
        takeOverSurfaceTexture = takeOver;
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
        if (ownSurfaceTexture != null) {
            ownSurfaceTexture.release();
            ownSurfaceTexture = null;
        }
    }

    @Override
    public boolean isReleased() {
        return released;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (takeOverSurfaceTexture && ownSurfaceTexture != null && ownSurfaceTexture != surface) {
            setSurfaceTexture(ownSurfaceTexture);
        } else {
            ownSurfaceTexture = surface;
        }
        if (renderCallback != null) {
            renderCallback.onSurfaceCreated(new TextureRenderHolder(ownSurfaceTexture), width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (renderCallback != null) {
            renderCallback.onSurfaceChanged(new TextureRenderHolder(surface), 0, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (renderCallback != null) {
            renderCallback.onSurfaceDestroyed(new TextureRenderHolder(surface));
        }
        // a taken-over texture stays alive until release()
        boolean keep = takeOverSurfaceTexture && !released;
        if (!keep) {
            ownSurfaceTexture = null;
        }
        return !keep;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private static class TextureRenderHolder implements IRenderHolder {
        private final SurfaceTexture surfaceTexture;

        TextureRenderHolder(SurfaceTexture surfaceTexture) {
            this.surfaceTexture = surfaceTexture;
        }

        @Override
        public void bindPlayer(BaseInternalPlayer player) {
            if (player != null && surfaceTexture != null) {
                player.setSurface(new Surface(surfaceTexture));
            }
        }
    }
}
