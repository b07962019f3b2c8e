/*
 * Draws and drives a ring-shaped seek bar. Every change to progress passes through updateProgress,
 * which clamps it to 0..max, skips no-op changes, redraws and tells the listener. onDraw turns
 * progress into a sweep from twelve o'clock. onTouchEvent turns the finger's angle around the
 * centre back into progress, and it tracks a gesture only if the gesture began near the ring.
 * Geometry is recomputed from the current size and padding on every call, so nothing needs
 * updating on resize.
 */
package com.raltalix.meditation.sounds.Utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A round seek bar: a full translucent track, a progress arc that starts at the top and runs
 * clockwise, and a thumb dot at the end of the arc. Progress goes from 0 to max; the listener hears
 * changes made by code (fromUser false) and by touches on the ring (fromUser true).
 */
public class CircularSeekBar extends View {

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar seekBar);

        void onStopTrackingTouch(CircularSeekBar seekBar);
    }

    private int max = 100;
    private int progress = 0;
    /**
     * Set between an accepted ACTION_DOWN and the next UP or CANCEL; MOVE events change progress
     * only while it is true.
     */
    private boolean tracking = false;
    private OnCircularSeekBarChangeListener listener;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private float strokeWidth;
    private float thumbRadius;
    private float touchSlop;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are dp turned into pixels: at density 2 the stroke is 12 px, the thumb radius 18
        // px and the slop 64 px.
        strokeWidth = 6 * density;
        thumbRadius = 9 * density;
        // A touch counts as "on the ring" within this distance of the ring's centre line.
        touchSlop = 32 * density;

        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(Color.argb(0x55, 0xFF, 0xFF, 0xFF));

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#FF9800"));

        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /** A negative max counts as 0; progress is clamped into the new range. */
    public void setMax(int max) {
        // max is set first so updateProgress clamps the old progress against the new limit:
        // progress 80 followed by setMax(50) becomes 50, reported with fromUser false.
        this.max = Math.max(0, max);
        updateProgress(progress, false);
    }

    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    public int getProgress() {
        return progress;
    }

    /** Clamps to 0..max and notifies the listener only when the value actually changes. */
    private void updateProgress(int value, boolean fromUser) {
        int clamped = Math.max(0, Math.min(max, value));
        // Equal values return early, so setting the current value or a touch that rounds to the
        // same step gives no callback and no redraw.
        if (clamped == progress) {
            return;
        }
        progress = clamped;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    private float radius() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Leaves room for the larger of half the stroke and the thumb radius: a 200 px square at
        // density 2 gives 100 − 18 = 82 px; tiny views clamp to 0.
        return Math.max(0f, Math.min(w, h) / 2f - Math.max(strokeWidth / 2f, thumbRadius));
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = centerX();
        float cy = centerY();
        float r = radius();
        canvas.drawCircle(cx, cy, r, trackPaint);

        // The sweep is the share of 360°, so 25 of 100 gives 90°; max 0 is handled separately
        // because 0/0 would give a non-finite sweep.
        float sweep = max > 0 ? 360f * progress / max : 0f;
        arcRect.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(arcRect, -90f, sweep, false, progressPaint);

        // Subtracting 90° turns the sweep into a canvas angle, counted from three o'clock: a sweep
        // of 90° gives 0 rad, so the thumb sits at (cx + r, cy).
        double end = Math.toRadians(sweep - 90f);
        canvas.drawCircle(cx + (float) (r * Math.cos(end)), cy + (float) (r * Math.sin(end)),
                thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float dx = event.getX() - centerX();
        float dy = event.getY() - centerY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float distance = (float) Math.sqrt(dx * dx + dy * dy);
                // A press more than touchSlop from the ring line, whether in the hole or outside,
                // is refused, so the gesture goes to other views.
                if (Math.abs(distance - radius()) > touchSlop) {
                    return false;
                }
                tracking = true;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                updateFromTouch(dx, dy);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    updateFromTouch(dx, dy);
                }
                return tracking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    tracking = false;
                    if (listener != null) {
                        listener.onStopTrackingTouch(this);
                    }
                    return true;
                }
                return false;
            default:
                return tracking;
        }
    }

    /** Angle clockwise from the top (0..360) turned into progress = angle / 360 * max. */
    private void updateFromTouch(float dx, float dy) {
        // atan2(dx, −dy) measures clockwise from straight up because screen y grows downward:
        // right of centre gives 90°, below 180°, and left −90°, which becomes 270°.
        double angle = Math.toDegrees(Math.atan2(dx, -dy));
        if (angle < 0) {
            angle += 360;
        }
        // Rounds to the nearest step: with max 100 a touch at 359° gives 99.7, which rounds to
        // 100, so near the top either end can result.
        updateProgress((int) Math.round(angle / 360.0 * max), true);
    }
}
