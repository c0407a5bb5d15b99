package pl.bramevex.myconf.exhibition.model.map;

import android.graphics.Point;

/** A round stand area on a map: its centre and radius in map pixels. */
public class CirclePoint {

    private final Point center;
    private final int radius;

    public CirclePoint(Point center, int radius) {
        this.center = center;
        this.radius = radius;
    }

    public Point getCenter() {
        return center;
    }

    public boolean contains(Point p) {
        // Long arithmetic keeps the squares from overflowing int. Points on the edge count as
        // inside.
        long dx = p.x - center.x, dy = p.y - center.y;
        return dx * dx + dy * dy <= (long) radius * radius;
    }
}
