package gesture;

/** What a TouchHandler reports from the touches it is given. */
public interface GestureListener {
    /** A pinch: scale by scaleFactor around (focusX, focusY). */
    void onScale(float scaleFactor, float focusX, float focusY);

    /** A one-finger drag by (dx, dy) since the last report. */
    void onDrag(float dx, float dy);

    /** A fling that started at (x, y), with its velocity in pixels per second. */
    void onFling(float x, float y, float velocityX, float velocityY);
}
