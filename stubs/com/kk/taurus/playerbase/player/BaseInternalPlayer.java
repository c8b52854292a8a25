// Stand-in for PlayerBase's com.kk.taurus.playerbase.player.BaseInternalPlayer (library not served):
// the base of every decoder: its state and the event listeners it reports to.
package com.kk.taurus.playerbase.player;

import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.BundlePool;
import com.kk.taurus.playerbase.event.OnErrorEventListener;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;

public abstract class BaseInternalPlayer {
    public static final int STATE_END = -2;
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_INITIALIZED = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_STARTED = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_STOPPED = 5;
    public static final int STATE_PLAYBACK_COMPLETE = 6;

    private int state = STATE_IDLE;
    private int bufferPercentage;
    private OnPlayerEventListener onPlayerEventListener;
    private OnErrorEventListener onErrorEventListener;

    public abstract void setDataSource(DataSource dataSource);
    public abstract void setDisplay(SurfaceHolder surfaceHolder);
    public abstract void setSurface(Surface surface);
    public abstract void setVolume(float left, float right);
    public abstract void setSpeed(float speed);
    public abstract void setLooping(boolean looping);
    public abstract boolean isPlaying();
    public abstract int getCurrentPosition();
    public abstract int getDuration();
    public abstract int getAudioSessionId();
    public abstract int getVideoWidth();
    public abstract int getVideoHeight();
    public abstract void start();
    public abstract void start(int msc);
    public abstract void pause();
    public abstract void resume();
    public abstract void seekTo(int msc);
    public abstract void stop();
    public abstract void reset();
    public abstract void destroy();

    public final void setOnPlayerEventListener(OnPlayerEventListener listener) {
        onPlayerEventListener = listener;
    }

    public final void setOnErrorEventListener(OnErrorEventListener listener) {
        onErrorEventListener = listener;
    }

    protected final void submitPlayerEvent(int eventCode, Bundle bundle) {
        if (onPlayerEventListener != null) {
            onPlayerEventListener.onPlayerEvent(eventCode, bundle);
        }
    }

    protected final void submitErrorEvent(int eventCode, Bundle bundle) {
        if (onErrorEventListener != null) {
            onErrorEventListener.onErrorEvent(eventCode, bundle);
        }
    }

    /**
     * Only stores the percentage for getBufferPercentage. This stub has no buffering listener to
     * pass the update on to, unlike the library's player, which also reports it to one.
     */
    protected final void submitBufferingUpdate(int percent) {
        bufferPercentage = percent;
    }

    protected final void updateStatus(int status) {
        state = status;
        Bundle bundle = BundlePool.obtain();
        bundle.putInt("int_data", status);
        submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_STATUS_CHANGE, bundle);
    }

    public final int getState() {
        return state;
    }

    public int getBufferPercentage() {
        return bufferPercentage;
    }
}
