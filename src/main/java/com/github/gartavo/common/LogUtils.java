/*
 * Writes debug, info and error messages under one fixed tag; String.valueOf turns a null message
 * into the text "null" before it reaches Log.
 */
package com.github.gartavo.common;

import android.util.Log;

public final class LogUtils {
    private static final String TAG = "ichequan";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
