// Stand-in for MaterialShowcaseView's sequence (UI library not served by any registry
// here): shows its overlays one after the other; with a sequence id it runs only once,
// remembered in the app's SharedPreferences.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import java.util.ArrayList;
import java.util.List;

/**
 * Each added item is shown in turn, and each one's dismissal calls showNext to show the one after;
 * with an id, the sequence is marked shown as soon as start runs, so an interrupted sequence is
 * skipped on later starts too.
 */
public class MaterialShowcaseSequence {
    private static final String TAG = "MaterialShowcaseSequence";
    private static final String PREFS_NAME = "material_showcaseview_prefs";
    private static final String KEY_PREFIX = "shown_";

    private final Activity activity;
    private final String sequenceId;
    private final List<MaterialShowcaseView> items = new ArrayList<>();
    private int next;

    public MaterialShowcaseSequence(Activity activity) {
        this(activity, null);
    }

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public MaterialShowcaseSequence addSequenceItem(View target, String content, String dismissText) {
        return addSequenceItem(new MaterialShowcaseView.Builder(activity)
                .setTarget(target)
                .setContentText(content)
                .setDismissText(dismissText)
                .build());
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView view) {
        items.add(view);
        return this;
    }

    public void start() {
        if (sequenceId != null) {
            SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            if (prefs.getBoolean(KEY_PREFIX + sequenceId, false)) {
                Log.i(TAG, "start skipped: sequence " + sequenceId + " already shown");
                return;
            }
            prefs.edit().putBoolean(KEY_PREFIX + sequenceId, true).apply();
        }
        Log.i(TAG, "start " + (sequenceId == null ? "" : sequenceId + " ") + "(" + items.size() + " items)");
        next = 0;
        showNext();
    }

    private void showNext() {
        if (next >= items.size()) {
            Log.i(TAG, "finished " + (sequenceId == null ? "" : sequenceId));
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        items.get(next++).show(this::showNext);
    }
}
