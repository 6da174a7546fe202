// Stand-in for MaterialShowcaseView's overlay (UI library not served by any registry
// here): a plain semi-transparent dark overlay with the content text and a dismiss
// button, laid over the activity's content.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import uk.co.deanwild.materialshowcaseview.shape.Shape;

/**
 * Builds a dim full-screen layer with centred text and an optional button, added to the window's
 * decor view by show and removed by dismiss, which then runs the callback once.
 */
public class MaterialShowcaseView extends FrameLayout {
    private static final String TAG = "MaterialShowcaseView";

    private final Activity activity;
    private final TextView contentView;
    private final Button dismissButton;
    private View target;
    private Shape shape;
    private Runnable onDismissed;

    private MaterialShowcaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (24 * density);

        setBackgroundColor(Color.argb(0xCC, 0, 0, 0));
        setClickable(true);

        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        column.setPadding(padding, padding, padding, padding);

        contentView = new TextView(activity);
        contentView.setTextColor(Color.WHITE);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        contentView.setGravity(Gravity.CENTER);
        column.addView(contentView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dismissButton = new Button(activity);
        dismissButton.setOnClickListener(v -> dismiss());
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = padding;
        column.addView(dismissButton, buttonParams);

        addView(column, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    void show(Runnable onDismissed) {
        this.onDismissed = onDismissed;
        if (getParent() == null) {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(this, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        Log.i(TAG, "show \"" + contentView.getText() + "\" target=" + (target == null ? "none" : target.getClass().getSimpleName()));
    }

    private void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        Log.i(TAG, "dismiss \"" + contentView.getText() + "\"");
        Runnable next = onDismissed;
        onDismissed = null;
        if (next != null) {
            next.run();
        }
    }

    public static class Builder {
        private final Activity activity;
        private View target;
        private CharSequence dismissText;
        private CharSequence contentText;
        private Shape shape;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTarget(View target) {
            this.target = target;
            return this;
        }

        public Builder setDismissText(CharSequence dismissText) {
            this.dismissText = dismissText;
            return this;
        }

        public Builder setContentText(CharSequence contentText) {
            this.contentText = contentText;
            return this;
        }

        public Builder setShape(Shape shape) {
            this.shape = shape;
            return this;
        }

        public MaterialShowcaseView build() {
            MaterialShowcaseView view = new MaterialShowcaseView(activity);
            // Target and shape are only stored and logged: this stub draws no cutout around the
            // target, unlike the library, which highlights the target view in the given shape.
            view.target = target;
            view.shape = shape;
            view.contentView.setText(contentText);
            if (dismissText == null || dismissText.length() == 0) {
                // No dismiss button: a tap anywhere on the overlay dismisses it instead.
                view.dismissButton.setVisibility(View.GONE);
                view.setOnClickListener(v -> view.dismiss());
            } else {
                view.dismissButton.setText(dismissText);
            }
            return view;
        }
    }
}
