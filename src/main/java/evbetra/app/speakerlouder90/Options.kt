package evbetra.app.speakerlouder90

import evbetra.app.speakerlouder90.utils.SessionManager

/**
 * Reads the choices stored by the Settings screen.
 */
object Options {
    /**
     * The index picked in the notification dialog: 0 is "during active mode", 1 is "always".
     */
    fun getNotificationMode(sessionManager: SessionManager): Int =
        Integer.parseInt(sessionManager.getString("notification"))
}
