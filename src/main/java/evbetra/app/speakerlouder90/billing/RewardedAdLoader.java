/*
 * Keeps one rewarded ad in MainActivity for premiumPopup to show. A loaded ad is kept, and in any
 * other case a new ad is created and loaded. Loading is asynchronous and the callbacks only log,
 * so callers check isLoaded() later.
 */
package evbetra.app.speakerlouder90.billing;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.LoadAdError;

import evbetra.app.speakerlouder90.activities.MainActivity;
import evbetra.app.speakerlouder90.utils.AdUnitIds;

public final class RewardedAdLoader {
    public static final void updateAd(final MainActivity activity) {
    }

    public static final void loadRewardedAd(final MainActivity activity) {
        // Keeping an ad that is already loaded avoids throwing away one that can be shown right
        // away.
        if (activity.getRewardedAd() != null) {
            RewardedAd rewardedAd = activity.getRewardedAd();
            boolean isLoaded = rewardedAd.isLoaded();
            if (isLoaded) {
                return;
            }
        }

        // An ad that is missing, still loading or failed is replaced with a new instance, so each
        // call without a loaded ad starts a new request.
        activity
                .setRewardedAd(new RewardedAd(activity,
                        AdUnitIds.instance.getRewardedAdUnitId()));
        RewardedAd rewardedAd = activity.getRewardedAd();
        if (rewardedAd != null) {
            rewardedAd.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                    super.onRewardedAdFailedToLoad(loadAdError);
                    MainActivity.logDebug(activity, "onRewardedAdFailedToLoad() " + loadAdError, null, 2, null);
                }

                @Override
                public void onRewardedAdLoaded() {
                    MainActivity.logDebug(activity, "onRewardedAdLoaded()", null, 2, null);
                }
            });
        }
    }
}
