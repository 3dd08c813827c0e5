/*
 * Lists the videos of one album from the device's video store and launches playback when a row is
 * tapped, with an optional banner ad above the list. onCreateView builds the list view, adds a
 * banner when preferences enable one, and starts loader 1. onCreateLoader then queries external
 * video media for the album named in the fragment arguments, and onLoadFinished turns the rows
 * into Video objects behind a VideoAdapter. A tap copies the whole list into PlaybackLauncher's
 * static playlist before starting playback. videoList and listedCursor persist across deliveries,
 * so a cursor already shown is not rebuilt, and onDestroy releases whichever banners were created.
 */
package com.ralravik.xyzplayer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.List;

public class VideoListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>
{

    /**
     * Set to the hosting activity in onCreateView, so it is null until then; the loader, adapter
     * and playback launch all use it.
     */
    private Context context;
    private RecyclerView recyclerView;
    private VideoAdapter adapter;

    private AdView fbAdView;
    private com.google.android.gms.ads.AdView adMobView;

    /**
     * Holds the Video objects built from listedCursor, in cursor row order, which is also the
     * order of rows and of the playlist.
     */
    private List<Video> videoList;
    /**
     * The cursor that videoList was last filled from, kept so a later delivery of the same cursor
     * can be recognised.
     */
    private Cursor listedCursor;

    private LinearLayout bannerContainer;

    /**
     * The activity that the banner views are built with.
     */
    private FragmentActivity activity;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        activity = getActivity();

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_videos, container, false);

        context = getActivity();

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_videos);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        bannerContainer = (LinearLayout) view.findViewById(R.id.fb_banner_container);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The banner is off unless the preference is present and true.
        boolean shouldShowBanner = sharedPreferences.getBoolean(getString(R.string.is_banner_2_enabled), false);

        String network = sharedPreferences.getString(getString(R.string.ad_network), "");

        if(shouldShowBanner)
        {
            // Only the exact value "fb" selects the Facebook banner; every other value, including
            // the default used when the key is missing, selects AdMob.
            if(network.equals("fb"))
            {
                showFacebookBanner();
            }
            else
            {
                showAdMobBanner();
            }
        }
        // With id 1, an existing loader is reused and its last result is delivered again;
        // otherwise onCreateLoader is called. Results arrive in onLoadFinished either way.
        getLoaderManager().initLoader(1, null, this);

        try
        {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        catch (Exception e)
        {
            // The cast fails when the animator is null or of another type; the exception is only
            // logged so the view is still returned. When it succeeds, changed items are redrawn
            // without the cross-fade animation.
            e.printStackTrace();
        }

        return view;
    }

    private void showAdMobBanner()
    {
        Log.i("mytag", "going to show banner ad");
        // Clearing the container first means repeated calls replace the banner instead of stacking
        // them.
        bannerContainer.removeAllViews();
        adMobView = new com.google.android.gms.ads.AdView(activity);
        bannerContainer.addView(adMobView);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Uses the ad unit id from preferences, falling back to TheApp.bannerAdUnitId2 when none
        // is stored.
        String adUnitId = sharedPreferences.getString(getString(R.string.key_banner_ad_unit_id_2), TheApp.bannerAdUnitId2);

        adMobView.setAdUnitId(adUnitId);
        adMobView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        AdRequest adRequest = new AdRequest.Builder().build();

        // The banner is hidden on a failed load so it takes no space, and shown again once an ad
        // loads.
        adMobView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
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

    void showFacebookBanner()
    {
        bannerContainer.removeAllViews();
        // Unlike the AdMob banner, the placement id is fixed and not read from preferences.
        fbAdView = new AdView(activity, TheApp.fbBannerPlacementId2, AdSize.BANNER_HEIGHT_50);
        bannerContainer.addView(fbAdView);

        fbAdView.loadAd();
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // Precondition: the fragment must be created with arguments, because getArguments() is
        // dereferenced directly.
        String albumName = getArguments().getString("albumName");

        final String[] projection = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.ALBUM,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DISPLAY_NAME,
        };

        // Selection criteria
        final String selection = MediaStore.Video.Media.ALBUM + "=?";
        // The album name is bound to the ? placeholder, so it is matched as a value and never
        // parsed as part of the query.
        final String[] selectionArgs = {
                albumName
        };


        // A null sort order leaves row order to the provider, and that order carries through to
        // videoList and the playlist.
        return new CursorLoader(context,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                null);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data)
    {
        // A null cursor leaves the current list and adapter untouched.
        if (data == null)
        {
            Log.i("fucktag", "cursor is null");
            return;
        }


        // The rows videoList was filled from, delivered again to the same view (each time the
        // screen starts), are dropped. New rows or a new view fill a new list.
        if (videoList == null || data != listedCursor || recyclerView.getAdapter() == null)
        {
            videoList = new ArrayList<Video>();
            listedCursor = data;
        }
        else if (videoList.size() > 0)
        {
            // Example: cursor C is first delivered, so the list is new, listedCursor is C, and the
            // list is filled. When the screen restarts, C arrives again while the adapter is still
            // set and the list is non-empty, so nothing is rebuilt. If the list were empty, the
            // same cursor would be read again from its first row.
            Log.i("mytag", "list is already available");
            return;
        }

        try
        {

            // moveToFirst also rewinds a cursor that was read before, and it returns false when
            // there are no rows.
            if (data.moveToFirst())
            {
                Video video;

                do
                {

                    // Each getColumnIndex lookup finds its column because all six columns are in
                    // the projection.
                    long id = data.getLong(data.getColumnIndex(MediaStore.Video.Media._ID));
                    String name = data.getString(data.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                    String album = data.getString(data.getColumnIndex(MediaStore.Video.Media.ALBUM));
                    long duration = data.getLong(data.getColumnIndex(MediaStore.Video.Media.DURATION));
                    String path = data.getString(data.getColumnIndex(MediaStore.Video.Media.DATA));

                    double size = data.getDouble(data.getColumnIndex(MediaStore.Video.Media.SIZE));

                    video = new Video(id, name, album, path, duration, size);

                    videoList.add(video);
                }
                while (data.moveToNext());

                if(videoList.size() > 0)
                {
                    Activity activity = getActivity();
                    boolean isTV = false;

                    if (activity != null)
                    {
                        // The TV flag comes from the hosting activity's intent extra and is false
                        // when the extra is absent or the fragment has no activity.
                        isTV = activity.getIntent().getBooleanExtra("isTV", false);
                    }

                    Log.i("mytag", "video frag is TV: " + isTV);

                    // isTV is reassigned above, so it is not effectively final; this copy lets the
                    // anonymous listener capture it.
                    final boolean launchAsTV = isTV;

                    // A new adapter is built on each fill, and its click listener reads videoList
                    // when tapped.
                    adapter = new VideoAdapter(context, videoList, isTV, new AdapterView.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
                        {

                            if(videoList.size() > 0)
                            {
                                // position indexes videoList directly, so the adapter's row order must
                                // match the list order.
                                Video video = videoList.get(position);

                                // The shared playlist is created the first time any row is tapped.
                                if(PlaybackLauncher.playlist == null)
                                {
                                    PlaybackLauncher.playlist = new ArrayList<Video>();
                                }

                                // The static playlist is replaced with this album's full list and
                                // playlistIndex is set to the tapped row. Both are set before
                                // play is called.
                                PlaybackLauncher.playlist.clear();
                                PlaybackLauncher.playlist.addAll(videoList);
                                PlaybackLauncher.playlistIndex = position;

                                // Playback receives the tapped video's path and display name, plus
                                // the TV flag captured when the adapter was built.
                                PlaybackLauncher.play(context, video.getPath(), video.getDisplayName(), launchAsTV);
                            }
                        }
                    });

                    // Setting the adapter makes getAdapter() non-null, which the redelivery check
                    // above relies on.
                    recyclerView.setAdapter(adapter);
                }
                else
                {
                    Toast.makeText(getActivity(), "No Videos Loaded", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                // Reached when the cursor has no rows.
                Toast.makeText(getActivity(), "No Videos Loaded", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e)
        {
            // An exception while reading rows is only logged, so the list may be partly filled and
            // no adapter is set.
            e.printStackTrace();
        }


    }

    @Override
    public void onDestroy() {
        // Each banner is destroyed here, when one was created.
        if( fbAdView != null )
        {
            fbAdView.destroy();
        }
        if( adMobView != null )
        {
            adMobView.destroy();
        }

        super.onDestroy();
    }
}
