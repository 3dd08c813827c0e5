/*
 * Starts MainActivity under Robolectric and checks that its three tabs appear only once reading
 * external storage is allowed. It then prints the visible texts of the tab strip and the album
 * list. MediaStoreProvider.install both grants that permission and supplies the video that the
 * album list loads.
 */
package com.ralravik.xyzplayer;

import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: README's start command runs this test alone, and it prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheThreeTabs() throws Exception {
        // One video in album "Camera", so the album list has a row to wait for before printing.
        MediaStoreProvider.install(MediaStoreProvider.video(1, "Camera", 2048, "/sdcard/DCIM/a.mp4", 5000, "a.mp4"));
        // setup() drives the activity through create, start and resume, so the tabs already exist
        // when it returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Albums", tabs.getTabAt(0).getText());
        assertEquals("Videos", tabs.getTabAt(1).getText());
        assertEquals("Favourites", tabs.getTabAt(2).getText());

        ListView albums = BrowsingTest.fragment(activity, AlbumsFragment.class).getView().findViewById(R.id.listView_albums);
        // The album list fills asynchronously from a loader, so printing before this wait would
        // show an empty list.
        MediaStoreProvider.idleUntil(() -> albums.getChildCount() > 0);
        System.out.println("== " + activity.getTitle() + " ==");
        print(activity.findViewById(R.id.tabs));
        print(albums);
    }

    @Test
    public void tabsWaitForTheStoragePermission() {
        // Nothing installs MediaStoreProvider here, so the permission is not granted: no tabs are
        // built and the activity asks for it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(0, tabs.getTabCount());
        assertEquals(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The test answers with request code 1 and a grant, after which the same TabLayout gains
        // its three tabs.
        activity.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(3, tabs.getTabCount());
    }

    /**
     * Walks the view tree depth first. It stops at any view that is not VISIBLE, skipping that
     * view's whole subtree, and prints only TextViews with non-empty text. Empty TextViews and
     * other leaf views print nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
