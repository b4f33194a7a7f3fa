/*
 * Static wrappers around android.util.Log under one fixed tag; messages are concatenated, so null
 * logs as "null".
 */
package com.developer.kim.wificonnectdisplay.utility;

import android.util.Log;

public class Logger {
    private static final String TAG= "developer";

    public static void d(Object msg){
        Log.d(TAG, msg + "");
    }

    public static void i(Object msg){
        Log.i(TAG, msg + "");
    }
    public static void e(Object msg){
        Log.e(TAG, msg + "");
    }
}
