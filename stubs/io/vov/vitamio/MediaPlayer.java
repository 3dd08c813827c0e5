/*
 * Stand-in for Vitamio's MediaPlayer: a view of Android's own android.media.MediaPlayer under the
 * names and listener types that Vitamio's callers use.
 */
package io.vov.vitamio;

import android.media.PlaybackParams;
import android.os.Build;

public class MediaPlayer {

    public static final int VIDEOQUALITY_HIGH = 16;
    public static final int MEDIA_INFO_BUFFERING_START = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START;
    public static final int MEDIA_INFO_BUFFERING_END = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END;
    public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    private final android.media.MediaPlayer player;

    /**
     * Wraps an Android player that already exists, while Vitamio's MediaPlayer is built from a
     * Context and owns its native player.
     */
    public MediaPlayer(android.media.MediaPlayer player) {
        this.player = player;
    }

    /** Applied only while playing: on Android a speed set on a paused player would start it. */
    public void setPlaybackSpeed(float speed) {
        // Below API 23 the speed is dropped, because setPlaybackParams exists only from there on.
        if (Build.VERSION.SDK_INT >= 23 && player.isPlaying()) {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }
}
