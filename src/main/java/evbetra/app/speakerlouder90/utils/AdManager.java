/*
 * Shows AdMob banner and interstitial ads, and skips showing them when the stored "premiumpass"
 * flag is true. One interstitial lives in a static field shared across the process.
 * initInterstitial creates it on first use with a listener that reloads after each close, and
 * loadInterstitial requests an ad only when none is loaded or loading. Both show methods display
 * the ad when it is ready and otherwise start a load. showInterstitialWithCallback swaps in a
 * one-off listener that calls the caller back on close and then restores the reloading listener.
 * Each step is logged to Logcat and Crashlytics through logDebug.
 */
package evbetra.app.speakerlouder90.utils;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import evbetra.app.speakerlouder90.LoudlyApp;
import evbetra.app.speakerlouder90.utils.SessionManager;

import kotlin.jvm.internal.Intrinsics;

public final class AdManager {
    /**
     * Callers reach the shared AdManager through this object's getInstance.
     */
    public static final Companion companion = new Companion(null);
    private static AdManager instance;
    /**
     * Static, so every AdManager shares one interstitial and whichever listener was set on it
     * last.
     */
    private static InterstitialAd interstitialAd;

    public interface InterstitialCallback {
        void onDismissed();
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Creates the instance on the first call and returns that same object on later calls.
         */
        public final AdManager getInstance() {
            if (AdManager.access$getInstance() == null) {
                AdManager.access$setInstance(new AdManager());
            }
            return AdManager.access$getInstance();
        }
    }

    /**
     * Synthetic accessors let the Companion and the anonymous listeners reach this class's private
     * members.
     */
    public static final /* synthetic */ AdManager access$getInstance() {
        return instance;
    }

    public static final /* synthetic */ void access$logDebug(AdManager adManager, String message) {
        adManager.logDebug(message);
    }

    public static final /* synthetic */ void access$setInstance(AdManager adManager) {
        instance = adManager;
    }

    public static final /* synthetic */ void access$setInterstitialListener(AdManager adManager, Context ctx) {
        adManager.setInterstitialListener(ctx);
    }

    /**
     * Only the first call creates the ad; later calls keep both the existing ad and its current
     * listener, including a callback listener set by setCallbackListener.
     */
    private final void initInterstitial(Context ctx) {
        logDebug("initInterstitial : isNull =" + (interstitialAd == null));
        if (interstitialAd == null) {
            InterstitialAd ad = new InterstitialAd(ctx);
            interstitialAd = ad;
            if (ad != null) {
                ad.setAdUnitId(AdUnitIds.instance.getInterstitialAdUnitId());
            }
            setInterstitialListener(ctx);
        }
    }

    /**
     * Logs the stored flag but always returns true, so loadInterstitial never depends on premium
     * status.
     */
    private final boolean shouldLoad() {
        LoudlyApp app = LoudlyApp.Companion.getInstance();
        SessionManager storage = app != null ? app.getStorage() : null;
        logDebug("shouldLoad : premium = " + (storage == null || !storage.getBoolean("premiumpass", false)));
        return true;
    }

    // Premium users get no banner and no interstitial
    private final boolean isPremium() {
        LoudlyApp app = LoudlyApp.Companion.getInstance();
        SessionManager storage;
        Boolean premium;
        if (app != null && (storage = app.getStorage()) != null) {
            premium = storage.getBoolean("premiumpass", false);
        } else {
            premium = null;
        }
        logDebug("isPremium : premium = " + premium);
        // Returns false when the app instance or its storage is missing, because premium stays
        // null and only Boolean.TRUE counts.
        return Intrinsics.areEqual(premium, Boolean.TRUE);
    }

    public final void loadInterstitial(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (shouldLoad()) {
            initInterstitial(context);
            logDebug("loadInterstitial : isLoaded = " + (interstitialAd != null ? Boolean.valueOf(interstitialAd.isLoaded()) : null) + " : isLoading = " + (interstitialAd != null ? Boolean.valueOf(interstitialAd.isLoading()) : null));
            InterstitialAd ad = interstitialAd;
            // Skips the request when an ad is already loaded or a load is under way, so repeated
            // calls, such as the one after each close, do not pile up requests.
            if (ad != null && !ad.isLoaded()) {
                ad = interstitialAd;
                if (ad != null && !ad.isLoading()) {
                    ad = interstitialAd;
                    if (ad != null) {
                        ad.loadAd(new AdRequest.Builder().build());
                    }
                }
            }
        }
    }

    /**
     * Returns null and leaves the container untouched for premium users; otherwise it returns the
     * new AdView, already placed in the container and loading.
     */
    public final AdView loadBannerAd(Context context, FrameLayout adContainer, AdSize adSize) {
        Intrinsics.checkNotNullParameter(adContainer, "adContainer");
        logDebug("bannerAd");
        if (isPremium()) {
            return null;
        }
        // Each banner event is only logged and then passed to the base class.
        AdListener bannerListener = new AdListener() {
            @Override
            public void onAdClicked() {
                AdManager.access$logDebug(AdManager.this, "bannerAd : onAdClicked");
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                AdManager.access$logDebug(AdManager.this, "bannerAd : onAdClosed");
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Intrinsics.checkNotNullParameter(loadAdError, "loadAdError");
                AdManager.access$logDebug(AdManager.this, "bannerAd : onAdFailedToLoad : code =" + loadAdError.getCode() + " : message =" + loadAdError.getMessage());
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdImpression() {
                AdManager.access$logDebug(AdManager.this, "bannerAd : onAdImpression");
                super.onAdImpression();
            }

            @Override
            public void onAdOpened() {
                AdManager.access$logDebug(AdManager.this, "bannerAd : onAdOpened");
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                AdManager.access$logDebug(AdManager.this, "bannerAd : onAdLoaded");
                super.onAdLoaded();
            }
        };
        AdView adView = new AdView(context);
        adView.setAdSize(adSize);
        adView.setAdUnitId(AdUnitIds.instance.getBannerAdUnitId());
        adView.setAdListener(bannerListener);
        adView.loadAd(new AdRequest.Builder().build());
        // Clears any earlier banner so the container holds only the new one.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        return adView;
    }

    /**
     * When no ad is ready, this starts a load and returns without showing anything, so the ad can
     * appear only on a later call.
     */
    public final void showInterstitial(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (!isPremium()) {
            initInterstitial(context);
            logDebug("showInterstitial : isLoaded = " + (interstitialAd != null ? Boolean.valueOf(interstitialAd.isLoaded()) : null));
            InterstitialAd ad = interstitialAd;
            if (ad == null || !ad.isLoaded()) {
                loadInterstitial(context);
                return;
            }
            ad = interstitialAd;
            if (ad != null) {
                ad.show();
            }
        }
    }

    /**
     * For a premium user or when no ad is ready the callback fires at once, so callers always get
     * onDismissed exactly once, either now or on close.
     */
    public final void showInterstitialWithCallback(Context context, InterstitialCallback interstitialCallback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(interstitialCallback, "interstitialCallback");
        if (!isPremium()) {
            initInterstitial(context);
            logDebug("showInterstitial : isLoaded = " + (interstitialAd != null ? Boolean.valueOf(interstitialAd.isLoaded()) : null));
            InterstitialAd ad = interstitialAd;
            if (ad == null || !ad.isLoaded()) {
                // The caller is called back before the load starts, so it goes on at once instead
                // of waiting for an ad.
                interstitialCallback.onDismissed();
                loadInterstitial(context);
                return;
            }
            // The listener has to be swapped in before show so that closing this ad reaches the
            // callback.
            setCallbackListener(context, interstitialCallback);
            ad = interstitialAd;
            if (ad != null) {
                ad.show();
            }
        } else {
            interstitialCallback.onDismissed();
        }
    }

    /**
     * Default listener: after each close it requests a new ad so one is ready for the next show;
     * other events are only logged.
     */
    private final void setInterstitialListener(Context ctx) {
        logDebug("setInterstitialListener");
        AdListener interstitialListener = new AdListener() {
            @Override
            public void onAdClicked() {
                AdManager.access$logDebug(AdManager.this, "setInterstitialListener : onAdClicked");
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                AdManager.access$logDebug(AdManager.this, "setInterstitialListener : onAdClosed");
                super.onAdClosed();
                AdManager.this.loadInterstitial(ctx);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Intrinsics.checkNotNullParameter(loadAdError, "loadAdError");
                AdManager.access$logDebug(AdManager.this, "setInterstitialListener : onAdFailedToLoad : code =" + loadAdError.getCode() + " : message =" + loadAdError.getMessage());
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdImpression() {
                AdManager.access$logDebug(AdManager.this, "setInterstitialListener : onAdImpression");
                super.onAdImpression();
            }

            @Override
            public void onAdOpened() {
                AdManager.access$logDebug(AdManager.this, "setInterstitialListener : onAdOpened");
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                AdManager.access$logDebug(AdManager.this, "setInterstitialListener : onAdLoaded");
                super.onAdLoaded();
            }
        };
        InterstitialAd ad = interstitialAd;
        if (ad != null) {
            ad.setAdListener(interstitialListener);
        }
    }

    /**
     * Logs at error level under the tag "AdMobManager" and adds the same line to the Crashlytics
     * log sent with later reports.
     */
    private final void logDebug(String message) {
        Log.e("AdMobManager", message);
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log("E/AdMobManager: " + message);
    }

    /**
     * One-off listener for showInterstitialWithCallback; its log lines reuse the
     * setInterstitialListener labels.
     */
    private final void setCallbackListener(Context ctx, InterstitialCallback interstitialCallback) {
        logDebug("setInterstitialListener");
        AdListener callbackListener = new AdListener() {
            @Override
            public void onAdClicked() {
                AdManager.access$logDebug(AdManager.this, "setInterstitialListener : onAdClicked");
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                AdManager.access$logDebug(AdManager.this, "setInterstitialListener : onAdClosed");
                super.onAdClosed();
                // On close, the caller is notified first, then the default listener is put back so
                // later closes do not call this callback again, and then the next ad is requested.
                interstitialCallback.onDismissed();
                AdManager.access$setInterstitialListener(AdManager.this, ctx);
                AdManager.this.loadInterstitial(ctx);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Intrinsics.checkNotNullParameter(loadAdError, "loadAdError");
                AdManager.access$logDebug(AdManager.this, "setInterstitialListener : onAdFailedToLoad : code =" + loadAdError.getCode() + " : message =" + loadAdError.getMessage());
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdImpression() {
                AdManager.access$logDebug(AdManager.this, "setInterstitialListener : onAdImpression");
                super.onAdImpression();
            }

            @Override
            public void onAdOpened() {
                AdManager.access$logDebug(AdManager.this, "setInterstitialListener : onAdOpened");
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                AdManager.access$logDebug(AdManager.this, "setInterstitialListener : onAdLoaded");
                super.onAdLoaded();
            }
        };
        InterstitialAd ad = interstitialAd;
        if (ad != null) {
            ad.setAdListener(callbackListener);
        }
    }
}
