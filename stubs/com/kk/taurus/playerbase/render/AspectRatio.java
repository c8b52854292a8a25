// Stand-in for PlayerBase's com.kk.taurus.playerbase.render.AspectRatio (library not served):
// how a render view sizes the picture inside its parent.
package com.kk.taurus.playerbase.render;

/**
 * This stub has only four ratios; PlayerBase's AspectRatio also has others, such as
 * AspectRatio_16_9 and AspectRatio_4_3.
 */
public enum AspectRatio {
    /** stretch to the parent's size */
    AspectRatio_MATCH_PARENT,
    /** parent's width, height from the video's ratio */
    AspectRatio_FILL_WIDTH,
    /** parent's height, width from the video's ratio */
    AspectRatio_FILL_HEIGHT,
    /** covers the parent, keeping the video's ratio (the overflow is cut off) */
    AspectRatio_FILL_PARENT
}
