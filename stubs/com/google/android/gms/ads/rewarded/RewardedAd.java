// Stand-in for Google Mobile Ads' RewardedAd: no ad network can be reached here, so a
// request is filled at once (posted to the main looper) and showing it grants a reward
// of 1 "reward" between opened and closed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private static final String TAG = "RewardedAd";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        Log.i(TAG, "loadAd " + adUnitId);
        handler.post(() -> {
            loaded = true;
            if (callback != null) {
                callback.onRewardedAdLoaded();
            }
        });
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        if (!loaded) {
            Log.i(TAG, "show failed: not loaded " + adUnitId);
            if (callback != null) {
                callback.onRewardedAdFailedToShow(0);
            }
            return;
        }
        loaded = false;
        Log.i(TAG, "show " + adUnitId);
        if (callback != null) {
            callback.onRewardedAdOpened();
            callback.onUserEarnedReward(new RewardItem() {
                @Override
                public int getAmount() {
                    return 1;
                }

                @Override
                public String getType() {
                    return "reward";
                }
            });
            callback.onRewardedAdClosed();
        }
    }
}
