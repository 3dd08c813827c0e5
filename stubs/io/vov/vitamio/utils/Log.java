/*
 * Stand-in for Vitamio's Log: formats the message and writes it to Android's log.
 */
package io.vov.vitamio.utils;

public class Log {

    public static void d(String format, Object... args) {
        android.util.Log.d("Vitamio", String.format(format, args));
    }
}
