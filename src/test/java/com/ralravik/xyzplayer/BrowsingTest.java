/*
 * Robolectric tests that run the browsing screens against a media store installed through
 * MediaStoreProvider. They cover album grouping, the album and all-videos lists, favourites across
 * a restart, local file and stream entry, and the banner choice. Helpers wait with idleUntil for
 * fragments and adapters to appear, lay lists out so their view holders exist, and pop each
 * started intent to check its target and extras. PlaybackLauncher's static playlist and the saved
 * preferences are inspected directly.
 */
package com.ralravik.xyzplayer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.nbsp.materialfilepicker.FilePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.ralravik.xyzplayer.MediaStoreProvider.idleUntil;
import static com.ralravik.xyzplayer.MediaStoreProvider.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

    @Before
    public void setUp() {
        // Five rows: two in holiday with sizes 100 and 50, one with no album, and one each in
        // Birthday and zoo.
        MediaStoreProvider.install(
                video(1, "holiday", 100, "/sdcard/holiday/a.mp4", 61000, "a.mp4"),
                video(2, "holiday", 50, "/sdcard/holiday/b.mp4", 3723000, "b.mp4"),
                video(3, null, 70, "/sdcard/loose.mp4", 1000, "loose.mp4"),
                video(4, "Birthday", 7, "/sdcard/birthday/c.mp4", 2000, "c.mp4"),
                video(5, "zoo", 9, "/sdcard/zoo/d.mp4", 3000, "d.mp4"));
    }

    private static MainActivity start(boolean isTV) {
        // isTV is passed on the launching intent; the TV tests rely on it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isTV", isTV);
        // setup drives the activity through create, start and resume.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(androidx.fragment.app.FragmentActivity activity, Class<T> type) throws Exception {
        // A one-slot array, because the lambda may only capture effectively final locals. If
        // several fragments match, the last one listed wins.
        final Fragment[] found = new Fragment[1];
        idleUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // Requiring a view skips fragments that exist but have not built their layout yet.
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        return (T) found[0];
    }

    static RecyclerView loadedList(Fragment fragment) throws Exception {
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView_videos);
        idleUntil(() -> list.getAdapter() != null);
        // Rows are only created by layout. The list is therefore measured and laid out at 1000 by
        // 2000 before findViewHolderForAdapterPosition can return them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /**
     * Reads the first text line of the row at that position; the list must already be laid out.
     */
    static String rowText(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(android.R.id.text1)).getText().toString();
    }

    private static ListView loadedAlbums(MainActivity activity) throws Exception {
        ListView list = fragment(activity, AlbumsFragment.class).getView().findViewById(R.id.listView_albums);
        idleUntil(() -> list.getAdapter() != null);
        return list;
    }

    static Intent nextStarted(Class<? extends Activity> type) {
        // Pops the next recorded start, so each started activity is checked at most once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void albumsGroupCountAndSortCaseInsensitivelyAndOpenTheAlbum() throws Exception {
        // Three albums, because the row with no album forms none.
        ListView list = loadedAlbums(start(false));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Birthday", ((Album) list.getAdapter().getItem(0)).getName());
        Album holiday = (Album) list.getAdapter().getItem(1);
        assertEquals("holiday", holiday.getName());
        assertEquals(2, holiday.getVideoCount());
        assertEquals(150, holiday.getTotalSize());
        assertEquals("zoo", ((Album) list.getAdapter().getItem(2)).getName());

        // Position 1 is holiday.
        shadowOf(list).performItemClick(1);
        Intent intent = nextStarted(VideosActivity.class);
        assertEquals("holiday", intent.getStringExtra("albumName"));
        // Defaulting to true makes the check fail when the extra is missing, rather than passing
        // as false.
        assertFalse(intent.getBooleanExtra("isTV", true));
    }

    @Test
    public void noAlbumsShowsTheHintOffTvOnly() throws Exception {
        // A store holding only an album-less video leaves no albums, so the phone hint appears.
        MediaStoreProvider.install(video(3, null, 70, "/sdcard/loose.mp4", 1000, "loose.mp4"));
        TextView error = fragment(start(false), AlbumsFragment.class).getView().findViewById(R.id.textView_error);
        idleUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("No videos found!\nTap the yellow button to browse local storage or play online stream", error.getText().toString());

        // With nothing installed, TV mode shows the message without the button hint.
        MediaStoreProvider.install();
        TextView tvError = fragment(start(true), AlbumsFragment.class).getView().findViewById(R.id.textView_error);
        idleUntil(() -> tvError.getVisibility() == View.VISIBLE);
        assertEquals("No videos found!", tvError.getText().toString());
    }

    @Test
    public void albumScreenListsItsVideosAndPlaysTheTappedOne() throws Exception {
        // Opened directly, the way the albums list opens it, with the extras VideosActivity hands
        // to its fragment.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideosActivity.class)
                .putExtra("albumName", "holiday").putExtra("isTV", true);
        org.robolectric.android.controller.ActivityController<VideosActivity> screen = Robolectric.buildActivity(VideosActivity.class, intent).setup();
        VideosActivity activity = screen.get();
        RecyclerView list = loadedList(fragment(activity, VideoListFragment.class));
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 1 is the second holiday row.
        assertEquals("b.mp4", rowText(list, 1));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The tap stored the album's two videos and the tapped index before starting the player.
        assertEquals(2, PlaybackLauncher.playlist.size());
        assertEquals(1, PlaybackLauncher.playlistIndex);
        Intent play = nextStarted(VideoViewBuffer.class);
        assertEquals("/sdcard/holiday/b.mp4", play.getData().toString());
        assertEquals("b.mp4", play.getStringExtra("title"));
        // isTV reaches the player intent; the false default proves it was set.
        assertTrue(play.getBooleanExtra("isTV", false));

        // Coming back to the screen keeps the list as it was; a video added to the media store shows.
        RecyclerView.Adapter<?> shown = list.getAdapter();
        screen.pause().stop().restart().start().resume();
        assertSame(shown, list.getAdapter());
        MediaStoreProvider.rows.add(video(6, "holiday", 5, "/sdcard/holiday/e.mp4", 1000, "e.mp4"));
        // The change notice on the videos URI makes the list load again, so the test waits for the
        // third row.
        activity.getContentResolver().notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void videosTabListsEveryVideoAndPlaysTheTappedOne() throws Exception {
        MainActivity activity = start(false);
        RecyclerView list = loadedList(fragment(activity, VideosFragment.class));
        // Every row is listed, including the one without an album.
        assertEquals(5, list.getAdapter().getItemCount());

        // Position 3 is the fourth installed row, c.mp4 in Birthday.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(5, PlaybackLauncher.playlist.size());
        assertEquals(3, PlaybackLauncher.playlistIndex);
        assertEquals("c.mp4", PlaybackLauncher.playlist.get(3).getDisplayName());
        assertEquals("/sdcard/birthday/c.mp4", nextStarted(VideoViewBuffer.class).getData().toString());

        // A view made anew (the fragment detached and attached again) gets the list again.
        VideosFragment videos = fragment(activity, VideosFragment.class);
        // commitNow applies each transaction before the next line runs, so the old view is gone
        // before the new one is built.
        activity.getSupportFragmentManager().beginTransaction().detach(videos).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(videos).commitNow();
        assertEquals(5, loadedList(videos).getAdapter().getItemCount());
    }

    @Test
    public void favouriteAddedByLongPressIsListedAfterRestartAndRemovedByTap() throws Exception {
        MainActivity activity = start(false);
        ViewPager pager = activity.findViewById(R.id.pager);
        // Switches to the Videos tab so that its rows can be long-pressed.
        pager.setCurrentItem(1);
        RecyclerView videos = loadedList(fragment(activity, VideosFragment.class));
        // Row 1 is b.mp4.
        videos.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        assertEquals("Added To Favourites", ShadowToast.getTextOfLatestToast());
        // Selecting the favourites tab reloads it through MainActivity's page listener.
        pager.setCurrentItem(2);
        FavouritesFragment shown = fragment(activity, FavouritesFragment.class);
        assertEquals(1, loadedList(shown).getAdapter().getItemCount());

        // Taken out on the Videos tab, the last favourite leaves no row when its tab shows again.
        pager.setCurrentItem(1);
        videos.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        assertEquals("Removed From Favourites", ShadowToast.getTextOfLatestToast());
        pager.setCurrentItem(2);
        // With no favourites the list gets no adapter and the empty message shows.
        assertNull(((RecyclerView) shown.getView().findViewById(R.id.recyclerView_videos)).getAdapter());
        assertEquals(View.VISIBLE, shown.getView().findViewById(R.id.textView_error).getVisibility());
        videos.findViewHolderForAdapterPosition(1).itemView.performLongClick(); // added again for the restart

        // A new activity on the same application reads the favourite back from preferences.
        MainActivity restarted = start(false);
        ((ViewPager) restarted.findViewById(R.id.pager)).setCurrentItem(2);
        FavouritesFragment favourites = fragment(restarted, FavouritesFragment.class);
        RecyclerView list = loadedList(favourites);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("b.mp4", rowText(list, 0));

        // A tap on a favourite here removes it, leaving an empty list and the empty message.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        TextView empty = favourites.getView().findViewById(R.id.textView_error);
        assertEquals("No Videos Added to Favourites", empty.getText().toString());
        // The store confirms the removal was saved.
        assertEquals(0, new FavouritesStore(restarted).getFavourites(restarted).size());
    }

    private static AlertDialog chooseSource(MainActivity activity, int item) throws Exception {
        // The floating button opens the source dialog; item 0 is a local file and item 1 a stream
        // URL.
        fragment(activity, AlbumsFragment.class).getView().findViewById(R.id.fab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(item);
        // Idling the main looper lets the follow-up dialog or activity start before it is looked
        // up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void enterStream(MainActivity activity, String url) throws Exception {
        AlertDialog dialog = chooseSource(activity, 1);
        ((EditText) dialog.findViewById(R.id.edittext_1)).setText(url);
        // Confirms the entered URL and lets the result run.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void localFileIsPickedAndPlayedOnlyWhenItIsAVideo() throws Exception {
        MainActivity activity = start(false);
        chooseSource(activity, 0);
        Intent picker = nextStarted(FilePickerActivity.class);

        AlbumsFragment albums = fragment(activity, AlbumsFragment.class);
        // None of these has a video extension: a text file, a name ending in a dot, and a bare
        // name.
        for (String notVideo : new String[]{"/sdcard/notes.txt", "/sdcard/clip.", "/sdcard/mp4"}) {
            ShadowToast.reset();
            // Called directly with request code 1, so the rejections need no picker round trip.
            albums.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("result_file_path", notVideo));
            assertEquals(notVideo, "Selected File Is Not A Video File", ShadowToast.getTextOfLatestToast());
        }
        // None of the rejected paths started an activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Goes through the real result path. An upper-case extension is accepted, and the title is
        // the file name.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("result_file_path", "/sdcard/movies/clip.MP4"));
        Intent play = nextStarted(VideoViewBuffer.class);
        assertEquals(Uri.parse("/sdcard/movies/clip.MP4"), play.getData());
        assertEquals("clip.MP4", play.getStringExtra("title"));
    }

    @Test
    public void streamUrlIsTrimmedPlayedAndRememberedAndABlankOneRefused() throws Exception {
        MainActivity activity = start(false);
        enterStream(activity, "   ");
        // A blank entry is refused with a toast and starts nothing.
        assertEquals("No URL Entered", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        enterStream(activity, " http://example.test/live.m3u8 ");
        // The surrounding spaces are trimmed before playback.
        assertEquals("http://example.test/live.m3u8", nextStarted(VideoViewBuffer.class).getData().toString());
        AlertDialog again = chooseSource(activity, 1);
        // Reopening the dialog pre-fills the last URL played.
        assertEquals("http://example.test/live.m3u8", ((EditText) again.findViewById(R.id.edittext_1)).getText().toString());
    }

    @Test
    public void floatingButtonIsHiddenOnTv() throws Exception {
        assertEquals(View.GONE, fragment(start(true), AlbumsFragment.class).getView().findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void bannersAreOffByDefaultAndFollowTheAdNetwork() throws Exception {
        LinearLayout albumsBanner = fragment(start(false), AlbumsFragment.class).getView().findViewById(R.id.fb_banner_container);
        // With no banner preferences, nothing is added to the container.
        assertEquals(0, albumsBanner.getChildCount());

        // commit writes synchronously, so the activity started next sees these settings.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("is_banner_1_enabled", true).putBoolean("is_banner_2_enabled", true)
                .putString("ad_network", "fb").commit();
        MainActivity fb = start(false);
        ViewGroup fbAlbums = fragment(fb, AlbumsFragment.class).getView().findViewById(R.id.fb_banner_container);
        assertTrue(fbAlbums.getChildAt(0) instanceof com.facebook.ads.AdView);
        // The Videos page exists too, because the pager also creates the page next to the one
        // shown.
        ViewGroup fbVideos = fragment(fb, VideosFragment.class).getView().findViewById(R.id.fb_banner_container);
        assertTrue(fbVideos.getChildAt(0) instanceof com.facebook.ads.AdView);

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ad_network", "admob").commit();
        // With admob chosen, the container holds Google's AdView instead.
        ViewGroup banner = fragment(start(false), AlbumsFragment.class).getView().findViewById(R.id.fb_banner_container);
        View adMob = banner.getChildAt(0);
        assertTrue(adMob instanceof com.google.android.gms.ads.AdView);
        // GONE is what showBannerAd's listener sets when a load fails.
        idleUntil(() -> adMob.getVisibility() == View.GONE);
    }
}
