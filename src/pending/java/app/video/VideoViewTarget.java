/*
 * Fixes ViewTarget's type parameter to the base video view class and adds no members.
 */
package app.video;

import com.dormelia.salad.core.widgets.video.SaladBaseVideoView;

import lib.video.view.ViewTarget;

public class VideoViewTarget extends ViewTarget<SaladBaseVideoView> {
}
