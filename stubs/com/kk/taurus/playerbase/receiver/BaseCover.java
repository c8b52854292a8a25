// Stand-in for PlayerBase's com.kk.taurus.playerbase.receiver.BaseCover (library not served): a view
// laid over the video (higher level on top) that receives the player's events and errors.
package com.kk.taurus.playerbase.receiver;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public abstract class BaseCover {
    private final Context context;
    private final View view;
    private PlayerStateGetter stateGetter;

    public BaseCover(Context context) {
        this.context = context;
        this.view = onCreateCoverView(context);
    }

    protected abstract View onCreateCoverView(Context context);

    public abstract void onPlayerEvent(int eventCode, Bundle bundle);

    public abstract void onErrorEvent(int eventCode, Bundle bundle);

    public int getCoverLevel() {
        return 0;
    }

    /** Called when the cover's view is added over the video. */
    public void onCoverAttachedToWindow() {
    }

    public final View getView() {
        return view;
    }

    public final Context getContext() {
        return context;
    }

    public final PlayerStateGetter getPlayerStateGetter() {
        return stateGetter;
    }

    public final void bindStateGetter(PlayerStateGetter stateGetter) {
        this.stateGetter = stateGetter;
    }
}
