// Stand-in for Google Mobile Ads' MobileAds: no ad network can be reached here,
// so initialization only records (logs) that it was asked for.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    private static final String TAG = "MobileAds";

    private MobileAds() {
    }

    public static void initialize(Context context) {
        Log.i(TAG, "initialize");
    }
}
