/*
 * Stand-in for Facebook Audience Network's AdSize.
 */
package com.facebook.ads;

public class AdSize {

    /**
     * Holds no size here, while the library's banner is 50 dp high.
     */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
