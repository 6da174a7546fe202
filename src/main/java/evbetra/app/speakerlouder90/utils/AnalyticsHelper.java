/*
 * Sends Firebase Analytics events: logEvent names the event after the calling class and adds a key
 * and value as parameters, while logPurchase sends an event named after the purchase key with no
 * parameters.
 */
package evbetra.app.speakerlouder90.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.jvm.internal.Intrinsics;

public final class AnalyticsHelper {
    public static final AnalyticsHelper instance = new AnalyticsHelper();

    private AnalyticsHelper() {
    }

    /**
     * Does nothing when context is null. For example, ("SpeakerBoostService", "Message", "2")
     * sends the event SpeakerBoostService with item_name "Message" and value "2".
     */
    public static final void logEvent(Context context, String className, String key, String value) {
        Intrinsics.checkNotNullParameter(className, "className");
        Intrinsics.checkNotNullParameter(key, "key");
        if (context != null) {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
            Intrinsics.checkNotNullExpressionValue(analytics, "FirebaseAnalytics.getInstance(it)");
            Bundle bundle = new Bundle();
            bundle.putString("item_name", key);
            bundle.putString("value", value);
            analytics.logEvent(className, bundle);
        }
    }

    public final void logPurchase(Context context, String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // A null context throws NullPointerException here instead of being skipped as in logEvent.
        Intrinsics.checkNotNull(context);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        Intrinsics.checkNotNullExpressionValue(analytics, "FirebaseAnalytics.getInstance(context!!)");
        Bundle bundle = new Bundle();
        analytics.logEvent(key, bundle);
        // The bundle logged here is always empty.
        Log.i("iap_purchased", key + "  " + bundle);
    }
}
