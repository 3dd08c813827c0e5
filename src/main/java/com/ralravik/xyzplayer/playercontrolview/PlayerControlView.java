/*
 * Overlay view that drives a MediaPlayerControl from its buttons and seek bar and keeps its
 * display in step with the player. Two main-thread runnables share the state: one refreshes the
 * controls every second while they are visible, and the other hides them after the timeout.
 * showWithTimeout restarts both and hide cancels both. setPlayer must come before any button or
 * seek is used, since the listeners call the player directly.
 */
package com.ralravik.xyzplayer.playercontrolview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralravik.xyzplayer.R;

/**
 * The players' controls over a MediaPlayerControl: name, play/pause, rewind and fast-forward,
 * previous and next (hidden until a player shows them), the layout mode indicator, and a seek
 * bar with the current time and the duration. Shown, it hides itself after a timeout unless the
 * seek bar is being dragged or keepShowing is set.
 */
public class PlayerControlView extends FrameLayout {

    /**
     * Milliseconds before auto-hide. It is also the recheck interval while hiding is held off.
     */
    private static final int DEFAULT_TIMEOUT = 3000;
    /**
     * Seek bar range is 0 to 1000, so each step is a thousandth of the duration.
     */
    private static final int SEEK_BAR_MAX = 1000;

    /** While set, the MediaController wrapper does not hide the controls. */
    public boolean keepShowing;

    private final ViewHolder viewHolder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaController.MediaPlayerControl player;
    private MediaControllerWrapper mediaControllerWrapper;
    /**
     * Seek step sizes in ms. Both stay 0 until their setters are called, so until then rewind and
     * fast-forward seek in place.
     */
    private int fastForwardMs, fastRewindMs;
    private boolean dragging;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // While a drag or keepShowing holds, it does not hide but checks again every 3000 ms.
            // The controls therefore go at the first check after both have cleared.
            if (dragging || keepShowing) {
                handler.postDelayed(this, DEFAULT_TIMEOUT);
            } else {
                hide();
            }
        }
    };

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling itself once the view is not visible; showWithTimeout starts the
            // loop again.
            if (isShowing()) {
                refreshControls();
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Looks up the layout's child views once. It is public so that a player can reach buttons such
     * as previous and next.
     */
    public static class ViewHolder {
        public final TextView fileName, currentTime, totalTime;
        public final PausePlayButton pausePlayButton;
        public final ImageButton prevButton, nextButton, rewindButton, fastForwardButton;
        public final StretchingButton layoutModeIndicator;
        public final SeekBar seekBar;

        ViewHolder(View root) {
            fileName = root.findViewById(R.id.file_name);
            currentTime = root.findViewById(R.id.time_current);
            totalTime = root.findViewById(R.id.time_total);
            pausePlayButton = root.findViewById(R.id.pause_play);
            prevButton = root.findViewById(R.id.prev);
            nextButton = root.findViewById(R.id.next);
            rewindButton = root.findViewById(R.id.rewind);
            fastForwardButton = root.findViewById(R.id.fast_forward);
            layoutModeIndicator = root.findViewById(R.id.layout_mode);
            seekBar = root.findViewById(R.id.seek_bar);
        }
    }

    public PlayerControlView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.player_control_view, this, true);
        viewHolder = new ViewHolder(this);
        viewHolder.seekBar.setMax(SEEK_BAR_MAX);
        setVisibility(GONE);

        viewHolder.pausePlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles on the player's current state, then restarts the hide timeout, which
                // also refreshes the icon.
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
                showControls();
            }
        });
        viewHolder.rewindButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clamped at zero; e.g. at 4000 ms with a 10000 ms step this seeks to 0.
                player.seekTo(Math.max(player.getCurrentPosition() - fastRewindMs, 0));
                showControls();
            }
        });
        viewHolder.fastForwardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clamped at the duration, so a step past the end lands on the last position.
                player.seekTo(Math.min(player.getCurrentPosition() + fastForwardMs, player.getDuration()));
                showControls();
            }
        });
        viewHolder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user moves seek. refreshControls moves the bar with fromUser false, so its
                // updates never feed back into a seek.
                if (fromUser) {
                    seekToProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setDragging(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the thumb restarts the timeout, so the controls stay 3000 ms after the
                // last drag.
                setDragging(false);
                showControls();
            }
        });
    }

    public void setPlayer(MediaController.MediaPlayerControl player) {
        this.player = player;
        refreshControls();
    }

    public void setFileName(String name) {
        viewHolder.fileName.setText(name);
    }

    public MediaControllerWrapper getMediaControllerWrapper() {
        if (mediaControllerWrapper == null) {
            mediaControllerWrapper = new MediaControllerWrapper(this);
        }
        return mediaControllerWrapper;
    }

    public void setFastForwardMs(int ms) {
        fastForwardMs = ms;
    }

    public void setFastRewindMs(int ms) {
        fastRewindMs = ms;
    }

    public ViewHolder getViewHolder() {
        return viewHolder;
    }

    public void setPrevListener(OnClickListener listener) {
        viewHolder.prevButton.setOnClickListener(listener);
    }

    public void setNextListener(OnClickListener listener) {
        viewHolder.nextButton.setOnClickListener(listener);
    }

    /**
     * While dragging, the seek bar is not moved by the progress updates (save as the controls come
     * up from hidden) and the controls stay.
     */
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public void showControls() {
        showWithTimeout(DEFAULT_TIMEOUT, null);
    }

    public void show() {
        showControls();
    }

    /**
     * Shows the controls, hiding them after timeout ms (never for 0); the given view, if any, takes
     * the focus. Coming up from hidden, the seek bar first takes the player's position, dragging or
     * not, so that a seek key steps from where the video is.
     */
    public void showWithTimeout(int timeout, View focusView) {
        // isShowing is read before the view becomes visible. The first refresh below therefore
        // ignores dragging only when the controls were hidden, and dragging is restored right
        // after.
        boolean wasDragging = dragging;
        dragging = dragging && isShowing();
        setVisibility(VISIBLE);
        if (focusView != null) {
            focusView.requestFocus();
        }
        // Clearing both first keeps a second copy of either runnable from running alongside the
        // first.
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(progressUpdater);
        // Runs directly now that the view is visible: it refreshes at once and schedules itself
        // every second.
        progressUpdater.run();
        dragging = wasDragging;
        // A zero or negative timeout leaves the controls up until hide is called.
        if (timeout > 0) {
            handler.postDelayed(hideRunnable, timeout);
        }
    }

    public void hide() {
        // Removing the updater stops the per-second refresh; it would also stop by itself once the
        // view is gone.
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(progressUpdater);
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /** Moves the controls into root, over what it shows. */
    public void attachTo(ViewGroup root) {
        // A view can have only one parent, and addView throws if it already has one, so the old
        // parent lets go first.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Seeks to the same share of the duration as progress is of the seek bar. */
    public void seekToProgress(int progress) {
        // The product is computed in long. E.g. duration 3,723,000 ms times progress 600 is
        // 2,233,800,000, past the int range; divided by 1000 it gives 2,233,800 ms.
        long position = (long) player.getDuration() * progress / viewHolder.seekBar.getMax();
        player.seekTo((int) position);
        // The time label follows the drag at once instead of waiting for the next refresh.
        viewHolder.currentTime.setText(TimeFormatter.formatTime(position));
    }

    /**
     * Brings the play/pause icon, the times, the seek bar and the layout mode indicator in line with
     * the player.
     */
    public void refreshControls() {
        // Nothing to show before setPlayer.
        if (player == null) {
            return;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        viewHolder.pausePlayButton.updateIcon(player.isPlaying());
        viewHolder.currentTime.setText(TimeFormatter.formatTime(position));
        viewHolder.totalTime.setText(TimeFormatter.formatTime(duration));
        // The bar is left alone while dragging, and a zero duration would divide by zero. E.g.
        // 61,000 ms of 3,723,000 ms gives 1000 * 61000 / 3723000 = 16.
        if (!dragging && duration > 0) {
            viewHolder.seekBar.setProgress((int) ((long) viewHolder.seekBar.getMax() * position / duration));
        }
        // Only the Vitamio VideoView reports a layout mode, so other players leave the indicator
        // as it is.
        if (player instanceof io.vov.vitamio.widget.VideoView) {
            viewHolder.layoutModeIndicator.applyMode(((io.vov.vitamio.widget.VideoView) player).getVideoLayout());
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Previous, next and the layout indicator keep their own enabled state.
        super.setEnabled(enabled);
        viewHolder.pausePlayButton.setEnabled(enabled);
        viewHolder.rewindButton.setEnabled(enabled);
        viewHolder.fastForwardButton.setEnabled(enabled);
        viewHolder.seekBar.setEnabled(enabled);
    }
}
