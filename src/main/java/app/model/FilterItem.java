package app.model;

import android.graphics.Bitmap;

/**
 * One look offered for a photo: the filtered bitmap, whether it is chosen, and its label.
 */
public class FilterItem {
    public Bitmap bitmap;
    public boolean selected;
    public String label;

    public FilterItem(Bitmap bitmap, boolean selected, String label) {
        this.bitmap = bitmap;
        this.selected = selected;
        this.label = label;
    }
}
