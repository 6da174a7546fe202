/*
 * Builds the main screen and holds the audio, billing and ad state it shares. onCreate first gets
 * the preferences wrapper, the equalizer settings with their effects set up, the volume and boost
 * controllers and the media session manager. It then wires the buttons and adds the simple and
 * advanced fragments once, so the two buttons only switch which one is visible. Last it loads a
 * banner into the ad container, starts billing and loads the rewarded ad. The service connection
 * only records or clears the Messenger to the bound service, and the remaining members are plain
 * accessors for this shared state.
 */
package evbetra.app.speakerlouder90.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.session.MediaSessionManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import evbetra.app.speakerlouder90.LoudlyApp;
import evbetra.app.speakerlouder90.R;
import evbetra.app.speakerlouder90.advanceboost.AdvanceBoostFragment;
import evbetra.app.speakerlouder90.advanceboost.SimpleBoostFragment;
import evbetra.app.speakerlouder90.billing.BillingManager;
import evbetra.app.speakerlouder90.billing.RewardedAdLoader;
import evbetra.app.speakerlouder90.billing2.BillingHelper;
import evbetra.app.speakerlouder90.player.BoostController;
import evbetra.app.speakerlouder90.player.EqualizerSettings;
import evbetra.app.speakerlouder90.player.VolumeController;
import evbetra.app.speakerlouder90.utils.AdManager;
import evbetra.app.speakerlouder90.utils.CommonFunc;
import evbetra.app.speakerlouder90.utils.IapBillingActivity;
import evbetra.app.speakerlouder90.utils.SessionManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;

/**
 * Hosts the simple and the advanced boost screen in one container, showing one and hiding the
 * other, and holds what both share: the audio controllers, the service connection, the ad
 * container, billing state and the rewarded ad.
 */
public final class MainActivity extends IapBillingActivity implements ServiceConnection {
    /**
     * Tag for Logcat and the prefix of the line logError sends to Crashlytics.
     */
    private final String logTag = "MainActivity";
    // The pattern CommonFunc.checkPremiumExpiry parses the stored pass time with.
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
    private SessionManager sessionManager;
    private EqualizerSettings equalizerSettings;
    private VolumeController systemVolume;
    private BoostController systemBoost;
    private MediaSessionManager mediaSessionManager;
    /**
     * Null until onServiceConnected runs and null again after onServiceDisconnected, so anything
     * sending through it must check for null first.
     */
    private Messenger messenger;
    /**
     * Both fragment fields are either found by tag after a recreation or created together, so
     * showScreen and updateUi see them set once onCreate has run.
     */
    private SimpleBoostFragment basicFragment;
    private AdvanceBoostFragment advancedFragment;
    private ViewGroup adContainer;
    private View intercomView;
    private View settingsView;
    private MaterialShowcaseSequence showcaseSequence;
    /**
     * Null until setRewardedAd is called.
     */
    private RewardedAd rewardedAd;
    private BillingClient billingClient2;
    private BillingHelper iapUtil;
    // Set once the in-app billing helper is set up; the lifetime purchase needs it.
    private boolean rewardGranted;
    private String pendingMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // getInstance builds a new wrapper on each call, but every wrapper for the same name reads
        // and writes the same preferences file.
        sessionManager = SessionManager.Companion.getInstance(this, "app_session");
        equalizerSettings = EqualizerSettings.Companion.getOrCreate();
        // The advanced screen reads the bands and their range from the shared effects, so they are
        // set up before it shows; the service then reuses them.
        equalizerSettings.setupEffects(true);
        systemVolume = VolumeController.Companion.getOrCreate((AudioManager) getSystemService(AUDIO_SERVICE), sessionManager);
        // The boost controller takes the equalizer settings whose effects were set up just above,
        // so these steps keep this order.
        systemBoost = BoostController.Companion.getOrCreate(equalizerSettings, sessionManager);
        mediaSessionManager = (MediaSessionManager) getSystemService(MEDIA_SESSION_SERVICE);
        // The first volume sync starts from the stream's own level.
        CommonFunc.INSTANCE.setReadSystemVolume(true);
        // pass_type is true only for the timed pass of the rewarded ad.
        if (sessionManager.getBoolean("pass_type", false)) {
            CommonFunc.INSTANCE.checkPremiumExpiry(sessionManager);
        }

        adContainer = findViewById(R.id.fl_ad_container);
        intercomView = findViewById(R.id.btn_support);
        settingsView = findViewById(R.id.btn_settings);
        intercomView.setOnClickListener(ConversationsClickListener.INSTANCE);
        settingsView.setOnClickListener(v -> startActivity(new Intent(this, SettingActivity.class)));
        showcaseSequence = new MaterialShowcaseSequence(this, "main_tutorial");

        // After a configuration change the fragment manager restores both fragments, so they are
        // looked up by the tags they were added with rather than added a second time.
        basicFragment = (SimpleBoostFragment) getSupportFragmentManager().findFragmentByTag("basic");
        advancedFragment = (AdvanceBoostFragment) getSupportFragmentManager().findFragmentByTag("advanced");
        // If either one is missing, both are created again, and the advanced one starts hidden so
        // that the simple screen shows first.
        if (basicFragment == null || advancedFragment == null) {
            basicFragment = new SimpleBoostFragment();
            advancedFragment = new AdvanceBoostFragment();
            // commitNow runs the transaction before onCreate returns, so both fragments are
            // attached by the time the buttons can be tapped.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_fragment_container, basicFragment, "basic")
                    .add(R.id.fl_fragment_container, advancedFragment, "advanced")
                    .hide(advancedFragment)
                    .commitNow();
        }
        // The lambdas read the fragment fields when tapped, and each tap shows the chosen screen
        // and hides the other.
        findViewById(R.id.btn_simple).setOnClickListener(v -> showScreen(basicFragment, advancedFragment));
        findViewById(R.id.btn_advanced).setOnClickListener(v -> showScreen(advancedFragment, basicFragment));

        // Either the application instance or its ad manager may be null, and then no banner is
        // requested and the container stays empty.
        LoudlyApp app = LoudlyApp.Companion.getInstance();
        AdManager adManager = app != null ? app.getAdManager() : null;
        if (adManager != null) {
            adManager.loadBannerAd(this, (FrameLayout) adContainer, AdSize.BANNER);
        }
        // Billing and the rewarded ad start only after the views and fragments exist.
        BillingManager.billing(this);
        RewardedAdLoader.loadRewardedAd(this);
    }

    /**
     * Both fragments stay added and only their visibility changes, so each keeps its state between
     * switches. commit runs the swap on a later main-loop pass.
     */
    private void showScreen(Fragment shown, Fragment hidden) {
        getSupportFragmentManager().beginTransaction().show(shown).hide(hidden).commit();
    }

    /**
     * The base class update runs first. The premium pass is then enabled with the argument "1"
     * only when the user is premium and the fragments have been built, so a call made before
     * onCreate finishes does nothing extra.
     */
    @Override
    public void updateUi(boolean isPremium) {
        super.updateUi(isPremium);
        if (isPremium && basicFragment != null) {
            BillingManager.enablePremiumPass(this, "1");
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is wrapped once here, and messages to the service go through getMessenger.
        messenger = new Messenger(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // This runs when the connection to the service is lost, not on unbind. After it,
        // getMessenger returns null until the next onServiceConnected.
        messenger = null;
    }

    /**
     * Logcat gets the message with the throwable. Crashlytics only gets a log line in the form
     * "E/MainActivity: message", without the throwable.
     */
    public final void logError(String message, Throwable error) {
        Log.e(logTag, message, error);
        FirebaseCrashlytics.getInstance().log("E/" + logTag + ": " + message);
    }

    public final void logError(String message) {
        // Sends a Logcat line without a stack trace.
        logError(message, null);
    }

    /**
     * Bit 2 of the mask drops the throwable.
     */
    public static void logDebug(MainActivity activity, String message, Throwable error, int mask, Object marker) {
        // The other mask bits and the marker are ignored. For example, mask 2 logs the message
        // with a null throwable and mask 0 passes the given throwable on.
        activity.logError(message, (mask & 2) != 0 ? null : error);
    }

    public final String getLogTag() {
        return logTag;
    }

    public final SessionManager getSessionManager() {
        return sessionManager;
    }

    public final EqualizerSettings getEqualizerSettings() {
        return equalizerSettings;
    }

    public final VolumeController getSystemVolume() {
        return systemVolume;
    }

    public final BoostController getSystemBoost() {
        return systemBoost;
    }

    public final MediaSessionManager getMediaSessionManager() {
        return mediaSessionManager;
    }

    /**
     * Null while no service is connected.
     */
    public final Messenger getMessenger() {
        return messenger;
    }

    public final void setMessenger(Messenger messenger) {
        this.messenger = messenger;
    }

    public final SimpleBoostFragment getBasicFragment() {
        return basicFragment;
    }

    public final AdvanceBoostFragment getAdvancedFragment() {
        return advancedFragment;
    }

    public final ViewGroup getAdContainer() {
        return adContainer;
    }

    public final View getIntercomView() {
        return intercomView;
    }

    public final View getSettingsView() {
        return settingsView;
    }

    public final MaterialShowcaseSequence getShowcaseSequence() {
        return showcaseSequence;
    }

    public final RewardedAd getRewardedAd() {
        return rewardedAd;
    }

    public final void setRewardedAd(RewardedAd rewardedAd) {
        this.rewardedAd = rewardedAd;
    }

    public final BillingClient getBillingClient2() {
        return billingClient2;
    }

    public final void setBillingClient2(BillingClient billingClient) {
        this.billingClient2 = billingClient;
    }

    public final BillingHelper getIapUtil() {
        return iapUtil;
    }

    public final void setIapUtil(BillingHelper helper) {
        this.iapUtil = helper;
    }

    public final boolean getRewardGranted() {
        return rewardGranted;
    }

    public final void setRewardGranted(boolean granted) {
        this.rewardGranted = granted;
    }

    public final String getPendingMessage() {
        return pendingMessage;
    }

    public final void setPendingMessage(String message) {
        this.pendingMessage = message;
    }

    public final SimpleDateFormat getDateFormat() {
        return dateFormat;
    }

    public final int getVersionCode() {
        try {
            // Reads this app's own package info with no extra flags.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Callers get 0 instead of an exception if the package lookup fails.
            return 0;
        }
    }
}
