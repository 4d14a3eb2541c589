// Stand-in for ExoPlayer 2.10/2.11's DefaultTimeBar (no library source copied).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.CopyOnWriteArraySet;

/** A bar filled to position/duration with a scrubber dot; dragging it calls the scrub listeners. */
public class DefaultTimeBar extends View implements TimeBar {

    private final CopyOnWriteArraySet<OnScrubListener> listeners = new CopyOnWriteArraySet<>();
    private final Paint playedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unplayedPaint = new Paint();
    private final float dp;

    private long duration;
    private long position;
    private long scrubPosition;
    private boolean scrubbing;

    public DefaultTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
        // Colours are fixed at ExoPlayer's defaults, so the played_color and similar attributes
        // that DefaultTimeBar reads from attrs are ignored here.
        playedPaint.setColor(Color.WHITE);
        unplayedPaint.setColor(0x33FFFFFF);
    }

    @Override
    public void addListener(OnScrubListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(OnScrubListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setPosition(long position) {
        this.position = position;
        invalidate();
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
        invalidate();
    }

    private float left() {
        return getPaddingLeft() + 6 * dp;
    }

    private float right() {
        return getWidth() - getPaddingRight() - 6 * dp;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? heightMeasureSpec : MeasureSpec.makeMeasureSpec((int) (26 * dp), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        canvas.drawRect(left(), cy - 2 * dp, right(), cy + 2 * dp, unplayedPaint);
        if (duration <= 0) {
            return;
        }
        float fraction = Math.max(0, Math.min(1, (float) (scrubbing ? scrubPosition : position) / duration));
        float x = left() + (right() - left()) * fraction;
        canvas.drawRect(left(), cy - 2 * dp, x, cy + 2 * dp, playedPaint);
        canvas.drawCircle(x, cy, (scrubbing ? 8 : 6) * dp, playedPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || duration <= 0) {
            return false;
        }
        float fraction = Math.max(0, Math.min(1, (event.getX() - left()) / Math.max(1, right() - left())));
        long touched = (long) (fraction * duration);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            scrubbing = true;
            scrubPosition = touched;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            for (OnScrubListener listener : listeners) {
                listener.onScrubStart(this, touched);
            }
        } else if (scrubbing && action == MotionEvent.ACTION_MOVE) {
            scrubPosition = touched;
            for (OnScrubListener listener : listeners) {
                listener.onScrubMove(this, touched);
            }
        } else if (scrubbing && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            boolean canceled = action == MotionEvent.ACTION_CANCEL;
            scrubbing = false;
            if (!canceled) {
                scrubPosition = touched;
                position = touched;
            }
            for (OnScrubListener listener : listeners) {
                listener.onScrubStop(this, scrubPosition, canceled);
            }
        } else {
            return false;
        }
        invalidate();
        return true;
    }
}
