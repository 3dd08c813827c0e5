/*
 * Stand-in for the Vitamio media engine, which is not served by any registry here. This stand-in
 * plays through Android's own MediaPlayer, so there is no native library to set up.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

    public static boolean isInitialized(Context context) {
        // Always true, while Vitamio's check reports whether its native libraries are ready.
        return true;
    }
}
