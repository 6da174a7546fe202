package evbetra.app.speakerlouder90.service

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.widget.ImageView
import evbetra.app.speakerlouder90.R
import evbetra.app.speakerlouder90.activities.MainActivity
import evbetra.app.speakerlouder90.apps.InstalledApp
import evbetra.app.speakerlouder90.utils.CommonFunc
import evbetra.app.speakerlouder90.utils.SessionManager

/**
 * The accessibility service the floating widget setting asks the user to enable. On each window
 * state change it shows a floating widget over the foreground app while the setting is on, the
 * overlay grant is held and the app is enabled (the user's saved choice, else the remote list);
 * otherwise it removes it. A tap opens MainActivity, a long press hides it and excludes that app.
 */
class FloatingWidgetService : AccessibilityService() {
    private var widget: ImageView? = null
    private var foregroundPackage: String? = null

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        if (event?.eventType != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) return
        foregroundPackage = event.packageName?.toString() ?: return
        val sessionManager = SessionManager.getInstance(this, "app_session")
        val savedApps = sessionManager.getList("exclude_list", InstalledApp::class.java) ?: arrayListOf()
        if (sessionManager.getBoolean("floating_widget_state", true) && CommonFunc.hasOverlayPermission(this)
            && CommonFunc.isAppEnabled(foregroundPackage!!, savedApps, sessionManager.getString("remote_config_apps_list"))
        ) {
            showWidget()
        } else {
            removeWidget()
        }
    }

    private fun showWidget() {
        if (widget != null) return
        val view = ImageView(this)
        view.setImageResource(R.drawable.ic_equalizer_on)
        view.setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        view.setOnLongClickListener {
            removeWidget()
            CommonFunc.addToExcludeList(SessionManager.getInstance(this, "app_session"), foregroundPackage!!)
            true
        }
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
        )
        params.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        (getSystemService(WINDOW_SERVICE) as WindowManager).addView(view, params)
        widget = view
    }

    private fun removeWidget() {
        widget?.let { (getSystemService(WINDOW_SERVICE) as WindowManager).removeView(it) }
        widget = null
    }

    override fun onInterrupt() {}

    override fun onDestroy() {
        removeWidget()
        super.onDestroy()
    }
}
