// Stand-in for PlayerBase's RelationAssist (library not served): one player whose view (a
// SuperContainer with render and covers) moves between containers, e.g. the items of a list.
package com.kk.taurus.playerbase.assist;

import android.content.Context;
import android.view.ViewGroup;

import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnErrorEventListener;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;
import com.kk.taurus.playerbase.render.AspectRatio;
import com.kk.taurus.playerbase.widget.SuperContainer;

public class RelationAssist {
    private final SuperContainer superContainer;
    private DataSource dataSource;

    public RelationAssist(Context context) {
        superContainer = new SuperContainer(context);
    }

    public SuperContainer getSuperContainer() {
        return superContainer;
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        superContainer.setAspectRatio(aspectRatio);
    }

    public void setRenderType(int renderType) {
        superContainer.setRenderType(renderType);
    }

    public boolean switchDecoder(int planId) {
        return superContainer.switchDecoder(planId);
    }

    public void setReceiverGroup(ReceiverGroup receiverGroup) {
        superContainer.setReceiverGroup(receiverGroup);
    }

    public void setOnPlayerEventListener(OnPlayerEventListener listener) {
        superContainer.setOnPlayerEventListener(listener);
    }

    public void setOnErrorEventListener(OnErrorEventListener listener) {
        superContainer.setOnErrorEventListener(listener);
    }

    /** Moves the player's view into container, filling it. */
    public void attachContainer(ViewGroup container) {
        ViewGroup parent = (ViewGroup) superContainer.getParent();
        if (parent != null) {
            parent.removeView(superContainer);
        }
        container.addView(superContainer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /** Plays the data source set last. */
    public void play() {
        superContainer.setDataSource(dataSource);
        superContainer.start();
    }

    public void stop() {
        superContainer.stop();
    }

    public boolean isInPlaybackState() {
        return superContainer.isInPlaybackState();
    }

    public int getState() {
        return superContainer.getState();
    }

    /** Releases the player and its view, and takes the view out of its container. */
    public void destroy() {
        superContainer.setOnPlayerEventListener(null);
        superContainer.setOnErrorEventListener(null);
        superContainer.stopPlayback();
        ViewGroup parent = (ViewGroup) superContainer.getParent();
        if (parent != null) {
            parent.removeView(superContainer);
        }
    }
}
