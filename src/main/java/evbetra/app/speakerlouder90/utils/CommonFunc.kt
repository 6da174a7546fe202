/*
 * Gathers shared helpers used across the app. Per-button click counters show an interstitial ad
 * once a target count is reached. Whether an app is enabled is decided first by the user's saved
 * choices and then by a remote JSON list. The object also builds confirm, loading and support
 * dialogs, checks the notification-listener, overlay and accessibility grants and leads the user
 * through them, and decides whether the timed premium pass has run out. isServiceActive and
 * isPremium live in this object, so they last only as long as the process.
 */
package evbetra.app.speakerlouder90.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import evbetra.app.speakerlouder90.LoudlyApp
import evbetra.app.speakerlouder90.R
import evbetra.app.speakerlouder90.apps.InstalledApp
import evbetra.app.speakerlouder90.service.FloatingWidgetService
import org.json.JSONObject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

object CommonFunc {

    /**
     * Returns the next stored count. Example with target 3: current 2 gives 3, which reaches the
     * target, so the count becomes 0 and the ad is requested. Current 0 gives 1, which is returned
     * and the callback completes at once. A target of 1 or less shows the ad on every click. If
     * the app or its adHelper is null, the ad branch does nothing and the callback is never
     * invoked.
     */
    private fun countButtonClick(
        context: Context, currentClickCount: Int, targetClickCount: Int,
        callback: AdManager.InterstitialCallback?
    ): Int {
        val nextClickCount = currentClickCount + 1
        val s =
            "buttonClickCountCal : targetClick = $targetClickCount : currentClick = $nextClickCount"
        logError(s)
        val newClickCount: Int
        if (nextClickCount >= targetClickCount) {
            newClickCount = 0
            val app = LoudlyApp.getInstance()
            if (callback == null) {
                // Use simple version without callback
                app?.adManager?.showInterstitial(context)
            } else {
                // Use the version that hands the callback on
                app?.adManager?.showInterstitialWithCallback(context, callback)
            }
        } else {
            newClickCount = nextClickCount
            callback?.onDismissed()
        }
        return newClickCount
    }

    /**
     * The returned count is written back into the shared ClickCounter, so the primary and
     * secondary buttons each keep their own progress toward their own targets.
     */
    fun onPrimaryClick(
        context: Context,
        listener: AdManager.InterstitialCallback? = null
    ) = ClickCounter.instance.let { c ->
        c.buttonClickCount = countButtonClick(
            context,
            c.buttonClickCount,
            TimingConfig.instance.getButtonClickTarget().toInt(),
            listener
        )
    }

    fun onSecondaryClick(
        context: Context,
        listener: AdManager.InterstitialCallback? = null
    ) = ClickCounter.instance.let { c ->
        c.screenOpenCount = countButtonClick(
            context,
            c.screenOpenCount,
            TimingConfig.instance.getScreenOpenTarget().toInt(),
            listener
        )
    }

    private fun logError(msg: String, ex: Throwable? = null) {
        Log.e("CommonFunc", msg, ex)
        FirebaseCrashlytics.getInstance().log("E/CommonFunc: $msg")
    }

    /**
     * Expects an object with a "list" array of entries holding "package_name" and "enable_state".
     * The first entry whose name matches decides the result. An empty string, a missing "list" or
     * no match gives false. Malformed JSON, or an entry without the keys, throws JSONException.
     */
    private fun isEnabledInRemoteList(packageName: String, firebaseList: String): Boolean {
        var enabled = false
        if (firebaseList.isNotEmpty()) {
            val json = JSONObject(firebaseList)
            if (json.has("list")) {
                val excludeArr = json.getJSONArray("list")
                for (i in 0 until excludeArr.length()) {
                    val obj = excludeArr.getJSONObject(i)
                    if (obj.getString("package_name") == packageName) {
                        enabled = obj.getBoolean("enable_state")
                        break
                    }
                }
            }
        }
        return enabled
    }

    fun isAppEnabled(
        mPackageName: String,
        sharedPrefList: ArrayList<InstalledApp>,
        firebaseList: String
    ): Boolean {
        // check user selection
        sharedPrefList.forEach {
            // Only entries the user has edited count, and the first one that matches wins; entries
            // not edited by the user fall through to the remote list.
            if (it.packageName == mPackageName && it.isUserEdited) return@isAppEnabled it.state
        }
        // check firebase remote config list
        return isEnabledInRemoteList(mPackageName, firebaseList)
    }

    /**
     * Every stored entry for the package is marked disabled and user-edited. If none exists, a new
     * entry with an empty first field is appended. Then the whole list is saved again, so a later
     * isAppEnabled call with this list returns false for the package.
     */
    fun addToExcludeList(
        mSharedPrefManager: SessionManager,
        mPackageName: String
    ) {
        // exclude list to save on shared preference
        var excludeList =
            mSharedPrefManager.getList(
                "exclude_list", InstalledApp::class.java
            )
        if (excludeList == null) {
            excludeList = ArrayList()
        }
        var appFound = false
        excludeList.forEach {
            if (it.packageName == mPackageName) {
                it.state = false
                it.isUserEdited = true
                appFound = true
            }
        }
        if (!appFound) {
            excludeList.add(
                InstalledApp(
                    "",
                    mPackageName,
                    false, true
                )
            )
        }
        mSharedPrefManager.putList(
            "exclude_list", excludeList
        )
    }

    fun createLoadingDialog(context: Context, msg: String): androidx.appcompat.app.AlertDialog {
        val loadingDialogBuilder = androidx.appcompat.app.AlertDialog.Builder(context)
        val loadingDialog: androidx.appcompat.app.AlertDialog
        val loadingDialogView: View =
            LayoutInflater.from(context).inflate(R.layout.dialog_data_loading, null)
        val msgView = loadingDialogView.findViewById<TextView>(R.id.tv_msg)
        msgView.text = msg
        loadingDialogBuilder.setView(loadingDialogView)
        // The dialog cannot be cancelled and is not shown here, so the caller must call show and
        // later dismiss it.
        loadingDialog = loadingDialogBuilder.setCancelable(false).create()
        return loadingDialog
    }

    fun addDivider(context: Context, recyclerView: RecyclerView) {
        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(context, R.drawable.list_divider)
        // The !! throws if the divider drawable cannot be loaded.
        dividerItemDecoration.setDrawable(drawable!!)
        recyclerView.addItemDecoration(dividerItemDecoration)
    }

    /**
     * OK passes true to l and Cancel passes false. When the dialog is cancelable, dismissing it
     * with back or an outside tap calls neither.
     */
    fun showConfirmDialog(
        context: Context,
        message: String? = "",
        title: String = "",
        cancelable: Boolean = false,
        l: ((Boolean) -> Unit)? = null
    ) {
        val repDialogBuilder = AlertDialog.Builder(context)
        repDialogBuilder.setIcon(
            ContextCompat.getDrawable(
                context,
                R.drawable.ic_contact
            )
        ).setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable).setPositiveButton(
                context.getString(R.string.ok), PositiveClickListener(l)
            )
            .setNegativeButton(
                context.getString(R.string.cancel), NegativeClickListener(l)
            )
        repDialogBuilder.create().show()
    }

    // Passes the user's agreement on to the listener
    private class PositiveClickListener(private val l: ((Boolean) -> Unit)?) :
        DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            l?.invoke(true)
        }
    }

    // Passes the user's refusal on to the listener
    private class NegativeClickListener(private val l: ((Boolean) -> Unit)?) :
        DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            l?.invoke(false)
        }
    }

    fun isNotificationListenerEnabled(context: Context): Boolean {
        // Before API 22 the check is skipped and the method reports true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) return true
        val packageName = context.packageName
        val flat =
            Settings.Secure.getString(context.contentResolver, "enabled_notification_listeners")
        if (!TextUtils.isEmpty(flat)) {
            // The setting holds flattened component names separated by colons. Only the package
            // part is compared, so any listener component from this app counts.
            val names = flat.split(":")
            for (name in names) {
                val cn =
                    ComponentName.unflattenFromString(name)
                if (cn != null && TextUtils.equals(packageName, cn.packageName)) {
                    return true
                }
            }
        }
        return false
    }

    @SuppressLint("InlinedApi")
    fun requestPermission(context: Activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) return
        val mg: String
        // The overlay grant is requested before accessibility, and a call shows at most one
        // dialog; if both are granted it returns without a dialog. mg is assigned in every branch
        // that reaches the dialog.
        val iclick: (Boolean) -> Unit = if (!hasOverlayPermission(context)) {
            mg = context.getString(R.string.pm_overlay)
            OverlayPermissionListener(context)
        } else if (!isAccessibilityServiceEnabled(context)) {
            mg = context.getString(R.string.pm_accessibility)
            AccessibilityListener(context)
        } else return
        this.showConfirmDialog(context, mg, l = iclick)
    }

    fun isAccessibilityServiceEnabled(context: Context): Boolean {
        var accessibilityEnabled = false
        try {
            val settingValue = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
            )
            val service = (context.packageName
                    + "/" + FloatingWidgetService::class.java.canonicalName)
            // A substring test of "package/ClassName" against the raw setting string; a null
            // setting counts as not enabled.
            if (settingValue != null && settingValue.contains(service)) {
                accessibilityEnabled = true
            }
        } catch (e: Settings.SettingNotFoundException) {
        }
        return accessibilityEnabled
    }

    fun hasOverlayPermission(context: Context): Boolean {
        // Before API 23 the overlay grant is reported as held.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) true else Settings.canDrawOverlays(
            context
        )
    }

    // Opens the overlay permission settings when the user agrees
    private class OverlayPermissionListener(private val mContext: Activity) :
        (Boolean) -> Unit {
        override fun invoke(p1: Boolean) {
            if (p1) {
                val intent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + mContext.packageName)
                )
                // The result returns through the activity's onActivityResult under request code
                // 102; the Accessibility listener uses 103.
                mContext.startActivityForResult(intent, 102)
            }
        }
    }

    // Opens the accessibility settings when the user agrees
    private class AccessibilityListener(private val mContext: Activity) :
        (Boolean) -> Unit {
        override fun invoke(p1: Boolean) {
            if (p1) {
                val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                mContext.startActivityForResult(
                    intent,
                    103
                )
            }
        }
    }

    var isServiceActive = false
    var readSystemVolume = false
    var isPremium = false
    /**
     * Reads the stored "currentTime" text. A missing value becomes an empty string, which fails to
     * parse, so the pass is turned off and WatchAd is set. With a null sessionManager nothing is
     * written.
     */
    fun checkPremiumExpiry(sessionManager: SessionManager?) {
        var timeof_laststopdevice: Date? = null
        try {
            val sdf = SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US)
            timeof_laststopdevice = sdf.parse(sessionManager?.getString("currentTime") ?: "")
        } catch (ex: ParseException) {
            ex.printStackTrace()
        }
        if (timeof_laststopdevice == null) {
            sessionManager?.putBoolean("premiumpass", false)
            sessionManager?.putBoolean("WatchAd", true)
        } else {
            val calendar = Calendar.getInstance()
            val date = calendar.time
            val diff = date.time - timeof_laststopdevice.time
            val minuteMillis = 1000L * 60
            val hourMillis = 60 * minuteMillis
            val dayMillis = 24 * hourMillis
            val days = diff / dayMillis
            val remainder = diff % dayMillis
            val hours = remainder / hourMillis
            val minutes = remainder % hourMillis / minuteMillis

            // the pass ends once a day or 12 hours have gone by since the stored time
            if (days > 0 || hours >= 12 && minutes >= 0) {
                sessionManager?.putBoolean("WatchAd", true)
                // pass_type is cleared only on expiry, never in the active branch.
                sessionManager?.putBoolean("pass_type", false)
                sessionManager?.putBoolean("premiumpass", false)
            } else {
                sessionManager?.putBoolean("premiumpass", true)
                sessionManager?.putBoolean("WatchAd", false)
            }
        }
    }

    /**
     * This function is used for showing the custom support dialog
     * to provide support options
     */
    fun showSupportDialog(activity: Activity) {
        // Unlike the confirm dialog, this one can be cancelled, and its only button just closes
        // it.
        val supportDialog = AlertDialog.Builder(activity)
        supportDialog.setIcon(activity.getDrawable(R.drawable.ic_contact))
        supportDialog.setTitle(activity.resources.getString(R.string.app_name))
        supportDialog.setMessage(activity.resources.getString(R.string.support_msg))
        supportDialog.setCancelable(true)
        supportDialog.setPositiveButton(
            activity.getString(R.string.ok), DismissClickListener
        )
        supportDialog.create().show()
    }

    /**
     * listener for handling the support dialog click event
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

}
