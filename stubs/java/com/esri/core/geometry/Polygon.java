package com.esri.core.geometry;

import java.util.ArrayList;

/**
 * Stand-in for ArcGIS Runtime for Android 10.2: a polygon of one or more rings; a ring need not
 * repeat its first vertex. Holes follow the even-odd rule.
 */
public class Polygon extends MultiPath {

    @Override
    public Type getType() {
        return Type.POLYGON;
    }

    /**
     * Even-odd point-in-polygon test over all rings; a point on an edge may fall either way.
     */
    public boolean contains(Point p) {
        boolean inside = false;
        for (ArrayList<Point> ring : paths) {
            int n = ring.size();
            for (int i = 0, j = n - 1; i < n; j = i++) {
                Point a = ring.get(i), b = ring.get(j);
                if ((a.getY() > p.getY()) != (b.getY() > p.getY())
                        && p.getX() < (b.getX() - a.getX()) * (p.getY() - a.getY()) / (b.getY() - a.getY()) + a.getX()) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }
}
