/*
 * Draws a round dial of 51 tick marks and turns finger drags around its centre into a boost level.
 * Touch handling turns the finger's angle into one of 62 equal segments, counted clockwise from
 * straight down. Each move adds the change in segment to progress, clamped to 6..56, and onDraw
 * paints the ticks up to progress in the selected colour and the rest in the unselected colour.
 * Progress is stored 5 higher than the public value, so getProgress and setProgress work in 1..51.
 * Every touch event first reports the level to the listener, using the value from before that
 * event's move.
 */
package evbetra.app.speakerlouder90.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import evbetra.app.speakerlouder90.R;
import evbetra.app.speakerlouder90.utils.SessionManager;

import kotlin.jvm.internal.Intrinsics;

public final class AnalogController extends View {
    /**
     * Centre of the view, recomputed on each draw and read by touch handling, so touches that
     * arrive before the first draw measure angles around 0,0.
     */
    private float centerX;
    private float centerY;
    /**
     * Segment under the finger at the latest move, in the range 0..62.
     */
    private float currentSegment;
    private Paint outlinePaint;
    private BoostListener listener;
    private int mode;
    /**
     * Internal dial position, which touch handling keeps within 6..56, the tick indices; the
     * public level is this value minus 5.
     */
    private float progress = 6.0f;
    private SessionManager sessionManager;
    /**
     * -1 means no selected colour is set; selected ticks then keep whatever colour the shared
     * paint last had.
     */
    private int selectedColor = -1;
    /**
     * Segment under the finger at the last handled event; the next move is measured from it.
     */
    private float startSegment;

    public interface BoostListener {
        void onBoostChanged(int boost, int mode);
    }

    public final int getSelectedColor() {
        return this.selectedColor;
    }

    public final void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public AnalogController(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    /**
     * Sets up the single Paint reused for every tick and fetches the "app_session" store that
     * onTouchEvent reads.
     */
    private final void init() {
        this.outlinePaint = new Paint();
        Paint paint = this.outlinePaint;
        if (paint == null) {
            Intrinsics.throwUninitializedPropertyAccessException("outerLine");
            throw null;
        }
        paint.setStyle(Paint.Style.FILL);
        paint = this.outlinePaint;
        if (paint == null) {
            Intrinsics.throwUninitializedPropertyAccessException("outerLine");
            throw null;
        }
        paint.setStrokeWidth(getResources().getDimension(R.dimen._1sdp));
        paint = this.outlinePaint;
        if (paint == null) {
            Intrinsics.throwUninitializedPropertyAccessException("outerLine");
            throw null;
        }
        paint.setAntiAlias(true);
        SessionManager.Companion companion = SessionManager.Companion;
        Context context = getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        this.sessionManager = companion.getInstance(context, "app_session");
    }

    /**
     * Logs at error level with the class name as tag; callers pass null for the exception.
     */
    private final int logError(String message, Exception e) {
        return Log.e(AnalogController.class.getSimpleName(), message, e);
    }

    /**
     * The mode is passed back in every onBoostChanged call, and mode 2 turns on the maximumBoost
     * cap in onTouchEvent.
     */
    public final void setListener(BoostListener listener, int mode) {
        this.listener = listener;
        this.mode = mode;
    }

    /**
     * Maps the internal 6..56 to 1..51; for example, progress 20.0 gives 15.
     */
    public final int getProgress() {
        return (int) (this.progress - 5.0f);
    }

    /**
     * Not clamped: setProgress(60) stores 65, which draws every tick as selected until a drag
     * clamps it back to 56.
     */
    public final void setProgress(int progress) {
        this.progress = ((float) progress) + 5.0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);
        this.centerX = ((float) getWidth()) / 2.0f;
        this.centerY = ((float) getHeight()) / 2.0f;
        // Ticks run from 0.833 to 1.083 of this radius, so their outer ends reach 0.90625 × 1.0833
        // ≈ 0.98 of the half-size and stay inside the view.
        int radius = (int) (Math.min(this.centerX, this.centerY) * 0.90625f);
        // With progress 20, the first loop draws ticks 20..56 and the second draws 6..20, so tick
        // 20 is drawn twice and ends up in the selected colour.
        float max = Math.max(6.0f, this.progress);
        float min = Math.min(this.progress, 56.0f);
        // Unselected ticks from the current progress to the last tick
        for (int tick = (int) max; tick <= 56; tick++) {
            double innerRadius = 0.8333333333333334 * radius;
            // Each tick is 1/62 of a turn. Because x comes from sin and y from cos, angle 2π
            // points straight down; tick 31 gives π, straight up. Tick 6 sits about 35° left of
            // the bottom and tick 56 the same distance to the right, which leaves a gap at the
            // bottom.
            double angle = (1.0 - ((float) tick) / 62) * 6.283185307179586;
            float startX = this.centerX + (float) (Math.sin(angle) * innerRadius);
            float startY = ((float) (Math.cos(angle) * innerRadius)) + this.centerY;
            double outerRadius = radius * 1.0833333333333335;
            float endX = ((float) (Math.sin(angle) * outerRadius)) + this.centerX;
            float endY = this.centerY + (float) (outerRadius * Math.cos(angle));
            Paint paint;
            // getColor with a Theme exists only from API 23; older versions use the one-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                paint = this.outlinePaint;
                if (paint == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("outerLine");
                    throw null;
                }
                Resources resources = getResources();
                Context context = getContext();
                Intrinsics.checkNotNullExpressionValue(context, "context");
                paint.setColor(resources.getColor(R.color.un_selected_bg, context.getTheme()));
            } else {
                paint = this.outlinePaint;
                if (paint == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("outerLine");
                    throw null;
                }
                paint.setColor(getResources().getColor(R.color.un_selected_bg));
            }
            paint = this.outlinePaint;
            if (paint == null) {
                Intrinsics.throwUninitializedPropertyAccessException("outerLine");
                throw null;
            }
            canvas.drawLine(startX, startY, endX, endY, paint);
        }
        // Selected ticks from the first tick up to the current progress
        for (int tick = 6; tick <= min; tick++) {
            double innerRadius = radius * 0.8333333333333334;
            double angle = (1.0 - ((float) tick) / 62) * 6.283185307179586;
            float startX = this.centerX + (float) (innerRadius * Math.sin(angle));
            float startY = ((float) (Math.cos(angle) * innerRadius)) + this.centerY;
            double outerRadius = radius * 1.0833333333333335;
            float endX = ((float) (Math.sin(angle) * outerRadius)) + this.centerX;
            float endY = this.centerY + (float) (outerRadius * Math.cos(angle));
            int color = this.selectedColor;
            // With -1 the colour is not changed, so these ticks are drawn in the paint's current
            // colour.
            if (color != -1) {
                Paint paint = this.outlinePaint;
                if (paint == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("outerLine");
                    throw null;
                }
                paint.setColor(color);
            }
            Paint paint = this.outlinePaint;
            if (paint == null) {
                Intrinsics.throwUninitializedPropertyAccessException("outerLine");
                throw null;
            }
            canvas.drawLine(startX, startY, endX, endY, paint);
        }
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouchEvent(MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(motionEvent, "e");
        SessionManager session = this.sessionManager;
        if (session == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
            throw null;
        }
        // parseInt throws NumberFormatException if the stored text is not an integer.
        int maximumBoost = Integer.parseInt(SessionManager.getString$default(session, "maximumBoost2", null, 2, null));
        session = this.sessionManager;
        if (session == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
            throw null;
        }
        int currentBoost = SessionManager.getInt$default(session, "boostVAlue", 0, 2, null);
        // Example: a maximumBoost of "100" gives a cap of 51; in mode 2, a stored boostVAlue of 60
        // makes the listener receive 51 instead of the dial level.
        int maxBoost = (maximumBoost / 2) + 1;
        if (this.mode == 2 && currentBoost > maxBoost) {
            logError("CurrentBoost " + currentBoost + " MaxBoost " + maxBoost + " Deg " + this.progress, null);
            BoostListener boostListener = this.listener;
            if (boostListener != null) {
                boostListener.onBoostChanged(maxBoost, this.mode);
            }
        } else {
            // Reports the level from before this event's move, so a drag's final change reaches
            // the listener on the next event, such as ACTION_UP.
            BoostListener boostListener = this.listener;
            if (boostListener != null) {
                boostListener.onBoostChanged((int) (this.progress - 5.0f), this.mode);
            }
        }
        // A press records the segment under the finger as the drag origin.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // In screen coordinates atan2 grows clockwise; subtracting 90° puts 0 straight down,
            // 90 at the left, 180 at the top and 270 at the right, matching the tick order.
            double atan2 = Math.atan2((double) (motionEvent.getY() - this.centerY), (double) (motionEvent.getX() - this.centerX));
            float angle = ((float) ((atan2 * 180.0d) / Math.PI)) - 90.0f;
            this.startSegment = angle;
            if (angle < ((float) 0)) {
                this.startSegment = angle + 360.0f;
            }
            // 5.8° per segment is close to 360/62, so a segment index lines up with a tick index;
            // for example, 120° gives floor(20.7) = 20.
            this.startSegment = (float) Math.floor((double) (this.startSegment / 5.8f));
            // Consuming the down event is what lets the view receive the move events that follow.
            return true;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            double atan2 = Math.atan2((double) (motionEvent.getY() - this.centerY), (double) (motionEvent.getX() - this.centerX));
            float angle = ((float) ((atan2 * 180.0d) / Math.PI)) - 90.0f;
            this.currentSegment = angle;
            if (angle < ((float) 0)) {
                this.currentSegment = angle + 360.0f;
            }
            this.currentSegment = (float) Math.floor((double) (this.currentSegment / 5.8f));
            logError("CurrDeg " + this.currentSegment, null);
            float current = this.currentSegment;
            // Segments 61 and 0 lie on either side of straight down. A step from 61 to 0 moves
            // clockwise across the bottom and counts as +1; otherwise the difference would come
            // out as -61.
            if (current == 0.0f && this.startSegment == 61.0f) {
                this.progress += 1.0f;
                if (this.progress > 56.0f) {
                    this.progress = 56.0f;
                }
            } else if (current == 61.0f && this.startSegment == 0.0f) {
                this.progress += -1.0f;
                if (this.progress < ((float) 6)) {
                    this.progress = 6.0f;
                }
            } else {
                float start = this.startSegment;
                float delta = start - current;
                // A jump of more than 20 segments is dropped without updating startSegment, so the
                // next move is measured from the same origin.
                if (delta > ((float) 20) || delta < -20.0f) {
                    return false;
                }
                // Example: moving from segment 10 to 13 raises progress from 20 to 23, which is
                // reported as 18.
                this.progress += current - start;
                if (this.progress > 56.0f) {
                    this.progress = 56.0f;
                }
                if (this.progress < ((float) 6)) {
                    this.progress = 6.0f;
                }
            }
            // Makes each move count relative to the one before it, not to the original press.
            this.startSegment = this.currentSegment;
            invalidate();
            return true;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || super.onTouchEvent(motionEvent)) {
            return true;
        } else {
            return false;
        }
    }
}
