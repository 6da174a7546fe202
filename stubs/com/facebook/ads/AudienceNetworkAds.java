// Stand-in for Meta Audience Network's AudienceNetworkAds: no ad network can be
// reached here, so initialization is only logged.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AudienceNetworkAds {
    private static final String TAG = "AudienceNetworkAds";

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
        Log.i(TAG, "initialize");
    }
}
