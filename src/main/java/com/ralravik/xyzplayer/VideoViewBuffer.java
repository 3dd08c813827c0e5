/*
 * Plays one video link in a full-screen Vitamio VideoView. The link comes from the "path" extra of
 * a custom play action or from the intent data, and the activity finishes at once when there is
 * none. onCreate turns content links into file paths where it can, sets the source with optional
 * request headers, wires the PlayerControlView and key listeners, and registers this activity for
 * buffering, info, completion and error callbacks. The info and buffering callbacks share
 * mbuffer_ended to decide when to show the spinner and rate texts. On error, mkv or https links go
 * to AndroidPlayerActivity, and other links show a dialog that finishes the activity.
 */
package com.ralravik.xyzplayer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralravik.xyzplayer.playercontrolview.PlayerControlView;
import com.ralravik.xyzplayer.playercontrolview.TimeFormatter;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own listener for four player events; they are attached near the end of
 * onCreate, so none fires before the views and playerControls exist.
 */
public class VideoViewBuffer extends Activity implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    /**
     * Holds the link as played: the raw intent value, or the file path it resolved to. onError
     * reads it again to choose between handing off and showing a dialog.
     */
    private String path;
    private VideoView mVideoView;
    private ProgressBar pb;
    private TextView seekTimeText;
    private TextView downloadRateText;
    private TextView loadRateText;
    private PlayerControlView playerControls;
    private AudioManager audioManager;
    private String title;
    /**
     * Starts false and turns true on the first MEDIA_INFO_BUFFERING_END. It never turns back, so
     * later buffering starts no longer pause playback or bring up the spinner and rate texts.
     */
    private boolean mbuffer_ended;
    private RelativeLayout rootLayout;
    /**
     * Set from the "isTV" extra or the device features, and passed on in onError so the fallback
     * player gets the same answer.
     */
    private boolean isTvDevice;
    /**
     * Created on the main thread in the field initializer, so its delayed hides run on the UI
     * thread; the overlay and key seeks share it to cancel each other's pending hides.
     */
    private final Handler overlayHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Vitamio.isInitialized(this);

        setContentView(R.layout.videobuffer);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Reset here so each new activity instance starts in the initial buffering phase.
        mbuffer_ended = false;

        mVideoView = (VideoView) findViewById(R.id.buffer);
        seekTimeText = (TextView) findViewById(R.id.seek_time_text);
        pb = (ProgressBar) findViewById(R.id.probar);

        downloadRateText = (TextView) findViewById(R.id.download_rate);
        loadRateText = (TextView) findViewById(R.id.load_rate);
        rootLayout = (RelativeLayout) findViewById(R.id.root);

        Intent from = getIntent();
        String action = from.getAction();
        path = null;
        // The custom action carries the link in an extra; any other launch, such as a view intent,
        // carries it as the intent data.
        if (action != null && action.equals("com.ralravik.xyzplayer.PLAY_VIDEO")) {
            path = from.getStringExtra("path");
        } else {
            Uri data = from.getData();
            if (data != null) {
                path = data.toString();
            }
        }

        // Finishing and returning here skips every listener setup below, so the callbacks never
        // see a null path.
        if (path == null || path.isEmpty()) {
            finish();
            return;
        }

        title = from.getStringExtra("title");
        // Empty rather than null, since the title is shown by the controls and passed on again in
        // onError.
        if (title == null) title = "";

        // A content link with no file path behind it (no data column, no row) is played as it is.
        if (path.startsWith("content://")) {
            // Only a content link with a resolvable file path is replaced; a null result leaves
            // the content link as it was.
            String filePath = resolveContentPath(VideoViewBuffer.this, Uri.parse(path));
            if (filePath != null) path = filePath;
        }

        // The played link keeps the scheme of path, which the error fallback also uses
        Uri playLink = Uri.parse(path);

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){

            @Override
            public void onPrepared(MediaPlayer player) {
                Log.i("mytag", "inside my prepared listener");
                // Pins the speed to normal each time the player is prepared.
                player.setPlaybackSpeed(1.0f);
                int width = player.getVideoWidth();
                int height = player.getVideoHeight();
                Log.i("mytag", "width: " + width + ", height: " + height);
                // Only a strictly wider video forces landscape. Square or taller videos keep
                // whatever orientation the device is in.
                if (width > height) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

            }
        });
        Log.i("mytag" , path);
        String[] headers = from.getStringArrayExtra("headers");
        // Headers come as a flat name/value array, so an odd length is ignored and the plain
        // source call is used instead.
        if (headers != null && headers.length % 2 == 0) {
            Map<String, String> headersMap = new HashMap<String, String>();
            String headerText = "";
            for (int i = 0; i < headers.length; i++) {
                // The extra i++ consumes the name and the loop's i++ skips past the value. For
                // example {"A","1","B","2"} builds "A: 1\r\nB: 2\r\n".
                headerText += headers[i++] + ": " + headers[i] + "\r\n";
            }
            // All pairs travel as one CRLF-joined string under the single "headers" key.
            headersMap.put("headers", headerText);
            try {
                mVideoView.setVideoURI(playLink, headersMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                mVideoView.setVideoURI(playLink);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        playerControls = new PlayerControlView(this);
        playerControls.setPlayer(mVideoView);
        playerControls.setFileName(title);
        // The controls' wrapper becomes the view's media controller, anchored to the view itself,
        // so showing the controls places them over the video.
        mVideoView.setMediaController(playerControls.getMediaControllerWrapper());
        playerControls.getMediaControllerWrapper().setAnchorView(mVideoView);
        playerControls.setFastForwardMs(10000);
        playerControls.setFastRewindMs(10000);
        // The prev and next buttons are used here for orientation and video layout rather than for
        // track changes.
        playerControls.getViewHolder().prevButton.setVisibility(View.VISIBLE);
        playerControls.getViewHolder().nextButton.setVisibility(View.VISIBLE);
        //check if it's a TV device
        isTvDevice = getIntent().getBooleanExtra("isTV",false) || isTelevision();

        // On a TV no prev listener is set, so the button does nothing there and the orientation
        // cannot be toggled.
        if(!isTvDevice) {
            playerControls.setPrevListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggle between portrait and landscape
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    // Recomputes the video size for the new orientation after the request.
                    mVideoView.refreshVideoLayout();
                }
            });
        }


        playerControls.setNextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentLayout = mVideoView.getVideoLayout();
                // Steps to the next layout constant by adding one, and wraps from
                // VIDEO_LAYOUT_ZOOM back to VIDEO_LAYOUT_ORIGIN, so repeated presses cycle through
                // all four modes.
                int nextLayout = currentLayout == VideoView.VIDEO_LAYOUT_ZOOM ? VideoView.VIDEO_LAYOUT_ORIGIN : currentLayout + 1;
                mVideoView.setVideoLayout(nextLayout, 0);
                Log.i("mytag","nextlisterner");
                if(nextLayout == VideoView.VIDEO_LAYOUT_ORIGIN)
                    showOverlayText("ORIGINAL SIZE");
                else if(nextLayout == VideoView.VIDEO_LAYOUT_SCALE)
                    showOverlayText("SCALE TO FIT");
                else if(nextLayout == VideoView.VIDEO_LAYOUT_STRETCH)
                    showOverlayText("STRETCH TO FIT");
                else if(nextLayout == VideoView.VIDEO_LAYOUT_ZOOM)
                    showOverlayText("CROP TO FIT");
                // Refreshes the control views after the layout change.
                playerControls.refreshControls();
            }
        });
        playerControls.getViewHolder().seekBar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //right press
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    // Each D-pad right press moves the bar by one progress unit and seeks there at
                    // once, while dragging stays set until the key is released.
                    if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
                        playerControls.setDragging(true);
                        playerControls.getViewHolder().seekBar.incrementProgressBy(1);
                        playerControls.seekToProgress(playerControls.getViewHolder().seekBar.getProgress());
                        return true;
                    }
                } else if (event.getAction() == KeyEvent.ACTION_UP){
                    if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
                        // The up event is not consumed; it falls through to return false after
                        // dragging is cleared.
                        playerControls.setDragging(false);
                    }
                }
                //left press
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
                        playerControls.setDragging(true);

                        playerControls.getViewHolder().seekBar.incrementProgressBy(-1);
                        playerControls.seekToProgress(playerControls.getViewHolder().seekBar.getProgress());
                        return true;
                    }
                } else if (event.getAction() == KeyEvent.ACTION_UP){
                    if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
                        playerControls.setDragging(false);
                    }
                }
                return false;
            }
        });

        mVideoView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                int action = event.getAction();
                Log.i("mytag", "action: " + action + ", key pressed: " + keyCode);
                // android tv play/pause key pressed
                if ((action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
                    return true;
                }
                if ((action == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
                    if (!mVideoView.isPlaying()) {
                        mVideoView.start();
                    } else {
                        mVideoView.pause();
                    }
                    return true;
                }

                //android tv play key pressed
                if ((action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY)) {
                    return true;
                }
                if ((action == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY)) {
                    if (!mVideoView.isPlaying()) {
                        mVideoView.start();
                    }
                    // Unlike play/pause, the up events of play and pause return false, so they are
                    // still passed on after acting.
                    return false;
                }

                // android tv pause key pressed
                if ((action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE)) {
                    return true;
                }
                if ((action == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE)) {
                    if (mVideoView.isPlaying()) {
                        mVideoView.pause();
                    }
                    return false;
                }


                // right / fast forward key pressed
                if ((action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)) {

                    // Each down event, including auto-repeat while held, advances one seek bar
                    // step. The seek time text stays visible because any pending overlay hide is
                    // cancelled.
                    if (mVideoView.canSeekForward()) {
                        playerControls.setDragging(true);
                        playerControls.showControls();
                        playerControls.getViewHolder().seekBar.incrementProgressBy(1);
                        playerControls.seekToProgress(playerControls.getViewHolder().seekBar.getProgress());
                        seekTimeText.setText(TimeFormatter.formatTime(mVideoView.getCurrentPosition()));
                        seekTimeText.setVisibility(View.VISIBLE);
                        overlayHandler.removeCallbacksAndMessages(null);
                    }

                    return true;
                }
                // right press up
                if ((action == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)) {
                    // Releasing the key ends dragging and hides the seek time; the up event is not
                    // consumed.
                    if (mVideoView.canSeekForward()) {
                        playerControls.setDragging(false);
                        seekTimeText.setVisibility(View.GONE);
                    }
                    return false;
                }
                // left press down
                if ((action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND)) {
                    if (mVideoView.canSeekBackward()) {
                        playerControls.setDragging(true);
                        playerControls.showControls();
                        playerControls.getViewHolder().seekBar.incrementProgressBy(-1);
                        playerControls.seekToProgress(playerControls.getViewHolder().seekBar.getProgress());
                        seekTimeText.setText(TimeFormatter.formatTime(mVideoView.getCurrentPosition()));
                        seekTimeText.setVisibility(View.VISIBLE);
                        overlayHandler.removeCallbacksAndMessages(null);
                    }
                    return true;
                }
                // left press up
                if ((action == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND)) {
                    if (mVideoView.canSeekBackward()) {
                        playerControls.setDragging(false);
                        seekTimeText.setVisibility(View.GONE);
                    }
                    return false;
                }
                // up press down
                if ((action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
                    // The AudioManager is looked up lazily on the first volume key and then cached
                    // in the field.
                    if(audioManager == null) {
                        audioManager =
                                (AudioManager) getSystemService(AUDIO_SERVICE);
                    }
                    if(audioManager != null)
                        audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    return true;
                }
                // down press down
                if ((action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
                    if(audioManager == null) {
                        audioManager =
                                (AudioManager) getSystemService(AUDIO_SERVICE);
                    }
                    if (audioManager != null)
                        audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    return true;
                }
                return false;
            }
        });

        // Focus is needed for the view's key listener to get D-pad and media keys.
        mVideoView.requestFocus();

        mVideoView.setOnBufferingUpdateListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnBufferingUpdateListener(this);

        // Sets a 32-bit surface format before playback, together with the high quality setting.
        mVideoView.getHolder().setFormat(PixelFormat.RGBX_8888);
        mVideoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);
    }

    private void showOverlayText(String text) {
        seekTimeText.setText(text);
        seekTimeText.setVisibility(View.VISIBLE);
        // The Handler is bound to the main looper. Each call posts its own hide after 1.5 s and
        // cancels the earlier one, as a seek time does, so no older timer hides a newer label.
        overlayHandler.removeCallbacksAndMessages(null);
        overlayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                seekTimeText.setVisibility(View.GONE);
            }
        }, 1500);
    }

    private boolean isTelevision(){
        // Jelly Bean through KitKat check FEATURE_TELEVISION and Lollipop and later check
        // FEATURE_LEANBACK; anything older counts as not a TV.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            PackageManager packageManager = getPackageManager();
            return packageManager.hasSystemFeature(PackageManager.FEATURE_TELEVISION);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            PackageManager packageManager = getPackageManager();
            return packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK);
        } else {
            return false;
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {

        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:

                Log.i("fucktag", "buffer started");
                // Only during the initial phase, and only if playing, does a buffering start pause
                // the video and show the spinner with blank rate texts, which the rate callbacks
                // then fill in.
                if (!mbuffer_ended && mVideoView.isPlaying()) {
                    mVideoView.pause();
                    pb.setVisibility(View.VISIBLE);
                    downloadRateText.setText("");
                    loadRateText.setText("");
                    downloadRateText.setVisibility(View.VISIBLE);
                    loadRateText.setVisibility(View.VISIBLE);
                }

                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:

                Log.i("fucktag", "buffer ended");
                if (!mbuffer_ended) {
                    mbuffer_ended = true;
                }
                // Resumes on every buffering end, not just the first, and hides the spinner and
                // both rate texts.
                mVideoView.start();
                pb.setVisibility(View.GONE);
                downloadRateText.setVisibility(View.GONE);
                loadRateText.setVisibility(View.GONE);
                break;
            case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                Log.i("fucktag", "rate changed " + mVideoView.getBufferPercentage());


                if (!mbuffer_ended) {
                    // For this event extra carries the download rate, which is shown only during
                    // the initial phase.
                    downloadRateText.setText(extra + " kb/s");
                }

                // Pauses below 10% buffered and resumes above 30%, but the resume only happens
                // after the first buffering end. Between 10 and 30 the play state is left
                // unchanged, for example at 20%.
                if (mVideoView.getBufferPercentage() < 10) {
                    mVideoView.pause();
                } else if (mbuffer_ended && mVideoView.getBufferPercentage() > 30) {
                    mVideoView.start();
                }

                break;
        }
        // Every info event is reported as handled, including event codes the switch does not list.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (!mbuffer_ended) {
            // The percent text is updated only until the first buffering end.
            loadRateText.setText(percent + "%");
        }
        SeekBar seekbar = playerControls.getViewHolder().seekBar;

        // Scales the buffered percent to the seek bar's range. For example a max of 1000 and 45%
        // gives a secondary progress of 450; multiplying before dividing keeps the integer result
        // from dropping to zero.
        int seekSecondaryProgress = (seekbar.getMax() * percent) / 100;
        seekbar.setSecondaryProgress(seekSecondaryProgress);
    }


    /**
     * @param context The context.
     * @param uri     The Uri to query.
     */
    public String resolveContentPath(Context context, Uri uri) {
        // Stays null when the cursor is null or when a query or read step throws, such as
        // getColumnIndexOrThrow when the column is missing; the finally block closes any cursor
        // that was opened.
        String result = null;

        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            if (cursor == null) {
                return null;
            }
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        // Leaves the player as soon as the video ends.
        finish();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The check is on the resolved path and is case-insensitive only for ".mkv". A resolved
        // file path for an mkv takes the fallback too, while an http link gets the dialog.
        if (path.toLowerCase().contains(".mkv") || path.startsWith("https")) {
            Intent intent = new Intent(this, AndroidPlayerActivity.class);
            // Copies every original extra first, then overwrites path, title and isTV with the
            // values this activity resolved.
            intent.putExtras(getIntent());
            intent.putExtra("path",path);
            intent.putExtra("title",title);
            intent.putExtra("isTV",isTvDevice);
            startActivity(intent);
            finish();
        } else {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(VideoViewBuffer.this);
            alertBuilder.setMessage("Unable To Play This Video");
            alertBuilder.setPositiveButton("OK", null);
            // Any dismissal, through OK or otherwise, finishes the activity so it does not stay on
            // a dead player.
            alertBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    VideoViewBuffer.this.finish();
                }
            });
            alertBuilder.show();
        }
        // Returns true on both branches, so the error counts as handled.
        return true;
    }
}
