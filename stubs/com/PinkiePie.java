/*
 * Stand-in for the ad library's PinkiePie hook, called where a banner's load would start. No ad
 * service is reached here, so it does nothing.
 */
package com;

public class PinkiePie {

    public static void DianePie() {
    }
}
