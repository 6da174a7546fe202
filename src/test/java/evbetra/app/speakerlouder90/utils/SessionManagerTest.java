package evbetra.app.speakerlouder90.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import evbetra.app.speakerlouder90.AppTestBase;
import evbetra.app.speakerlouder90.apps.InstalledApp;

public class SessionManagerTest extends AppTestBase {

    // Rule behind excluded apps: a saved InstalledApp list reads back with every field.
    @Test
    public void savedAppListReadsBackWithAllFields() {
        assertNull(prefs.getList("exclude_list", InstalledApp.class));
        List<InstalledApp> saved = Arrays.asList(
                new InstalledApp("Music", "com.music", true, false),
                new InstalledApp("Radio", "com.radio", false, true));
        prefs.putList("exclude_list", saved);

        ArrayList<InstalledApp> read = SessionManager.getInstance(app).getList("exclude_list", InstalledApp.class);
        assertEquals(saved, read);
    }

    // Rule: keys read before anything writes them have their first-run values on a fresh install.
    @Test
    public void firstRunValuesOnFreshInstall() {
        assertEquals("100", prefs.getString("maximumBoost2"));
        assertEquals("100", SessionManager.getString$default(prefs, "maximumBoost2", null, 2, null));
        assertEquals("0", prefs.getString("notification"));
        assertEquals("", prefs.getString("remote_config_apps_list"));
    }
}
