/*
 * Drives ExcludeAppsActivity under Robolectric against three fake launchable packages and a stored
 * remote app list, then checks the rows it shows and the exclude_list it saves. installApps runs
 * before each test and idles before writing its own remote_config_apps_list, so the app's startup
 * callback cannot overwrite it afterwards. startAndWaitForApps must run before rows, tapRow or
 * searchView, because they all read the screen field it sets. rows reads what is on screen, and
 * savedStates reads back what the activity persisted, in the same "name=state" form so the two
 * lists compare directly.
 */
package evbetra.app.speakerlouder90.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.SpannableString;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

import evbetra.app.speakerlouder90.AppTestBase;
import evbetra.app.speakerlouder90.R;
import evbetra.app.speakerlouder90.apps.InstalledApp;

public class ExcludeAppsActivityTest extends AppTestBase {
    private ExcludeAppsActivity screen;

    @Before
    public void installApps() {
        idle(); // the app's remote-config callback stores its own list first
        install("org.zebra.radio", new SpannableString("Zebra Radio")); // a styled label
        install("com.example.alpha", "Alpha Music");
        install("org.beta.player", "Beta Player");
        // Only org.beta.player is listed, with enable_state true, which is why Beta Player is the
        // one row that starts checked.
        prefs.putString("remote_config_apps_list",
                "{\"list\":[{\"package_name\":\"org.beta.player\",\"enable_state\":true}]}");
    }

    /**
     * Registers the package with a MAIN activity named pkg + ".Main" in the LAUNCHER category, so
     * it counts as launchable. nonLocalizedLabel supplies the label text without any resources,
     * and a SpannableString label checks that styled labels still sort and match like plain text.
     */
    private void install(String pkg, CharSequence label) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /**
     * Polls for up to 10 s until the activity's progressDialog closes, failing the test if it
     * never does. The real 20 ms sleep gives loading done off the main looper time to finish, and
     * the idle between checks delivers its result.
     */
    private void startAndWaitForApps() throws Exception {
        screen = Robolectric.buildActivity(ExcludeAppsActivity.class).setup().get();
        Dialog loading = (Dialog) field(screen, "progressDialog");
        for (long end = System.currentTimeMillis() + 10_000; loading.isShowing(); ) {
            assertTrue("apps did not load", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
        idle();
    }

    /** Visible rows as "name=checked". */
    private List<String> rows() {
        idle();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // A fixed 1080x1920 measure and layout pass makes the RecyclerView bind rows. Without it
        // there would be no children to read, and the list would be empty.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tvAppName)).getText() + "="
                    + ((CheckBox) row.findViewById(R.id.cbState)).isChecked());
        }
        return rows;
    }

    /**
     * The index counts attached children, so it follows the order on screen after sorting and
     * filtering.
     */
    private void tapRow(int index) {
        ((RecyclerView) screen.findViewById(R.id.recyclerView)).getChildAt(index).performClick();
    }

    private List<String> savedStates() {
        List<String> saved = new ArrayList<>();
        for (InstalledApp app : prefs.getList("exclude_list", InstalledApp.class)) {
            saved.add(app.getAppName() + "=" + app.getState());
        }
        return saved;
    }

    /**
     * The search box is the action view of the toolbar's item_search menu item, so it exists only
     * once the activity is set up.
     */
    private SearchView searchView() {
        return (SearchView) ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.item_search).getActionView();
    }

    // Job 15: launchable apps sorted by name (own package left out), the remote list's state,
    // a row tap toggles and saves exclude_list, also while a listed app has been uninstalled.
    @Test
    public void listsLaunchableAppsAndTapTogglesSavedState() throws Exception {
        startAndWaitForApps();
        // Rows sort by label, not package: com.example.alpha comes before org.beta.player, and
        // org.zebra.radio comes last.
        assertEquals(List.of("Alpha Music=false", "Beta Player=true", "Zebra Radio=false"), rows());

        shadowOf(app.getPackageManager()).deletePackage("org.zebra.radio"); // its row keeps a default icon
        tapRow(0);
        assertEquals(List.of("Alpha Music=true", "Beta Player=true", "Zebra Radio=false"), rows());
        // The saved list still holds the deleted app, in display order.
        assertEquals(List.of("Alpha Music=true", "Beta Player=true", "Zebra Radio=false"), savedStates());
    }

    // Job 15 rules: search matches name or package ignoring case (also after a tap saves the list),
    // an empty search shows all, and select all selects every app.
    @Test
    public void searchIgnoresCaseAndSelectAllSelectsEveryApp() throws Exception {
        startAndWaitForApps();
        SearchView search = searchView();

        // "MUSIC" matches the label "Alpha Music" only when case is ignored.
        search.setQuery("MUSIC", false);
        assertEquals(List.of("Alpha Music=false"), rows());
        tapRow(0);
        assertEquals(List.of("Alpha Music=true"), rows());

        // "ORG.BETA" is not in the label "Beta Player", so this row can only match through its
        // package name.
        search.setQuery("ORG.BETA", false);
        assertEquals(List.of("Beta Player=true"), rows());
        search.setQuery("", false);
        assertEquals(3, rows().size());

        CheckBox selectAll = (CheckBox) ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.item_check_all).getActionView();
        // Starting unchecked makes the click turn the box on, and the pressed state makes it
        // behave like a real tap.
        selectAll.setChecked(false);
        selectAll.setPressed(true);
        selectAll.performClick();
        assertEquals(List.of("Alpha Music=true", "Beta Player=true", "Zebra Radio=true"), rows());
        assertEquals(List.of("Alpha Music=true", "Beta Player=true", "Zebra Radio=true"), savedStates());
    }
}
