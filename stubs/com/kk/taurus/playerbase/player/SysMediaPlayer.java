// Stand-in for PlayerBase's com.kk.taurus.playerbase.player.SysMediaPlayer (library not served):
// decoder plan 0, playing through android.media.MediaPlayer.
package com.kk.taurus.playerbase.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.kk.taurus.playerbase.config.PlayerLibrary;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.BundlePool;
import com.kk.taurus.playerbase.event.OnErrorEventListener;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.log.PLog;

public class SysMediaPlayer extends BaseInternalPlayer {
    private MediaPlayer mediaPlayer;
    private int targetState = STATE_IDLE;
    private int startPos = -1;
    private boolean looping;
    private float volumeLeft = 1f;
    private float volumeRight = 1f;

    private MediaPlayer player() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(mp -> {
                updateStatus(STATE_PREPARED);
                Bundle bundle = BundlePool.obtain();
                bundle.putInt("int_arg1", mp.getVideoWidth());
                bundle.putInt("int_arg2", mp.getVideoHeight());
                submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PREPARED, bundle);
                if (startPos > 0) {
                    mp.seekTo(startPos);
                    startPos = -1;
                }
                if (targetState == STATE_STARTED) {
                    mp.start();
                    updateStatus(STATE_STARTED);
                }
            });
            mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
                Bundle bundle = BundlePool.obtain();
                bundle.putInt("int_arg1", width);
                bundle.putInt("int_arg2", height);
                submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_SIZE_CHANGE, bundle);
            });
            // Only three info codes become player events in this stub: video rendering start,
            // buffering start and buffering end. Every other code is dropped, yet true is still
            // returned. The library's decoder reports more info codes than these.
            mediaPlayer.setOnInfoListener((mp, what, extra) -> {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_RENDER_START, null);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_START, null);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_END, null);
                }
                return true;
            });
            mediaPlayer.setOnSeekCompleteListener(mp ->
                    submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_SEEK_COMPLETE, null));
            mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> submitBufferingUpdate(percent));
            mediaPlayer.setOnCompletionListener(mp -> {
                updateStatus(STATE_PLAYBACK_COMPLETE);
                targetState = STATE_PLAYBACK_COMPLETE;
                submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE, null);
            });
            // Every framework error becomes ERROR_EVENT_COMMON in this stub, with what and extra
            // kept only in the message string. The library's decoder maps codes such as
            // MEDIA_ERROR_IO to their own error events.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                fail(new RuntimeException("MediaPlayer error " + what + "/" + extra));
                return true;
            });
        }
        return mediaPlayer;
    }

    private void fail(Exception e) {
        PLog.e("SysMediaPlayer", String.valueOf(e));
        updateStatus(STATE_ERROR);
        targetState = STATE_ERROR;
        Bundle bundle = BundlePool.obtain();
        bundle.putString("string_data", String.valueOf(e));
        submitErrorEvent(OnErrorEventListener.ERROR_EVENT_COMMON, bundle);
    }

    private boolean inPlaybackState() {
        int state = getState();
        return state == STATE_PREPARED || state == STATE_STARTED || state == STATE_PAUSED
                || state == STATE_PLAYBACK_COMPLETE;
    }

    @Override
    public void setDataSource(DataSource dataSource) {
        if (dataSource == null) {
            return;
        }
        Context context = PlayerLibrary.getAppContext();
        try {
            MediaPlayer mp = player();
            mp.reset();
            updateStatus(STATE_IDLE);
            if (!TextUtils.isEmpty(dataSource.getData())) {
                mp.setDataSource(dataSource.getData());
            } else if (dataSource.getUri() != null) {
                mp.setDataSource(context, dataSource.getUri(), dataSource.getExtra());
            } else if (!TextUtils.isEmpty(dataSource.getAssetsPath())) {
                try (AssetFileDescriptor fd = context.getAssets().openFd(dataSource.getAssetsPath())) {
                    mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                }
            } else if (dataSource.getRawId() > 0) {
                mp.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + dataSource.getRawId()));
            } else {
                return;
            }
            mp.setLooping(looping);
            mp.setVolume(volumeLeft, volumeRight);
            updateStatus(STATE_INITIALIZED);
            Bundle bundle = BundlePool.obtain();
            bundle.putString("string_data", dataSource.toString());
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET, bundle);
            mp.prepareAsync();
        } catch (Exception e) {
            fail(e);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        try {
            player().setDisplay(surfaceHolder);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_SURFACE_HOLDER_UPDATE, null);
        } catch (Exception e) {
            fail(e);
        }
    }

    @Override
    public void setSurface(Surface surface) {
        try {
            player().setSurface(surface);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_SURFACE_UPDATE, null);
        } catch (Exception e) {
            fail(e);
        }
    }

    @Override
    public void setVolume(float left, float right) {
        volumeLeft = left;
        volumeRight = right;
        if (getState() != STATE_END && getState() != STATE_ERROR) {
            player().setVolume(left, right);
        }
    }

    @Override
    public void setSpeed(float speed) {
        if (inPlaybackState()) {
            try {
                player().setPlaybackParams(player().getPlaybackParams().setSpeed(speed));
            } catch (Exception e) {
                fail(e);
            }
        }
    }

    @Override
    public void setLooping(boolean looping) {
        this.looping = looping;
        if (getState() != STATE_END && getState() != STATE_ERROR) {
            player().setLooping(looping);
        }
    }

    @Override
    public boolean isPlaying() {
        return getState() == STATE_STARTED && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        return inPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return inPlaybackState() ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getAudioSessionId() {
        return mediaPlayer == null ? 0 : mediaPlayer.getAudioSessionId();
    }

    @Override
    public int getVideoWidth() {
        return inPlaybackState() ? mediaPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return inPlaybackState() ? mediaPlayer.getVideoHeight() : 0;
    }

    @Override
    public void start() {
        int state = getState();
        if (state == STATE_PREPARED || state == STATE_PAUSED || state == STATE_PLAYBACK_COMPLETE) {
            mediaPlayer.start();
            updateStatus(STATE_STARTED);
        } else if (state == STATE_STOPPED) {
            // a stopped MediaPlayer must be prepared again; it starts once prepared
            mediaPlayer.prepareAsync();
        }
        targetState = STATE_STARTED;
    }

    @Override
    public void start(int msc) {
        if (inPlaybackState()) {
            if (msc > 0) {
                seekTo(msc);
            }
        } else {
            startPos = msc;
        }
        start();
    }

    @Override
    public void pause() {
        if (getState() == STATE_STARTED) {
            mediaPlayer.pause();
            updateStatus(STATE_PAUSED);
        }
        targetState = STATE_PAUSED;
    }

    @Override
    public void resume() {
        if (getState() == STATE_PAUSED) {
            mediaPlayer.start();
            updateStatus(STATE_STARTED);
        }
        targetState = STATE_STARTED;
    }

    @Override
    public void seekTo(int msc) {
        if (inPlaybackState()) {
            mediaPlayer.seekTo(msc);
            Bundle bundle = BundlePool.obtain();
            bundle.putInt("int_data", msc);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_SEEK_TO, bundle);
        }
    }

    @Override
    public void stop() {
        if (inPlaybackState()) {
            mediaPlayer.stop();
            updateStatus(STATE_STOPPED);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_STOP, null);
        }
        targetState = STATE_STOPPED;
    }

    @Override
    public void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        updateStatus(STATE_IDLE);
        targetState = STATE_IDLE;
    }

    @Override
    public void destroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        updateStatus(STATE_END);
        targetState = STATE_END;
        submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_DESTROY, null);
    }
}
