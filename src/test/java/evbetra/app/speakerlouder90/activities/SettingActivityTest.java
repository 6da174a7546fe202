/*
 * Drives SettingActivity's rows and checks what they store in prefs, which dialogs and system
 * screens they open, and the result set on back. pick taps an item in the latest alert dialog's
 * list, and confirmLatestDialog presses its positive button. Both helpers idle afterwards, so the
 * click handlers run before the asserts. The floating-widget test depends on order: each grant is
 * made before its screen's result is delivered, because the activity reacts when the result
 * arrives.
 */
package evbetra.app.speakerlouder90.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.android.billingclient.api.TestPurchases;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import evbetra.app.speakerlouder90.AppTestBase;
import evbetra.app.speakerlouder90.R;
import evbetra.app.speakerlouder90.service.FloatingWidgetService;

public class SettingActivityTest extends AppTestBase {

    private SettingActivity startSettings() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idle();
        return settings;
    }

    private static void pick(int index) {
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // performItemClick needs a row view, so one is built from the adapter at that index. The
        // index is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        idle();
    }

    private static void confirmLatestDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    // Job 14: soft boost, maximum boost (also caps the stored boost), notification mode, support, back.
    @Test
    public void settingsRowsStoreChoicesAndBackReturnsOk() {
        // A boost of 20 is above half of the 30% picked below, so that choice must lower it to 30
        // / 2 = 15.
        prefs.putInt("boostVAlue", 20);
        SettingActivity settings = startSettings();

        settings.findViewById(R.id.rl_soft_boost).performClick();
        assertFalse(((Switch) settings.findViewById(R.id.switch_soft_boost)).isChecked());
        // The default of true means a false read proves "shape" was written as false, not just
        // missing. The same holds for the other getBoolean checks with an opposite default.
        assertFalse(prefs.getBoolean("shape", true));

        settings.findViewById(R.id.rl_max_boost).performClick();
        pick(2); // "30%"
        assertEquals("30", prefs.getString("maximumBoost2"));
        assertEquals("30 %", ((TextView) settings.findViewById(R.id.tv_max_volume)).getText().toString());
        assertEquals(15, prefs.getInt("boostVAlue"));

        settings.findViewById(R.id.rl_notification).performClick();
        pick(1); // "always"
        assertEquals("1", prefs.getString("notification"));

        // Clearing the log makes sure the Intercom entry found next comes from this tap, not from
        // app start-up.
        ShadowLog.clear();
        settings.findViewById(R.id.rl_contact_support).performClick();
        assertTrue(ShadowLog.getLogsForTag("Intercom").stream()
                .anyMatch(log -> log.msg.equals("displayConversationsList")));

        settings.findViewById(R.id.iv_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("on_back", false));
    }

    // Job 14 rule: the overlay grant is asked first, then accessibility; once both are granted the
    // returning result replays the row tap, and later taps toggle floating_widget_state.
    @Test
    public void floatingWidgetAsksForGrantsThenTogglesState() {
        SettingActivity settings = startSettings();
        ShadowActivity shadow = shadowOf(settings);

        settings.findViewById(R.id.rl_floating_widget).performClick();
        // The first tap only shows a dialog; confirming it is what starts the overlay permission
        // screen for a result.
        confirmLatestDialog();
        ShadowActivity.IntentForResult overlay = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());

        // The overlay grant is set before the result arrives, so the activity sees it granted and
        // moves on to asking for accessibility.
        ShadowSettings.setCanDrawOverlays(true);
        shadow.receiveResult(overlay.intent, Activity.RESULT_OK, null);
        confirmLatestDialog();
        ShadowActivity.IntentForResult accessibility = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, accessibility.intent.getAction());
        // With only the overlay granted, the widget state is still off.
        assertFalse(prefs.getBoolean("floating_widget_state", false));

        // Enables this package's FloatingWidgetService in the package/class form that Settings
        // uses for enabled accessibility services.
        Settings.Secure.putString(settings.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                settings.getPackageName() + "/" + FloatingWidgetService.class.getCanonicalName());
        shadow.receiveResult(accessibility.intent, Activity.RESULT_OK, null);
        assertTrue(((Switch) settings.findViewById(R.id.switch_floating_widget)).isChecked());
        assertTrue(prefs.getBoolean("floating_widget_state", false));

        // Once both grants are in place, a tap just toggles the stored state, here from on back to
        // off.
        settings.findViewById(R.id.rl_floating_widget).performClick();
        assertFalse(prefs.getBoolean("floating_widget_state", true));
    }

    // Job 17: restore purchase reports an empty inventory, and restores an owned lifetime pass.
    @Test
    public void restorePurchaseReportsNoneThenRestoresOwnedPass() throws Exception {
        SettingActivity settings = startSettings();

        // No purchase is owned yet, so the restore reports that none were found and premiumpass
        // stays false.
        settings.findViewById(R.id.rl_restore_purchase).performClick();
        idle();
        assertEquals("No previous purchases found.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("premiumpass", true));

        // After TestPurchases marks the lifetime pass as owned, the same tap restores it and sets
        // premiumpass.
        TestPurchases.ownLifetimePass(true);
        settings.findViewById(R.id.rl_restore_purchase).performClick();
        idle();
        assertEquals("purchased restored", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("premiumpass", false));
    }
}
