// Stand-in for PlayerBase's com.kk.taurus.playerbase.render.IRender (library not served):
// a view that gives a player a surface to draw the video on.
package com.kk.taurus.playerbase.render;

import android.view.View;

import com.kk.taurus.playerbase.player.BaseInternalPlayer;

public interface IRender {
    interface IRenderHolder {
        void bindPlayer(BaseInternalPlayer player);
    }

    interface IRenderCallback {
        void onSurfaceCreated(IRenderHolder renderHolder, int width, int height);

        void onSurfaceChanged(IRenderHolder renderHolder, int format, int width, int height);

        void onSurfaceDestroyed(IRenderHolder renderHolder);
    }

    void setRenderCallback(IRenderCallback renderCallback);

    void updateAspectRatio(AspectRatio aspectRatio);

    void updateVideoSize(int videoWidth, int videoHeight);

    View getRenderView();

    void release();

    boolean isReleased();
}
