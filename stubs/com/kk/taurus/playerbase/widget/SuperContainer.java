// Stand-in for PlayerBase's SuperContainer (library not served): the view of a RelationAssist, the
// render with its covers; gestures are not handled here, the flags only keep what was set.
package com.kk.taurus.playerbase.widget;

import android.content.Context;

public class SuperContainer extends BaseVideoView {
    private boolean gestureEnable = true;
    private boolean gestureScrollEnable = true;

    public SuperContainer(Context context) {
        super(context);
    }

    public void setGestureEnable(boolean enable) {
        gestureEnable = enable;
    }

    public void setGestureScrollEnable(boolean enable) {
        gestureScrollEnable = enable;
    }
}
