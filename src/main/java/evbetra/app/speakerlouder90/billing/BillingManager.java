/*
 * Sets up in-app purchasing for the main screen, keeps the lifetime pass price, restores an owned
 * pass, and shows a bottom sheet that offers the pass either by purchase or by watching a rewarded
 * ad. billing() has to run first. Its Play Billing client stores the pass price under "passPrice",
 * and its BillingHelper setup sets the activity's reward-granted flag and then queries inventory.
 * premiumPopup reads that price and flag. The purchase listener, the inventory listener and the
 * rewarded-ad callback all end in enablePremiumPass, which writes "premiumpass" to SessionManager
 * and hides the remove-ads buttons and the ad container. All shared state lives in MainActivity
 * fields and SessionManager.
 */
package evbetra.app.speakerlouder90.billing;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import evbetra.app.speakerlouder90.LoudlyApp;
import evbetra.app.speakerlouder90.R;
import evbetra.app.speakerlouder90.activities.MainActivity;
import evbetra.app.speakerlouder90.billing2.BillingCache;
import evbetra.app.speakerlouder90.billing2.BillingHelper;
import evbetra.app.speakerlouder90.billing2.BillingPurchase;
import evbetra.app.speakerlouder90.billing2.BillingResult;
import evbetra.app.speakerlouder90.utils.AnalyticsHelper;
import evbetra.app.speakerlouder90.utils.CommonFunc;
import evbetra.app.speakerlouder90.utils.SessionManager;

import kotlin.text.StringsKt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public final class BillingManager {
    /**
     * Builds a new listener on every call rather than caching one, so each purchase flow gets its
     * own instance bound to the given activity.
     */
    public static final BillingHelper.PurchaseFinishedListener purchaseListener(MainActivity mainActivity) {
        return createPurchaseListener(mainActivity);
    }

    public static final BillingHelper.InventoryListener inventoryListener(MainActivity mainActivity) {
        return createInventoryListener(mainActivity);
    }

    /**
     * Opens two billing connections. A raw BillingClient is used only to look up the display
     * price. A BillingHelper handles inventory and purchases. Both report back asynchronously, so
     * nothing that depends on them is ready when this method returns.
     */
    public static final void billing(final MainActivity $this$billing) {
        {
            final BillingClient.Builder builder = BillingClient.newBuilder($this$billing);
            builder.enablePendingPurchases();
            // Purchase updates from this client are not acted on; buying goes through
            // BillingHelper.launchPurchaseFlow in premiumPopup.
            builder.setListener((billingResult, purchases) -> {
            });
            $this$billing.setBillingClient2(builder.build());
            BillingClient billingClient = $this$billing.getBillingClient2();
            if (billingClient != null) {
                // startConnection is asynchronous, so the price query can only run inside
                // onBillingSetupFinished, after the service is connected.
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingServiceDisconnected() {
                    }

                    @Override
                    public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
                        MainActivity.logDebug($this$billing, "" + billingResult.toString(), null, 2, null);
                        // 0 is the Billing library's OK response code; any other code is only
                        // logged and no price is stored.
                        if (billingResult.getResponseCode() == 0) {
                            MainActivity.logDebug($this$billing, "onBillingSetupFinished() response: " + billingResult.getResponseCode(), null, 2, null);
                            List<String> skuList = new ArrayList<>();
                            skuList.add("com.smoothmobile.loudvolumeboost.lifetimepass");
                            SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();
                            paramsBuilder.setSkusList(skuList);
                            // "inapp" queries one-time products, which is the type the lifetime
                            // pass SKU is listed under.
                            paramsBuilder.setType("inapp");
                            BillingClient client = $this$billing.getBillingClient2();
                            if (client != null) {
                                client.querySkuDetailsAsync(paramsBuilder.build(), new SkuDetailsResponseListener() {
                                    @Override
                                    public final void onSkuDetailsResponse(com.android.billingclient.api.BillingResult skuResult, List<SkuDetails> skuDetailsList) {
                                        if (skuResult.getResponseCode() == 0 && skuDetailsList != null) {
                                            Iterator<SkuDetails> iterator = skuDetailsList.iterator();

                                            while (iterator.hasNext()) {
                                                SkuDetails skuDetails = iterator.next();
                                                String price = skuDetails.getPrice();
                                                MainActivity.logDebug($this$billing, price, null, 2, null);
                                                skuDetails.getSku();
                                                // The activity's pendingMessage field serves as a
                                                // holder for the price string while it is normalised
                                                // below.
                                                $this$billing.setPendingMessage(skuDetails.getPrice());

                                                if ($this$billing.getPendingMessage() != null) {
                                                    String pendingPrice = $this$billing.getPendingMessage();
                                                    // Store the price with a dot as decimal separator
                                                    if (StringsKt.contains(pendingPrice, ",", false))
                                                        $this$billing.setPendingMessage(StringsKt.replace($this$billing.getPendingMessage()
                                                                , ",", ".", false));
                                                }

                                                // Each SKU returned overwrites "passPrice". Only one
                                                // SKU is requested, so at most one value is written.
                                                // A null price is stored as "", which premiumPopup
                                                // then shows as "for ".
                                                SessionManager sessionManager = $this$billing.getSessionManager();
                                                String storedPrice = $this$billing.getPendingMessage();
                                                if (storedPrice == null) {
                                                    storedPrice = "";
                                                }

                                                sessionManager.putString("passPrice", storedPrice);
                                            }
                                        }

                                    }
                                });
                            }
                        } else {
                            MainActivity.logDebug($this$billing, "onBillingSetupFinished() error code: " + billingResult.getResponseCode(), null, 2, null);
                        }

                    }
                });
            }

            // The second billing path. Its setup result decides whether the popup's lifetime
            // button may start a purchase.
            $this$billing.setIapUtil(new BillingHelper($this$billing, "YOUR_BASE64_ENCODED_PUBLIC_KEY"));
            BillingHelper iapUtil = $this$billing.getIapUtil();
            iapUtil.startSetup(new BillingHelper.SetupFinishedListener() {
                @Override
                public final void onSetupFinished(BillingResult result) {
                    if (!result.isSuccess()) {
                        MainActivity.logDebug($this$billing, "In-app Billing setup failed: " + result, null, 2, null);
                    }

                    // rewardGranted becomes true only when setup succeeds and the helper is
                    // present. When setup fails, the flag is left as it was.
                    if (result.isSuccess()) {
                        MainActivity.logDebug($this$billing, "In-app Billing is set up OK", null, 2, null);
                        if ($this$billing.getIapUtil() == null) {
                            $this$billing.setRewardGranted(false);
                        } else {
                            try {
                                $this$billing.setRewardGranted(true);
                                BillingHelper helper = $this$billing.getIapUtil();
                                // rewardGranted is already true before this call. A
                                // BillingException thrown by the inventory query is only printed,
                                // and the flag is not reset.
                                helper.queryInventoryAsync(inventoryListener($this$billing));

                            } catch (BillingHelper.BillingException exception) {
                                exception.printStackTrace();
                            }

                        }
                    }
                }
            });
        }
    }



    /**
     * Grants the pass and hides ad-related UI. Status "1" is used by the purchase and inventory
     * paths. Any other status, such as the "2" from a rewarded ad, also stores the activation time
     * and sets pass_type to true. Both branches set "premiumpass", hide the remove-ads button in
     * both fragments when present, and hide the ad container.
     */
    public static final void enablePremiumPass(final MainActivity $this$enablePremiumPass, String status) {
        AnalyticsHelper.logEvent($this$enablePremiumPass, $this$enablePremiumPass.getLogTag(), "enable_PremiumPass", status);
        Button premiumButton;
        ViewGroup adBanner;
        if ("1".equals(status)) {
            $this$enablePremiumPass.getSessionManager().putBoolean("premiumpass", true);
            premiumButton = $this$enablePremiumPass.getBasicFragment().getRemoveAdsButton();
            if (premiumButton != null) {
                // 8 is View.GONE, so the button takes no layout space.
                premiumButton.setVisibility(8);
            }

            premiumButton = $this$enablePremiumPass.getAdvancedFragment().getRemoveAdsButton();
            if (premiumButton != null) {
                premiumButton.setVisibility(8);
            }

            adBanner = $this$enablePremiumPass.getAdContainer();
            if (adBanner == null) {
                // With no ad container there is nothing more to hide, so the method returns early.
                return;
            }
        } else {
            // Any other status also records when the pass was activated
            SessionManager sessionManager = $this$enablePremiumPass.getSessionManager();
            SimpleDateFormat dateFormat = $this$enablePremiumPass.getDateFormat();
            String currentTime;
            // Without a date format the stored time is "", so a missing formatter still records
            // the grant.
            if (dateFormat != null) {
                Calendar calendar = Calendar.getInstance();
                currentTime = dateFormat.format(calendar.getTime());
                if (currentTime == null) {
                    currentTime = "";
                }
            } else {
                currentTime = "";
            }

            sessionManager.putString("currentTime", currentTime);
            $this$enablePremiumPass.getSessionManager().putBoolean("premiumpass", true);
            // pass_type true marks a pass earned by reward. Both purchase listeners set it to
            // false before calling this method with "1", and the "1" branch never touches it.
            $this$enablePremiumPass.getSessionManager().putBoolean("pass_type", true);
            premiumButton = $this$enablePremiumPass.getBasicFragment().getRemoveAdsButton();
            if (premiumButton != null) {
                premiumButton.setVisibility(8);
            }

            premiumButton = $this$enablePremiumPass.getAdvancedFragment().getRemoveAdsButton();
            if (premiumButton != null) {
                premiumButton.setVisibility(8);
            }

            adBanner = $this$enablePremiumPass.getAdContainer();
            if (adBanner == null) {
                return;
            }
        }

        adBanner.setVisibility(8);
    }

    /**
     * Handles the end of a launchPurchaseFlow call. Nothing happens if the activity's
     * BillingHelper has been cleared in the meantime.
     */
    private static final BillingHelper.PurchaseFinishedListener createPurchaseListener(final MainActivity mainActivity) {

        return new BillingHelper.PurchaseFinishedListener() {
            @Override
            public final void onPurchaseFinished(BillingResult result, BillingPurchase purchase) {
                MainActivity.logDebug(mainActivity, "Purchase finished: " + result + ", purchase: " + purchase, null, 2, null);
                if (mainActivity.getIapUtil() == null) {
                } else {
                    if (result.isFailure()) {
                        // Response 7 is logged as a restored purchase. Response 1 is not logged.
                        // Every other failure code is logged.
                        if (result.getResponse() == 7) {
                            MainActivity.logDebug(mainActivity, String.valueOf(result.getResponse()) + "  purchased restored" + "//", null, 2, null);
                        } else if (result.getResponse() != 1) {
                            MainActivity.logDebug(mainActivity, String.valueOf(result.getResponse()) + "//", null, 2, null);
                        }

                    } else {
                        MainActivity.logDebug(mainActivity, "Purchase successful." + purchase, null, 2, null);
                        // Only the lifetime pass SKU grants premium. pass_type is written false
                        // first because enablePremiumPass("1") does not set it.
                        if (purchase != null && "com.smoothmobile.loudvolumeboost.lifetimepass".equals(purchase.getSku())) {
                            mainActivity.getSessionManager().putBoolean("premiumpass", true);
                            AnalyticsHelper.instance.logPurchase(mainActivity, "iap_purchased");
                            mainActivity.getSessionManager().putBoolean("pass_type", false);
                            enablePremiumPass(mainActivity, "1");
                        }
                    }
                }
            }
        };
    }

    /**
     * Receives the inventory that billing() queries after a successful helper setup, and re-grants
     * the pass for a purchase that is already owned.
     */
    private static final BillingHelper.InventoryListener createInventoryListener(final MainActivity mainActivity) {
        return new BillingHelper.InventoryListener() {
            @Override
            public final void onQueryInventoryFinished(BillingResult result, BillingCache inventory) {
                if (mainActivity.getIapUtil() == null) {
                } else {
                    if (result.isFailure()) {
                        MainActivity.logDebug(mainActivity, "" + result.toString(), null, 2, null);
                    } else {
                        // Walks every owned purchase. Each one whose SKU matches the lifetime pass
                        // re-runs the full grant, which is idempotent.
                        int size = inventory.getPurchases().size();
                        for(int i = 0; i < size; ++i) {
                            String sku = ((BillingPurchase)inventory.getPurchases().get(i)).getSku();
                            if ("com.smoothmobile.loudvolumeboost.lifetimepass".equals(sku)) {
                                AnalyticsHelper.logEvent(mainActivity, mainActivity.getLogTag(), "QueryInventoryFinishedListener", sku);
                                mainActivity.getSessionManager().putBoolean("pass_type", false);
                                mainActivity.getSessionManager().putBoolean("premiumpass", true);
                                MainActivity.logDebug(mainActivity, String.valueOf(mainActivity.getSessionManager().getBoolean("premiumpass", false)) + "querystatus------", null, 2, null);
                                enablePremiumPass(mainActivity, "1");
                            }
                        }
                    }

                    // Runs after both success and failure, so CommonFunc's premium flag is always
                    // false once an inventory result arrives.
                    CommonFunc commonFunc = CommonFunc.INSTANCE;
                    boolean premium = commonFunc.isPremium();
                    if (premium) {
                        commonFunc.setPremium(false);
                    }

                }
            }
        };
    }

    /**
     * Builds and shows the premium bottom sheet. The ad option is shown only if the rewarded ad is
     * already loaded when the sheet opens. The lifetime option needs rewardGranted from billing().
     */
    public static final void premiumPopup(final MainActivity $this$premiumPopup) {
        // Starts loading an ad if none is loaded. The load is asynchronous, so a fresh load
        // usually is not ready for the isLoaded check below.
        RewardedAdLoader.loadRewardedAd($this$premiumPopup);
        final BottomSheetDialog dialog = new BottomSheetDialog($this$premiumPopup, R.style.SheetDialog);
        dialog.setContentView(R.layout.popup_premium);
        dialog.setCanceledOnTouchOutside(true);
        final LinearLayout premiumLayout = (LinearLayout)dialog.findViewById(R.id.ll_premium);
        final LinearLayout buttonLayout = (LinearLayout)dialog.findViewById(R.id.ll_button);
        final LinearLayout lifetimeLayout = (LinearLayout)dialog.findViewById(R.id.ll_lifetime);
        final TextView pricetext = (TextView)dialog.findViewById(R.id.lifetime_price);
        String priceLabel;
        // "passPrice" as the stored value means no price has been fetched yet
        boolean noStoredPrice = "passPrice".equals($this$premiumPopup.getSessionManager().getString("passPrice", "passPrice"));
        if (!noStoredPrice) {
            priceLabel = "for " + $this$premiumPopup.getSessionManager().getString("passPrice", "passPrice");
            if (pricetext != null) {
                pricetext.setText(priceLabel);
            }
        } else if (pricetext != null) {
            pricetext.setText("for $0.99");
        }

        // loadRewardedAd always assigns a RewardedAd before loading, so this reference is set by
        // the time it is read here.
        RewardedAd rewardedAd = $this$premiumPopup.getRewardedAd();
        boolean isLoaded = rewardedAd.isLoaded();
        float weightSum;
        // A weight sum of 1 lets the lifetime option fill the row alone. A sum of 2 splits the row
        // between the ad option and the lifetime option.
        if (!isLoaded) {
            premiumLayout.setVisibility(View.GONE);
            weightSum = 1.0F;
        } else {
            premiumLayout.setVisibility(0);
            weightSum = 2.0F;
        }

        buttonLayout.setWeightSum(weightSum);
        premiumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                RewardedAd currentAd = $this$premiumPopup.getRewardedAd();
                boolean adLoaded = currentAd.isLoaded();
                // Loaded state is checked again on tap, because it can change between opening the
                // sheet and the click.
                if (adLoaded) {
                    dialog.dismiss();
                    RewardedAdCallback adCallback = new RewardedAdCallback() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            AnalyticsHelper.logEvent(LoudlyApp.Companion.getInstance(), $this$premiumPopup.getLogTag(), "onUserEarnedReward", "");
                            // Status "2" takes the reward branch of enablePremiumPass, recording
                            // the time and pass_type true.
                            enablePremiumPass($this$premiumPopup, "2");
                        }

                        @Override
                        public void onRewardedAdClosed() {
                            // An ad can be shown only once, so a new one starts loading as soon as
                            // this one closes.
                            RewardedAdLoader.loadRewardedAd($this$premiumPopup);
                            AnalyticsHelper.logEvent(LoudlyApp.Companion.getInstance(), $this$premiumPopup.getLogTag(), "onRewardedAdClosed", "");
                        }

                        @Override
                        public void onRewardedAdOpened() {
                            AnalyticsHelper.logEvent(LoudlyApp.Companion.getInstance(), $this$premiumPopup.getLogTag(), "onRewardedAdOpened", "");
                        }

                        @Override
                        public void onRewardedAdFailedToShow(int errorCode) {
                            AnalyticsHelper.logEvent(LoudlyApp.Companion.getInstance(), $this$premiumPopup.getLogTag(), "onRewardedAdFailedToShow", "");
                        }
                    };
                    RewardedAd adToShow = $this$premiumPopup.getRewardedAd();
                    if (adToShow != null) {
                        adToShow.show($this$premiumPopup, adCallback);
                    }
                }
            }
        });

        lifetimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // rewardGranted is set in billing() when BillingHelper setup succeeds. Without it
                // the sheet closes and a sign-in toast is shown instead.
                if ($this$premiumPopup.getRewardGranted()) {
                    if ($this$premiumPopup.getIapUtil() == null) {
                    } else if ("com.smoothmobile.loudvolumeboost.lifetimepass".equals("")) {
                    } else {
                        try {
                            BillingHelper helper = $this$premiumPopup.getIapUtil();
                            if (helper != null) {
                                // 10001 is the request code passed to the helper, and the empty
                                // string is the payload. The result arrives at a new purchase
                                // listener.
                                helper.launchPurchaseFlow($this$premiumPopup, "com.smoothmobile.loudvolumeboost.lifetimepass", 10001, purchaseListener($this$premiumPopup), "");
                            }
                        } catch (BillingHelper.BillingException exception) {
                            String message = "onProductClick: " + exception.getMessage();
                            MainActivity.logDebug($this$premiumPopup, message, null, 2, null);
                        }

                        // The sheet is dismissed whether or not launchPurchaseFlow threw.
                        dialog.dismiss();
                    }
                } else {
                    dialog.dismiss();
                    Toast.makeText($this$premiumPopup, "Doesn't have google account sign-in!!", 0).show();
                }

            }
        });

        FrameLayout bottomSheet = (FrameLayout)dialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior bottomSheetBehavior  = BottomSheetBehavior.from(bottomSheet);
        // 3 is BottomSheetBehavior.STATE_EXPANDED, so the sheet opens fully instead of peeking.
        bottomSheetBehavior.setState(3);
        if (dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            // A transparent window background lets the layout's own background and shape show.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }

        // Showing a dialog on an activity that is finishing can fail, so the sheet is only shown,
        // and logged, while the activity is still active.
        if (!$this$premiumPopup.isFinishing()) {
            dialog.show();
            AnalyticsHelper.logEvent($this$premiumPopup, $this$premiumPopup.getLogTag(), "onDialogshow", "");
        } else {
            AnalyticsHelper.logEvent($this$premiumPopup, $this$premiumPopup.getLogTag(), "noDialogshow", "");
        }
    }
}
