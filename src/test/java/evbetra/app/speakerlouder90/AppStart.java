/*
 * A Robolectric test that follows the app's launch path and saves a picture of the screen it
 * reaches. It runs the splash activity and moves the main looper's clock forward so the delayed
 * hand-over fires. It then builds the activity the splash started, optionally taps one view and
 * follows the intent that tap starts, and finally draws the current screen to a PNG, printing the
 * class name and file path.
 */
package evbetra.app.speakerlouder90;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import evbetra.app.speakerlouder90.activities.SplashActivity;

/**
 * The app's start under Robolectric: launches SplashActivity, lets its 4 s hand over, opens the
 * activity it started and writes that screen to target/start.png. Optional: -Dclick=<view id name>
 * taps that view first (e.g. btn_advanced) and shows the screen it opens, if any.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Five seconds of looper time covers the 4 s delay, so the started intent is recorded
        // before it is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Robolectric only records a started intent without launching it, so open builds that
        // activity here.
        Activity shown = open(shadowOf(splash).getNextStartedActivity());
        String click = System.getProperty("click");
        if (click != null && !click.isEmpty()) {
            // The view id is looked up by its resource name in the app's package.
            shown.findViewById(shown.getResources().getIdentifier(click, "id", shown.getPackageName())).performClick();
            shadowOf(getMainLooper()).idle();
            Intent opened = shadowOf(shown).getNextStartedActivity();
            // Only intents that name a component are followed; otherwise the screen from before
            // the tap is drawn.
            if (opened != null && opened.getComponent() != null) {
                shown = open(opened);
            }
        }
        System.out.println("Showing: " + shown.getClass().getName());
        View root = shown.getWindow().getDecorView();
        // The decor view is drawn at its laid-out size, and the NATIVE graphics mode makes the
        // canvas produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the directory the tests run in.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }

    /**
     * The class comes from the intent's component name. Passing the intent lets the activity read
     * its extras, and idling afterwards runs the work it posted.
     */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }
}
