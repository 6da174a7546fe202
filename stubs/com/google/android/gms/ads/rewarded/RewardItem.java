// Stand-in for Google Mobile Ads' RewardItem: the reward handed out by the local
// RewardedAd stand-in (no ad network can be reached here).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
