/*
 * Splits milliseconds into whole seconds, minutes and hours and drops any remainder. E.g.
 * 3,723,000 ms is 3723 s, giving 1:02:03, and 61,000 ms gives 1:01.
 */
package com.ralravik.xyzplayer.playercontrolview;

import java.util.Locale;

/**
 * Formats a time in milliseconds as "m:ss", or "h:mm:ss" from one hour on.
 */
public class TimeFormatter {

    public static String formatTime(long ms) {
        long totalSeconds = ms / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
