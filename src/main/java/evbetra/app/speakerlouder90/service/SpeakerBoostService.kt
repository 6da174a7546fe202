/*
 * Runs the equalizer as a foreground service: it loads the saved equalizer settings, posts a
 * persistent notification, and then applies either the loudness boost or the plain enabled state.
 * onCreate must call initUtils before startForegroundNotification, because the second step reads
 * the settings the first one stores. Those settings and the SessionManager are kept in companion
 * fields, so other classes can reach them through the getters once the service has been created.
 * Clients that bind get the binder of a Messenger. onDestroy reloads the settings, releases the
 * effects and removes the notification.
 */
package evbetra.app.speakerlouder90.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.Messenger
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import evbetra.app.speakerlouder90.R
import evbetra.app.speakerlouder90.activities.MainActivity
import evbetra.app.speakerlouder90.player.EqualizerSettings
import evbetra.app.speakerlouder90.utils.AnalyticsHelper
import evbetra.app.speakerlouder90.utils.SessionManager

class SpeakerBoostService : Service() {
    /**
     * The Messenger is what client use to communicate with this service
     */
    private val messenger = Messenger(SpeakerBoostHandler())

    /**
     * These fields are shared by every instance and set only in initUtils, so reading them through
     * the getters before any onCreate throws UninitializedPropertyAccessException.
     */
    companion object {
        /**
         * Instance of the Shared Prefernece (persistant storage) and the eq settings
         * which we want to save on the pref storage.
         */
        private lateinit var sessionManager: SessionManager
        private lateinit var settings: EqualizerSettings

        /**
         * getter method, so other classes can access the instance
         * of SessionManager
         */
        @JvmStatic
        fun getSessionManager() = sessionManager

        /**
         * getter method, so other classes can access the instance
         * of EqualizerSettings
         */
        @JvmStatic
        fun getSettings() = settings

    }

    /**
     * This method will configure EQ settings for
     * the music and initialize the sesstion manager
     */
    private fun initUtils() {
        logError("initUtils")
        sessionManager =
            SessionManager.getInstance(this, "app_session")
        settings = EqualizerSettings.getInstance()
        // The effects are set up first and the stored values are loaded into the settings
        // afterwards; startForegroundNotification depends on both steps having run.
        settings.setupEffects(true)
        settings.loadSettings(sessionManager)
    }

    /**
     * This will log the error
     * @param msg text to be shown in the log
     * @param ex exception to show the stack trace of error
     */
    private fun logError(msg: String, ex: Throwable? = null) {
        Log.e("SpeakerBoostService", msg, ex)
        // The message goes to logcat and is also kept as a Crashlytics breadcrumb, which is
        // attached to any later crash report, even when no exception is passed.
        FirebaseCrashlytics.getInstance().log("E/SpeakerBoostService: $msg")
    }

    /**
     * function for creating and configuring notification channel
     * to make our notification visual more effective and eye catchy for user
     */
    private fun createNotificationChannel(): String {
        // The same id is returned on every API level, but only API 26+ registers a channel with
        // it, and only the O branch of the builder uses it.
        val channelId = "my_channel_01"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val channel = NotificationChannel(
                channelId, "Volume booster channel",
                NotificationManager.IMPORTANCE_LOW
            )
            channel.description = "Volume booster loudness increasing"
            // Configure the notification channel.
            channel.enableLights(true)
            channel.lightColor = getColor(R.color.colorPrimary)
            channel.enableVibration(true)
            channel.vibrationPattern =
                longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            notificationManager.createNotificationChannel(channel)
        }
        return channelId
    }

    /**
     * This method will start the foreground service with its notification
     * and then apply the loudness or the enabled state of the equalizer
     */
    private fun startForegroundNotification() {
        logError("startServiceContent")
        val intent = Intent(this, MainActivity::class.java)
        /** FLAG_ACTIVITY_NEW_TASK STARTS THE ACTIVITY IN A NEW TASK, AS NEEDED WHEN STARTING IT FROM A SERVICE.
         * WHEN AN INTENT TO LAUNCH A NEW ACTIVITY IS DELIVERED,
         * FLAG_ACTIVITY_CLEAR_TOP WILL, IF THE TASK ALREADY HAS AN INSTANCE OF THAT ACTIVITY,
         * CLEAR ALL THE OTHER ACTIVITIES ABOVE IT.*/

        intent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_CLEAR_TOP
        )
        // Request code 0 and no flags; tapping the notification brings MainActivity to the front
        // of a new or cleared task.
        val pendingIntent =
            PendingIntent.getActivity(this, 0, intent, 0)
        // If building or starting the notification fails, the failure is only logged, and the
        // equalizer below is still applied.
        try {
            val notification: Notification
            // From Android O the builder needs a channel id, so the channel is created first;
            // older versions use the builder that takes no channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channelId = createNotificationChannel()
                notification = Notification.Builder(this, channelId)
                    .setContentTitle(getString(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_equalizer_on)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build()
            } else {
                notification = Notification.Builder(this)
                    .setContentTitle(getString(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_equalizer_on)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build()
            }
            // startForeground needs a non-zero notification id.
            startForeground(8, notification)
        } catch (ex: Exception) {
            logError("ex--", ex)
        }
        // Exactly one of the two is applied: the loudness path when boosted, otherwise only the
        // on/off state.
        if (settings.hasBoost()) {
            settings.applyLoudness(false)
        } else {
            settings.setEnabledState(false)
        }
    }

    /**
     * Binding returns the Messenger's binder, so clients talk to the service by sending Messages
     * to it instead of calling its methods.
     */
    override fun onBind(intent: Intent): IBinder {
        return messenger.binder
    }

    override fun onCreate() {
        logError("onCreate")
        initUtils()
        startForegroundNotification()
    }

    /**
     * This method will destroy the service
     */
    override fun onDestroy() {
        // The "1" and "2" events bracket the teardown, so a "1" with no matching "2" shows that
        // the teardown did not finish.
        AnalyticsHelper.logEvent(this, "SpeakerBoostService", "onDestroy", "1")
        // The settings are reloaded from storage before the effects are released.
        settings.loadSettings(sessionManager)
        logError("disabling equalizer")
        settings.release()
        logError("Destroying service")
        // Passing true also removes the notification posted in startForegroundNotification.
        stopForeground(true)
        AnalyticsHelper.logEvent(this, "SpeakerBoostService", "onDestroy", "2")
        super.onDestroy()
    }

}
