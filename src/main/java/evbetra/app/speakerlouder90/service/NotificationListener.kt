package evbetra.app.speakerlouder90.service

import android.service.notification.NotificationListenerService

/**
 * Declared so the user can grant notification access; while it is enabled the app may read the
 * active media sessions.
 */
class NotificationListener : NotificationListenerService()
