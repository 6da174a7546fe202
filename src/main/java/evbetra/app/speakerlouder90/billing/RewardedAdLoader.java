package evbetra.app.speakerlouder90.billing;

import com.google.android.gms.ads.f_2;
import com.google.android.gms.ads.h0.b_2;
import com.google.android.gms.ads.h0.d_2;
import com.google.android.gms.ads.o;

import evbetra.app.speakerlouder90.activities.MainActivity;
import evbetra.app.speakerlouder90.utils.AdUnitIds;

public final class RewardedAdLoader {
    public static final void updateAd(final MainActivity $this$updateAd) {
    }

    public static final void loadRewardedAd(final MainActivity $this$loadRewardedAd) {
        if ($this$loadRewardedAd.getRewardedAd() != null) {
            b_2 rewardedAd = $this$loadRewardedAd.getRewardedAd();
            boolean isLoaded = rewardedAd.a();
            if (isLoaded) {
                return;
            }
        }

        $this$loadRewardedAd
                .setRewardedAd(new b_2($this$loadRewardedAd,
                        AdUnitIds.instance.getRewardedAdUnitId()));
        b_2 rewardedAd2 = $this$loadRewardedAd.getRewardedAd();
        if (rewardedAd2 != null) {
            rewardedAd2.b(new f_2.a().d(), new d_2() {
                @Override
                public void d(o loadAdError) {
                    super.d(loadAdError);
                    MainActivity.logDebug($this$loadRewardedAd, "onRewardedAdFailedToLoad() " + loadAdError, null, 2, null);
                }

                @Override
                public void e() {
                    MainActivity.logDebug($this$loadRewardedAd, "onRewardedAdLoaded()", null, 2, null);
                }
            });
        }
    }
}
