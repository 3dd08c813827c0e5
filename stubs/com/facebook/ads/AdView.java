/*
 * Stand-in for Facebook Audience Network's banner AdView. No ad service is reached here, so the
 * view stays empty.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, String placementId, AdSize adSize) {
        // Placement id and size are dropped here, while the library's view keeps them for its
        // request.
        super(context);
    }

    public void loadAd() {
    }

    public void destroy() {
        removeAllViews();
    }
}
