// Stand-in for OneSignal's push SDK entry point: there is no OneSignal server here, so
// the settings are only kept in memory and logged.
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class OneSignal {
    private static final String TAG = "OneSignal";
    private static LOG_LEVEL logCatLevel = LOG_LEVEL.WARN;
    private static LOG_LEVEL visualLevel = LOG_LEVEL.NONE;
    private static Context appContext;
    private static String appId;

    public enum LOG_LEVEL { NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE }

    private OneSignal() {
    }

    public static void setLogLevel(LOG_LEVEL logCat, LOG_LEVEL visual) {
        logCatLevel = logCat;
        visualLevel = visual;
        Log.i(TAG, "setLogLevel logCat=" + logCat + " visual=" + visual);
    }

    public static void initWithContext(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Log.i(TAG, "initWithContext");
    }

    public static void setAppId(String id) {
        appId = id;
        Log.i(TAG, "setAppId " + id);
    }
}
