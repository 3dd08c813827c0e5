/*
 * Plays one video chosen by the launching intent, taking the path from a "path" extra for the
 * custom play action or from the intent data otherwise. It turns content URIs into file paths,
 * attaches optional request headers, sets up a Vitamio video view with a media controller, and
 * logs the launch source to Firebase Analytics. The activity registers itself as the player's
 * listener: playback starts on the first buffering update, and the activity closes when playback
 * completes or after an error dialog is dismissed.
 */
package com.ralravik.xyzplayer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class VitamioActivity extends Activity implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener {
    /**
     * Stays null when no path is found, which is why onStop checks it before use.
     */
    private VideoView mVideoView;
    /**
     * Shown until the first buffering update; once it is hidden, later updates no longer restart
     * playback.
     */
    private LinearLayout linearLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Vitamio.isInitialized(this);
        setContentView(R.layout.activity_vitamio);

        // from records how the activity was launched: the custom play action, a view action, or
        // anything else.
        String path = null, from = null;
        Intent receivedIntent = getIntent();
        String action = receivedIntent.getAction();
        if (action != null && action.equals("com.ralravik.xyzplayer.PLAY_VIDEO")) {
            from = "LiveNetTV";
            path = receivedIntent.getStringExtra("path");
        } else {
            if (action != null && action.equals(Intent.ACTION_VIEW))
                from = "External";
            else
                from = "Internal";
            Uri uri = receivedIntent.getData();
            if (uri != null)
                path = uri.toString();
        }
        // Without a path the activity closes at once, skipping view setup and the analytics event.
        if (path == null) {
            finish();
        } else {
            // The title extra becomes the controller's file name, and is empty when absent.
            String file_name = receivedIntent.getStringExtra("title");
            if (file_name == null)
                file_name = "";
            // Content URIs are turned into a file path through MediaStore; when the lookup fails
            // the content URI is played as it is.
            if (path.startsWith("content://")) {
                String realPath = getRealPathFromURI(this, Uri.parse(path));
                if (realPath != null)
                    path = realPath;
            }
            mVideoView = (VideoView) findViewById(R.id.buffer);
            Uri uri = Uri.parse(path);
            Log.i("mytag", path);
            String[] mHeaders = receivedIntent.getStringArrayExtra("headers");
            // Headers arrive as alternating key/value entries
            if (mHeaders != null && mHeaders.length % 2 == 0) {
                String key;
                String value;
                Map<String, String> headers = new HashMap<String, String>();
                // All pairs are folded into one map entry keyed "headers", each written as "key:
                // value" plus CRLF; for example {"Referer","a","Accept","b"} yields "Referer:
                // a\r\nAccept: b\r\n". An odd-length array drops the headers entirely.
                for (int i = 0; i < mHeaders.length; ) {
                    key = mHeaders[i];
                    i++;
                    // The even-length check keeps this second read inside the array.
                    value = mHeaders[i];
                    String previous = headers.get("headers");
                    headers.put("headers", (previous == null ? "" : previous) + key + ": " + value + "\r\n");
                    Log.i("mytag", "key: " + key);
                    i++;
                }
                mVideoView.setVideoURI(uri, headers);
            } else {
                mVideoView.setVideoURI(uri);
            }
            linearLayout = (LinearLayout) findViewById(R.id.linearlayout_1);
            MediaController mediaController = new MediaController(this);
            mediaController.setFileName(file_name);
            mediaController.setInstantSeeking(true);
            mediaController.setAnchorView(mVideoView);
            mVideoView.setMediaController(mediaController);
            mVideoView.requestFocus();
            // The stretch layout with aspect ratio 0 is passed through to the Vitamio VideoView.
            mVideoView.setVideoLayout(VideoView.VIDEO_LAYOUT_STRETCH, 0);
            mVideoView.getHolder().setFormat(PixelFormat.RGBX_8888);
            mVideoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);
            mVideoView.setOnBufferingUpdateListener(this);
            mVideoView.setOnErrorListener(this);
            mVideoView.setOnCompletionListener(this);
            // Only sets normal speed once prepared; playback itself begins in onBufferingUpdate.
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.setPlaybackSpeed(1.0f);
                }
            });
            // Obtain the FirebaseAnalytics instance.
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            // The item id encodes the source: 1 for internal, 2 for external, 3 for the custom
            // play action. Both branches above set from, so these comparisons never see null.
            if (from.toLowerCase(Locale.ROOT).equals("internal")) bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, 1);
            else if (from.toLowerCase(Locale.ROOT).equals("external")) bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, 2);
            else bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, 3);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, from);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Any playback error shows this dialog, and dismissing it by OK or otherwise closes the
        // activity. Returning true reports the error as handled.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Can't play This Link");
        builder.setPositiveButton("OK", null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
        builder.show();
        return true;
    }

    @Override
    protected void onStop() {
        if (mVideoView != null) {
            // Playback is stopped whenever the activity leaves the screen, so returning to it does
            // not resume the stream.
            mVideoView.stopPlayback();
        }
        super.onStop();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Finishing on completion returns to whatever launched the player.
        finish();
    }

    /**
     * Reads the MediaStore DATA column from the first row of the query result. A null cursor, or
     * any exception such as reading when there are no rows, leads to null. The cursor is closed on
     * every path.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        // Only the first buffering update acts: it hides the layout and starts playback, and after
        // that isShown is false, so later updates and their percent are ignored.
        if (linearLayout.isShown()) {
            linearLayout.setVisibility(View.GONE);
            mVideoView.start();
        }
    }
}
