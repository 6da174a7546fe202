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
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.m;
import com.android.billingclient.api.n;
import com.google.android.gms.ads.h0.b_2;
import com.google.android.gms.ads.h0.c_2;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.a;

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

import h.z.e_2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public final class BillingManager {
    public static final BillingHelper.PurchaseFinishedListener purchaseListener(MainActivity mainActivity) {
        return createPurchaseListener(mainActivity);
    }

    public static final BillingHelper.InventoryListener inventoryListener(MainActivity mainActivity) {
        return createInventoryListener(mainActivity);
    }

    public static final void billing(final MainActivity $this$billing) {
        {
            final d_2.b_2 builder = d_2.d($this$billing);
            builder.b();
            builder.c((billingResult, purchases) -> {
            });
            $this$billing.setBillingClient2(builder.a());
            d_2 billingClient = $this$billing.getBillingClient2();
            if (billingClient != null) {
                billingClient.g(new f_2() {
                    @Override
                    public void b() {
                    }

                    @Override
                    public void a(h_2 billingResult) {
                        MainActivity.logDebug($this$billing, "" + billingResult.toString(), null, 2, null);
                        if (billingResult.d() == 0) {
                            MainActivity.logDebug($this$billing, "onBillingSetupFinished() response: " + billingResult.d(), null, 2, null);
                            List<String> skuList = new ArrayList<>();
                            skuList.add("com.smoothmobile.loudvolumeboost.lifetimepass");
                            m.b_2 paramsBuilder = m.e();
                            paramsBuilder.b(skuList);
                            paramsBuilder.c("inapp");
                            d_2 client = $this$billing.getBillingClient2();
                            if (client != null) {
                                client.f(paramsBuilder.a(), new n() {
                                    @Override
                                    public final void a(h_2 skuResult, List<SkuDetails> skuDetailsList) {
                                        if (skuResult.d() == 0 && skuDetailsList != null) {
                                            Iterator<SkuDetails> iterator = skuDetailsList.iterator();

                                            while (iterator.hasNext()) {
                                                SkuDetails skuDetails = iterator.next();
                                                String price = skuDetails.a();
                                                MainActivity.logDebug($this$billing, price, null, 2, null);
                                                skuDetails.b();
                                                $this$billing.setPendingMessage(skuDetails.a());

                                                if ($this$billing.getPendingMessage() != null) {
                                                    String pendingPrice = $this$billing.getPendingMessage();
                                                    // Store the price with a dot as decimal separator
                                                    if (e_2.m(pendingPrice, ",", false, 2, null))
                                                        $this$billing.setPendingMessage(e_2.h($this$billing.getPendingMessage()
                                                                , ",", ".", false, 4, null));
                                                }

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
                            MainActivity.logDebug($this$billing, "onBillingSetupFinished() error code: " + billingResult.d(), null, 2, null);
                        }

                    }
                });
            }

            $this$billing.setIapUtil(new BillingHelper($this$billing, "YOUR_BASE64_ENCODED_PUBLIC_KEY"));
            BillingHelper iapUtil = $this$billing.getIapUtil();
            iapUtil.startSetup(new BillingHelper.SetupFinishedListener() {
                @Override
                public final void onSetupFinished(BillingResult result) {
                    if (!result.isSuccess()) {
                        MainActivity.logDebug($this$billing, "In-app Billing setup failed: " + result, null, 2, null);
                    }

                    if (result.isSuccess()) {
                        MainActivity.logDebug($this$billing, "In-app Billing is set up OK", null, 2, null);
                        if ($this$billing.getIapUtil() == null) {
                            $this$billing.setRewardGranted(false);
                        } else {
                            try {
                                $this$billing.setRewardGranted(true);
                                BillingHelper helper = $this$billing.getIapUtil();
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



    public static final void enablePremiumPass(final MainActivity $this$enablePremiumPass, String status) {
        AnalyticsHelper.logEvent($this$enablePremiumPass, $this$enablePremiumPass.getLogTag(), "enable_PremiumPass", status);
        Button premiumButton;
        ViewGroup adBanner;
        if ("1".equals(status)) {
            $this$enablePremiumPass.getSessionManager().putBoolean("premiumpass", true);
            premiumButton = $this$enablePremiumPass.getBasicFragment().getPremiumButton();
            if (premiumButton != null) {
                premiumButton.setVisibility(8);
            }

            premiumButton = $this$enablePremiumPass.getAdvancedFragment().getPremiumButton();
            if (premiumButton != null) {
                premiumButton.setVisibility(8);
            }

            adBanner = $this$enablePremiumPass.getAdBanner();
            if (adBanner == null) {
                return;
            }
        } else {
            // Any other status also records when the pass was activated
            SessionManager sessionManager = $this$enablePremiumPass.getSessionManager();
            SimpleDateFormat dateFormat = $this$enablePremiumPass.getDateFormat();
            String currentTime;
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
            $this$enablePremiumPass.getSessionManager().putBoolean("pass_type", true);
            premiumButton = $this$enablePremiumPass.getBasicFragment().getPremiumButton();
            if (premiumButton != null) {
                premiumButton.setVisibility(8);
            }

            premiumButton = $this$enablePremiumPass.getAdvancedFragment().getPremiumButton();
            if (premiumButton != null) {
                premiumButton.setVisibility(8);
            }

            adBanner = $this$enablePremiumPass.getAdBanner();
            if (adBanner == null) {
                return;
            }
        }

        adBanner.setVisibility(8);
    }

    private static final BillingHelper.PurchaseFinishedListener createPurchaseListener(final MainActivity mainActivity) {

        return new BillingHelper.PurchaseFinishedListener() {
            @Override
            public final void onPurchaseFinished(BillingResult result, BillingPurchase purchase) {
                MainActivity.logDebug(mainActivity, "Purchase finished: " + result + ", purchase: " + purchase, null, 2, null);
                if (mainActivity.getIapUtil() == null) {
                } else {
                    if (result.isFailure()) {
                        if (result.getResponse() == 7) {
                            MainActivity.logDebug(mainActivity, String.valueOf(result.getResponse()) + "  purchased restored" + "//", null, 2, null);
                        } else if (result.getResponse() != 1) {
                            MainActivity.logDebug(mainActivity, String.valueOf(result.getResponse()) + "//", null, 2, null);
                        }

                    } else {
                        MainActivity.logDebug(mainActivity, "Purchase successful." + purchase, null, 2, null);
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

    private static final BillingHelper.InventoryListener createInventoryListener(final MainActivity mainActivity) {
        return new BillingHelper.InventoryListener() {
            @Override
            public final void onQueryInventoryFinished(BillingResult result, BillingCache inventory) {
                if (mainActivity.getIapUtil() == null) {
                } else {
                    if (result.isFailure()) {
                        MainActivity.logDebug(mainActivity, "" + result.toString(), null, 2, null);
                    } else {
                        int size = inventory.getAllPurchases().size();
                        for(int i = 0; i < size; ++i) {
                            String sku = ((BillingPurchase)inventory.getAllPurchases().get(i)).getSku();
                            if ("com.smoothmobile.loudvolumeboost.lifetimepass".equals(sku)) {
                                AnalyticsHelper.logEvent(mainActivity, mainActivity.getLogTag(), "QueryInventoryFinishedListener", sku);
                                mainActivity.getSessionManager().putBoolean("pass_type", false);
                                mainActivity.getSessionManager().putBoolean("premiumpass", true);
                                MainActivity.logDebug(mainActivity, String.valueOf(mainActivity.getSessionManager().getBoolean("premiumpass", false)) + "querystatus------", null, 2, null);
                                enablePremiumPass(mainActivity, "1");
                            }
                        }
                    }

                    CommonFunc commonFunc = CommonFunc.instance;
                    boolean premium = commonFunc.getPremium();
                    if (premium) {
                        commonFunc.setPremium(false);
                    }

                }
            }
        };
    }

    public static final void premiumPopup(final MainActivity $this$premiumPopup) {
        RewardedAdLoader.loadRewardedAd($this$premiumPopup);
        final a dialog = new a($this$premiumPopup, R.style.SheetDialog);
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

        b_2 rewardedAd = $this$premiumPopup.getRewardedAd();
        boolean isLoaded = rewardedAd.a();
        float weightSum;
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
                b_2 currentAd = $this$premiumPopup.getRewardedAd();
                boolean adLoaded = currentAd.a();
                if (adLoaded) {
                    dialog.dismiss();
                    c_2 adCallback = new c_2() {
                        @Override
                        public void e(com.google.android.gms.ads.h0.a rewardItem) {
                            AnalyticsHelper.logEvent(LoudlyApp.Companion.getInstance(), $this$premiumPopup.getLogTag(), "onUserEarnedReward", "");
                            enablePremiumPass($this$premiumPopup, "2");
                        }

                        @Override
                        public void a() {
                            RewardedAdLoader.loadRewardedAd($this$premiumPopup);
                            AnalyticsHelper.logEvent(LoudlyApp.Companion.getInstance(), $this$premiumPopup.getLogTag(), "onRewardedAdClosed", "");
                        }

                        @Override
                        public void d() {
                            AnalyticsHelper.logEvent(LoudlyApp.Companion.getInstance(), $this$premiumPopup.getLogTag(), "onRewardedAdOpened", "");
                        }

                        @Override
                        public void b(int errorCode) {
                            AnalyticsHelper.logEvent(LoudlyApp.Companion.getInstance(), $this$premiumPopup.getLogTag(), "onRewardedAdFailedToShow", "");
                        }
                    };
                    b_2 adToShow = $this$premiumPopup.getRewardedAd();
                    if (adToShow != null) {
                        adToShow.c($this$premiumPopup, adCallback);
                    }
                }
            }
        });

        lifetimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if ($this$premiumPopup.getRewardGranted()) {
                    if ($this$premiumPopup.getIapUtil() == null) {
                    } else if ("com.smoothmobile.loudvolumeboost.lifetimepass".equals("")) {
                    } else {
                        try {
                            BillingHelper helper = $this$premiumPopup.getIapUtil();
                            if (helper != null) {
                                helper.launchPurchaseFlow($this$premiumPopup, "com.smoothmobile.loudvolumeboost.lifetimepass", 10001, purchaseListener($this$premiumPopup), "");
                            }
                        } catch (BillingHelper.BillingException exception) {
                            String message = "onProductClick: " + exception.getMessage();
                            MainActivity.logDebug($this$premiumPopup, message, null, 2, null);
                        }

                        dialog.dismiss();
                    }
                } else {
                    dialog.dismiss();
                    Toast.makeText($this$premiumPopup, "Doesn't have google account sign-in!!", 0).show();
                }

            }
        });

        FrameLayout bottomSheet = (FrameLayout)dialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior bottomSheetBehavior  = BottomSheetBehavior.W(bottomSheet);
        bottomSheetBehavior.o0(3);
        if (dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(0));
        }

        if (!$this$premiumPopup.isFinishing()) {
            dialog.show();
            AnalyticsHelper.logEvent($this$premiumPopup, $this$premiumPopup.getLogTag(), "onDialogshow", "");
        } else {
            AnalyticsHelper.logEvent($this$premiumPopup, $this$premiumPopup.getLogTag(), "noDialogshow", "");
        }
    }
}
