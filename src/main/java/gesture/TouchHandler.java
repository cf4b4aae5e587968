/*
 * Feeds every touch event to a pinch detector and to a scroll-and-fling detector, and forwards
 * what they find to the listener. Scrolls are dropped while a pinch is in progress, so a
 * two-finger zoom does not also pan. dragging is set by the first reported scroll and cleared when
 * the gesture ends with ACTION_UP or ACTION_CANCEL. isDragging and isPanning both read that flag,
 * and isScaling asks the pinch detector.
 */
package gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns touch events into pinches, drags and flings for a GestureListener. A drag lasts from its
 * first move past the touch slop until the last finger lifts.
 */
public class TouchHandler {
    private final GestureListener listener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private boolean dragging;

    public TouchHandler(Context context, GestureListener listener) {
        this.listener = listener;
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                TouchHandler.this.listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // During a pinch this returns false before dragging is set, so no drag is
                // reported.
                if (scaleDetector.isInProgress()) return false;
                dragging = true;
                // distanceX is the previous x minus the current x, so it is negated: a finger
                // moving 10 px right gives distanceX -10 and dx +10.
                TouchHandler.this.listener.onDrag(-distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1, the down event, can be null, and the fling then starts from e2.
                MotionEvent start = e1 != null ? e1 : e2;
                TouchHandler.this.listener.onFling(start.getX(), start.getY(), velocityX, velocityY);
                return true;
            }
        });
    }

    public boolean handleEvent(MotionEvent event) {
        // The pinch detector sees the event first, so the isInProgress check in onScroll already
        // reflects this event.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) dragging = false;
        return true;
    }

    public boolean dispatchEvent(MotionEvent event) {
        return handleEvent(event);
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean isPanning() {
        return dragging;
    }

    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }
}
