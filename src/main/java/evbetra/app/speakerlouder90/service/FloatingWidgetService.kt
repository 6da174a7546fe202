package evbetra.app.speakerlouder90.service

import android.accessibilityservice.AccessibilityService
import android.view.accessibility.AccessibilityEvent

/**
 * The accessibility service the floating widget setting asks the user to enable; the Settings
 * screen checks its enabled state.
 */
class FloatingWidgetService : AccessibilityService() {
    override fun onAccessibilityEvent(event: AccessibilityEvent?) {}

    override fun onInterrupt() {}
}
