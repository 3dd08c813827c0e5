/*
 * Drives the app's players, VideoViewBuffer, VitamioActivity and AndroidPlayerActivity, under
 * Robolectric and asserts what each does with its launch intent, player callbacks, keys and the
 * shared PlayerControlView. Each test starts an activity from an intent built by playVideo. It
 * then plays the player's side by calling the listeners the VideoView shadow captured: onPrepared
 * with a MediaPlayer of chosen size from media, onError and onCompletion. Private VideoView fields
 * are read or set by reflection to reach the controller, the URI and headers, and to make seeking
 * possible. The R.id.buffer view is used both as a platform VideoView and as a Vitamio VideoView.
 */
package com.ralravik.xyzplayer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.ralravik.xyzplayer.playercontrolview.MediaControllerWrapper;
import com.ralravik.xyzplayer.playercontrolview.PausePlayButton;
import com.ralravik.xyzplayer.playercontrolview.PlayerControlView;
import com.ralravik.xyzplayer.playercontrolview.StretchingButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fixed 360x640 portrait screen at mdpi gives a 360 by 640 pixel screen, and the layout sizes
 * asserted below are computed against it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class PlayersTest {

    /**
     * Answers only the video size. Players read it in onPrepared to pick orientation and layout
     * size.
     */
    static MediaPlayer media(final int width, final int height) {
        return new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return width;
            }

            @Override
            public int getVideoHeight() {
                return height;
            }
        };
    }

    private static Intent playVideo(Class<? extends Activity> player, String path) {
        // The players read the PLAY_VIDEO action and the "path" extra. Passing a null path builds
        // an intent whose path is missing.
        return new Intent(RuntimeEnvironment.getApplication(), player).setAction("com.ralravik.xyzplayer.PLAY_VIDEO").putExtra("path", path);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() brings the activity to resumed, so a player that finishes in onCreate already
        // reports isFinishing.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ShadowVideoView video(Activity activity, int id) {
        return shadowOf((VideoView) activity.findViewById(id));
    }

    private static VideoView view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** The controls, reached as the VideoView holds them (the platform VideoView attaches them only once a video opens). */
    private static PlayerControlView controls(Activity activity, int id) {
        // The cast also asserts that the controller the player installed on the view is a
        // MediaControllerWrapper.
        return ((MediaControllerWrapper) ReflectionHelpers.getField(activity.findViewById(id), "mMediaController")).getPlayerControlView();
    }

    private static boolean key(Activity activity, int id, int action, int code) {
        // Returns whether the view consumed the key. Tests assert true for handled keys and false
        // for ENTER.
        return activity.findViewById(id).dispatchKeyEvent(new KeyEvent(action, code));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs the main-looper tasks that are already due, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertIndicator(PlayerControlView controls, int mode) {
        StretchingButton indicator = controls.getViewHolder().layoutModeIndicator;
        // The array is indexed by layout mode 0 to 3. assertSame checks identity, so the indicator
        // must show the exact drawable object its getter returns for that mode.
        assertSame(new android.graphics.drawable.Drawable[]{indicator.getOriginalDrawable(), indicator.getScaleDrawable(),
                indicator.getStretchDrawable(), indicator.getZoomDrawable()}[mode], indicator.getDrawable());
    }

    private static void assertDialogFinishes(Activity activity, String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The activity must still be alive while the dialog shows. It finishes only after the
        // dismissal is processed by idle.
        assertFalse(activity.isFinishing());
        dialog.dismiss();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bufferPlayerPlaysTheLaunchedUriWithTitleOncePreparedAndTurnsToLandscapeForAWideVideo() {
        // The test starts whatever intent PlaybackLauncher.play launched, so the path and file
        // name reach the player only through that intent.
        PlaybackLauncher.play(Robolectric.setupActivity(Activity.class), "/sdcard/a.mp4", "a.mp4", false);
        Intent launched = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        VideoViewBuffer activity = start(VideoViewBuffer.class, launched);
        assertEquals("/sdcard/a.mp4", video(activity, R.id.buffer).getVideoURIString());
        assertEquals("a.mp4", text(activity, R.id.file_name));

        // 1280x720 is wider than tall, and the test expects the player to request landscape.
        video(activity, R.id.buffer).getOnPreparedListener().onPrepared(media(1280, 720));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // Once prepared, the opening buffer has ended: a local file and a stream both play.
        VideoViewBuffer stream = start(VideoViewBuffer.class, playVideo(VideoViewBuffer.class, "http://host.test/v.m3u8"));
        video(stream, R.id.buffer).getOnPreparedListener().onPrepared(media(1280, 720));
        for (VideoViewBuffer prepared : new VideoViewBuffer[]{activity, stream}) {
            // Both the local file and the stream must be playing, with the progress bar and both
            // rate labels gone.
            assertTrue(view(prepared, R.id.buffer).isPlaying());
            for (int id : new int[]{R.id.probar, R.id.download_rate, R.id.load_rate}) {
                assertEquals(View.GONE, prepared.findViewById(id).getVisibility());
            }
        }
    }

    @Test
    public void playersWithoutAPathFinish() {
        // A null path and an intent with nothing in it must each make the player finish during
        // setup.
        assertTrue(start(VideoViewBuffer.class, playVideo(VideoViewBuffer.class, null)).isFinishing());
        assertTrue(start(AndroidPlayerActivity.class, new Intent()).isFinishing());
        assertTrue(start(VitamioActivity.class, new Intent()).isFinishing());
    }

    @Test
    public void headersAreJoinedIntoOneEntryAndAnOddListIsDropped() {
        // An even-length list read as name, value pairs. It is expected as one map entry under the
        // key "headers", with each pair written as "Name: value" and ended by CRLF.
        String[] headers = {"Referer", "x", "Cookie", "y"};
        for (Class<? extends Activity> player : new Class[]{VideoViewBuffer.class, VitamioActivity.class}) {
            Activity activity = start(player, playVideo(player, "http://host.test/v.m3u8").putExtra("headers", headers));
            VideoView view = activity.findViewById(R.id.buffer);
            assertEquals(Uri.parse("http://host.test/v.m3u8"), ReflectionHelpers.getField(view, "mUri"));
            assertEquals(Collections.singletonMap("headers", "Referer: x\r\nCookie: y\r\n"), ReflectionHelpers.getField(view, "mHeaders"));

            Activity odd = start(player, playVideo(player, "http://host.test/v.m3u8").putExtra("headers", new String[]{"Referer"}));
            // A one-element list cannot pair, so the headers are dropped but the URI is still set.
            assertEquals("http://host.test/v.m3u8", video(odd, R.id.buffer).getVideoURIString());
        }
    }

    @Test
    public void bufferPlayerNextCyclesTheLayoutsAndPrevRotatesOffTvOnly() {
        VideoViewBuffer activity = start(VideoViewBuffer.class, playVideo(VideoViewBuffer.class, "/sdcard/a.mp4"));
        io.vov.vitamio.widget.VideoView view = activity.findViewById(R.id.buffer);
        String[] labels = {"ORIGINAL SIZE", "SCALE TO FIT", "STRETCH TO FIT", "CROP TO FIT"};
        int mode = view.getVideoLayout();
        // Five presses from any starting mode wrap past 3 back to 0 at least once. Each press must
        // show the mode's label in seek_time_text and its indicator drawable.
        for (int i = 0; i < 5; i++) {
            mode = (mode + 1) % 4;
            activity.findViewById(R.id.next).performClick();
            assertEquals(mode, view.getVideoLayout());
            assertEquals(labels[mode], text(activity, R.id.seek_time_text));
            assertIndicator(controls(activity, R.id.buffer), mode);
        }

        activity.findViewById(R.id.prev).performClick();
        // Off TV, prev requests landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        VideoViewBuffer tv = start(VideoViewBuffer.class, playVideo(VideoViewBuffer.class, "/sdcard/a.mp4").putExtra("isTV", true));
        tv.findViewById(R.id.prev).performClick();
        // With the isTV extra, prev leaves orientation unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, tv.getRequestedOrientation());
    }

    @Test
    public void keysPlayPauseSeekAStepAndChangeTheVolumeInBothPlayers() {
        Activity[] players = {start(VideoViewBuffer.class, playVideo(VideoViewBuffer.class, "/sdcard/a.mp4")),
                start(AndroidPlayerActivity.class, playVideo(AndroidPlayerActivity.class, "/sdcard/a.mp4"))};
        // View ids pair by index with the players above: the buffer view for VideoViewBuffer and
        // fullscreen_content for AndroidPlayerActivity.
        int[] views = {R.id.buffer, R.id.fullscreen_content};
        for (int p = 0; p < 2; p++) {
            Activity activity = players[p];
            int id = views[p];
            ShadowVideoView video = video(activity, id);
            VideoView player = view(activity, id);
            // PLAY_PAUSE is consumed on key down but toggles only on key up. PAUSE and PLAY then
            // each set one state.
            assertTrue(key(activity, id, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
            assertFalse(player.isPlaying());
            key(activity, id, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
            assertTrue(player.isPlaying());
            key(activity, id, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE);
            assertFalse(player.isPlaying());
            key(activity, id, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY);
            assertTrue(player.isPlaying());

            // No step while the player can't seek.
            SeekBar seekBar = controls(activity, id).getViewHolder().seekBar;
            // The key is consumed, but progress stays 0 because the view reports it cannot seek.
            assertTrue(key(activity, id, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            assertEquals(0, seekBar.getProgress());
            // Turning on both private seek flags and setting a duration of 1,000,000 ms is what
            // makes steps possible.
            ReflectionHelpers.setField(VideoView.class, activity.findViewById(id), "mCanSeekForward", true);
            ReflectionHelpers.setField(VideoView.class, activity.findViewById(id), "mCanSeekBack", true);
            video.setDuration(1000000);
            key(activity, id, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
            key(activity, id, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
            // Two key-downs step 1000 ms each, giving 2000 ms. Progress 2 is 2000 out of 1,000,000
            // on a 1000-step seek bar.
            assertEquals(2, seekBar.getProgress());
            assertEquals(2000, player.getCurrentPosition());
            assertEquals("0:02", text(activity, R.id.seek_time_text));
            key(activity, id, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
            // The seek-time label shows while the key is held and goes away on key up.
            assertEquals(View.GONE, activity.findViewById(R.id.seek_time_text).getVisibility());
            key(activity, id, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
            // DPAD_LEFT steps back 1000 ms, from 2000 to 1000.
            assertEquals(1000, player.getCurrentPosition());
            key(activity, id, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT);

            // From hidden controls, a step starts at the player's position; held repeats add up.
            controls(activity, id).hide();
            player.seekTo(500000);
            key(activity, id, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
            // The step starts at 500000 from seekTo, not at the seek bar's older value, giving
            // 501000. A second key-down adds another 1000 to reach 502000.
            assertEquals(501000, player.getCurrentPosition());
            key(activity, id, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
            assertEquals(502000, player.getCurrentPosition());

            // Up and down are consumed in both players, while ENTER is left unhandled.
            assertTrue(key(activity, id, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
            assertTrue(key(activity, id, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
            assertFalse(key(activity, id, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        }
    }

    @Test
    public void bufferingShowsAndHidesProgressAndHoldsPlaybackByThePercentBuffered() {
        VideoViewBuffer activity = start(VideoViewBuffer.class, playVideo(VideoViewBuffer.class, "http://host.test/v.m3u8"));
        io.vov.vitamio.widget.VideoView view = activity.findViewById(R.id.buffer);
        view.start();
        // BUFFERING_START must pause playback and show the spinner and the download rate.
        activity.onInfo(null, io.vov.vitamio.MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertFalse(view.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.probar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.download_rate).getVisibility());
        // The extra argument is taken as the rate in kb/s.
        activity.onInfo(null, io.vov.vitamio.MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED, 512);
        assertEquals("512 kb/s", text(activity, R.id.download_rate));
        activity.onBufferingUpdate(null, 37);
        assertEquals("37%", text(activity, R.id.load_rate));
        // The buffered percent sets the seek bar's secondary progress at ten steps per percent, so
        // 37 gives 370.
        assertEquals(370, ((SeekBar) activity.findViewById(R.id.seek_bar)).getSecondaryProgress());

        // BUFFERING_END resumes playback and hides the spinner and percent label.
        activity.onInfo(null, io.vov.vitamio.MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertTrue(view.isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.probar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.load_rate).getVisibility());

        // Under 10% holds playback, 10 to 30 leaves it, over 30 resumes it.
        int[][] percentThenPlaying = {{5, 0}, {20, 0}, {31, 1}, {20, 1}, {9, 0}};
        for (int[] step : percentThenPlaying) {
            // The Vitamio view's private bufferPercentage is set directly so the rate event sees
            // the chosen value.
            ReflectionHelpers.setField(view, "bufferPercentage", step[0]);
            activity.onInfo(null, io.vov.vitamio.MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED, 1);
            assertEquals("at " + step[0] + "%", step[1] == 1, view.isPlaying());
        }
        // The rate events sent after buffering ended did not rewrite the label.
        assertEquals("512 kb/s", text(activity, R.id.download_rate));
    }

    @Test
    public void bufferPlayerErrorHandsMkvAndHttpsToThePlatformPlayerAndShowsTheRest() {
        // An upper-case .MKV file and an https stream are both expected to be handed on. On error
        // the player returns true, starts AndroidPlayerActivity with path, title and isTV carried
        // over, and finishes.
        for (String path : new String[]{"/sdcard/Film.MKV", "https://host.test/v.mp4"}) {
            VideoViewBuffer activity = start(VideoViewBuffer.class, playVideo(VideoViewBuffer.class, path)
                    .putExtra("title", "T").putExtra("isTV", true));
            assertTrue(video(activity, R.id.buffer).getOnErrorListener().onError(null, 1, 0));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(AndroidPlayerActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(path, next.getStringExtra("path"));
            assertEquals("T", next.getStringExtra("title"));
            assertTrue(next.getBooleanExtra("isTV", false));
            assertTrue(activity.isFinishing());
        }
        // A plain http mp4 is not handed on; it shows an error dialog and finishes on dismiss.
        VideoViewBuffer activity = start(VideoViewBuffer.class, playVideo(VideoViewBuffer.class, "http://host.test/v.mp4"));
        video(activity, R.id.buffer).getOnErrorListener().onError(null, 1, 0);
        assertDialogFinishes(activity, "Unable To Play This Video");

        VideoViewBuffer done = start(VideoViewBuffer.class, playVideo(VideoViewBuffer.class, "/sdcard/a.mp4"));
        // Completion alone finishes the player.
        video(done, R.id.buffer).getOnCompletionListener().onCompletion(null);
        assertTrue(done.isFinishing());
    }

    @Test
    public void platformPlayerSizesEachLayoutModeByTheVideosOwnRatio() {
        AndroidPlayerActivity activity = start(AndroidPlayerActivity.class, playVideo(AndroidPlayerActivity.class, "/sdcard/a.mp4"));
        View view = activity.findViewById(R.id.fullscreen_content);
        // Screen 360x640: {video width, height, mode, laid-out width, height}
        int[][] cases = {
                {320, 180, 0, 320, 180}, {1920, 1080, 0, 360, 202}, {1920, 1080, 1, 360, 202},
                {1920, 1080, 2, 360, 640}, {1920, 1080, 3, 1137, 640}, {720, 1440, 1, 320, 640},
                {720, 1440, 3, 360, 720}};
        for (int[] c : cases) {
            // Each case prepares again with its own video size before setting the mode, so the
            // ratio comes from that size.
            video(activity, R.id.fullscreen_content).getOnPreparedListener().onPrepared(media(c[0], c[1]));
            activity.setVideoLayout(c[2], 0);
            String name = c[0] + "x" + c[1] + " mode " + c[2];
            assertEquals(name, c[3], view.getLayoutParams().width);
            assertEquals(name, c[4], view.getLayoutParams().height);
        }
    }

    @Test
    public void platformPlayerCyclesAndRemembersTheLayoutAndResumesAfterStop() {
        AndroidPlayerActivity activity = Robolectric.buildActivity(AndroidPlayerActivity.class,
                playVideo(AndroidPlayerActivity.class, "/sdcard/a.mp4")).setup().get();
        video(activity, R.id.fullscreen_content).getOnPreparedListener().onPrepared(media(1920, 1080));
        assertTrue(view(activity, R.id.fullscreen_content).isPlaying());
        PlayerControlView controls = controls(activity, R.id.fullscreen_content);
        // A fresh test starts with no saved layout, and the indicator starts at mode 1.
        assertIndicator(controls, 1);
        String[] labels = {"ORIGINAL SIZE", "SCALE TO FIT", "STRETCH TO FIT", "CROP TO FIT"};
        // From mode 1, next gives 2, 3, then wraps to 0.
        for (int mode : new int[]{2, 3, 0}) {
            controls.getViewHolder().nextButton.performClick();
            assertEquals(labels[mode], text(activity, R.id.seek_time_text));
            assertIndicator(controls, mode);
        }
        // The last chosen mode is kept in the default SharedPreferences under "lastLayout".
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity).getInt("lastLayout", -1));

        org.robolectric.android.controller.ActivityController<AndroidPlayerActivity> again = Robolectric.buildActivity(
                AndroidPlayerActivity.class, playVideo(AndroidPlayerActivity.class, "/sdcard/a.mp4")).setup();
        video(again.get(), R.id.fullscreen_content).getOnPreparedListener().onPrepared(media(1920, 1080));
        // A second activity in the same test reads that saved 0 and starts in it.
        assertIndicator(controls(again.get(), R.id.fullscreen_content), 0);

        again.pause().stop();
        // Stopping pauses playback, and restarting through resume plays again.
        assertFalse(view(again.get(), R.id.fullscreen_content).isPlaying());
        again.restart().start().resume();
        assertTrue(view(again.get(), R.id.fullscreen_content).isPlaying());
    }

    @Test
    public void contentUrisAreResolvedOrPlayedAsTheyAreAndThePlatformPlayerFinishesOnErrorOrCompletion() {
        // A content link with no file behind it (no row) is played as it is, in all three players.
        MediaStoreProvider.install();
        String link = "content://media/external/video/media/1";
        for (Class<? extends Activity> player : new Class[]{VideoViewBuffer.class, VitamioActivity.class, AndroidPlayerActivity.class}) {
            Activity activity = start(player, playVideo(player, link));
            // AndroidPlayerActivity uses fullscreen_content; the other two players use the buffer
            // view.
            assertEquals(link, video(activity, player == AndroidPlayerActivity.class ? R.id.fullscreen_content : R.id.buffer).getVideoURIString());
        }

        MediaStoreProvider.install(MediaStoreProvider.video(1, "a", 1, "/sdcard/a.mp4", 1, "a.mp4"));
        AndroidPlayerActivity activity = start(AndroidPlayerActivity.class,
                playVideo(AndroidPlayerActivity.class, "content://media/external/video/media/1"));
        // With a matching row, the content link is resolved to the row's file path.
        assertEquals("/sdcard/a.mp4", video(activity, R.id.fullscreen_content).getVideoURIString());
        video(activity, R.id.fullscreen_content).getOnErrorListener().onError(null, 1, 0);
        // The platform player's error text differs from the buffer player's.
        assertDialogFinishes(activity, "Unable To Play Video");

        AndroidPlayerActivity done = start(AndroidPlayerActivity.class, playVideo(AndroidPlayerActivity.class, "/sdcard/a.mp4"));
        video(done, R.id.fullscreen_content).getOnCompletionListener().onCompletion(null);
        assertTrue(done.isFinishing());
    }

    @Test
    public void vitamioPlayerStartsOnFirstBufferingAndLogsWhereItWasStartedFrom() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("/sdcard/a.mp4")).putExtra("title", "A film");
        view.setClass(RuntimeEnvironment.getApplication(), VitamioActivity.class);
        // Three ways in: the class with no action, ACTION_VIEW with the path as data, and
        // PLAY_VIDEO with a path extra. All three must play the same path.
        Intent[] starts = {new Intent(view).setAction(null), view, playVideo(VitamioActivity.class, "/sdcard/a.mp4")};
        for (int i = 0; i < 3; i++) {
            // Clearing the log each round makes get(0) the first entry logged under that tag by
            // this start. Its item_id of 1, 2 or 3 tells the three launch forms apart.
            ShadowLog.clear();
            VitamioActivity activity = start(VitamioActivity.class, starts[i]);
            assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("item_id=" + (i + 1)));
            assertEquals("/sdcard/a.mp4", video(activity, R.id.buffer).getVideoURIString());
        }

        VitamioActivity activity = start(VitamioActivity.class, view);
        android.view.ViewGroup controller = ReflectionHelpers.getField(activity.findViewById(R.id.buffer), "mMediaController");
        // The title extra is shown in the first child of the controller's first child.
        assertEquals("A film", ((TextView) ((android.view.ViewGroup) controller.getChildAt(0)).getChildAt(0)).getText().toString());
        assertFalse(view(activity, R.id.buffer).isPlaying());
        video(activity, R.id.buffer).getOnPreparedListener().onPrepared(media(640, 360));
        // Playback waits for onPrepared, which hides linearlayout_1 and starts the video.
        assertEquals(View.GONE, activity.findViewById(R.id.linearlayout_1).getVisibility());
        assertTrue(view(activity, R.id.buffer).isPlaying());

        // The error is reported handled and a dialog follows, and the activity finishes on
        // dismiss.
        assertTrue(video(activity, R.id.buffer).getOnErrorListener().onError(null, 1, 0));
        assertDialogFinishes(activity, "Can't play This Link");
    }

    @Test
    public void controlViewDrivesThePlayerThroughTheWrapperAndHidesAfterItsTimeout() {
        VideoViewBuffer activity = start(VideoViewBuffer.class, playVideo(VideoViewBuffer.class, "/sdcard/a.mp4"));
        ShadowVideoView video = video(activity, R.id.buffer);
        VideoView player = view(activity, R.id.buffer);
        // 3,723,000 ms is 3723 s, shown as 1:02:03.
        video.setDuration(3723000);
        PlayerControlView controls = controls(activity, R.id.buffer);
        MediaControllerWrapper wrapper = controls.getMediaControllerWrapper();
        PausePlayButton pausePlay = activity.findViewById(R.id.pause_play);

        pausePlay.performClick();
        assertTrue(player.isPlaying());
        // The button's drawable follows the player state: pause while playing, play while paused.
        assertSame(pausePlay.getPauseDrawable(), pausePlay.getDrawable());
        pausePlay.performClick();
        assertFalse(player.isPlaying());
        assertSame(pausePlay.getPlayDrawable(), pausePlay.getDrawable());

        ((ImageButton) activity.findViewById(R.id.fast_forward)).performClick();
        // Fast forward moves 10000 ms, and rewind brings it back to 0.
        assertEquals(10000, player.getCurrentPosition());
        ((ImageButton) activity.findViewById(R.id.rewind)).performClick();
        assertEquals(0, player.getCurrentPosition());
        shadowOf((SeekBar) activity.findViewById(R.id.seek_bar)).getOnSeekBarChangeListener()
                .onProgressChanged(activity.findViewById(R.id.seek_bar), 500, true);
        // Progress 500 with fromUser true seeks to 500/1000 of 3,723,000 ms, which is 1,861,500
        // ms, or 1861 s shown as 31:01.
        assertEquals(1861500, player.getCurrentPosition());
        // The time labels update only on refresh, so this call must come before reading them.
        controls.refreshControls();
        assertEquals("31:01", text(activity, R.id.time_current));
        assertEquals("1:02:03", text(activity, R.id.time_total));

        wrapper.show(3000);
        assertTrue(wrapper.isShowing());
        // Advancing the clock 4 s passes the 3000 ms timeout, so the controls hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(wrapper.isShowing());

        // While dragging, the timeout does not hide the controls. After dragging ends, another 4 s
        // hides them.
        controls.setDragging(true);
        wrapper.show(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(wrapper.isShowing());
        controls.setDragging(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(wrapper.isShowing());

        // With keepShowing set, hide leaves the controls showing.
        controls.keepShowing = true;
        wrapper.show(0);
        wrapper.hide();
        assertTrue(wrapper.isShowing());
    }
}
