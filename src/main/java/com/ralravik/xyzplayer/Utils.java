package com.ralravik.xyzplayer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

class Utils {

    /**
     * The view is shown only once an ad loads and hidden on failure, so no empty banner space
     * stays visible.
     */
    static void showBannerAd(final AdView adView) {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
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
        intent.setData(Uri.parse(filePath));
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

}
