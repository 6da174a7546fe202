package evbetra.app.speakerlouder90;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import evbetra.app.speakerlouder90.utils.TimingConfig;

public class LoudlyAppTest extends AppTestBase {

    // Job 1: onCreate sets up storage, ads and support chat, and the remote config fetch (which
    // fails here) leaves the XML defaults in TimingConfig and the stored app list.
    @Test
    public void startFillsTimingConfigAndStoredAppListFromRemoteConfig() {
        TimingConfig config = TimingConfig.instance;
        config.setButtonClickTarget(99);
        config.setScreenOpenTarget(98);
        config.setFloatingWidgetApps("stale");

        idle();

        assertEquals(5, config.getButtonClickTarget());
        assertEquals(3, config.getScreenOpenTarget());
        assertEquals("{\"list\":[]}", config.getFloatingWidgetApps());
        assertEquals("{\"list\":[]}", prefs.getString("remote_config_apps_list"));
        LoudlyApp loudly = LoudlyApp.getInstance();
        assertNotNull(loudly.getStorage());
        assertNotNull(loudly.getAdManager());
        assertTrue(ShadowLog.getLogsForTag("Intercom").stream()
                .anyMatch(log -> log.msg.equals("registerUnidentifiedUser")));
    }
}
