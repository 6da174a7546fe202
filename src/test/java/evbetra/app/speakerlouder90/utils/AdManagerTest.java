package evbetra.app.speakerlouder90.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import evbetra.app.speakerlouder90.AppTestBase;
import evbetra.app.speakerlouder90.LoudlyApp;
import evbetra.app.speakerlouder90.R;
import evbetra.app.speakerlouder90.activities.StopBoostActivity;

public class AdManagerTest extends AppTestBase {

    // TimingConfig is process-wide and AppTestBase does not reset it: put the XML values back.
    @After
    public void restoreTargets() {
        TimingConfig.instance.setButtonClickTarget(5);
        TimingConfig.instance.setScreenOpenTarget(3);
    }

    // Idling also runs the app's remote-config callback, so targets are set after this.
    private void preloadInterstitial() {
        LoudlyApp.getInstance().getAdManager().loadInterstitial(app);
        idle();
    }

    private static long interstitialsShown() {
        return ShadowLog.getLogsForTag("InterstitialAd").stream()
                .filter(log -> log.msg.startsWith("show ")).count();
    }

    private static FrameLayout adContainer(Activity activity) {
        return activity.findViewById(R.id.fl_ad_container);
    }

    // Job 19: a screen open loads a banner into fl_ad_container and counts toward
    // ad_screen_open; at the target the interstitial shows and the count restarts.
    @Test
    public void screenOpensLoadBannerAndShowInterstitialAtTarget() {
        preloadInterstitial();
        TimingConfig.instance.setScreenOpenTarget(2);

        Activity first = Robolectric.buildActivity(StopBoostActivity.class).setup().get();
        assertEquals(1, adContainer(first).getChildCount());
        assertTrue(adContainer(first).getChildAt(0) instanceof AdView);
        assertEquals(0, interstitialsShown());

        Robolectric.buildActivity(StopBoostActivity.class).setup();
        assertEquals(1, interstitialsShown());
        assertEquals(0, ClickCounter.instance.getScreenOpenCount());
    }

    // Rule: button clicks keep their own count toward ad_button_click; a count below the target
    // calls the callback at once; the interstitial reloads after it closed, so the next round
    // shows again.
    @Test
    public void buttonClicksCountTowardTheirOwnTarget() {
        preloadInterstitial();
        TimingConfig.instance.setButtonClickTarget(3);
        TimingConfig.instance.setScreenOpenTarget(10);
        boolean[] dismissed = {false};

        CommonFunc.INSTANCE.onPrimaryClick(app, () -> dismissed[0] = true);
        CommonFunc.INSTANCE.onPrimaryClick(app, null);
        CommonFunc.INSTANCE.onSecondaryClick(app, null);
        assertTrue(dismissed[0]);
        assertEquals(2, ClickCounter.instance.getButtonClickCount());
        assertEquals(1, ClickCounter.instance.getScreenOpenCount());
        assertEquals(0, interstitialsShown());

        CommonFunc.INSTANCE.onPrimaryClick(app, null);
        assertEquals(1, interstitialsShown());
        assertEquals(0, ClickCounter.instance.getButtonClickCount());
        assertEquals(1, ClickCounter.instance.getScreenOpenCount());

        idle();
        for (int i = 0; i < 3; i++) {
            CommonFunc.INSTANCE.onPrimaryClick(app, null);
        }
        assertEquals(2, interstitialsShown());
    }

    // Rule: a premium user gets neither a banner nor an interstitial; a waiting caller goes on.
    @Test
    public void premiumUserGetsNoBannerNorInterstitial() {
        prefs.putBoolean("premiumpass", true);
        preloadInterstitial();
        TimingConfig.instance.setScreenOpenTarget(1);
        TimingConfig.instance.setButtonClickTarget(1);

        Activity stop = Robolectric.buildActivity(StopBoostActivity.class).setup().get();
        boolean[] dismissed = {false};
        CommonFunc.INSTANCE.onPrimaryClick(app, () -> dismissed[0] = true);

        assertEquals(0, adContainer(stop).getChildCount());
        assertEquals(0, interstitialsShown());
        assertTrue(dismissed[0]);
    }
}
