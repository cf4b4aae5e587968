// Stand-in for SmartCropper (native in the original): document edge scan, perspective crop and sharpening in Java.
package me.pqpo.smartcropperlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import java.util.ArrayDeque;

public final class SmartCropper {
    /** The scan looks at about this many pixels along the longer side. */
    private static final int SCAN_SIDE = 400;

    private SmartCropper() {
    }

    /**
     * Finds the four corners of the document, taken as the largest region brighter than the Otsu
     * threshold of the luminance. Returns top-left, top-right, bottom-right, bottom-left in pixels of
     * the bitmap; the whole image when no region stands out.
     */
    public static Point[] scan(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int step = Math.max(1, Math.max(w, h) / SCAN_SIDE);
        int sw = (w + step - 1) / step;
        int sh = (h + step - 1) / step;
        int[] lum = new int[sw * sh];
        int[] histogram = new int[256];
        int[] row = new int[w];
        for (int sy = 0; sy < sh; sy++) {
            bitmap.getPixels(row, 0, w, 0, sy * step, w, 1);
            for (int sx = 0; sx < sw; sx++) {
                int c = row[sx * step];
                int l = (299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff)) / 1000;
                lum[sy * sw + sx] = l;
                histogram[l]++;
            }
        }
        int threshold = otsu(histogram, sw * sh);

        // Labels the bright regions by flood fill and keeps the corners of the largest.
        boolean[] seen = new boolean[sw * sh];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        int best = 0;
        int[] corners = null;
        for (int start = 0; start < lum.length; start++) {
            if (seen[start] || lum[start] <= threshold) continue;
            seen[start] = true;
            queue.add(start);
            int size = 0;
            // Indexes of the pixels with least and most x+y, least and most x-y.
            int minSum = start, maxSum = start, minDiff = start, maxDiff = start;
            while (!queue.isEmpty()) {
                int i = queue.poll();
                size++;
                int x = i % sw, y = i / sw;
                if (x + y < minSum % sw + minSum / sw) minSum = i;
                if (x + y > maxSum % sw + maxSum / sw) maxSum = i;
                if (x - y < minDiff % sw - minDiff / sw) minDiff = i;
                if (x - y > maxDiff % sw - maxDiff / sw) maxDiff = i;
                if (x > 0) visit(i - 1, lum, seen, threshold, queue);
                if (x < sw - 1) visit(i + 1, lum, seen, threshold, queue);
                if (y > 0) visit(i - sw, lum, seen, threshold, queue);
                if (y < sh - 1) visit(i + sw, lum, seen, threshold, queue);
            }
            if (size > best) {
                best = size;
                corners = new int[] {minSum, maxDiff, maxSum, minDiff};
            }
        }
        // A region under a twentieth of the picture is taken for noise, not a document.
        if (corners == null || best * 20 < sw * sh) return fullImage(w, h);
        Point[] points = new Point[4];
        for (int k = 0; k < 4; k++) {
            int i = corners[k];
            points[k] = new Point(Math.min((i % sw) * step, w - 1), Math.min((i / sw) * step, h - 1));
        }
        return points;
    }

    /** Warps the quadrilateral (top-left, top-right, bottom-right, bottom-left) to a rectangle. */
    public static Bitmap crop(Bitmap bitmap, Point[] points) {
        Point tl = points[0], tr = points[1], br = points[2], bl = points[3];
        int outW = (int) Math.round(Math.max(distance(tl, tr), distance(bl, br)));
        int outH = (int) Math.round(Math.max(distance(tl, bl), distance(tr, br)));
        outW = Math.max(outW, 1);
        outH = Math.max(outH, 1);
        float[] src = {tl.x, tl.y, tr.x, tr.y, br.x, br.y, bl.x, bl.y};
        float[] dst = {0, 0, outW, 0, outW, outH, 0, outH};
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(src, 0, dst, 0, 4);
        Bitmap out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        return out;
    }

    /** Sharpens with the 3x3 kernel 5 at the centre and -1 at the four sides; the border stays. */
    public static Bitmap sharp(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] in = new int[w * h];
        bitmap.getPixels(in, 0, w, 0, 0, w, h);
        int[] out = in.clone();
        for (int y = 1; y < h - 1; y++) {
            for (int x = 1; x < w - 1; x++) {
                int i = y * w + x;
                int c = in[i];
                int result = c & 0xff000000;
                for (int shift = 0; shift <= 16; shift += 8) {
                    int v = 5 * ((c >> shift) & 0xff)
                            - ((in[i - 1] >> shift) & 0xff) - ((in[i + 1] >> shift) & 0xff)
                            - ((in[i - w] >> shift) & 0xff) - ((in[i + w] >> shift) & 0xff);
                    result |= Math.max(0, Math.min(255, v)) << shift;
                }
                out[i] = result;
            }
        }
        Bitmap sharpened = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        sharpened.setPixels(out, 0, w, 0, 0, w, h);
        return sharpened;
    }

    static Point[] fullImage(int w, int h) {
        return new Point[] {new Point(0, 0), new Point(w - 1, 0), new Point(w - 1, h - 1), new Point(0, h - 1)};
    }

    private static void visit(int i, int[] lum, boolean[] seen, int threshold, ArrayDeque<Integer> queue) {
        if (!seen[i] && lum[i] > threshold) {
            seen[i] = true;
            queue.add(i);
        }
    }

    private static double distance(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }

    /** The level that best splits the histogram into two classes (most variance between them). */
    private static int otsu(int[] histogram, int total) {
        long sumAll = 0;
        for (int i = 0; i < 256; i++) sumAll += (long) i * histogram[i];
        long sumBack = 0;
        int countBack = 0;
        double bestVariance = -1;
        int threshold = 0;
        for (int t = 0; t < 256; t++) {
            countBack += histogram[t];
            if (countBack == 0) continue;
            int countFore = total - countBack;
            if (countFore == 0) break;
            sumBack += (long) t * histogram[t];
            double meanBack = (double) sumBack / countBack;
            double meanFore = (double) (sumAll - sumBack) / countFore;
            double variance = (double) countBack * countFore * (meanBack - meanFore) * (meanBack - meanFore);
            if (variance > bestVariance) {
                bestVariance = variance;
                threshold = t;
            }
        }
        return threshold;
    }
}
