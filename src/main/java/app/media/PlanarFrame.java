/*
 * Describes a planar image as a width, a height, a ColorSpace, one int array per populated plane
 * and an optional crop rectangle. createCropped sizes and allocates the plane arrays from the
 * color space's component tables. The visible size comes from the crop rectangle when present,
 * otherwise from the full dimensions.
 */
package app.media;

import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Rect;

public class PlanarFrame {
    private int width;
    private int height;
    private Rect cropRect;

    private int[][] planes;
    private ColorSpace colorSpace;

    public PlanarFrame(int width, int height, int[][] planes, ColorSpace colorSpace) {
        this(width, height, planes, colorSpace, new Rect(0, 0, width, height));
    }

    public PlanarFrame(int width, int height, int[][] planes, ColorSpace colorSpace, Rect cropRect) {
        this.width = width;
        this.height = height;
        this.planes = planes;
        this.colorSpace = colorSpace;
        this.cropRect = cropRect;
    }

    /**
     * A null crop is treated by the visible-size getters as the full frame.
     */
    public static PlanarFrame create(int width, int height, ColorSpace colorSpace) {
        return createCropped(width, height, colorSpace, null);
    }

    public static PlanarFrame createCropped(int width, int height, ColorSpace colorSpace, Rect cropRect) {
        // One slot per plane index; components sharing a plane add their sample counts, e.g.
        // shifts of 1 on a 16x8 frame add 8*4 = 32.
        int[] planeSize = new int[4];

        for (int i = 0; i < colorSpace.nComp; i++) {
            int plane = colorSpace.compPlane[i];
            planeSize[plane] += (width >> colorSpace.compWidth[i]) * (height >> colorSpace.compHeight[i]);
        }

        // Only nonzero planes get an array, kept in plane-index order, so an empty slot shifts
        // later planes down.
        int numPlanes = 0;
        for (int i = 0; i < 4; i++) {
            if (planeSize[i] != 0)
                numPlanes++;
        }
        int[][] result = new int[numPlanes][];
        for (int i = 0, n = 0; i < 4; i++) {
            if (planeSize[i] != 0) {
                result[n++] = new int[planeSize[i]];
            }
        }
        return new PlanarFrame(width, height, result, colorSpace, cropRect);
    }

    public ColorSpace getColorSpace() {
        return colorSpace;
    }

    public int getVisibleHeight() {
        return cropRect == null ? height : cropRect.getHeight();
    }

    public int getVisibleWidth() {
        return cropRect == null ? width : cropRect.getWidth();
    }

    public int[][] getPlanes() {
        return planes;
    }

    public int getHeight() {
        return height;
    }

    public int[] getPlane(int plane) {
        return planes[plane];
    }

    /**
     * Reads the component shift at the same index as the plane number.
     */
    public int getPlaneHeight(int plane) {
        return height >> colorSpace.compHeight[plane];
    }

    public int getPlaneWidth(int plane) {
        return width >> colorSpace.compWidth[plane];
    }

    public int getWidth() {
        return width;
    }
}
