/*
 * Stand-in for Facebook Audience Network's AdSettings. No ad service is reached here, so there is
 * no test device to tell it of.
 */
package com.facebook.ads;

public class AdSettings {

    public static void addTestDevice(String deviceHash) {
    }
}
