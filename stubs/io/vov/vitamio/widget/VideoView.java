/*
 * Stand-in for Vitamio's VideoView: Android's own VideoView, with Vitamio's listener types handed
 * on to it and Vitamio's four layout modes (original, scale, stretch, zoom) done in onMeasure.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;

import io.vov.vitamio.MediaPlayer;

import java.util.Map;

public class VideoView extends android.widget.VideoView {

    public static final int VIDEO_LAYOUT_ORIGIN = 0;
    public static final int VIDEO_LAYOUT_SCALE = 1;
    public static final int VIDEO_LAYOUT_STRETCH = 2;
    public static final int VIDEO_LAYOUT_ZOOM = 3;

    private int videoLayout = VIDEO_LAYOUT_SCALE;
    private int bufferPercentage;
    private boolean localSource;
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    private MediaPlayer.OnInfoListener infoListener;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVideoURI(Uri uri) {
        localSource = isLocal(uri);
        super.setVideoURI(uri);
    }

    @Override
    public void setVideoURI(Uri uri, Map<String, String> headers) {
        localSource = isLocal(uri);
        super.setVideoURI(uri, headers);
    }

    private static boolean isLocal(Uri uri) {
        String scheme = uri.getScheme();
        return scheme == null || scheme.equals("file") || scheme.equals("content");
    }

    /**
     * Android's VideoView has no buffering listener of its own, so one is set on the player once
     * it is prepared, and the buffer so far is reported then, as Android's player is ready to play:
     * a local source is whole, 100. Android's player tells no end of its opening buffer, so that
     * end is reported to the info listener next, as Vitamio does.
     */
    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
        super.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                mp.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
                        reportBuffering(mp, percent);
                    }
                });
                if (listener != null) {
                    // Each callback gets a fresh wrapper, so players from separate callbacks are
                    // never the same object, unlike Vitamio, which hands on its one player.
                    listener.onPrepared(new MediaPlayer(mp));
                }
                reportBuffering(mp, localSource ? 100 : bufferPercentage);
                if (infoListener != null) {
                    infoListener.onInfo(new MediaPlayer(mp), MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
                }
            }
        });
    }

    private void reportBuffering(android.media.MediaPlayer mp, int percent) {
        bufferPercentage = percent;
        if (bufferingUpdateListener != null) {
            bufferingUpdateListener.onBufferingUpdate(new MediaPlayer(mp), percent);
        }
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        bufferingUpdateListener = listener;
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercentage;
    }

    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener listener) {
        super.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                listener.onCompletion(new MediaPlayer(mp));
            }
        });
    }

    public void setOnErrorListener(final MediaPlayer.OnErrorListener listener) {
        super.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                return listener.onError(new MediaPlayer(mp), what, extra);
            }
        });
    }

    public void setOnInfoListener(final MediaPlayer.OnInfoListener listener) {
        infoListener = listener;
        super.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                return listener.onInfo(new MediaPlayer(mp), what, extra);
            }
        });
    }

    /** Android's decoder picks its own quality. */
    public void setVideoQuality(int quality) {
    }

    public int getVideoLayout() {
        return videoLayout;
    }

    /** The aspect ratio is the video's own: Android's VideoView measures by it. */
    public void setVideoLayout(int layout, float aspectRatio) {
        // The ratio argument is never read, so a forced ratio has no effect here, while Vitamio
        // uses a nonzero one in place of the video's own.
        videoLayout = layout;
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            int size = layout == VIDEO_LAYOUT_ORIGIN ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
            lp.width = size;
            lp.height = size;
            setLayoutParams(lp);
        }
    }

    public void refreshVideoLayout() {
        setVideoLayout(videoLayout, 0);
    }

    /**
     * Android's measure keeps the video's ratio inside the given size (original and scale);
     * stretch takes the whole size, and zoom grows the fitted size until it covers it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (videoLayout == VIDEO_LAYOUT_STRETCH) {
            setMeasuredDimension(width, height);
        } else if (videoLayout == VIDEO_LAYOUT_ZOOM && getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            float zoom = Math.max(width / (float) getMeasuredWidth(), height / (float) getMeasuredHeight());
            setMeasuredDimension(Math.round(getMeasuredWidth() * zoom), Math.round(getMeasuredHeight() * zoom));
        }
    }
}
