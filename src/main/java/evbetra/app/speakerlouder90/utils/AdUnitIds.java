package evbetra.app.speakerlouder90.utils;

/**
 * Ad unit ids of the three ad formats; the values are placeholders for the publisher's own ids.
 */
public final class AdUnitIds {
    public static final AdUnitIds instance = new AdUnitIds();

    private AdUnitIds() {
    }

    public final String getBannerAdUnitId() {
        return "YOUR_BANNER_AD_UNIT_ID";
    }

    public final String getInterstitialAdUnitId() {
        return "YOUR_INTERSTITIAL_AD_UNIT_ID";
    }

    public final String getRewardedAdUnitId() {
        return "YOUR_REWARDED_AD_UNIT_ID";
    }
}
