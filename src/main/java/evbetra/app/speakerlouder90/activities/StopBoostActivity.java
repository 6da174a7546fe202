/*
 * Shows a closing screen with a banner ad and two buttons. One button closes the activities of the
 * task that share this affinity, and the other opens the app's store page. The lifecycle callbacks
 * pass pause, resume and destroy on to the banner, so it stops and is freed together with the
 * screen. A back press returns RESULT_OK with an on_back extra, which lets the starting activity
 * tell that exit apart from others.
 */
package evbetra.app.speakerlouder90.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdSize;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import evbetra.app.speakerlouder90.LoudlyApp;
import evbetra.app.speakerlouder90.R;
import evbetra.app.speakerlouder90.utils.AdManager;
import evbetra.app.speakerlouder90.utils.CommonFunc;
import evbetra.app.speakerlouder90.utils.SessionManager;

public final class StopBoostActivity extends AppCompatActivity implements View.OnClickListener {
   private Button rateButton;
   private Button closeButton;
   private AdView adView;
   private AdManager adManager;

   private final void logError(String message, Throwable error) {
      Log.e("MainActivity", message, error);
      FirebaseCrashlytics.getInstance().log("E/MainActivity: " + message);
   }

   /**
    * Marks the result so the caller can tell a back press from other exits.
    */
   public void onBackPressed() {
      // The launching intent is reused as the result data, so the caller gets back its own extras
      // plus on_back.
      Intent intent = this.getIntent();
      intent.putExtra("on_back", true);
      this.setResult(RESULT_OK, intent);
      super.onBackPressed();
   }

   public void onClick(View view) {
      switch(view.getId()) {
      case R.id.btn_close:
         // Ends this activity and those below it in the task that share its affinity, not just
         // this screen.
         this.finishAffinity();
         break;
      case R.id.btn_rate:
         Context context = this.getApplicationContext();
         Uri marketUri = Uri.parse("market://details?id=" + context.getPackageName());
         Intent intent = new Intent("android.intent.action.VIEW", marketUri);
         // Opens the store as a separate document task that is not kept in history, so the store
         // page runs in its own task and is dropped once the user leaves it.
         intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

         try {
            this.startActivity(intent);
         } catch (ActivityNotFoundException e) {
            context = this.getApplicationContext();
            Uri webUri = Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName());
            this.startActivity(new Intent("android.intent.action.VIEW", webUri));
         }
      }

   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_stop_boost);
      SessionManager.Companion.getInstance(this, "app_session");
      LoudlyApp app = LoudlyApp.Companion.getInstance();
      // The app object or its ad manager may be null, which leaves adView null. The lifecycle
      // methods below check for that case.
      this.adManager = app != null ? app.getAdManager() : null;
      AdManager manager = this.adManager;
      this.adView = manager != null ? manager.loadBannerAd(this, this.findViewById(R.id.fl_ad_container), AdSize.BANNER) : null;
      CommonFunc.INSTANCE.onSecondaryClick(this, null);
      this.closeButton = this.findViewById(R.id.btn_close);
      this.rateButton = this.findViewById(R.id.btn_rate);
      Button button = this.rateButton;
      if (button != null) {
         button.setOnClickListener(this);
      }

      // Both buttons use this activity as their listener, and onClick tells them apart by view id.
      button = this.closeButton;
      if (button != null) {
         button.setOnClickListener(this);
      }

   }

   protected void onDestroy() {
      this.logError("onDestroy", null);
      if (this.adView != null) {
         AdView currentAdView = this.adView;
         if (currentAdView != null) {
            currentAdView.destroy();
         }
      }

      super.onDestroy();
   }

   protected void onPause() {
      this.logError("onPause", null);
      // The banner is paused before the activity pauses. In onResume it is resumed only after
      // super.onResume.
      if (this.adView != null) {
         AdView currentAdView = this.adView;
         if (currentAdView != null) {
            currentAdView.pause();
         }
      }

      super.onPause();
   }

   protected void onResume() {
      this.logError("onResume", null);
      super.onResume();
      if (this.adView != null) {
         AdView currentAdView = this.adView;
         if (currentAdView != null) {
            currentAdView.resume();
         }
      }

   }
}
