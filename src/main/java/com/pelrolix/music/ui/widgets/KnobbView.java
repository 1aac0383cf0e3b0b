/*
 * Draws a knob with a value arc and a pointer, and turns touches into a value from 0 to 100.
 * onTouchEvent converts the touch's angle around the centre into a position along the 270-degree
 * sweep. When the result differs from the current value, it stores it through setValue and reports
 * it to the callback. onDraw reads the same value to size the arc.
 */
package com.pelrolix.music.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round control for a value from 0 to 100. The value sweeps clockwise over 270 degrees, from
 * the lower left (0) over the top to the lower right (100); dragging around the centre sets it.
 */
public class KnobbView extends View {
    /**
     * Canvas angles run clockwise from the 3 o'clock direction, so 135 is the lower left.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP = 270f;

    public interface KnobbViewCallback {
        void onValueChanged(int value);
    }

    private int value;
    private KnobbViewCallback callback;
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public KnobbView(Context context) {
        this(context, null);
    }

    public KnobbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        knobPaint.setColor(0xFF616161);
        arcPaint.setColor(0xFF33B5E5);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setKnobbViewCallback(KnobbViewCallback callback) {
        this.callback = callback;
    }

    public void setValue(int value) {
        // Out-of-range input is clamped, so 130 becomes 100; the callback is not called from here.
        this.value = Math.max(0, Math.min(100, value));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            return super.onTouchEvent(event);
        }
        // Keeps a scrolling parent from taking over the drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        // Adding 720 keeps the operand positive before the modulo. A touch straight above the
        // centre gives atan2 -90, so along is (-90 - 135 + 720) % 360 = 135 and the value is 50.
        double along = (angle - START_ANGLE + 720) % 360;
        if (along > SWEEP) {
            // The gap at the bottom: snap to the nearer end.
            along = along > SWEEP + (360 - SWEEP) / 2 ? 0 : SWEEP;
        }
        int newValue = (int) Math.round(along / SWEEP * 100);
        // The callback fires only when the rounded value changes.
        if (newValue != value) {
            setValue(newValue);
            if (callback != null) {
                callback.onValueChanged(newValue);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The radius is 90% of the smaller half-side and the stroke is 12% of the radius; the
        // arc's oval is inset by half a stroke so that the stroke stays inside the radius.
        float radius = Math.min(cx, cy) * 0.9f;
        float stroke = radius * 0.12f;
        arcPaint.setStrokeWidth(stroke);
        canvas.drawCircle(cx, cy, radius - stroke, knobPaint);
        oval.set(cx - radius + stroke / 2, cy - radius + stroke / 2, cx + radius - stroke / 2, cy + radius - stroke / 2);
        float sweep = SWEEP * value / 100f;
        canvas.drawArc(oval, START_ANGLE, sweep, false, arcPaint);
        double end = Math.toRadians(START_ANGLE + sweep);
        float inner = radius - stroke * 2;
        // The pointer runs from the centre toward the arc's end angle and stops two strokes short
        // of the radius.
        canvas.drawLine(cx, cy, cx + (float) Math.cos(end) * inner, cy + (float) Math.sin(end) * inner, arcPaint);
    }
}
