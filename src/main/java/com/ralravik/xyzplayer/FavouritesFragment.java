/*
 * Shows the videos returned by FavouritesStore in a RecyclerView, plays one on tap and lets the
 * user take entries out. onCreateView finds the views, sets up an optional banner and the store,
 * then calls loadFavourites, which rebuilds the list and its adapter. A second item listener on
 * the adapter removes a video from both the store and the shown list. The TV flag comes from the
 * hosting activity's "isTV" intent extra.
 */
package com.ralravik.xyzplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.List;

public class FavouritesFragment extends Fragment {

    private List<Video> favourites;
    private Context context;
    private RecyclerView favouritesList;
    private VideoAdapter adapter;
    private FavouritesStore favouritesStore;
    private AdView fbAdView;
    private LinearLayout bannerContainer;
    private FragmentActivity fragmentActivity;
    private TextView emptyText;

    /**
     * Reloads from the store on each call. An empty result shows the empty message and takes the
     * old adapter off the list, so that no row of an earlier load stays.
     */
    public void loadFavourites()
    {
        // A new store is built for each reload, apart from the favouritesStore field that removal
        // uses.
        favourites=new FavouritesStore(getContext()).getFavourites(getContext());
        try
        {
            if(favourites.size()>0)
            {
                emptyText.setVisibility(View.GONE);
                Activity activity=getActivity();
                boolean isTV=false;
                if(activity!=null)
                {
                    Intent intent=activity.getIntent();
                    isTV=intent.getBooleanExtra("isTV",false);
                }
                final boolean finalIsTV = isTV;
                // The constructor's listener plays the tapped video under its display name with
                // the TV flag.
                adapter=new VideoAdapter(context, favourites, finalIsTV, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        if(favourites.size()>0)
                        {
                            Video vid=favourites.get(position);
                            PlaybackLauncher.play(context,vid.getPath(),vid.getDisplayName(), finalIsTV);
                        }
                    }
                });
                favouritesList.setAdapter(adapter);
                // A second listener is set right after; it removes the tapped video only when the
                // store still lists its key.
                adapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        Video video= favourites.get(position);
                        if(favouritesStore.isFavourite(video.getKey()))
                        {
                            favouritesStore.removeFavourite(video.getKey());
                            // List and store change together and only the removed row is notified,
                            // so later rows shift up one position.
                            favourites.remove(position);
                            adapter.notifyItemRemoved(position);
                            // Removing the last entry shows the same empty message as an empty
                            // load.
                            if(favourites.size()==0)
                            {
                                emptyText.setVisibility(View.VISIBLE);
                                emptyText.setText("No Videos Added to Favourites");
                            }
                        }
                    }
                });
            }
            else
            {
                favouritesList.setAdapter(null);
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("No Videos Added to Favourites");
            }
        }
        catch (Exception e)
        {
            // Any exception while building the list is printed and not rethrown.
            e.printStackTrace();
        }
    }

    /**
     * Banner for slot 2 under TheApp.fbBannerPlacementId2, the placement VideosFragment also uses;
     * kept in fbAdView so onDestroy can destroy it.
     */
    void showFbBannerAd() {
        bannerContainer.removeAllViews();
        fbAdView = new AdView(fragmentActivity, TheApp.fbBannerPlacementId2, AdSize.BANNER_HEIGHT_50);
        bannerContainer.addView(fbAdView);
        fbAdView.loadAd();
    }

    public FavouritesFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentActivity=getActivity();
        View view=inflater.inflate(R.layout.fragment_videos, container, false);

        // Must be set before loadFavourites, whose adapter and playback use it.
        context=getActivity();
        favouritesList=(RecyclerView)view.findViewById(R.id.recyclerView_videos);
        favouritesList.setLayoutManager(new LinearLayoutManager(context));
        // Turns off change animations; the cast fails if the list has some other animator, and
        // that failure is caught.
        try
        {
            ((SimpleItemAnimator) favouritesList.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        bannerContainer= (LinearLayout)view.findViewById(R.id.fb_banner_container);
        emptyText= (TextView)view.findViewById(R.id.textView_error);

        // Created before loadFavourites because the removal listener reads it.
        favouritesStore=new FavouritesStore(getContext());
        // This AdMob banner comes from the layout and is handed to PlaybackLauncher.showBannerAd;
        // no field keeps it, so onDestroy only destroys the Facebook banner.
        com.google.android.gms.ads.AdView adMobView=(com.google.android.gms.ads.AdView)view.findViewById(R.id.adView);
        SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(context);
        boolean isBannerEnabled=preferences.getBoolean(getString(R.string.is_banner_2_enabled),false);

        //load and show banner ad if eligible
        String adNetwork=preferences.getString(getString(R.string.ad_network),"");
        // Slot 2 flag; "fb" picks Facebook, any other value, including the empty default, picks
        // AdMob.
        if(isBannerEnabled)
        {
            if(adNetwork.equals("fb"))
            {
                showFbBannerAd();
            }
            else
            {
                PlaybackLauncher.showBannerAd(adMobView);
            }
        }

        loadFavourites();
        return view;
    }

    @Override
    public void onDestroy() {
        if(fbAdView!=null)
        {
            fbAdView.destroy();
        }
        super.onDestroy();
    }
}
