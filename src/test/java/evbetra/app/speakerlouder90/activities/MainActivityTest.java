/*
 * Starts MainActivity and walks its top buttons in order. The advanced and simple buttons swap
 * which of the basic and advanced fragments is hidden, settings starts SettingActivity, and
 * support writes a displayConversationsList entry under the Intercom log tag. Each fragment check
 * follows an idle, so the fragment transaction has run before it is read.
 */
package evbetra.app.speakerlouder90.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import evbetra.app.speakerlouder90.AppTestBase;
import evbetra.app.speakerlouder90.R;

public class MainActivityTest extends AppTestBase {

    // Job 3: both screens attach, the switch buttons show one and hide the other, settings and
    // support open.
    @Test
    public void switchesScreensAndOpensSettingsAndSupport() {
        MainActivity main = startMain();
        assertTrue(main.getBasicFragment().isAdded() && main.getAdvancedFragment().isAdded());
        assertFalse(main.getBasicFragment().isHidden());
        assertTrue(main.getAdvancedFragment().isHidden());

        main.findViewById(R.id.btn_advanced).performClick();
        idle();
        assertTrue(main.getBasicFragment().isHidden());
        assertFalse(main.getAdvancedFragment().isHidden());

        main.findViewById(R.id.btn_simple).performClick();
        idle();
        assertFalse(main.getBasicFragment().isHidden());
        assertTrue(main.getAdvancedFragment().isHidden());

        main.findViewById(R.id.btn_settings).performClick();
        // getNextStartedActivity reads the recorded intent, so this checks the target class
        // without SettingActivity running.
        assertEquals(SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.btn_support).performClick();
        // The support tap is detected through its log entry under the Intercom tag, not through a
        // started activity.
        assertTrue(ShadowLog.getLogsForTag("Intercom").stream()
                .anyMatch(log -> log.msg.equals("displayConversationsList")));
    }
}
