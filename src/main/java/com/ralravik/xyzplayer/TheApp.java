/*
 * Application subclass with no behaviour of its own. It holds four static, reassignable identifier
 * strings, two banner unit ids and two fb placement ids, which other code reads and may replace.
 */
package com.ralravik.xyzplayer;

import android.app.Application;

/**
 * The application. Holds the banner ids used when the preferences name none; these are
 * placeholders, since no ad service is reached from this build.
 */
public class TheApp extends Application {

    static String bannerAdUnitId1 = "banner-ad-unit-1";
    static String bannerAdUnitId2 = "banner-ad-unit-2";
    static String fbBannerPlacementId1 = "fb-banner-placement-1";
    static String fbBannerPlacementId2 = "fb-banner-placement-2";
}
