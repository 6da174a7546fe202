// Stand-in for Google Mobile Ads' RewardedAdCallback: show callbacks for the local
// RewardedAd stand-in (no ad network can be reached here).
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {
    public abstract void onUserEarnedReward(RewardItem reward);

    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public void onRewardedAdFailedToShow(int errorCode) {
    }
}
