/*
 * Lists every MediaStore video in _ID order and plays one on tap, with the whole list queued as
 * the playlist. onCreateView sets up the list and an optional banner, then starts loader 1;
 * onCreateLoader builds the query, and onLoadFinished turns the cursor into Video objects and
 * installs a VideoAdapter. The videos list and the cursor it came from are kept across deliveries
 * so the same rows aren't listed twice. Both banner views are kept in fields and destroyed in
 * onDestroy.
 */
package com.ralravik.xyzplayer;

import android.app.Activity;
import android.content.Context;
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

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.List;

public class VideosFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private com.google.android.gms.ads.AdView adMobView;
    private Context context;
    /**
     * Backs the adapter; on a tap its contents are copied into PlaybackLauncher.playlist.
     */
    private List<Video> videos;
    /**
     * The cursor that videos was last filled from; onLoadFinished compares it by reference to skip
     * a repeated delivery.
     */
    private Cursor listedCursor;
    private RecyclerView videosList;
    private VideoAdapter adapter;
    private AdView fbAdView;
    private LinearLayout bannerContainer;
    private FragmentActivity fragmentActivity;

    /**
     * Replaces the banner container's content with an AdMob banner for slot 2, ad unit id from
     * preferences or else TheApp.bannerAdUnitId2. It is made GONE if loading fails and VISIBLE
     * once an ad arrives.
     */
    private void showBannerAd() {
        Log.i("mytag", "going zto show banner ad");
        bannerContainer.removeAllViews();
        adMobView=new com.google.android.gms.ads.AdView(fragmentActivity);
        bannerContainer.addView(adMobView);
        SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(fragmentActivity);
        String adUnitId=preferences.getString(getString(R.string.key_banner_ad_unit_id_2), TheApp.bannerAdUnitId2);
        adMobView.setAdUnitId(adUnitId);
        adMobView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        AdRequest adRequest=new AdRequest.Builder().build();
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
     * Facebook banner for slot 2, sharing TheApp.fbBannerPlacementId2 with FavouritesFragment.
     */
    private void showFbBannerAd() {
        bannerContainer.removeAllViews();
        fbAdView = new AdView(fragmentActivity, TheApp.fbBannerPlacementId2, AdSize.BANNER_HEIGHT_50);
        bannerContainer.addView(fbAdView);
        fbAdView.loadAd();
    }

    public VideosFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentActivity=getActivity();
        View view=inflater.inflate(R.layout.fragment_videos, container, false);

        // Must be set before initLoader, since onCreateLoader passes it to the CursorLoader.
        context=getActivity();
        videosList=(RecyclerView)view.findViewById(R.id.recyclerView_videos);
        videosList.setLayoutManager(new LinearLayoutManager(context));
        bannerContainer= (LinearLayout)view.findViewById(R.id.fb_banner_container);
        SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(context);
        boolean isBannerEnabled=preferences.getBoolean(getString(R.string.is_banner_2_enabled),false);

        //load and show banner ad if eligible
        String adNetwork=preferences.getString(getString(R.string.ad_network),"");
        // Slot 2 flag; network "fb" picks Facebook, any other value AdMob.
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

        getLoaderManager().initLoader(1,null,this);
        return view;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // onLoadFinished looks each column up by name, so the order here doesn't matter.
        String[] projections={MediaStore.Video.Media._ID,MediaStore.Video.Media.ALBUM,MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION,MediaStore.Video.Media.DISPLAY_NAME};
        // The list, and so each playlist index, follows _ID order.
        return new CursorLoader(context,MediaStore.Video.Media.EXTERNAL_CONTENT_URI,projections,null,null,MediaStore.Video.Media._ID);
    }

    /**
     * Nothing is released here; listedCursor still refers to the old cursor but is only compared
     * by reference.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        if(cursor!=null)
        {
            // The list is a field and outlives each delivery. The rows it was filled from, delivered
            // again to the same view (each time the screen starts), are ignored so entries are not
            // added twice. New rows, a new view or a list that is still empty fill a new list.
            if(videos==null || cursor!=listedCursor || videosList.getAdapter()==null)
            {
                videos=new ArrayList<>();
                listedCursor=cursor;
            }
            else if(videos.size()>0)
            {
                Log.i("mytag", "list is already available");
                return;
            }

            try
            {
                // moveToFirst also rewinds a cursor left at its end by an earlier pass; false
                // means there are no rows.
                if(cursor.moveToFirst())
                {
                    do {
                        long id=cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                        String name=cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                        String album=cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.ALBUM));
                        long duration =cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                        String path=cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        // Size is read as a double here, while AlbumsFragment reads it as a long.
                        double size =cursor.getDouble(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                        videos.add(new Video(id,name,album,path, duration,size));
                    }while (cursor.moveToNext());

                    if(videos.size()>0)
                    {
                        Activity activity=getActivity();
                        boolean isTV=false;
                        if(activity!=null)
                        {
                            Intent intent=activity.getIntent();
                            isTV=intent.getBooleanExtra("isTV",false);
                        }
                        final boolean finalIsTV = isTV;

                        // The adapter gets isTV; the listener uses finalIsTV because an anonymous
                        // class can only capture effectively final locals.
                        adapter=new VideoAdapter(context, videos,isTV, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                if(videos.size()>0)
                                {
                                    Video vid=videos.get(position);
                                    // The static playlist is cleared and refilled with all listed
                                    // videos, and playlistIndex set to the tapped position, before
                                    // play is called, so both match this screen's list.
                                    PlaybackLauncher.playlist.clear();
                                    PlaybackLauncher.playlist.addAll(videos);
                                    PlaybackLauncher.playlistIndex=position;
                                    PlaybackLauncher.play(context,vid.getPath(),vid.getDisplayName(), finalIsTV);
                                }
                            }
                        });
                        videosList.setAdapter(adapter);
                    }
                    else
                    {
                        Toast.makeText(getActivity(),"No Videos Loaded", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    // An empty cursor sets no adapter, so the next delivery starts a new list.
                    Toast.makeText(getActivity(),"No Videos Loaded", Toast.LENGTH_SHORT).show();
                }
            }
            catch (Exception e)
            {
                // Rows read before a failure stay in videos, but no adapter is set for them.
                e.printStackTrace();
            }
        }
        else
        {
            // A null cursor leaves the list as it was.
            Log.i("mytag", "cursor is null");
        }
    }

    @Override
    public void onDestroy() {
        // fbAdView is null unless the fb banner was shown, adMobView unless the AdMob one was.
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
