/*
 * Checks that ServiceController.updateNotification shows or cancels notification id 8 according to
 * the notification preference and the boost state, reading the outcome from Robolectric's
 * notification manager shadow.
 */
package evbetra.app.speakerlouder90.billing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

import evbetra.app.speakerlouder90.AppTestBase;
import evbetra.app.speakerlouder90.activities.MainActivity;

public class ServiceControllerTest extends AppTestBase {

    // Job 13: "always" (1) shows notification 8; "during active mode" (0) cancels it without a
    // boost and shows it while boosted.
    @Test
    public void notificationFollowsTheChosenMode() {
        MainActivity main = startMain();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        // The mode is stored as a string, "1" or "0", not as an int.
        prefs.putString("notification", "1");
        ServiceController.updateNotification(main);
        assertNotNull(notifications.getNotification(8));

        prefs.putString("notification", "0");
        ServiceController.updateNotification(main);
        assertTrue(notifications.getAllNotifications().isEmpty());

        // booster_state and a non-zero system boost are both set before the third call, so the
        // test does not separate which of them brings the notification back.
        prefs.putBoolean("booster_state", true);
        main.getSystemBoost().updateSystemBoost(20);
        ServiceController.updateNotification(main);
        assertNotNull(notifications.getNotification(8));
    }
}
