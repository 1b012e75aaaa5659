/*
 * Swaps width and height when measuring and sizing, then rotates the canvas so the base SeekBar's
 * horizontal bar is drawn standing upright. Touch handling is replaced: onTouchEvent maps the
 * touch's y position to progress itself and calls the listener stored here.
 */
package garrerel.djsongmixer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and dragged vertically: the bottom is 0 and the top is max. A drag reports to
 * the OnSeekBarChangeListener with fromUser true.
 */
public class VerticalSeekBar extends SeekBar {

    /**
     * Kept here instead of being passed to super, so only onTouchEvent calls it; programmatic
     * setProgress calls never reach it.
     */
    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // After a -90 degree rotation about the origin the drawing would lie above the view.
        // Shifting by the height brings it back, with the bar's start at the bottom.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener the touch is declined rather than consumed.
        if (!isEnabled() || listener == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.onStartTrackingTouch(this);
                // the press also moves the thumb
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Example: with max 100 and a height of 400, a touch at y = 100 gives 100 - 25 =
                // 75. y = 0 gives max, and y = height gives 0.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                // Runs the swapped size change again so the base class places the thumb for the
                // new progress.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                // fromUser is always true, since only a touch reaches this call.
                listener.onProgressChanged(this, getProgress(), true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }
        return true;
    }
}
