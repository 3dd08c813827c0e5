/*
 * Static helpers shared by the lists. They hold the list and the position last tapped, start one
 * of two player activities with the media path as intent data, and show a banner ad view only
 * after it loads.
 */
package com.ralravik.xyzplayer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

class PlaybackLauncher {

    /**
     * The list the last tap was made in and the tapped index, handed over before playback starts.
     */
    static List<Video> playlist = new ArrayList<Video>();
    /**
     * Index into playlist, e.g. 1 for the second row; it only means something together with that
     * list.
     */
    static int playlistIndex;

    /**
     * The view is shown only once an ad loads and hidden on failure, so no empty banner space
     * stays visible.
     */
    static void showBannerAd(final AdView adView) {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build();
        // The listener is set before loadAd, so the outcome of this load reaches it.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adView.setVisibility(View.GONE);
            }
        });
        adView.loadAd(adRequest);
    }

    /**
     * The path becomes the intent data URI; VitamioActivity reads it back with getData and the
     * title from the "title" extra.
     */
    public static void startPlayer(Context context, String filePath, String title) {
        Intent intent = new Intent(context, VitamioActivity.class);
        // A plain file path parses to a URI without a scheme whose string form is the path
        // unchanged, e.g. /sdcard/holiday/b.mp4.
        intent.setData(Uri.parse(filePath));
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * Starts VideoViewBuffer with the path as the intent data and the "title" and "isTV" extras.
     */
    static void play(Context context, String path, String title, boolean isTV) {
        // Unlike startPlayer, this targets VideoViewBuffer and also carries isTV.
        Intent intent = new Intent(context, VideoViewBuffer.class);
        intent.setData(Uri.parse(path));
        intent.putExtra("title", title);
        intent.putExtra("isTV", isTV);
        context.startActivity(intent);
    }

}
