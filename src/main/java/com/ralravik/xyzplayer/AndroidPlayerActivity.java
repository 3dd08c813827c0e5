/*
 * Plays one video, named by the intent's "path" and "title" extras, in a full-screen VideoView
 * driven by a PlayerControlView. onCreate turns the path into a playable URI and wires the key,
 * button, error, completion and prepared listeners, then starts loading. onPrepared records the
 * video size and applies the saved layout mode. setVideoLayout is the single place that sizes the
 * view and stores the mode, in the field and in shared preferences under "lastLayout"; the next
 * button, configuration changes and preparation all call it. onStop and onStart share
 * resumeOnStart to pause playback and later resume it.
 */
package com.ralravik.xyzplayer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralravik.xyzplayer.playercontrolview.PlayerControlView;
import com.ralravik.xyzplayer.playercontrolview.TimeFormatter;

import io.vov.vitamio.utils.ScreenResolution;

public class AndroidPlayerActivity extends AppCompatActivity {

    private VideoView videoView;
    private PlayerControlView controlView;
    /**
     * Current layout mode. The next button cycles it through 0 (original size), 1 (scale to fit),
     * 2 (stretch) and 3 (crop), and setVideoLayout also sizes for 4. It is loaded from preferences
     * with a default of 1.
     */
    private int layoutMode;
    /**
     * Video width over height. It stays 0 until onPrepared, and setVideoLayout reads 0 as "size
     * not known yet".
     */
    private float videoScale;
    private ProgressBar progressBar;
    private int videoWidth, videoHeight;
    private TextView seekTimeText;
    private AudioManager audioManager;
    /**
     * Set in onStop only when the video was playing, so onStart restarts only playback that the
     * stop interrupted.
     */
    private boolean resumeOnStart = false;
    /**
     * Runs the delayed hide of seekTimeText; each new overlay or seek removes all of its pending
     * callbacks first.
     */
    private final Handler overlayHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_android_player);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        videoView = (VideoView) findViewById(R.id.fullscreen_content);
        progressBar = findViewById(R.id.progressbar);
        seekTimeText = findViewById(R.id.seek_time_text);
        String url = "";

        Intent intent = getIntent();
        String path = intent.getStringExtra("path");
        String fileName = intent.getStringExtra("title");

        // With no path there is nothing to play, so the activity closes before any listener is
        // wired.
        if (path == null || path.isEmpty()) {
            finish();
            return;
        }

        if (fileName == null) {
            fileName = "";
        }

        // Content URIs are turned into a file path through MediaStore's DATA column. When that
        // gives null, the content URI is played as it is.
        if (path.startsWith("content://")) {
            url = getPathFromUri(this, Uri.parse(path));
            if (url == null) url = path;
        } else {
            url = path;
        }

        controlView = new PlayerControlView(this);
        controlView.setPlayer(videoView);
        controlView.setFileName(fileName);
        videoView.setMediaController(controlView.getMediaControllerWrapper());

        // Each fast-forward or rewind step of the controller moves 10 s.
        controlView.setFastForwardMs(10000);
        controlView.setFastRewindMs(10000);
        // Both buttons are shown and given other jobs: prev flips the screen orientation (not on
        // TV) and next cycles the layout mode.
        controlView.getViewHolder().prevButton.setVisibility(View.VISIBLE);
        controlView.getViewHolder().nextButton.setVisibility(View.VISIBLE);

        // TV mode comes from the "isTV" extra or from the device's features. On TV the prev button
        // gets no listener.
        boolean isTV = getIntent().getBooleanExtra("isTV", false) || this.isTelevisionDevice();

        if (!isTV) {
            controlView.setPrevListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asks for the opposite orientation, then reapplies the current layout mode.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    else
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    setVideoLayout(layoutMode, 0);
                }
            });
        }

        // Remote and keyboard keys for the video view. For play/pause, play and pause the key down
        // is consumed and the action runs on key up, so one press gives one action.
        videoView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.i("mytag", "key pressed: " +keyCode );
                if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE){
                    return true;
                }
                else if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE){
                    if (!videoView.isPlaying())
                        videoView.start();
                    else
                        videoView.pause();
                    return true;
                }
                if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_MEDIA_PLAY){
                    return true;
                }
                else if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MEDIA_PLAY){
                    {
                        if (!videoView.isPlaying())
                            videoView.start();
                    }
                }
                if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE){
                    return true;
                }
                else if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE){
                    if (videoView.isPlaying())
                        videoView.pause();
                }
                // Key down on right or fast-forward moves the seek bar one step and seeks there,
                // while dragging stays set until key up. The current position is shown in
                // seekTimeText, and any pending hide is cancelled so the text stays until key up
                // hides it.
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)) {
                    if (videoView.canSeekForward()) {
                        controlView.setDragging(true);
                        controlView.showControls();
                        controlView.getViewHolder().seekBar.incrementProgressBy(1);
                        controlView.seekToProgress(controlView.getViewHolder().seekBar.getProgress());
                        seekTimeText.setText(TimeFormatter.formatTime(videoView.getCurrentPosition()));
                        seekTimeText.setVisibility(View.VISIBLE);
                        overlayHandler.removeCallbacksAndMessages(null);
                    }
                    return true;
                }
                else if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)) {
                    {
                        if (videoView.canSeekForward()) {
                            controlView.setDragging(false);
                            seekTimeText.setVisibility(View.GONE);
                        }
                    }
                }
                else if ((event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND))) {
                    // Mirror of the forward case: one step back on the seek bar, with the same
                    // dragging flag and time text.
                    if (videoView.canSeekBackward()) {
                        controlView.setDragging(true);
                        controlView.showControls();
                        controlView.getViewHolder().seekBar.incrementProgressBy(-1);
                        controlView.seekToProgress(controlView.getViewHolder().seekBar.getProgress());
                        seekTimeText.setText(TimeFormatter.formatTime(videoView.getCurrentPosition()));
                        seekTimeText.setVisibility(View.VISIBLE);
                        overlayHandler.removeCallbacksAndMessages(null);
                    }
                    return true;
                }
                else if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND)) {
                    if (videoView.canSeekBackward()) {
                        controlView.setDragging(false);
                        seekTimeText.setVisibility(View.GONE);
                    }
                }
                else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    // The AudioManager is fetched on the first volume key and kept. Up raises and
                    // down lowers the volume one step, with the system volume UI shown.
                    if (audioManager == null)
                        audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
                    if (audioManager != null)
                        audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    return true;
                }
                else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (audioManager == null)
                        audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
                    if (audioManager != null)
                        audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    return true;
                }
                // Other keys and other actions are left to the default handling.
                return false;
            }
        });

        controlView.setNextListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This local copy of the field decides the next mode. It wraps 3 to 0, so mode 3
                // gives 0 and mode 1 gives 2.
                int layoutMode = AndroidPlayerActivity.this.layoutMode;
                int nextLayoutMode = layoutMode == 3 ? 0 : layoutMode + 1;
                setVideoLayout(nextLayoutMode, 0);
                if (nextLayoutMode == 0)
                    showOverlayText("ORIGINAL SIZE");
                else if(nextLayoutMode == 1)
                    showOverlayText("SCALE TO FIT");
                else if (nextLayoutMode == 2)
                    showOverlayText("STRETCH TO FIT");
                else if (nextLayoutMode == 3)
                    showOverlayText("CROP TO FIT");
                // The indicator takes the layout mode itself. This reads the field after
                // setVideoLayout has stored the new mode.
                controlView.getViewHolder().layoutModeIndicator.applyMode(AndroidPlayerActivity.this.layoutMode);
            }
        });


        // While the seek bar has focus, left and right move it one step and seek at once. Unlike
        // the video view's keys, no time text is shown.
        controlView.getViewHolder().seekBar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    controlView.setDragging(true);
                    controlView.getViewHolder().seekBar.incrementProgressBy(1);
                    controlView.seekToProgress(controlView.getViewHolder().seekBar.getProgress());
                    return true;
                }else if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    controlView.setDragging(false);
                }
                else if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
                    controlView.setDragging(true);
                    controlView.getViewHolder().seekBar.incrementProgressBy(-1);
                    controlView.seekToProgress(controlView.getViewHolder().seekBar.getProgress());
                    return true;
                }
                else if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    controlView.setDragging(false);
                }
                return false;
            }
        });

        // On a playback error, playback stops and a message is shown, and closing the dialog in
        // any way ends the activity. Returning true marks the error as handled, so VideoView does
        // not go on to call the completion listener.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                videoView.stopPlayback();
                new AlertDialog.Builder(AndroidPlayerActivity.this)
                        .setMessage("Unable To Play Video")
                        .setPositiveButton("OK", null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        }).show();

                return true;
            }
        });

        // The activity ends as soon as the video finishes.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });

        // The spinner stays visible until onPrepared hides it.
        progressBar.setVisibility(View.VISIBLE);


        // The mode is read before loading starts, so onPrepared can apply it as soon as the size
        // is known.
        layoutMode = PreferenceManager.getDefaultSharedPreferences(this).getInt("lastLayout", 1);

        videoView.setVideoURI(Uri.parse(url));

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBar.setVisibility(View.GONE);
                videoView.start();
                controlView.showControls();

                videoHeight = mp.getVideoHeight();
                videoWidth = mp.getVideoWidth();
                // Width over height: a 1920x1080 video gives 1.777 and a 1080x1920 one 0.5625.
                videoScale = (float) videoWidth / videoHeight;

                // Wider-than-tall videos force landscape. Portrait and square videos leave the
                // orientation as it is.
                if (videoWidth > videoHeight)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                // The first real layout, now that videoScale is nonzero. The indicator is then set
                // to the mode that was stored.
                setVideoLayout(layoutMode, 0);
                controlView.getViewHolder().layoutModeIndicator.applyMode(layoutMode);
            }
        });
    }

    /**
     * seekTimeText is reused here to show short status messages, such as the layout mode names.
     */
    private void showOverlayText(String text){

        seekTimeText.setText(text);
        seekTimeText.setVisibility(View.VISIBLE);
        // The text is hidden 1.5 s after it was shown. A newer text, or a seek time, cancels the
        // older hide.
        overlayHandler.removeCallbacksAndMessages(null);
        overlayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                seekTimeText.setVisibility(View.GONE);
            }
        }, 1500);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A new configuration can change the screen size and ratio, so the layout is worked out
        // again for the same mode.
        setVideoLayout(layoutMode, 0);
        controlView.getViewHolder().layoutModeIndicator.applyMode(layoutMode);
    }

    @Override
    protected void onStop() {
        // Only a video that is playing is paused and flagged, so a video the user paused stays
        // paused after onStart.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            resumeOnStart = true;
        }

        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The flag is cleared only when playback is actually restarted.
        if (resumeOnStart) {
            if (videoView != null && !videoView.isPlaying()) {
                videoView.start();
                resumeOnStart = false;
            }
        }
    }

    /**
     * Looks up the DATA column of a content URI to get a file path. It returns null when the
     * resolver gives no cursor, when the column is missing, or when the cursor is empty, because
     * getString then throws and the catch handles it. The cursor is closed on every path.
     */
    public String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        String filePath;
        try {

            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(uri, proj, null, null, null);

            if (cursor == null) {
                return null;
            }
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            filePath = cursor.getString(column_index);
        } catch (Exception e) {
            filePath = null;
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return filePath;
    }

    /**
     * The scale argument overrides the video's ratio only above 0.01; every caller here passes 0,
     * so the video's own ratio is used.
     */
    public void setVideoLayout(int layoutMode, float scale) {
        // Before prepare the video's size is unknown: only the mode is kept, for onPrepared.
        if (videoScale == 0) {
            this.layoutMode = layoutMode;
            return;
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        // Screen width and height in pixels, taken from Vitamio's ScreenResolution, are what modes
        // 0 to 3 size against.
        Pair<Integer, Integer> res = ScreenResolution.getResolution(this);

        int screenWidth = res.first;
        int screenHeight = res.second;
        float screenRatio = screenWidth / (float) screenHeight;
        scale = scale > .01f ? scale : videoScale;

        int w = videoWidth, h = videoHeight;

        // Native size, used only when the video is smaller than the screen in both directions;
        // otherwise mode 0 falls through to the fit branch. A 1280x720 video on a 1920x1080 screen
        // gets 720 * 1.777 = 1280 by 720. Passing 0 to addRule removes the edge alignments that
        // stretch may have set.
        if (layoutMode == 0 && (w < screenWidth && h < screenHeight)) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            lp.width = (int) (h * scale);
            lp.height = h;
        } else if (layoutMode == 3) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            lp.width = (screenRatio > scale ? screenWidth : (int) (screenHeight * scale));
            lp.height = (screenRatio < scale ? screenHeight : (int) (screenWidth / scale));
        } else if (layoutMode == 4) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

            ViewGroup parent = (ViewGroup) videoView.getParent();
            float containerRatio = parent.getWidth() / (float) parent.getHeight();

            lp.width = (containerRatio < scale) ? parent.getWidth() : Math.round(parent.getHeight() * scale);
            lp.height = (containerRatio > scale) ? parent.getHeight() : Math.round(parent.getWidth() / scale);
        } else {
            // Modes 1 and 2 end up here, as does mode 0 when the video is larger than the screen.
            // With fit, a 4:3 video on a 1920x1080 screen gets 1080 * 1.333 = 1440 by 1080, with
            // bars at the sides.
            boolean stretch = layoutMode == 2;

            if (stretch) {
                // Stretch pins all four edges to the parent and takes the full screen size,
                // ignoring the ratio.
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }

            lp.width = (stretch || screenRatio < scale) ? screenWidth : (int) (screenHeight * scale);
            lp.height = (stretch || screenRatio > scale) ? screenHeight : (int) (screenWidth / scale);
        }

        videoView.setLayoutParams(lp);
        // The surface buffer stays at the video's own pixel size, whatever the view's size.
        videoView.getHolder().setFixedSize(w, h);
        io.vov.vitamio.utils.Log.d("VIDEO: %dx%dx%f, Surface: %dx%d, LP: %dx%d, Window: %dx%dx%f", videoWidth, videoHeight, videoScale, w, h, lp.width, lp.height, screenWidth, screenHeight, screenRatio);

        // The mode is stored and saved only after a real layout; the early return above keeps it
        // in the field but does not save it.
        this.layoutMode = layoutMode;
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("lastLayout", this.layoutMode).apply();
    }

    private boolean isTelevisionDevice() {

        boolean isTV = false;

        // API 16 to 20 check the television feature and API 21 and above check leanback. Older
        // versions always count as not a TV.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            isTV = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEVISION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isTV = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
        }

        return isTV;
    }

}
