// Stand-in for the AFPen SDK's stroke builder: turns a stroke's dots into a filled outline Path.
package com.afpensdk.pen.mod;

import android.graphics.Path;
import android.graphics.PointF;
import com.afpensdk.structure.AFDot;
import java.util.ArrayList;
import java.util.List;

public class AFStrokeBuilder {
    /** Pressure that gives the full width. */
    private static final float FULL_PRESSURE = 1023f;
    /** Points on each round end cap, and on the circle of a single dot. */
    private static final int CAP_STEPS = 8;

    private AFStrokeOptions options = new AFStrokeOptions();

    public void setOptions(AFStrokeOptions options) {
        this.options = options;
    }

    /**
     * Returns the outline of the stroke: the left edge forward, a round cap, the right edge back and
     * a round cap. The half width at each dot follows its pressure. Null when there are no dots.
     */
    public List<PointF> getStrokePoints(ArrayList<AFDot> dots) {
        List<AFDot> centers = new ArrayList<>();
        for (AFDot dot : dots) {
            AFDot last = centers.isEmpty() ? null : centers.get(centers.size() - 1);
            if (last == null || Math.hypot(dot.X - last.X, dot.Y - last.Y) > 0.01) centers.add(dot);
        }
        if (centers.isEmpty()) return null;
        List<PointF> outline = new ArrayList<>();
        int n = centers.size();
        if (n == 1) {
            AFDot d = centers.get(0);
            addArc(outline, d, radius(d), 0, 2 * CAP_STEPS + 1);
            return outline;
        }
        float[] nx = new float[n];
        float[] ny = new float[n];
        for (int i = 0; i < n; i++) {
            AFDot a = centers.get(Math.max(i - 1, 0));
            AFDot b = centers.get(Math.min(i + 1, n - 1));
            float tx = b.X - a.X;
            float ty = b.Y - a.Y;
            float len = (float) Math.hypot(tx, ty);
            if (len == 0) len = 1;
            // The normal points to the left of the direction of writing.
            nx[i] = -ty / len;
            ny[i] = tx / len;
        }
        for (int i = 0; i < n; i++) {
            AFDot d = centers.get(i);
            float r = radius(d);
            outline.add(new PointF(d.X + nx[i] * r, d.Y + ny[i] * r));
        }
        AFDot end = centers.get(n - 1);
        addArc(outline, end, radius(end), Math.atan2(ny[n - 1], nx[n - 1]), CAP_STEPS);
        for (int i = n - 1; i >= 0; i--) {
            AFDot d = centers.get(i);
            float r = radius(d);
            outline.add(new PointF(d.X - nx[i] * r, d.Y - ny[i] * r));
        }
        AFDot start = centers.get(0);
        addArc(outline, start, radius(start), Math.atan2(-ny[0], -nx[0]), CAP_STEPS);
        return outline;
    }

    /** Closes the outline into a smooth path: quadratic curves through the midpoints of its sides. */
    public Path buildPath(List<PointF> points) {
        Path path = new Path();
        int n = points.size();
        if (n == 0) return path;
        PointF last = points.get(n - 1);
        PointF first = points.get(0);
        path.moveTo((last.x + first.x) / 2, (last.y + first.y) / 2);
        for (int i = 0; i < n; i++) {
            PointF p = points.get(i);
            PointF next = points.get((i + 1) % n);
            path.quadTo(p.x, p.y, (p.x + next.x) / 2, (p.y + next.y) / 2);
        }
        path.close();
        return path;
    }

    private float radius(AFDot dot) {
        // A pen without pressure reports 0, which draws at full width.
        float pressure = dot.reserved1 <= 0 ? 1f : Math.min(dot.reserved1 / FULL_PRESSURE, 1f);
        return (float) (options.size / 2 * (0.4f + 0.6f * pressure));
    }

    /** Adds the points strictly between from and from - steps * PI / CAP_STEPS on the dot's circle. */
    private static void addArc(List<PointF> out, AFDot c, float r, double from, int steps) {
        for (int k = 1; k < steps; k++) {
            double a = from - k * Math.PI / CAP_STEPS;
            out.add(new PointF(c.X + (float) (r * Math.cos(a)), c.Y + (float) (r * Math.sin(a))));
        }
    }
}
