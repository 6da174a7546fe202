/*
 * Sets up process-wide services once when the app process starts: a crash screen, push messaging,
 * the shared storage and ad objects, an in-app messaging client, and remote configuration.
 * onCreate runs these steps in a fixed order and publishes the application object through a static
 * field, so other classes can reach storage and ads through getInstance. Remote config values
 * arrive later on an asynchronous callback. That callback copies the ad timing targets and an app
 * list into TimingConfig and saves the list in storage.
 */
package evbetra.app.speakerlouder90;

import android.app.Application;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.onesignal.OneSignal;

import cat.ereza.customactivityoncrash.config.CaocConfig;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import evbetra.app.speakerlouder90.utils.AdManager;
import evbetra.app.speakerlouder90.utils.SessionManager;
import evbetra.app.speakerlouder90.utils.TimingConfig;

import io.intercom.android.sdk.Intercom;

public final class LoudlyApp extends Application {
   private SessionManager storage;
   private AdManager adManager;
   public static final LoudlyApp.Companion Companion = new LoudlyApp.Companion();
   private static final boolean isRelease = "release".equals("release");
   private static LoudlyApp instance;

   /**
    * Sends the message to logcat at error level and to Crashlytics as a breadcrumb. The throwable
    * reaches only logcat, and every call in this class passes null.
    */
   private final void logError(String message, Throwable error) {
      Log.e("LoudlyApp", message, error);
      FirebaseCrashlytics.getInstance().log("E/LoudlyApp: " + message);
   }

   /**
    * Fetches are throttled to one per 3600 seconds, which is one hour. Until a fetch has been
    * activated, or when a fetch fails, the getters return the last activated values or, failing
    * those, the XML defaults.
    */
   private final void initRemoteConfig() {
      this.logError("getFirebaseRemoteConfig", null);
      final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
      FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
      configSettings.setMinimumFetchIntervalInSeconds(3600L);
      FirebaseRemoteConfigSettings settings = configSettings.build();
      remoteConfig.setConfigSettingsAsync(settings);
      remoteConfig.setDefaultsAsync(R.xml.firebase_remote_config_defaults);
      remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
         // Runs whether or not the fetch succeeded, so the targets are reapplied from whichever
         // values are active at that moment.
         public final void onComplete(Task<Boolean> task) {
            LoudlyApp.this.logError("getFirebaseRemoteConfig : addOnCompleteListener : isSuccessful = " + task.isSuccessful() + " : remoteConfig.all = " + remoteConfig.getAll(), null);
            TimingConfig timingConfig = TimingConfig.instance;
            timingConfig.setButtonClickTarget(remoteConfig.getLong("ad_button_click"));
            timingConfig.setScreenOpenTarget(remoteConfig.getLong("ad_screen_open"));
            String floatingWidgetApps = remoteConfig.getString("floating_widget_apps");
            timingConfig.setFloatingWidgetApps(floatingWidgetApps);
            SessionManager sessionManager = LoudlyApp.this.getStorage();
            // Storage is set by initUtils, which onCreate calls before initRemoteConfig. The check
            // only guards against a callback that arrives while storage is still null.
            if (sessionManager != null) {
               sessionManager.putString("remote_config_apps_list", timingConfig.getFloatingWidgetApps());
            }

            LoudlyApp.this.logError("FirebaseRemoteConfig : new values : ad_button_click = " + timingConfig.getButtonClickTarget() + " : ad_screen_open = " + timingConfig.getScreenOpenTarget() + " : floating_widget_apps = " + timingConfig.getFloatingWidgetApps(), null);
         }
      });
   }

   private final void initCrashlytics() {
      this.logError("initCustomCrash", null);
      CaocConfig.Builder crashConfig = CaocConfig.Builder.create();
      crashConfig.backgroundMode(0);
      crashConfig.enabled(isRelease);
      crashConfig.trackActivities(true);
      crashConfig.apply();
   }

   private final void initOneSignal() {
      this.logError("initOnesignal", null);
      OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
      OneSignal.initWithContext(this);
      OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");
   }

   private final void initUtils() {
      this.logError("initUtils", null);
      // The results go into fields read through getStorage and getAdManager, and both stay null
      // until this runs.
      this.storage = SessionManager.Companion.getInstance$default(SessionManager.Companion, this, null, 2, null);
      this.adManager = AdManager.companion.getInstance();
   }

   public final SessionManager getStorage() {
      return this.storage;
   }

   public final AdManager getAdManager() {
      return this.adManager;
   }

   public void onCreate() {
      this.logError("onCreate", null);
      super.onCreate();
      // Set before the init calls so that code they trigger can already reach the app through
      // getInstance. initUtils must run before initRemoteConfig so that the config callback finds
      // storage set.
      instance = this;
      this.initCrashlytics();
      this.initOneSignal();
      this.initUtils();
      Intercom.initialize(this, this.getResources().getString(R.string.intercom_api_key), this.getResources().getString(R.string.intercom_app_id));
      Intercom.client().registerUnidentifiedUser();
      this.initRemoteConfig();
   }

   public static final LoudlyApp getInstance() {
      return instance;
   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * Returns null until onCreate has run, so callers such as activities have to null-check the
       * result.
       */
      public final LoudlyApp getInstance() {
         return LoudlyApp.instance;
      }
   }
}
