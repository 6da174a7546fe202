package evbetra.app.speakerlouder90.billing;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.LoadAdError;

import evbetra.app.speakerlouder90.activities.MainActivity;
import evbetra.app.speakerlouder90.utils.AdUnitIds;

public final class RewardedAdLoader {
    public static final void updateAd(final MainActivity $this$updateAd) {
    }

    public static final void loadRewardedAd(final MainActivity $this$loadRewardedAd) {
        if ($this$loadRewardedAd.getRewardedAd() != null) {
            RewardedAd rewardedAd = $this$loadRewardedAd.getRewardedAd();
            boolean isLoaded = rewardedAd.isLoaded();
            if (isLoaded) {
                return;
            }
        }

        $this$loadRewardedAd
                .setRewardedAd(new RewardedAd($this$loadRewardedAd,
                        AdUnitIds.instance.getRewardedAdUnitId()));
        RewardedAd rewardedAd2 = $this$loadRewardedAd.getRewardedAd();
        if (rewardedAd2 != null) {
            rewardedAd2.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                    super.onRewardedAdFailedToLoad(loadAdError);
                    MainActivity.logDebug($this$loadRewardedAd, "onRewardedAdFailedToLoad() " + loadAdError, null, 2, null);
                }

                @Override
                public void onRewardedAdLoaded() {
                    MainActivity.logDebug($this$loadRewardedAd, "onRewardedAdLoaded()", null, 2, null);
                }
            });
        }
    }
}
