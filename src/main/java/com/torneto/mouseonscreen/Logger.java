/*
 * Writes info messages tagged "Mouse" to the Android log when enabled.
 */
package com.torneto.mouseonscreen;

import android.util.Log;

public class Logger {

    private static boolean enabled = false;

    public static final void log(String msg) {
        if (enabled) {
            Log.i("Mouse", msg);
        }
    }
}
