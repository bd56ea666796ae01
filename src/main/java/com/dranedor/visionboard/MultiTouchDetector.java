package com.dranedor.visionboard;

import android.view.MotionEvent;
import android.view.View;

/**
 * Two-finger gesture detector in the MotionEvent's own coordinates, like ScaleGestureDetector for
 * two pointers. A gesture begins when a second finger goes down and ends when a finger lifts or
 * the touch is cancelled.
 */
public class MultiTouchDetector {

    /**
     * onGestureBegin returns whether the gesture goes on; onGestureUpdate returns whether it
     * handled the event, so that the next scale factor measures from it.
     */
    public abstract static class MultiTouchListener {
        public abstract boolean onGestureBegin(View view, MultiTouchDetector detector);

        public abstract boolean onGestureUpdate(View view, MultiTouchDetector detector);
    }

    private final MultiTouchListener listener;
    private boolean inProgress;
    private float focusX;
    private float focusY;
    private Vector2 currentSpan = new Vector2(0, 0);
    private float handledSpanLength;

    public MultiTouchDetector(MultiTouchListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!inProgress && event.getPointerCount() == 2) {
                    readPointers(event);
                    handledSpanLength = currentSpan.length();
                    inProgress = listener.onGestureBegin(view, this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress) {
                    readPointers(event);
                    if (listener.onGestureUpdate(view, this)) {
                        handledSpanLength = currentSpan.length();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                inProgress = false;
                break;
            default:
                break;
        }
        return inProgress;
    }

    private void readPointers(MotionEvent event) {
        float x0 = event.getX(0);
        float y0 = event.getY(0);
        float x1 = event.getX(1);
        float y1 = event.getY(1);
        focusX = (x0 + x1) / 2;
        focusY = (y0 + y1) / 2;
        currentSpan = new Vector2(x1 - x0, y1 - y0);
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    /**
     * From the first finger to the second.
     */
    public Vector2 getCurrentSpanVector() {
        return currentSpan;
    }

    /**
     * The current span length over the span at the last handled event (the gesture's begin, or
     * the last update that returned true).
     */
    public float getScaleFactor() {
        return handledSpanLength > 0 ? currentSpan.length() / handledSpanLength : 1.0f;
    }
}
