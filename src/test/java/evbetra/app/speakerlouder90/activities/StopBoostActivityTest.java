/*
 * Checks StopBoostActivity's rate, close and back buttons, with the store link resolved through
 * fake handlers. Each test registers exactly one link form, so the URI that gets started shows
 * which branch the rate button took. close and back are checked on separate instances, because
 * close leaves the first one finishing.
 */
package evbetra.app.speakerlouder90.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;

import evbetra.app.speakerlouder90.AppTestBase;
import evbetra.app.speakerlouder90.R;

public class StopBoostActivityTest extends AppTestBase {
    private static final String MARKET = "market://details?id=evbetra.app.speakerlouder90";
    private static final String WEB = "http://play.google.com/store/apps/details?id=evbetra.app.speakerlouder90";

    /**
     * Registers a VIEW handler for exactly this URI. Its package name is built from the URI
     * scheme, giving "store.market" or "store.http".
     */
    private void handles(String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store." + Uri.parse(uri).getScheme();
        info.activityInfo.name = "Viewer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    private StopBoostActivity startStop() {
        // With checkActivities on, starting an intent that no registered activity resolves throws
        // instead of being recorded. That is what makes the market link fail when only the web
        // link is registered.
        shadowOf((android.app.Application) app).checkActivities(true);
        return Robolectric.buildActivity(StopBoostActivity.class, new Intent(app, StopBoostActivity.class)).setup().get();
    }

    // Job 7: rate opens the store app, close finishes the task, back answers RESULT_OK + on_back.
    @Test
    public void rateOpensStoreCloseFinishesBackReturnsOnBack() {
        handles(MARKET);
        StopBoostActivity stop = startStop();
        stop.findViewById(R.id.btn_rate).performClick();
        assertEquals(MARKET, shadowOf(stop).getNextStartedActivity().getDataString());
        stop.findViewById(R.id.btn_close).performClick();
        assertTrue(stop.isFinishing());

        StopBoostActivity other = startStop();
        // A second instance is used because the first is already finishing after close.
        other.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
        assertTrue(shadowOf(other).getResultIntent().getBooleanExtra("on_back", false));
    }

    // Job 7 error path: with no store app the rate button falls back to the web link.
    @Test
    public void rateFallsBackToWebLinkWithoutStoreApp() {
        handles(WEB);
        StopBoostActivity stop = startStop();
        stop.findViewById(R.id.btn_rate).performClick();
        assertEquals(WEB, shadowOf(stop).getNextStartedActivity().getDataString());
    }
}
