/*
 * Connects an activity to the Play Billing library to sell and restore one in-app lifetime pass,
 * and records ownership in the app's SessionManager under "premiumpass". onCreate fetches the
 * prefs and, if the shared static client is not yet built, builds it and starts a connection. When
 * setup finishes, the state listener queries product details if the result is OK, caching the
 * price, and then requests the purchase history, whose result sets the flag and calls updateUi. A
 * purchase made through launchBillingFlow comes back through purchasesUpdatedListener, which
 * passes each purchase to handlePurchase to check its signature, set the flag and acknowledge it.
 * onResume replays the stored flag into updateUi, and every step is logged through logError.
 */
package evbetra.app.speakerlouder90.utils;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import evbetra.app.speakerlouder90.LoudlyApp;
import evbetra.app.speakerlouder90.R;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

/**
 * Subclasses can override updateUi to receive the premium status that the billing callbacks and
 * onResume compute here.
 */
public class IapBillingActivity extends AppCompatActivity {
    /**
     * Called from the history listener, purchasesUpdatedListener, handlePurchase and onResume;
     * this base version only logs, so without an override nothing on screen changes.
     */
    public void updateUi(boolean isPremium) {
        logError("updateUI", null);
    }

    /**
     * Decodes the Base64 signature with default flags, then checks it with SHA1withRSA over the
     * UTF-8 bytes of signedData; every decoding or crypto failure is logged and reported as false
     * rather than thrown.
     */
    public boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        String message;
        byte[] signatureBytes;
        try {
            // Preset so that the SignatureException branch, which sets no message of its own,
            // still logs this text at the end.
            message = "Signature exception.";
            signatureBytes = Base64.decode(signature, 0);
        } catch (IllegalArgumentException e) {
            logError("Base64 decoding failed.", null);
            return false;
        }
        try {
            Signature sig = Signature.getInstance(signatureAlgorithm);
            sig.initVerify(publicKey);
            byte[] bytes = signedData.getBytes(Charsets.UTF_8);
            sig.update(bytes);
            if (!sig.verify(signatureBytes)) {
                logError("Signature verification failed.", null);
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            message = "NoSuchAlgorithmException.";
        } catch (InvalidKeyException e) {
            message = "Invalid key specification.";
        } catch (SignatureException e) {
        }
        // Reached only from the catch branches, because both the failed-verify and successful
        // paths return earlier.
        logError(message, null);
        return false;
    }

    /**
     * Returns true only when the data is non-null, the signature is non-empty and verifySignature
     * accepts it. A malformed key makes createPublicKey throw, and that exception propagates out
     * of here instead of becoming false.
     */
    public boolean verifyPurchaseData(String base64PublicKey, String signedData, String signature) {
        String message;
        if (signedData == null) {
            message = "data is null";
        } else {
            // The emptiness check runs first, so a null or empty signature short-circuits before
            // the key is parsed.
            if (!TextUtils.isEmpty(signature) && verifySignature(createPublicKey(base64PublicKey), signedData, signature)) {
                return true;
            }
            message = "signature does not match data.";
        }
        logError(message, null);
        return false;
    }

    /**
     * Static forwarder that calls the private instance method on the given activity; the listeners
     * below use these forwarders.
     */
    public static final void launchBillingFlowFor(IapBillingActivity iapBillingActivity, SkuDetails skuDetails) {
        iapBillingActivity.launchBillingFlow(skuDetails);
    }

    public static final void showMessageFor(IapBillingActivity iapBillingActivity, String str) {
        iapBillingActivity.showToast(str);
    }

    public static final void queryProductFor(IapBillingActivity iapBillingActivity, String str) {
        iapBillingActivity.queryProductDetails(str);
    }

    /**
     * Skips purchases that are already acknowledged; otherwise it sends the purchase token to the
     * client asynchronously and only logs the result. When billingClient is null, nothing is sent.
     */
    private final void acknowledgePurchase(Purchase purchase) {
        logError("acknowledgePurchase", null);
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
            builder.setPurchaseToken(purchase.getPurchaseToken());
            AcknowledgePurchaseParams params = builder.build();
            BillingClient client = billingClient;
            if (client != null) {
                AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public final void onAcknowledgePurchaseResponse(BillingResult acknowledgeResult) {
                        IapBillingActivity activity = IapBillingActivity.this;
                        activity.logError("acknowledgeNonConsumablePurchasesAsync response is " + acknowledgeResult.getDebugMessage(), null);
                    }
                };
                client.acknowledgePurchase(params, listener);
            }
        }
    }

    /**
     * Dispatches on the library's purchase state: 0 (UNSPECIFIED_STATE) and 2 (PENDING) show a
     * toast, and 1 (PURCHASED) grants premium only for the lifetime pass SKU whose signature
     * verifies. Any other state, or another SKU, returns silently.
     */
    private final void handlePurchase(Purchase purchase) {
        String message;
        logError("handlePurchase : purchase.purchaseState : " + purchase.getPurchaseState(), null);
        int purchaseState = purchase.getPurchaseState();
        if (purchaseState != 0) {
            if (purchaseState != 1) {
                if (purchaseState != 2) {
                    return;
                }
                message = "Purchase PENDING";
            } else if (Intrinsics.areEqual(purchase.getSku(), "com.smoothmobile.loudvolumeboost.lifetimepass") && isPurchaseValid(purchase)) {
                SessionManager sessionManager = this.prefs;
                if (sessionManager != null) {
                    sessionManager.putBoolean("premiumpass", true);
                }
                // The flag is stored and the UI updated before acknowledging, so premium is
                // granted whatever the later acknowledgement result is.
                updateUi(true);
                acknowledgePurchase(purchase);
                return;
            } else {
                return;
            }
        } else {
            message = "Purchase UNSPECIFIED_STATE";
        }
        showToast(message);
    }

    /**
     * Checks the purchase's original JSON against its signature using the RSA public key embedded
     * as a Base64 X.509 string.
     */
    private final boolean isPurchaseValid(Purchase purchase) {
        return verifyPurchaseData("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAplIhbN0zcHJ/By/UGbmtDLGQJteQWsjzm9rncX0akBXrGiq6JWefra3wG2FoOMgX84tGAD17dpXPmszq0JzBfp6Md2i3QWVHbuqlaHdXReE5rsuJVcOKPdD6xITKc0ic+eWsgvw4YLUlWZFZgkslkr9v8HX8IS7syIFWvzd6EPZue/kXcjyQvsRr1NtaV0Sco6ixETT0YYuLPVClNepYzVRQOmG6LdKKWEOX0+KFrzfA/Pe8mm0bw5VjI69h4xaWLJIfSbJwJMve0rMetJwYU+BhIHSOLy288PDNxL6RCQURonj2NmYtxt86ZkoJi7Tca2q3rvxn/577zWWzXEQx/QIDAQAB", purchase.getOriginalJson(), purchase.getSignature());
    }

    /**
     * Opens the Play purchase dialog for the given SKU, and the outcome arrives later in
     * purchasesUpdatedListener. When the client is null, nothing is launched and the logged
     * response code is null.
     */
    private final void launchBillingFlow(SkuDetails skuDetails) {
        String sku = skuDetails.getSku();
        logError("launchBillingFlow : id = " + sku, null);
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setSkuDetails(skuDetails);
        BillingFlowParams params = builder.build();
        BillingClient client = billingClient;
        BillingResult billingResult = client != null ? client.launchBillingFlow(this, params) : null;
        logError("launchBillingFlow : responseCode = " + (billingResult != null ? Integer.valueOf(billingResult.getResponseCode()) : null), null);
    }

    /**
     * Every diagnostic, including routine progress, goes here: to Logcat at error level under one
     * tag, and as a Crashlytics log line prefixed like Logcat output. The throwable reaches only
     * Logcat.
     */
    private final void logError(String message, Throwable th) {
        Log.e("IAPBaseActivity", message, th);
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append("E/IAPBaseActivity: ");
        sb.append(message);
        crashlytics.log(sb.toString());
    }

    private final void showToast(String str) {
        // Flag 1 is Toast.LENGTH_LONG.
        Toast.makeText(this, str, 1).show();
    }

    /**
     * Queries details for the single lifetime pass SKU. launchBillingFlowID has two roles: when
     * non-empty it enables user-facing error toasts, and any returned SKU equal to it opens the
     * purchase flow. Passing the lifetime SKU therefore both caches the price and launches the
     * purchase.
     */
    private final void queryProductDetails(String launchBillingFlowID) {
        logError("productDetail : launchBillingFlowID = " + launchBillingFlowID, null);
        List<String> skuList = CollectionsKt.listOf("com.smoothmobile.loudvolumeboost.lifetimepass");
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuList);
        // "inapp" requests one-time products rather than subscriptions.
        builder.setType("inapp");
        BillingClient client = billingClient;
        if (client != null) {
            SkuDetailsParams params = builder.build();

            SkuDetailsResponseListener listener = new SkuDetailsResponseListener() {
                @Override
                public final void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    IapBillingActivity activity = IapBillingActivity.this;
                    activity.logError("productDetail : querySkuDetailsAsync : billingResult.responseCode = " + billingResult.getResponseCode(), null);
                    int responseCode = billingResult.getResponseCode();
                    // Library response codes: -1 is service disconnected, 0 OK, 2 service
                    // unavailable (shown as the internet error), and 7 item already owned. Any
                    // other code shows the debug message with its number, and every error toast is
                    // shown only when an ID was given.
                    if (responseCode != -1) {
                        if (responseCode != 0) {
                            if (responseCode == 2) {
                                if (!(launchBillingFlowID.length() > 0)) {
                                    return;
                                }
                                String string = IapBillingActivity.this.getString(R.string.e_internet);
                                showMessageFor(IapBillingActivity.this, string);
                                return;
                            } else if (responseCode != 7) {
                                if (!(launchBillingFlowID.length() > 0)) {
                                    return;
                                }
                                String message = billingResult.getDebugMessage() + " ResponseCode " + billingResult.getResponseCode();
                                showMessageFor(IapBillingActivity.this, message);
                                return;
                            } else if (!(launchBillingFlowID.length() > 0)) {
                                return;
                            } else {
                                String string2 = IapBillingActivity.this.getString(R.string.e_iap_already_owned);
                                showMessageFor(IapBillingActivity.this, string2);
                                return;
                            }
                        }
                        // On OK, the price of the lifetime pass is stored under "premium_price"
                        // for later display, and the purchase flow starts for the entry whose SKU
                        // matches the requested ID.
                        if (skuDetailsList != null) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                IapBillingActivity activity2 = IapBillingActivity.this;
                                String sku = skuDetails.getSku();
                                boolean hasLaunchId = false;
                                activity2.logError("productDetail : querySkuDetailsAsync : OK : id = " + sku + " : price = " + skuDetails.getPrice(), null);
                                if (Intrinsics.areEqual(skuDetails.getSku(), "com.smoothmobile.loudvolumeboost.lifetimepass")) {
                                    SessionManager prefs = IapBillingActivity.this.prefs;
                                    if (prefs != null) {
                                        String price = skuDetails.getPrice();
                                        prefs.putString("premium_price", price);
                                    }
                                }
                                if (launchBillingFlowID.length() > 0) {
                                    hasLaunchId = true;
                                }
                                if (hasLaunchId && Intrinsics.areEqual(skuDetails.getSku(), launchBillingFlowID)) {
                                    launchBillingFlowFor(IapBillingActivity.this, skuDetails);
                                }
                            }
                        }
                    } else if (launchBillingFlowID.length() > 0) {
                        String string3 = IapBillingActivity.this.getString(R.string.e_google_account);
                        showMessageFor(IapBillingActivity.this, string3);
                    }
                }
            };
            client.querySkuDetailsAsync(params, listener);
        }
    }

    /**
     * Builds the shared client with this instance's purchase listener, then starts an asynchronous
     * connection. The readiness logged afterwards is read before onBillingSetupFinished has been
     * delivered to this thread.
     */
    private final void setupBillingClient() {
        logError("setupBillingClient", null);
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        builder.setListener(this.purchasesUpdatedListener);
        // The library needs this call for pending purchases, which then reach handlePurchase as
        // state 2.
        builder.enablePendingPurchases();
        billingClient = builder.build();
        BillingClient client = billingClient;
        if (client != null) {
            client.startConnection(this.billingStateListener);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("setupBillingClient : billingClient.isReady = ");
        BillingClient readyClient = billingClient;
        sb.append(readyClient != null ? Boolean.valueOf(readyClient.isReady()) : null);
        logError(sb.toString(), null);
    }

    public static final BillingClient getBillingClient() {
        return billingClient;
    }

    /**
     * Static, so one connection serves all instances. The client keeps the listeners of the
     * instance that built it, so purchase updates and history results go to that instance even
     * after other activities are created.
     */
    private static BillingClient billingClient;
    public static final IapBillingActivity.Companion Companion = new IapBillingActivity.Companion(null);
    /**
     * Runs once the connection attempt finishes. Product details are queried only on OK, but
     * purchase history is requested whenever a client exists.
     */
    private final BillingClientStateListener billingStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            IapBillingActivity.this.logError("billingClientStateListener : responseCode = " + billingResult.getResponseCode(), null);
            if (billingResult.getResponseCode() == 0) {
                // A single space rather than an empty string: its length is 1, so failures here
                // surface as toasts, yet it equals no SKU, so no purchase flow starts.
                IapBillingActivity.queryProductFor(IapBillingActivity.this, " ");
            }
            BillingClient client = IapBillingActivity.Companion.getBillingClient();
            if (client != null) {
                client.queryPurchaseHistoryAsync("inapp", IapBillingActivity.this.getPurchaseHistoryListener());
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            // Only logs. billingClient stays non-null, so later onCreate calls neither rebuild nor
            // reconnect the client.
            IapBillingActivity.this.logError("billingClientStateListener : onBillingServiceDisconnected : Disconnected from the Client", null);
        }
    };
    /**
     * Receives the outcome of launchBillingFlow. OK hands each purchase to handlePurchase for
     * verification; 7 (already owned) grants premium without a signature check and acknowledges
     * lifetime-pass purchases in the list; other codes, including a user cancel, are only logged.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            IapBillingActivity activity = IapBillingActivity.this;
            activity.logError("purchasesUpdatedListener : responseCode = " + billingResult.getResponseCode(), null);
            int responseCode = billingResult.getResponseCode();
            if (responseCode == 0) {
                if (list != null) {
                    for (Purchase purchase : list) {
                        IapBillingActivity.this.handlePurchase(purchase);
                    }
                }
            } else if (responseCode == 7) {
                SessionManager prefs = IapBillingActivity.this.prefs;
                if (prefs != null) {
                    prefs.putBoolean("premiumpass", true);
                }
                IapBillingActivity.this.updateUi(true);
                if (list != null) {
                    for (Purchase purchase2 : list) {
                        if (Intrinsics.areEqual(purchase2.getSku(), "com.smoothmobile.loudvolumeboost.lifetimepass")) {
                            IapBillingActivity.this.acknowledgePurchase(purchase2);
                        }
                    }
                }
            }
        }
    };
    /**
     * Restores ownership from the purchase history, where any record with the lifetime SKU counts
     * as purchased. Code 0 with a null or empty list yields false, and -1, 2 and other codes show
     * a toast without touching the flag.
     */
    private final PurchaseHistoryResponseListener purchaseHistoryListener = new PurchaseHistoryResponseListener() {
        @Override
        public final void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
            IapBillingActivity activity = IapBillingActivity.this;
            activity.logError("purchaseHistoryResponseListener = " + billingResult.getResponseCode(), null);
            int responseCode = billingResult.getResponseCode();
            if (responseCode == -1) {
                String string = IapBillingActivity.this.getString(R.string.e_google_account);
                showMessageFor(IapBillingActivity.this, string);
            } else if (responseCode == 0) {
                boolean isPurchased = false;
                if (list != null && !list.isEmpty()) {
                    for (PurchaseHistoryRecord purchase : list) {
                        IapBillingActivity activity2 = IapBillingActivity.this;
                        activity2.logError("purchaseHistoryResponseListener : Already Purchased : id = " + purchase.getSku(), null);
                        if (Intrinsics.areEqual(purchase.getSku(), "com.smoothmobile.loudvolumeboost.lifetimepass")) {
                            isPurchased = true;
                        }
                    }
                }
                SessionManager prefs = IapBillingActivity.this.prefs;
                // A running timed pass (pass_type true until checkPremiumExpiry ends it) is not
                // revoked by a history without the lifetime purchase.
                if (prefs != null && (isPurchased || !prefs.getBoolean("pass_type", false))) {
                    // Writes false as well as true, so a history without the lifetime SKU clears a
                    // stored grant when the guard allows it. When prefs is null nothing is stored,
                    // but updateUi still runs.
                    prefs.putBoolean("premiumpass", isPurchased);
                }
                IapBillingActivity.this.updateUi(isPurchased);
            } else if (responseCode == 2) {
                String string2 = IapBillingActivity.this.getString(R.string.e_internet);
                showMessageFor(IapBillingActivity.this, string2);
            } else {
                String message = billingResult.getDebugMessage() + " ResponseCode " + billingResult.getResponseCode();
                showMessageFor(IapBillingActivity.this, message);
            }
        }
    };
    /**
     * Taken from the app instance in onCreate; it may be null, and each access checks for that.
     */
    private SessionManager prefs;

    public static final SessionManager getPrefs(IapBillingActivity $this) {
        return $this.prefs;
    }

    protected final PurchaseHistoryResponseListener getPurchaseHistoryListener() {
        return this.purchaseHistoryListener;
    }

    /**
     * Used by createPublicKey, so the embedded key must be an X.509-encoded RSA key.
     */
    private final String rsaAlgorithm = "RSA";
    /**
     * Used by verifySignature, so purchase signatures must be SHA1withRSA over the original JSON.
     */
    private final String signatureAlgorithm = "SHA1withRSA";

    /**
     * Gives the listener access to the shared static client; the constructor argument is ignored.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final BillingClient getBillingClient() {
            return IapBillingActivity.getBillingClient();
        }
    }

    public static final void acknowledgePurchaseFor(IapBillingActivity iapActivity, Purchase purchase) {
        iapActivity.acknowledgePurchase(purchase);
    }

    public static final void handlePurchaseFor(IapBillingActivity iapActivity, Purchase purchase) {
        iapActivity.handlePurchase(purchase);
    }

    /**
     * prefs is assigned before setupBillingClient, because the callbacks that client later
     * delivers read and write prefs.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        logError("onCreate", null);
        super.onCreate(bundle);
        LoudlyApp app = LoudlyApp.Companion.getInstance();
        prefs = app != null ? app.getStorage() : null;
        // Only an instance that finds no client builds one. Later activities reuse the existing
        // connection and do not query details or history on creation.
        if (billingClient == null) {
            setupBillingClient();
        }
    }

    @Override
    protected void onDestroy() {
        logError("onDestroy", null);
        super.onDestroy();
    }

    /**
     * Replays the stored flag into updateUi only if a value has ever been stored, so on first
     * launch the UI is left alone until billing answers.
     */
    @Override
    protected void onResume() {
        logError("onResume", null);
        super.onResume();
        SessionManager sessionManager = this.prefs;
        if (sessionManager != null && sessionManager.contains("premiumpass")) {
            SessionManager sessionManager2 = this.prefs;
            Boolean premiumStatus = sessionManager2 != null ? Boolean.valueOf(sessionManager2.getBoolean("premiumpass", false)) : null;
            logError("onResume : premiumStatus = " + premiumStatus, null);
            updateUi(Intrinsics.areEqual(premiumStatus, Boolean.TRUE));
        }
    }


    /**
     * Decodes the Base64 X.509 bytes and builds an RSA public key. A bad key spec is logged and
     * rethrown as IllegalArgumentException, a missing RSA algorithm becomes a RuntimeException,
     * and malformed Base64 makes decode throw IllegalArgumentException uncaught.
     */
    public PublicKey createPublicKey(String encodedPublicKey) {
        try {
            byte[] keyBytes = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory factory = KeyFactory.getInstance(this.rsaAlgorithm);
            return factory.generatePublic(new X509EncodedKeySpec(keyBytes));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            logError("Invalid key specification.", null);
            throw new IllegalArgumentException(e);
        }
    }
}
