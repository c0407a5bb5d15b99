/*
 * Parses a region's coordinates string into hit areas and answers whether a map point falls in any
 * of them. Every area takes the shape named by the first part.
 */
package pl.bramevex.myconf.exhibition.model.map;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * Where a stand lies on its map, from the region's coordinates "circle;x1,y1,x2,y2;..." or
 * "rect;x1,y1,x2,y2;...": the shape, then one bounding box (map pixels) per area.
 */
public class StandMap {

    public enum ShapeType { CIRCLE, RECTANGLE }

    private final ShapeType shapeType;
    private final ArrayList<CirclePoint> circles = new ArrayList<>();
    private final ArrayList<RectanglePoint> rectangles = new ArrayList<>();

    public StandMap(String coordinates) {
        String[] parts = coordinates.split(";");
        // Any first part other than "circle", in any letter case, gives rectangles.
        shapeType = parts[0].trim().equalsIgnoreCase("circle") ? ShapeType.CIRCLE : ShapeType.RECTANGLE;
        for (int i = 1; i < parts.length; i++) {
            String[] n = parts[i].split(",");
            // Each area must hold four integers (left, top, right, bottom). Fewer values, or
            // values that are not numbers, make the constructor throw.
            Rect box = new Rect(Integer.parseInt(n[0].trim()), Integer.parseInt(n[1].trim()),
                    Integer.parseInt(n[2].trim()), Integer.parseInt(n[3].trim()));
            if (shapeType == ShapeType.CIRCLE) {
                // A circle fits the box's shorter side. For example, "circle;10,20,50,40" gives
                // centre (30,30) and radius min(40,20)/2 = 10.
                circles.add(new CirclePoint(new Point(box.centerX(), box.centerY()), Math.min(box.width(), box.height()) / 2));
            } else {
                rectangles.add(new RectanglePoint(box));
            }
        }
    }

    public ShapeType getShapeType() {
        return shapeType;
    }

    public ArrayList<CirclePoint> getCircles() {
        return circles;
    }

    public ArrayList<RectanglePoint> getRectangles() {
        return rectangles;
    }

    /** Whether the map point lies in one of the stand's areas. */
    public boolean contains(Point p) {
        // Only one of the two lists is ever filled, so the other loop does nothing.
        for (CirclePoint c : circles) {
            if (c.contains(p)) {
                return true;
            }
        }
        for (RectanglePoint r : rectangles) {
            if (r.contains(p)) {
                return true;
            }
        }
        return false;
    }
}
