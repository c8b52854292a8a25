// Stand-in for PlayerBase's com.kk.taurus.playerbase.widget.BaseVideoView (library not served):
// a FrameLayout holding a render view and playing a DataSource through the decoder of the chosen
// plan (PlayerConfig: plan 0 is android.media.MediaPlayer, the app registers its ExoPlayer decoder).
package com.kk.taurus.playerbase.widget;

import android.content.Context;
import android.graphics.Outline;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import com.kk.taurus.playerbase.config.PlayerConfig;
import com.kk.taurus.playerbase.config.PlayerLibrary;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.entity.DecoderPlan;
import com.kk.taurus.playerbase.event.OnErrorEventListener;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.player.BaseInternalPlayer;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.PlayerStateGetter;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;
import com.kk.taurus.playerbase.render.AspectRatio;
import com.kk.taurus.playerbase.render.IRender;
import com.kk.taurus.playerbase.render.RenderSurfaceView;
import com.kk.taurus.playerbase.render.RenderTextureView;

public class BaseVideoView extends FrameLayout implements PlayerStateGetter {
    public static final int RENDER_TYPE_TEXTURE_VIEW = 0;
    public static final int RENDER_TYPE_SURFACE_VIEW = 1;

    private int decoderPlanId = -1;
    private BaseInternalPlayer player;
    private int renderType = RENDER_TYPE_TEXTURE_VIEW;
    private AspectRatio aspectRatio = AspectRatio.AspectRatio_MATCH_PARENT;
    private IRender render;
    private IRender.IRenderHolder renderHolder;
    private int videoWidth;
    private int videoHeight;
    private boolean looping;
    private float volumeLeft = 1f;
    private float volumeRight = 1f;
    private OnPlayerEventListener onPlayerEventListener;
    private OnErrorEventListener onErrorEventListener;
    private final List<BaseCover> covers = new ArrayList<>();
    private boolean buffering;

    private final OnPlayerEventListener internalPlayerListener = new OnPlayerEventListener() {
        @Override
        public void onPlayerEvent(int eventCode, Bundle bundle) {
            if ((eventCode == PLAYER_EVENT_ON_VIDEO_SIZE_CHANGE || eventCode == PLAYER_EVENT_ON_PREPARED)
                    && bundle != null) {
                videoWidth = bundle.getInt("int_arg1");
                videoHeight = bundle.getInt("int_arg2");
                if (render != null) {
                    render.updateVideoSize(videoWidth, videoHeight);
                }
            }
            if (eventCode == PLAYER_EVENT_ON_BUFFERING_START || eventCode == PLAYER_EVENT_ON_BUFFERING_END) {
                buffering = eventCode == PLAYER_EVENT_ON_BUFFERING_START;
            }
            for (BaseCover cover : covers) {
                cover.onPlayerEvent(eventCode, bundle);
            }
            if (onPlayerEventListener != null) {
                onPlayerEventListener.onPlayerEvent(eventCode, bundle);
            }
        }
    };

    private final OnErrorEventListener internalErrorListener = new OnErrorEventListener() {
        @Override
        public void onErrorEvent(int eventCode, Bundle bundle) {
            for (BaseCover cover : covers) {
                cover.onErrorEvent(eventCode, bundle);
            }
            if (onErrorEventListener != null) {
                onErrorEventListener.onErrorEvent(eventCode, bundle);
            }
        }
    };

    private final IRender.IRenderCallback renderCallback = new IRender.IRenderCallback() {
        @Override
        public void onSurfaceCreated(IRender.IRenderHolder holder, int width, int height) {
            renderHolder = holder;
            holder.bindPlayer(player());
        }

        @Override
        public void onSurfaceChanged(IRender.IRenderHolder holder, int format, int width, int height) {
        }

        @Override
        public void onSurfaceDestroyed(IRender.IRenderHolder holder) {
            renderHolder = null;
        }
    };

    public BaseVideoView(Context context) {
        this(context, null);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (PlayerLibrary.getAppContext() == null) {
            PlayerLibrary.init(context);
        }
    }

    private BaseInternalPlayer player() {
        // the plan chosen last (or the default one) after stopPlayback; plan 0 when neither is registered
        if (player == null && !switchDecoder(decoderPlanId >= 0 ? decoderPlanId : PlayerConfig.getDefaultPlanId())) {
            switchDecoder(0);
        }
        return player;
    }

    /** Plays through the decoder registered under planId; false if no such plan (the player stays). */
    public boolean switchDecoder(int planId) {
        if (player != null && planId == decoderPlanId) {
            return true;
        }
        DecoderPlan plan = PlayerConfig.getPlan(planId);
        if (plan == null) {
            return false;
        }
        BaseInternalPlayer newPlayer;
        try {
            newPlayer = (BaseInternalPlayer) Class.forName(plan.getClassPath()).newInstance();
        } catch (Exception e) {
            return false;
        }
        if (player != null) {
            player.destroy();
        }
        player = newPlayer;
        decoderPlanId = planId;
        player.setOnPlayerEventListener(internalPlayerListener);
        player.setOnErrorEventListener(internalErrorListener);
        player.setLooping(looping);
        player.setVolume(volumeLeft, volumeRight);
        if (renderHolder != null) {
            renderHolder.bindPlayer(player);
        }
        return true;
    }

    public void setRenderType(int renderType) {
        if (this.renderType == renderType && render != null && !render.isReleased()) {
            return;
        }
        releaseRender();
        this.renderType = renderType;
        render = renderType == RENDER_TYPE_SURFACE_VIEW
                ? new RenderSurfaceView(getContext()) : new RenderTextureView(getContext());
        renderHolder = null;
        render.updateAspectRatio(aspectRatio);
        render.updateVideoSize(videoWidth, videoHeight);
        render.setRenderCallback(renderCallback);
        addView(render.getRenderView(), 0,
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    private void releaseRender() {
        if (render != null) {
            removeView(render.getRenderView());
            render.release();
            render = null;
        }
        renderHolder = null;
    }

    public IRender getRender() {
        return render;
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        if (aspectRatio == null) {
            return;
        }
        this.aspectRatio = aspectRatio;
        if (render != null) {
            render.updateAspectRatio(aspectRatio);
        }
    }

    /** Sets a new source; the render is rebuilt so the new video gets a fresh surface. */
    public void setDataSource(DataSource dataSource) {
        // No audio focus is requested in this stub, unlike the library's view, which asks the
        // AudioManager for it when a source is set.
        videoWidth = 0;
        videoHeight = 0;
        releaseRender();
        setRenderType(renderType);
        player().setDataSource(dataSource);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        // kept for the player made later (switchDecoder applies it) when there is none yet
        if (player != null) {
            player.setLooping(looping);
        }
    }

    public void setVolume(float left, float right) {
        volumeLeft = left;
        volumeRight = right;
        if (player != null) {
            player.setVolume(left, right);
        }
    }

    public void setSpeed(float speed) {
        player().setSpeed(speed);
    }

    /** Clips the view (and the video in it) to a rectangle with the given corner radius in px. */
    public void setRoundRectShape(final float radius) {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }

    public void setOnPlayerEventListener(OnPlayerEventListener listener) {
        onPlayerEventListener = listener;
    }

    public void setOnErrorEventListener(OnErrorEventListener listener) {
        onErrorEventListener = listener;
    }

    public void start() {
        player().start();
    }

    public void start(int msc) {
        player().start(msc);
    }

    public void pause() {
        player().pause();
    }

    public void resume() {
        player().resume();
    }

    public void seekTo(int msc) {
        player().seekTo(msc);
    }

    public void stop() {
        player().stop();
    }

    /** Ends playback for good: the decoder is destroyed and the render released. */
    public void stopPlayback() {
        if (player != null) {
            player.destroy();
            player = null;
        }
        releaseRender();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public boolean isInPlaybackState() {
        int state = getState();
        return state == BaseInternalPlayer.STATE_PREPARED || state == BaseInternalPlayer.STATE_STARTED
                || state == BaseInternalPlayer.STATE_PAUSED || state == BaseInternalPlayer.STATE_PLAYBACK_COMPLETE;
    }

    public int getState() {
        return player == null ? BaseInternalPlayer.STATE_IDLE : player.getState();
    }

    public int getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public int getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    /** Lays the group's covers over the video (lowest level first) and sends them its events. */
    public void setReceiverGroup(ReceiverGroup receiverGroup) {
        for (BaseCover cover : covers) {
            removeView(cover.getView());
        }
        covers.clear();
        for (BaseCover cover : receiverGroup.byLevel()) {
            covers.add(cover);
            cover.bindStateGetter(this);
            addView(cover.getView(), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            cover.onCoverAttachedToWindow();
        }
    }

    @Override
    public boolean isBuffering() {
        return buffering;
    }
}
