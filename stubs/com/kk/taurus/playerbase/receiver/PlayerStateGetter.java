// Stand-in for PlayerBase's PlayerStateGetter (library not served): the player state a cover reads.
package com.kk.taurus.playerbase.receiver;

public interface PlayerStateGetter {
    int getState();

    boolean isBuffering();
}
