package evbetra.app.speakerlouder90.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AlertDialog
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.MobileAds
import com.google.firebase.crashlytics.FirebaseCrashlytics
import evbetra.app.speakerlouder90.LoudlyApp
import evbetra.app.speakerlouder90.R
import evbetra.app.speakerlouder90.utils.CommonFunc
import evbetra.app.speakerlouder90.utils.IapBillingActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Splash screen that starts the ad SDKs and preloads an interstitial, then hands off to
 * MainActivity after four seconds.
 */
class SplashActivity : IapBillingActivity() {

    private var progressDialog: AlertDialog? = null
    private var goNextJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        logError("onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        MobileAds.initialize(this)
        AudienceNetworkAds.initialize(this)
        LoudlyApp.getInstance()?.adManager?.loadInterstitial(this)
        // The dialog is kept in a field so openMainScreen can dismiss it before finishing; a
        // dialog left showing when the activity finishes leaks its window.
        progressDialog = CommonFunc.createLoadingDialog(this, getString(R.string.loading_wait))
        progressDialog?.show()

        // Keep the splash screen up for a fixed time, then continue to the main screen; onDestroy
        // cancels the wait, so a splash that is left or recreated opens nothing.
        goNextJob = GlobalScope.launch(Dispatchers.Main) {
            delay(4000)
            withContext(Dispatchers.Main) {
                logError("after 4000 millis : goNext")
                openMainScreen()
            }
        }

    }

    override fun onDestroy() {
        goNextJob?.cancel()
        super.onDestroy()
    }

    private fun openMainScreen() {
        logError("goNext")
        // The flag is set on every pass through the splash, before MainActivity starts.
        LoudlyApp.getInstance()?.storage?.putBoolean("tutorial2", true)
        // Dismissing is skipped once the activity is finishing, and IllegalArgumentException is
        // caught because the dialog's window may already be detached.
        if (!isFinishing && progressDialog != null && progressDialog!!.isShowing) {
            try {
                progressDialog?.dismiss()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }

        }

        // finish() follows startActivity so Back from the main screen does not return to the
        // splash.
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun logError(message: String, e: Throwable? = null) {
        Log.e("SplashActivity", message, e)
        FirebaseCrashlytics.getInstance().log("E/SplashActivity: $message")
    }


}
