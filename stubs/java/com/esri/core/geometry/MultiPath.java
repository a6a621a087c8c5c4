package com.esri.core.geometry;

import java.util.ArrayList;

/**
 * Stand-in for ArcGIS Runtime for Android 10.2: base of Polyline and Polygon, a list of paths
 * (rings for a polygon) of vertices.
 */
public abstract class MultiPath extends Geometry {

    final ArrayList<ArrayList<Point>> paths = new ArrayList<>();

    public void startPath(double x, double y) {
        paths.add(new ArrayList<Point>());
        lineTo(x, y);
    }

    public void startPath(Point p) {
        startPath(p.getX(), p.getY());
    }

    public void lineTo(double x, double y) {
        if (paths.isEmpty()) {
            paths.add(new ArrayList<Point>());
        }
        paths.get(paths.size() - 1).add(new Point(x, y));
    }

    public void lineTo(Point p) {
        lineTo(p.getX(), p.getY());
    }

    public int getPathCount() {
        return paths.size();
    }

    public int getPathSize(int pathIndex) {
        return paths.get(pathIndex).size();
    }

    public int getPointCount() {
        int n = 0;
        for (ArrayList<Point> path : paths) {
            n += path.size();
        }
        return n;
    }

    /**
     * Vertex by index over all paths in order.
     */
    public Point getPoint(int index) {
        for (ArrayList<Point> path : paths) {
            if (index < path.size()) {
                return new Point(path.get(index).getX(), path.get(index).getY());
            }
            index -= path.size();
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public boolean isEmpty() {
        return getPointCount() == 0;
    }

    @Override
    public void queryEnvelope(Envelope envelope) {
        envelope.setEmpty();
        for (ArrayList<Point> path : paths) {
            for (Point p : path) {
                envelope.merge(p);
            }
        }
    }
}
