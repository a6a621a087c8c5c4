package com.esri.core.geometry;

/**
 * Stand-in for ArcGIS Runtime for Android 10.2: a point; the no-argument point is empty (NaN).
 */
public class Point extends Geometry {

    private double x = Double.NaN;
    private double y = Double.NaN;

    public Point() {
    }

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    @Override
    public Type getType() {
        return Type.POINT;
    }

    @Override
    public boolean isEmpty() {
        return Double.isNaN(x) || Double.isNaN(y);
    }

    @Override
    public void queryEnvelope(Envelope envelope) {
        envelope.setCoords(x, y, x, y);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Point && Double.compare(((Point) o).x, x) == 0 && Double.compare(((Point) o).y, y) == 0;
    }

    @Override
    public int hashCode() {
        return Double.valueOf(x).hashCode() * 31 + Double.valueOf(y).hashCode();
    }

    @Override
    public String toString() {
        return "Point[" + x + ", " + y + "]";
    }
}
