package entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

/**
 * A picture placed on a note page: the bitmap, the part of it drawn (srcRect, null for all) and
 * where it goes on the page (destRect); or, for a background picked from a file, its path, rect
 * and rotation.
 */
public class ImageItem {
    public Bitmap bitmap;
    public Rect srcRect;
    public RectF destRect;
    public String path;
    public RectF rect;
    public float rotateDegree;

    /**
     * Places the whole bitmap at the crop that was cut from the page: x, y, width and height in
     * dp, turned to px with the context's density.
     */
    public void setCropPoints(List<Float> points, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        float x = points.get(0) * density;
        float y = points.get(1) * density;
        srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        destRect = new RectF(x, y, x + points.get(2) * density, y + points.get(3) * density);
    }
}
