/*
 * Lists the device's videos grouped into albums, and lets the user play a picked local file or a
 * typed stream URL. onCreateView shows an optional banner, starts loader 1 and wires the add
 * button. onCreateLoader queries MediaStore video rows ordered by album, and onLoadFinished folds
 * those rows into Album entries for an AlbumAdapter, whose item clicks open VideosActivity for one
 * album. The isTv flag, read from the hosting activity's intent in onCreateView, hides the add
 * button and shortens the empty message. The file picker's result comes back through
 * onActivityResult under request code 1.
 */
package com.ralravik.xyzplayer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nbsp.materialfilepicker.MaterialFilePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlbumsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private com.google.android.gms.ads.AdView adMobView;
    private ListView albumListView;
    /**
     * Rebuilt on each delivery of a non-empty cursor and passed to a new AlbumAdapter.
     */
    private List<Album> albums;
    private ProgressBar progressBar;
    private TextView errorText;
    private AdView fbAdView;
    /**
     * Set in onCreateView from the intent extra "isTV"; stays false when the fragment has no
     * activity.
     */
    private boolean isTv;
    private LinearLayout bannerContainer;
    /**
     * Captured at the start of onCreateView; the banner helpers and the add button's dialog build
     * their views with it, so it must be set before they run.
     */
    private FragmentActivity fragmentActivity;

    /**
     * Replaces whatever is in the banner container with a new AdMob banner, so repeated calls
     * don't stack banners. The ad unit id comes from preferences, falling back to
     * TheApp.bannerAdUnitId1. The view is kept in adMobView so onDestroy can destroy it.
     */
    private void showBannerAd() {
        Log.i("mytag", "going to show banner ad");
        bannerContainer.removeAllViews();
        adMobView=new com.google.android.gms.ads.AdView(fragmentActivity);
        bannerContainer.addView(adMobView);
        SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(fragmentActivity);
        String adUnitId=preferences.getString(getString(R.string.key_banner_ad_unit_id_1),TheApp.bannerAdUnitId1);
        adMobView.setAdUnitId(adUnitId);
        Log.i("mytag", "banner id: "+adUnitId);
        adMobView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        AdRequest adRequest=new AdRequest.Builder().build();
        // The banner is made GONE when loading fails and VISIBLE once an ad arrives, so a failed
        // request takes no space.
        adMobView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adMobView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adMobView.setVisibility(View.VISIBLE);
            }
        });
        adMobView.loadAd(adRequest);
    }

    /**
     * Same idea as showBannerAd but with a Facebook banner, 50 high, under placement
     * TheApp.fbBannerPlacementId1; kept in fbAdView so onDestroy can destroy it.
     */
    private void showFbBannerAd() {
        Log.i("mytag", "going to show fb banner ad");
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        bannerContainer.removeAllViews();
        fbAdView = new AdView(fragmentActivity, TheApp.fbBannerPlacementId1, AdSize.BANNER_HEIGHT_50);
        bannerContainer.addView(fbAdView);
        fbAdView.loadAd();
    }

    /**
     * True when the text after the last dot maps to a MIME type starting with "video". For
     * "/sdcard/clip.mp4" the extension is "mp4", whose type "video/mp4" passes. A path ending in
     * "." gives an empty extension and false. With no dot, lastIndexOf returns -1, so the whole
     * path is looked up as the extension. An unknown extension gives a null type, treated as not a
     * video.
     */
    private boolean isVideoFile(String path) {

        int lastDotIndex = path.lastIndexOf('.');
        String ext = path.substring(lastDotIndex + 1).trim();
        if (!(ext.isEmpty())) {
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            return mimeType != null && mimeType.indexOf("video") == 0;
        }
        return false;
    }

    public AlbumsFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("mytag", "inside albums frag");
        fragmentActivity=getActivity();
        View view=inflater.inflate(R.layout.fragment_albums, container, false);

        albumListView=(ListView) view.findViewById(R.id.listView_albums);
        progressBar= (ProgressBar) view.findViewById(R.id.progressbar);
        errorText= (TextView) view.findViewById(R.id.textView_error);
        bannerContainer= (LinearLayout)view.findViewById(R.id.fb_banner_container);
        SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Banner slot 1 stays off unless this preference is set.
        boolean isBannerEnabled=preferences.getBoolean(getString(R.string.is_banner_1_enabled),false);

        //load and show banner ad if eligible
        String adNetwork=preferences.getString(getString(R.string.ad_network),"");
        // Network "fb" picks the Facebook banner; any other value, including the empty default,
        // picks AdMob.
        if(isBannerEnabled)
        {
            if(adNetwork.equals("fb"))
            {
                showFbBannerAd();
            }
            else
            {
                showBannerAd();
            }
        }

        // Loader id 1 with this fragment as callbacks: onCreateLoader builds the query and
        // onLoadFinished later receives the cursor.
        getLoaderManager().initLoader(1,null,this);
        FloatingActionButton fab=view.findViewById(R.id.fab);

        // Without an activity the TV flag can't be read, so the else branch just hides the button.
        if(fragmentActivity!=null) {
            Intent intent=fragmentActivity.getIntent();
            isTv=intent.getBooleanExtra("isTV",false);
            if(isTv)
            {
                fab.setVisibility(View.GONE);
            }
            else
            {
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder=new AlertDialog.Builder(fragmentActivity);
                        builder.setTitle("Select File Source");
                        builder.setItems(new String[]{"Local Video File", "Online Stream"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialoginterface, int which) {
                                // Item 0 is the local file picker; its result returns to
                                // onActivityResult under request code 1, which is checked there.
                                if(which==0)
                                {
                                    new MaterialFilePicker()
                                            .withSupportFragment(AlbumsFragment.this)
                                            .withRequestCode(1)
                                            .withHiddenFiles(true)
                                            .start();
                                }
                                else
                                {
                                    AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
                                    builder.setTitle("Online Stream");
                                    final View dialogView= View.inflate(getActivity(), R.layout.input_alert_layout_2,null);
                                    final EditText urlInput=(EditText)dialogView.findViewById(R.id.edittext_1);
                                    //restoring url
                                    urlInput.setText(preferences.getString("lastStreamUrl",""));
                                    builder.setView(dialogView);
                                    builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            String url=urlInput.getText().toString().trim();
                                            // A blank entry only shows a toast; the positive
                                            // button closes the dialog either way, so the user
                                            // must reopen it.
                                            if(url.isEmpty())
                                            {
                                                Toast.makeText(getActivity(),"No URL Entered",Toast.LENGTH_SHORT).show();
                                            }
                                            else
                                            {
                                                //saving for restoration later
                                                preferences.edit().putString("lastStreamUrl",url).apply();
                                                // A stream has no file name, so it is played with an
                                                // empty title.
                                                PlaybackLauncher.play(getActivity(),url,"",isTv);
                                            }
                                        }
                                    }).setNegativeButton("cancel",null).show();
                                }
                            }
                        }).show();
                    }
                });
            }
        }
        else
        {
            fab.setVisibility(View.GONE);
        }
        return view;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Hidden again at the start of onLoadFinished.
        progressBar.setVisibility(View.VISIBLE);

        // Column order matters: onLoadFinished reads album at index 0, size at 1 and file path at
        // 2.
        String[] projection={MediaStore.Video.Media.ALBUM,MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATA};
        // Sorting by album puts rows of one album next to each other, which the grouping in
        // onLoadFinished depends on.
        return new CursorLoader(getActivity(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI,projection,null,null,MediaStore.Video.Media.ALBUM+" ASC");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the picker started from the add button uses request code 1.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String filePath = intent.getStringExtra("result_file_path");
            if (!isVideoFile(filePath)) {
                Toast.makeText(getActivity(), "Selected File Is Not A Video File", Toast.LENGTH_SHORT).show();
                return;
            }
            File file = new File(filePath);
            String fileName = file.getName();
            // The file name becomes the title; the TV flag is false because the picker is only
            // offered when not on TV.
            PlaybackLauncher.play(getActivity(), filePath, fileName, false);
        }
    }

    /**
     * Nothing to release: the albums are built from values read out of the cursor, and no field
     * holds the cursor.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        progressBar.setVisibility(View.GONE);

        // A null cursor or one with no rows goes to the else branch and shows the empty message.
        if(cursor!=null && cursor.getCount()>0)
        {
            albums =new ArrayList<>();

            // Running totals for the album being read; an empty currentAlbum means no group has
            // started yet.
            String currentAlbum="";
            long totalSize=0;
            int videoCount=0;
            String currentParentDir="";
            while (cursor.moveToNext())
            {
                // An album's folder is the parent of its first row's file path; a path with no
                // parent is recorded as "root".
                String dir=(new File(cursor.getString(2))).getParent();
                if(dir==null)
                {
                    dir="root";
                }
                String album=cursor.getString(0);
                // Rows without an album name are left out of every group.
                if(album==null)
                {
                    continue;
                }
                long size=cursor.getLong(1);

                //adding to list
                try {
                    // Rows arrive sorted by album, so a change of name closes the current group.
                    // For rows (A,100), (A,50), (B,30): A starts at size 100, count 1 and grows to
                    // 150, 2; at B, Album(A,2,150) is added and B starts at 30, 1.
                    if (currentAlbum.isEmpty()) {
                        currentAlbum = album;
                        currentParentDir = dir;
                        totalSize = size;
                        videoCount = 1;
                    } else {
                        if (!album.equals(currentAlbum)) {
                            albums.add(new Album(currentAlbum, videoCount, totalSize, currentParentDir));
                            currentAlbum = album;
                            currentParentDir = dir;
                            videoCount = 1;
                            totalSize = size;
                        } else {
                            totalSize += size;
                            videoCount++;
                        }
                    }
                    // The final group has no later name change to close it, so it is added on the
                    // last row: Album(B,1,30) in the example above.
                    if(cursor.isLast())
                    {
                        albums.add(new Album(currentAlbum, videoCount, totalSize, currentParentDir));
                    }
                }
                catch (Exception e)
                {
                    // A failing row is printed and the loop goes on with the next one.
                    e.printStackTrace();
                }
            }
            // Leaves the cursor before its first row, so a later moveToNext pass over the same
            // cursor starts at row 0.
            cursor.moveToFirst();
            cursor.moveToPrevious();

            // Grouping compares names case-sensitively, so "Clips" and "clips" stay separate
            // albums; this sort then orders all albums ignoring case.
            Collections.sort(albums, new Comparator<Album>() {
                @Override
                public int compare(Album album, Album other) {
                    return album.getName().compareToIgnoreCase(other.getName());
                }
            });

            final AlbumAdapter adapter=new AlbumAdapter(getActivity(), albums);
            albumListView.setAdapter(adapter);
            albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> list, View view, int position, long id) {
                    // VideosActivity receives the album name and the TV flag.
                    Intent intent=new Intent(getContext(), VideosActivity.class);
                    intent.putExtra("isTV",isTv);
                    intent.putExtra("albumName",adapter.getItem(position).getName());
                    startActivity(intent);
                }
            });

            // Can be empty even when rows came back, if no row had an album name.
            if (albums.size()==0)
            {
                errorText.setVisibility(View.VISIBLE);
                // The hint about the yellow button is left out on TV, where the button is hidden.
                if (!isTv)
                {
                    errorText.setText("No videos found!\nTap the yellow button to browse local storage or play online stream");
                }
                else
                {
                    errorText.setText("No videos found!");
                }
            }
            else
            {
                errorText.setVisibility(View.GONE);
            }
        }
        else
        {
            errorText.setVisibility(View.VISIBLE);
            if (!isTv)
            {
                errorText.setText("No videos found!\nTap the yellow button to browse local storage or play online stream");
            }
            else
            {
                errorText.setText("No videos found!");
            }
        }
    }

    @Override
    public void onDestroy() {
        // fbAdView is set only by showFbBannerAd, so it is null whenever the fb banner was never
        // shown; adMobView likewise by showBannerAd.
        if(fbAdView!=null)
        {
            fbAdView.destroy();
        }
        if(adMobView!=null)
        {
            adMobView.destroy();
        }
        super.onDestroy();
    }
}
