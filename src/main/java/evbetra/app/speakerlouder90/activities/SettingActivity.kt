/*
 * Runs the settings screen: it loads a banner ad, binds each settings row to a click handler that
 * reads or writes values in the app_session SessionManager, and mirrors stored values into
 * switches and labels. onCreate must create sessionManager first, because every handler and
 * onResume use it. It must also run findViews before setupListeners, since handlers are attached
 * only to rows that were found. A restore-purchase tap starts two billing paths from initBilling:
 * a BillingClient that stores a value for the lifetime pass SKU under passPrice, and a
 * BillingHelper whose inventory callback sets premiumpass. The Intercom unread-count listener is
 * attached only between onResume and onPause, and onDestroy disposes and clears billingHelper so
 * late callbacks stop early.
 */
package evbetra.app.speakerlouder90.activities

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.firebase.crashlytics.FirebaseCrashlytics

import evbetra.app.speakerlouder90.LoudlyApp
import evbetra.app.speakerlouder90.R
import evbetra.app.speakerlouder90.billing2.BillingCache
import evbetra.app.speakerlouder90.billing2.BillingHelper
import evbetra.app.speakerlouder90.billing2.BillingResult
import evbetra.app.speakerlouder90.utils.AdManager
import evbetra.app.speakerlouder90.utils.AnalyticsHelper
import evbetra.app.speakerlouder90.utils.CommonFunc
import evbetra.app.speakerlouder90.utils.IapBillingActivity
import evbetra.app.speakerlouder90.utils.SessionManager

import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UnreadConversationCountListener

class SettingActivity : IapBillingActivity() {
    /**
     * Assigned at the start of onCreate; every handler and lifecycle callback below reads it, so
     * none may run before that assignment.
     */
    private lateinit var sessionManager: SessionManager
    private var backButton: ImageView? = null

    private var maxVolumeText: TextView? = null
    private var messageCountText: TextView? = null

    // Setting
    private var notificationLayout: RelativeLayout? = null
    private var softBoostLayout: RelativeLayout? = null
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private var softBoostSwitch: Switch? = null
    private var floatingWidgetLayout: RelativeLayout? = null
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private var floatingWidgetSwitch: Switch? = null
    private var excludedAppsLayout: RelativeLayout? = null
    private var maxBoostLayout: RelativeLayout? = null
    private var restorePurchaseLayout: RelativeLayout? = null
    private var contactSupportLayout: RelativeLayout? = null
    /**
     * Holds the last value read from SKU details, with commas replaced by dots; the same text is
     * written to the session as passPrice.
     */
    private var skuPrice: String? = null
    /**
     * Created anew on each restore tap and set to null in onDestroy; the billing callbacks check
     * for null so they stop once the screen is gone.
     */
    private var billingHelper: BillingHelper? = null
    /**
     * Built in initBilling only to query details for the lifetime pass SKU; its purchase listener
     * does nothing.
     */
    private var billingClient2: BillingClient? = null
    private var appAds: AdManager? = null
    /**
     * Used as the category of analytics events, while logError2 logs under its own fixed tag.
     */
    private val TAG = "SettingActivity"
    /**
     * Banner returned by loadBannerAd in onCreate; it stays null when LoudlyApp or its ad manager
     * is null, so every lifecycle call on it is guarded.
     */
    private var ad: AdView? = null

    override fun onDestroy() {
        logError2("onDestroy")
        val adView = ad
        if (adView != null) {
            adView.destroy()
        }
        super.onDestroy()

        // Disposal runs after super.onDestroy and both exceptions are only printed, so teardown
        // always reaches the next line; nulling the field makes a setup or inventory callback that
        // arrives later return without touching the UI.
        if (billingHelper != null) {
            try {
                billingHelper!!.dispose()
            } catch (e: BillingHelper.BillingException) {
                e.printStackTrace()
            } catch (e: java.lang.IllegalArgumentException) {
                e.printStackTrace()
            }
        }
        billingHelper = null
    }

    /**
     * When hideAds is true the ad container is collapsed with GONE so it takes no space; when it
     * is false the banner is left as it is.
     */
    override fun updateUi(hideAds: Boolean) {
        super.updateUi(hideAds)
        if (hideAds) {
            findViewById<FrameLayout>(R.id.fl_ad_container).visibility = View.GONE
            val adView = ad
            if (adView != null) {
                adView.destroy()
            }
        }
    }

    override fun onPause() {
        logError2("onPause")
        val adView = ad
        if (adView != null) {
            adView.pause()
        }
        super.onPause()
        // Paired with the add in onResume, so unread counts reach the badge only while the screen
        // is in the foreground.
        Intercom.client().removeUnreadConversationCountListener(unreadCountListener)
    }

    override fun onResume() {
        logError2("onResume")
        super.onResume()

        val adView = ad
        if (adView != null) {
            adView.resume()
        }

        // Recomputed on every resume because permissions can change in system settings while the
        // screen is away. The switch shows checked only when overlay and accessibility are both
        // granted and the stored floating_widget_state (default true) is also true. For example,
        // with both permissions granted but a stored false, it stays unchecked.
        if (floatingWidgetSwitch != null) {
            var hasOverlayPermission = CommonFunc.hasOverlayPermission(this) && CommonFunc.isAccessibilityServiceEnabled(
                    this@SettingActivity
            )
            if (hasOverlayPermission) {
                hasOverlayPermission = sessionManager.getBoolean("floating_widget_state", true)
            }
            floatingWidgetSwitch!!.setChecked(hasOverlayPermission)
        }
        Intercom.client().addUnreadConversationCountListener(unreadCountListener)
        Intercom.client().handlePushMessage()
    }

    /**
     * Runs on each restore-purchase tap, so every tap builds a fresh BillingClient and
     * BillingHelper; the two connect independently and their callbacks may finish in either order.
     */
    private fun initBilling() {
        billingClient2 = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener { _, _ -> }
                .build()
        billingClient2?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: com.android.billingclient.api.BillingResult) {
                logError2("" + billingResult.toString())
                // A response code of 0 is the billing success code; only then are details
                // requested for the single lifetime pass SKU as an in-app product.
                if (billingResult.responseCode == 0) {
                    logError2("onBillingSetupFinished() response: " + billingResult.responseCode)
                    var skuList = ArrayList<String>();
                    skuList.add("com.smoothmobile.loudvolumeboost.lifetimepass")
                    val params = SkuDetailsParams.newBuilder()
                    params.setSkusList(skuList).setType("inapp")


                    billingClient2?.querySkuDetailsAsync(params.build(),
                            object : SkuDetailsResponseListener {
                                override fun onSkuDetailsResponse(
                                        billingResult: com.android.billingclient.api.BillingResult,
                                        skuDetailsList: List<SkuDetails>?
                                ) {
                                    // Only a success code with a non-null list is processed;
                                    // otherwise the details are dropped and passPrice keeps
                                    // whatever it held before.
                                    if (billingResult.responseCode == 0) {
                                        if (skuDetailsList != null) {

                                            // Each entry overwrites skuPrice and passPrice, so
                                            // with several entries the last one wins. A value such
                                            // as "1,99" is stored as "1.99", and a null value is
                                            // stored as an empty string.
                                            for (skuDetails: SkuDetails in skuDetailsList) {

                                                var sku = skuDetails.getPrice()
                                                logError2("Sku_Detail ${sku}")
                                                skuDetails.getSku()
                                                skuPrice = skuDetails.getPrice()
                                                if (skuPrice != null) {
                                                    if (skuPrice!!.contains(",")) {
                                                        skuPrice = skuPrice!!.replace(",", ".")
                                                    }
                                                }

                                                sessionManager.putString("passPrice", skuPrice ?: "")
                                            }

                                        }
                                    }
                                }
                            }
                    )

                } else {
                    logError2("onBillingSetupFinished() error code: " + billingResult.responseCode)
                }

            }

            // Disconnection is ignored and no reconnect is tried here; a later restore tap builds
            // a new client.
            override fun onBillingServiceDisconnected() {
            }
        })


        // Set up asynchronously; the setup result decides whether the inventory query below runs.
        billingHelper = BillingHelper(
                this, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAplIhbN0zcHJ/By/UGbmtDLGQJteQWsjzm9rncX0akBXrGiq6JWefra3wG2FoOMgX84tGAD17dpXPmszq0JzBfp6Md2i3QWVHbuqlaHdXReE5rsuJVcOKPdD6xITKc0ic+eWsgvw4YLUlWZFZgkslkr9v8HX8IS7syIFWvzd6EPZue/kXcjyQvsRr1NtaV0Sco6ixETT0YYuLPVClNepYzVRQOmG6LdKKWEOX0+KFrzfA/Pe8mm0bw5VjI69h4xaWLJIfSbJwJMve0rMetJwYU+BhIHSOLy288PDNxL6RCQURonj2NmYtxt86ZkoJi7Tca2q3rvxn/577zWWzXEQx/QIDAQAB"
        )

        // Initialize the BillingHelper
        billingHelper!!.startSetup(object : BillingHelper.SetupFinishedListener {
            override fun onSetupFinished(result: BillingResult) {

                // On failure the toast appears only if the helper still exists and reports setup
                // not done; if onDestroy has already cleared it, nothing is shown.
                if (!result.isSuccess()) {
                    // Failed to Setup In-app Billing
                    logError2("In-app Billing setup failed: $result")

                    if (billingHelper != null && !billingHelper!!.isSetupDone) {
                        Toast.makeText(applicationContext, "Doesn't have google account sign-in?", Toast.LENGTH_SHORT).show()
                    }
                }

                if (result.isSuccess()) {
                    logError2("In-app Billing is set up OK")

                    // The helper may have been disposed and nulled by onDestroy while setup was
                    // still pending.
                    if (billingHelper == null) {
                        return
                    }

                    try {
                        billingReady = true
                        if (billingHelper != null && billingHelper!!.isSetupDone) {
                            // If hasInventory is already true the query is skipped, so no restore
                            // toast appears on that path.
                            if (!billingHelper!!.hasInventory) {
                                if (billingHelper != null) {
                                    billingHelper!!.queryInventoryAsync(inventoryListener)
                                }
                            }
                        }
                    } catch (e: BillingHelper.BillingException) {
                        e.printStackTrace()
                    }
                }

            }
        })
    }

    private var billingReady = false

    private fun findViews() {
        notificationLayout = findViewById(R.id.rl_notification)
        restorePurchaseLayout = findViewById(R.id.rl_restore_purchase)
        softBoostLayout = findViewById(R.id.rl_soft_boost)
        floatingWidgetLayout = findViewById(R.id.rl_floating_widget)
        excludedAppsLayout = findViewById(R.id.rl_excluded_apps)
        maxBoostLayout = findViewById(R.id.rl_max_boost)
        maxVolumeText = findViewById(R.id.tv_max_volume)
        softBoostSwitch = findViewById(R.id.switch_soft_boost)
        floatingWidgetSwitch = findViewById(R.id.switch_floating_widget)
        contactSupportLayout = findViewById(R.id.rl_contact_support)
        messageCountText = findViewById(R.id.tv_msg_count)
        backButton = findViewById(R.id.iv_back)
        // Below API level 22 the floating widget and excluded apps rows are hidden; their click
        // handlers are still attached because the views themselves were found.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            floatingWidgetLayout?.visibility = View.GONE
            excludedAppsLayout?.visibility = View.GONE
        }
    }


    /**
     * Intercom calls this with the new unread count: the badge is hidden at 0 and otherwise shows
     * the number. It needs findViews to have run, because messageCountText is dereferenced with !!
     * for the visibility call.
     */
    private val unreadCountListener =
            UnreadConversationCountListener { unreadCount: Int ->
                setBadgeVisibility(unreadCount, messageCountText!!)
                if (messageCountText != null) {
                    messageCountText!!.setText("$unreadCount")
                }
            }
    /**
     * Each purchase whose sku is the lifetime pass logs an analytics event, shows a toast and sets
     * premiumpass to true. An empty purchase list gets the no-purchases toast, while a list
     * holding only other SKUs shows no toast at all. An error result is only logged.
     */
    private var inventoryListener: BillingHelper.InventoryListener = object : BillingHelper.InventoryListener {
        override fun onQueryInventoryFinished(result: BillingResult, inventory: BillingCache) {
            // do we have the premium upgrade?
            if (billingHelper == null) return

            if (result.isFailure()) {
                logError2("History $result")
            } else {
                val purchasesSize = inventory.purchases.size
                for (i in 0 until purchasesSize) {
                    val it = inventory.getPurchases().get(i)
                    if (it.sku == "com.smoothmobile.loudvolumeboost.lifetimepass") {
                        AnalyticsHelper.logEvent(applicationContext, TAG, "restoredPurchased", "purchased restored")
                        Toast.makeText(this@SettingActivity, "purchased restored", Toast.LENGTH_SHORT).show()
                        sessionManager.putBoolean("premiumpass", true)
                    }
                }
                if (inventory.purchases.size == 0) {

                    AnalyticsHelper.logEvent(applicationContext, TAG, "restoredPurchased", "No previous purchases found.")
                    Toast.makeText(this@SettingActivity, "No previous purchases found.", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }


    /**
     * Writes to Logcat at error level under the fixed tag MainActivity and adds the same text to
     * the Crashlytics log, so lifecycle and billing steps appear alongside crash reports.
     */
    private fun logError2(msg: String, e: Throwable? = null) {
        Log.e("MainActivity", msg, e)
        FirebaseCrashlytics.getInstance().log("E/MainActivity: $msg")

    }

    /**
     * INVISIBLE keeps the badge's layout space, so the row does not shift when the count drops to
     * 0; any nonzero count, negative included, shows it.
     */
    private fun setBadgeVisibility(unreadCount: Int, messageCountText: TextView) {
        if (unreadCount == 0) {
            messageCountText.setVisibility(View.INVISIBLE)
        } else {
            messageCountText.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Every handler is attached only if its view was found, so a layout missing a row leaves that
     * row inert instead of crashing.
     */
    private fun setupListeners() {
        setupExtras()
        if (backButton != null) {
            backButton!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    CommonFunc.onPrimaryClick(this@SettingActivity)
                    AnalyticsHelper.logEvent(applicationContext, TAG, "iv_back", "")
                    onBackPressed()
                }
            })
        }
        if (softBoostSwitch != null) {
            // This listener is the only place the soft boost setting is saved; both the row tap
            // and the initial setChecked in onCreate reach it whenever the checked state actually
            // changes.
            softBoostSwitch!!.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
                sessionManager.putBoolean("shape", isChecked)
                AnalyticsHelper.logEvent(this@SettingActivity.applicationContext, TAG, "switch_soft_boost", isChecked.toString())

            }
        }
        if (softBoostLayout != null) {
            softBoostLayout!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    CommonFunc.onPrimaryClick(this@SettingActivity)
                    // With the switch present, the right-hand side reduces to its negation, so a
                    // row tap flips the switch and the listener above saves the new value.
                    if (softBoostSwitch != null) softBoostSwitch!!.isChecked = softBoostSwitch == null || !softBoostSwitch!!.isChecked


                    AnalyticsHelper.logEvent(applicationContext, TAG, "rl_soft_boost", if (softBoostSwitch != null) softBoostSwitch!!.isChecked.toString() else "null")
                }
            })
        }
        if (floatingWidgetLayout != null) {
            floatingWidgetLayout!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // floating_widget_state changes only when overlay and accessibility permission
                    // are both granted; otherwise the tap goes to the permission request. Once
                    // accessibility is on, onActivityResult with code 103 replays this click.
                    if (CommonFunc.hasOverlayPermission(this@SettingActivity) && CommonFunc.isAccessibilityServiceEnabled(this@SettingActivity)) {
                        if (floatingWidgetSwitch != null) floatingWidgetSwitch!!.isChecked = !floatingWidgetSwitch!!.isChecked()
                        sessionManager.putBoolean("floating_widget_state", floatingWidgetSwitch!!.isChecked())
                    } else {
                        CommonFunc.requestPermission(this@SettingActivity)
                    }
                }
            })
        }
        if (excludedAppsLayout != null) {
            excludedAppsLayout!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    startActivity(
                            Intent(
                                    this@SettingActivity,
                                    ExcludeAppsActivity::class.java
                            )
                    )
                }
            })
        }
        if (notificationLayout != null) {
            notificationLayout!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    CommonFunc.onPrimaryClick(this@SettingActivity)
                    // The stored notification string is the chosen index, 0 for during active mode
                    // and 1 for always, so it preselects the matching item; it must parse as an
                    // int or parseInt throws.
                    val checkedItem = Integer.parseInt(sessionManager.getString("notification"))
                    val builder = android.app.AlertDialog.Builder(this@SettingActivity)
                    builder.setTitle(resources.getString(R.string.notification_bar))
                    builder.setSingleChoiceItems(
                            arrayOf<CharSequence>(
                                    "during active mode",
                                    "always"
                            ), checkedItem
                    ) { dialogInterface: DialogInterface, i: Int ->
                        AnalyticsHelper.logEvent(applicationContext, TAG, "notification", i.toString())
                        // Picking an item saves it and closes the dialog at once; there is no
                        // separate confirm step.
                        sessionManager.putString("notification", i.toString())
                        dialogInterface.dismiss()
                    }
                            .setNegativeButton(
                                    getString(R.string.cancel)
                            ) { _, _ -> }
                    val create: android.app.AlertDialog = builder.create()
                    // Tapping outside does not close the dialog; only a choice or Cancel closes
                    // it.
                    create.setCanceledOnTouchOutside(false)
                    create.show()
                }
            })
        }
        if (maxBoostLayout != null) {
            maxBoostLayout!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    CommonFunc.onPrimaryClick(this@SettingActivity)
                    // maximumBoost2 holds the percent as text, and dividing by 10 then subtracting
                    // 1 gives the item index: "50" gives 50 / 10 - 1 = 4, the 50% entry.
                    val checkedItem =
                            Integer.parseInt(sessionManager.getString("maximumBoost2")) / 10 - 1
                    val builder = android.app.AlertDialog.Builder(this@SettingActivity)
                    builder.setTitle(
                            resources.getString(R.string.maximum_allowed_boost)
                    )
                    val strArr =
                            arrayOf<CharSequence>(
                                    "10%",
                                    "20%",
                                    "30%",
                                    "40%",
                                    "50%",
                                    "60%",
                                    "70%",
                                    "80%",
                                    "90%",
                                    "100%"
                            )
                    builder.setSingleChoiceItems(
                            strArr, checkedItem
                    ) { dialog: DialogInterface, i: Int ->
                        var substring: String?
                        val storedBoost = sessionManager.getInt("boostVAlue")

                        // Only "100%" is longer than three characters, so it keeps three digits
                        // and the rest keep two, e.g. "30%" becomes "30". Half the new cap is a
                        // ceiling for boostVAlue: choosing 30% lowers a stored 20 to 15 but leaves
                        // a stored 10 alone.
                        if (strArr[i].length > 3) {
                            substring = strArr[i].substring(0, 3)
                            sessionManager.putString(
                                    "maximumBoost2", substring
                            )
                            if (substring.toInt() / 2 < storedBoost) sessionManager.putInt(
                                    "boostVAlue",
                                    substring.toInt() / 2
                            )
                        } else {
                            substring = strArr[i].substring(0, 2)
                            sessionManager.putString(
                                    "maximumBoost2", substring
                            )
                            if (substring.toInt() / 2 < storedBoost) sessionManager.putInt(
                                    "boostVAlue",
                                    substring.toInt() / 2
                            )
                        }
                        dialog.dismiss()
                        // The label is refreshed from the stored value, so it matches what the
                        // dialog will preselect next time.
                        val string = sessionManager.getString("maximumBoost2") + " %"
                        if (maxVolumeText != null) {
                            maxVolumeText!!.text = string
                        }
                    }
                            .setNegativeButton(
                                    getString(R.string.cancel),
                                    NoOpDialogClickListener
                            )
                    val create: android.app.AlertDialog = builder.create()
                    create.setCanceledOnTouchOutside(false)
                    create.show()

                    // Fires on any dismissal, including Cancel, and logs the stored maximumBoost2
                    // whether or not it changed.
                    create.setOnDismissListener { dialog ->
                        AnalyticsHelper.logEvent(applicationContext, TAG, "maxium_boost", sessionManager.getString("maximumBoost2"))

                    }
                }
            })
        }
        if (restorePurchaseLayout != null) {
            restorePurchaseLayout!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    CommonFunc.onPrimaryClick(this@SettingActivity)
                    initBilling()
                }
            })
        }
        if (contactSupportLayout != null) {
            contactSupportLayout!!.setOnClickListener(ConversationsClickListener)
        }
    }

    private fun setupExtras() {}
    /**
     * BillingHelper gets the first chance at the result, and super receives it only when the
     * helper exists and returns false. The 102 and 103 checks below run in every case, so the
     * permission flows continue either way.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (billingHelper != null && !billingHelper!!.handleActivityResult(
                        requestCode,
                        resultCode,
                        data
                )
        ) {
            super.onActivityResult(requestCode, resultCode, data)
        } else {
            logError2("onActivityResult handled by IAPUtil.")
        }
        logError2("onActivityResult : requestCode = " + requestCode)

        // Code 102 chains into the next permission request. For 103, if the accessibility service
        // is now enabled, the floating widget row click is replayed, which toggles and saves the
        // switch when overlay permission is also granted.
        if (requestCode == 102) {
            CommonFunc.requestPermission(this)
        } else if (requestCode == 103) {
            if (CommonFunc.isAccessibilityServiceEnabled(this)) {
                if (floatingWidgetLayout != null) {
                    floatingWidgetLayout!!.performClick()
                }
            }
        }
    }

    /**
     * Returns the launching intent with on_back set to true and RESULT_OK; the back arrow also
     * comes through here.
     */
    override fun onBackPressed() {
        val intent = intent
        intent.putExtra("on_back", true)
        setResult(RESULT_OK, intent)
        super.onBackPressed()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_setting)

        // Must be created before setupListeners and the reads below.
        sessionManager = SessionManager.getInstance(this, "app_session")

        appAds = LoudlyApp.getInstance()?.getAdManager()
        // The banner goes into fl_ad_container, the same container updateUi collapses when ads are
        // hidden.
        ad = appAds?.loadBannerAd(this, findViewById(R.id.fl_ad_container), AdSize.BANNER)

        CommonFunc.onSecondaryClick(this)

        findViews()
        setupListeners()
        maxVolumeText?.setText(sessionManager.getString("maximumBoost2") + " %")
        // Set after setupListeners, so if the stored shape value (default true) differs from the
        // switch's layout state, the change listener fires, writes the value back and logs an
        // analytics event.
        if (softBoostSwitch != null) softBoostSwitch!!.isChecked = sessionManager.getBoolean(
                "shape",
                true
        )

        if (floatingWidgetSwitch != null) {
            var hasOverlayPermission = CommonFunc.hasOverlayPermission(this) && CommonFunc.isAccessibilityServiceEnabled(
                    this@SettingActivity
            )
            if (hasOverlayPermission) {
                hasOverlayPermission = sessionManager.getBoolean("floating_widget_state", true)
            }
            floatingWidgetSwitch!!.setChecked(hasOverlayPermission)
        }
        // Seeds the badge from Intercom's current count, so it shows a value before any callback
        // from the listener registered in onResume.
        val unreadConversationCount = Intercom.client().unreadConversationCount
        if (messageCountText != null) {
            messageCountText!!.setText(unreadConversationCount.toString())
        }
        //Hide notification count if none available
        setBadgeVisibility(unreadConversationCount, messageCountText!!)
    }
}
