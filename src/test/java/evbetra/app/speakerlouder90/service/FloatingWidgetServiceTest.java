/*
 * Drives FloatingWidgetService with accessibility window-change events and watches the views
 * attached to its WindowManager. A saved exclude_list entry marks one package as enabled. A window
 * change to that package adds the widget and one to another package removes it. A tap starts
 * MainActivity, and a long press removes the widget and saves that package as disabled. Overlay
 * permission is granted first through ShadowSettings.
 */
package evbetra.app.speakerlouder90.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Collections;

import evbetra.app.speakerlouder90.AppTestBase;
import evbetra.app.speakerlouder90.activities.MainActivity;
import evbetra.app.speakerlouder90.apps.InstalledApp;
import evbetra.app.speakerlouder90.utils.CommonFunc;

public class FloatingWidgetServiceTest extends AppTestBase {

    /**
     * Builds a TYPE_WINDOW_STATE_CHANGED event for the package and hands it straight to the
     * service, as the system would when that app's window comes to the front.
     */
    private static void windowChanged(FloatingWidgetService service, String packageName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        service.onAccessibilityEvent(event);
    }

    // Job: the floating widget shows over an enabled app and goes away in another; a tap opens the
    // app, a long press hides it and excludes that app.
    @Test
    public void widgetFollowsEnabledAppsOpensAppAndExcludesOnLongPress() {
        ShadowSettings.setCanDrawOverlays(true);
        // As the CommonFuncTest cases show, the last two flags mean enabled and user-edited, so
        // this app counts as enabled whatever the remote list says.
        prefs.putList("exclude_list", Collections.singletonList(new InstalledApp("Player", "com.example.player", true, true)));
        FloatingWidgetService service = Robolectric.setupService(FloatingWidgetService.class);
        // The cast reaches Robolectric's window manager shadow, whose getViews lists the views
        // currently added.
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) service.getSystemService(Context.WINDOW_SERVICE));

        windowChanged(service, "com.example.player");
        assertEquals(1, windows.getViews().size());
        windowChanged(service, "com.example.mail");
        assertTrue(windows.getViews().isEmpty());

        windowChanged(service, "com.example.player");
        // The widget is shown again for the player app before the tap and long press act on it.
        View widget = windows.getViews().get(0);
        widget.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());

        widget.performLongClick();
        assertTrue(windows.getViews().isEmpty());
        // Reads the list back from preferences and checks it against an empty remote list, so only
        // the saved entry's flags decide.
        ArrayList<InstalledApp> saved = prefs.getList("exclude_list", InstalledApp.class);
        assertFalse(CommonFunc.INSTANCE.isAppEnabled("com.example.player", saved, ""));
    }
}
