package pl.bramevex.myconf.exhibition.model.map;

import android.graphics.Point;
import android.graphics.Rect;

/** A rectangular stand area on a map, in map pixels; its position is its centre. */
public class RectanglePoint {

    private final Rect rect;

    public RectanglePoint(Rect rect) {
        this.rect = rect;
    }

    public Point getPosition() {
        return new Point(rect.centerX(), rect.centerY());
    }

    public boolean contains(Point p) {
        // Rect.contains includes the left and top edges but not the right and bottom; an empty
        // rect contains nothing.
        return rect.contains(p.x, p.y);
    }
}
