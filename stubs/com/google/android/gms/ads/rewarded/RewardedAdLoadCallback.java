// Stand-in for Google Mobile Ads' RewardedAdLoadCallback: no-op load callbacks for the
// local RewardedAd stand-in (no ad network can be reached here).
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(LoadAdError error) {
    }
}
