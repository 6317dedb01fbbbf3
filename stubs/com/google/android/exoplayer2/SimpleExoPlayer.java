// Stand-in for ExoPlayer 2: a player that decodes nothing; prepare reports READY on the main thread, play state and volume are kept.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import com.google.android.exoplayer2.source.MediaSource;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ExoPlayer.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private float volume = 1f;
    private int playbackState = Player.STATE_IDLE;
    private long positionMs;

    SimpleExoPlayer() {
    }

    /** Posted, so listeners added right after prepare hear READY too. */
    public void prepare(MediaSource mediaSource) {
        // mediaSource is ignored and the state jumps straight from IDLE to READY with no BUFFERING
        // step, unlike ExoPlayer, which loads the media first.
        handler.post(new Runnable() {
            @Override
            public void run() {
                playbackState = Player.STATE_READY;
                for (ExoPlayer.EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, playbackState);
            }
        });
    }

    public void addListener(ExoPlayer.EventListener listener) {
        listeners.add(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        // No listener hears this change here, unlike ExoPlayer, which calls onPlayerStateChanged.
        this.playWhenReady = playWhenReady;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        videoListeners.clear();
        playbackState = Player.STATE_IDLE;
    }

    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }
}
