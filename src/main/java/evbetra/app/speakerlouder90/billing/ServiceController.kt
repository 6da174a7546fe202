/*
 * Extension functions on MainActivity that start, stop and bind SpeakerBoostService, pass it
 * messages and keep the status notification in step with the equalizer state. They share the
 * activity's messenger: stopService clears it after unbinding, and sendMessage sends only while it
 * is non-null. restartService starts the service and then binds it, and updateService runs either
 * restart or stop before refreshing the notification. The notification depends on the session's
 * notification mode and on whether equalizerSettings reports a boost.
 */
@file:JvmName("ServiceController")

package evbetra.app.speakerlouder90.billing

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Message
import evbetra.app.speakerlouder90.Options
import evbetra.app.speakerlouder90.R
import evbetra.app.speakerlouder90.activities.MainActivity
import evbetra.app.speakerlouder90.player.EqualizerSettings
import evbetra.app.speakerlouder90.service.SpeakerBoostService
import evbetra.app.speakerlouder90.utils.AnalyticsHelper
import evbetra.app.speakerlouder90.utils.SessionManager

fun MainActivity.restartService() {
    // Below Android O a running service is stopped and unbound before starting again; from O on it
    // is started again without being stopped first.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        AnalyticsHelper.logEvent(this, logTag, "restartService", "stopService")
        stopService()
    }
    logError("starting service")
    try {
        val serviceIntent = Intent(this, SpeakerBoostService::class.java)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            AnalyticsHelper.logEvent(this, logTag, "restartService", "startService")
            startService(serviceIntent)
        } else {
            AnalyticsHelper.logEvent(this, logTag, "restartService", "startForegroundService")
            // From Android O on the service is started with startForegroundService.
            startForegroundService(serviceIntent)
        }
    } catch (e: Exception) {
        logError("restartService", e)
    }

    // Binding runs even when starting threw, because the catch only logs the error.
    bind()
}

fun MainActivity.reloadSettings() {
    sendMessage(2, 0, 0)
}

fun MainActivity.bind() {
    AnalyticsHelper.logEvent(this, logTag, "bind", "")
    val bindIntent = Intent(this, SpeakerBoostService::class.java)
    // The activity itself is passed as the connection, so MainActivity has to implement
    // ServiceConnection. With flags 0 there is no BIND_AUTO_CREATE, so this connects only to a
    // service that has already been started.
    bindService(bindIntent, this,  0 /* flags */)
}

fun MainActivity.isMyServiceRunning(): Boolean {
    val manager = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
    if (manager != null) {
        // Integer.MAX_VALUE asks for every running service, and the match is on a class name that
        // only contains "SpeakerBoostService".
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.className.contains("SpeakerBoostService")) {
                AnalyticsHelper.logEvent(this, logTag, "isMyServiceRunning", "true")
                return true
            }
        }
    }
    AnalyticsHelper.logEvent(this, logTag, "isMyServiceRunning", "false")
    return false
}

fun MainActivity.updateService(startIfNot: Boolean) {
    if (startIfNot) {
        AnalyticsHelper.logEvent(this, logTag, "updateService", "restartService")
        restartService()
    } else {
        AnalyticsHelper.logEvent(this, logTag, "updateService", "stopService")
        stopService()
    }
    // The notification is refreshed after both starting and stopping, so its icon and visibility
    // follow the new state.
    updateNotification()
}

fun MainActivity.updateNotification() {
    refreshNotification(this, sessionManager, getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager, equalizerSettings)
}

fun MainActivity.stopService() {
    try {
        // Unbinding happens only while a messenger is held; clearing it afterwards makes later
        // sendMessage calls send nothing.
        if (messenger != null) {
            AnalyticsHelper.logEvent(this, logTag, "stopService", "unbindService")
            unbindService(this)
            messenger = null
        }
        AnalyticsHelper.logEvent(this, logTag, "stopService", "")
        stopService(Intent(this, SpeakerBoostService::class.java))
    } catch (e: Exception) {
        logError("stopService", e)
    }

}

/**
 * Builds a Message with what, arg1 and arg2 and no target handler; reloadSettings, for example,
 * sends what 2 with both args 0.
 */
fun MainActivity.sendMessage(what: Int, arg1: Int, arg2: Int) {
    logError("message " + messenger + " " + what + " " + arg1 + " " + arg2)
    AnalyticsHelper.logEvent(this, logTag, "sendMessage", "Messenger " + messenger)

    // When the service is not bound, messenger is null and the message is dropped without an
    // error.
    messenger?.send(Message.obtain(null, what, arg1, arg2))
}


/**
 * The channel id is fixed and is returned on every API level, but the channel is created only from
 * O on. Creating a channel whose id already exists does not make a second channel.
 */
private fun createNotificationChannel(context: Context, notificationManager: NotificationManager): String {
    val channelId = "my_channel_01"
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val channelName = "Volume booster channel"
        val channelDescription = "Volume booster loudness increasing"
        val chan = NotificationChannel(
            channelId, channelName,
            NotificationManager.IMPORTANCE_LOW
        )
        chan.description = channelDescription
        chan.enableLights(true)
        chan.lightColor = context.getColor(R.color.colorPrimary)
        chan.enableVibration(true)
        chan.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)

        notificationManager.createNotificationChannel(chan)
    }
    return channelId
}

private fun refreshNotification(
    context: Context, sessionManager: SessionManager,
    notificationManager: NotificationManager,
    equalizerSettings: EqualizerSettings
) {
    // Mode 0 ("during active mode") shows the notification only while boosted and otherwise
    // cancels all of this app's notifications; mode 1 ("always") and any other value always show it.
    when (Options.getNotificationMode(sessionManager)) {
        1 -> showNotification(context, notificationManager, equalizerSettings)
        0 -> if (equalizerSettings.hasBoost())
            showNotification(context, notificationManager, equalizerSettings)
        else
            notificationManager.cancelAll()
        else -> showNotification(context, notificationManager, equalizerSettings)
    }

}

private fun showNotification(
    context: Context,
    notificationManager: NotificationManager,
    equalizerSettings: EqualizerSettings
) {

    val intent = Intent(context, MainActivity::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    val pIntent = PendingIntent.getActivity(context, 0, intent, 0)

    // The same boost check picks the icon, so "always" mode shows the off icon when there is no
    // boost.
    val icon =
        if (equalizerSettings.hasBoost()) R.drawable.ic_equalizer_on else R.drawable.ic_equalizer_off

    val notification: android.app.Notification

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val channelId = createNotificationChannel(context, notificationManager)

        notification = android.app.Notification.Builder(context, channelId)
            .setContentTitle(context.getString(R.string.app_name))
            .setSmallIcon(icon)
            .setContentIntent(pIntent)
            .setAutoCancel(true)
            .build()
    } else {
        notification = android.app.Notification.Builder(context)
            .setContentTitle(context.getString(R.string.app_name))
            .setSmallIcon(icon)
            .setContentIntent(pIntent)
            .setAutoCancel(true)
            .build()
    }

    // The fixed id 8 means each call replaces the previous notification instead of adding another.
    notificationManager.notify(8, notification)
}
