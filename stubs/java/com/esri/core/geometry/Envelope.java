/*
 * Holds only planar x and y bounds, with NaN in xmin marking an empty envelope; setCoords orders
 * each pair so the minimum never exceeds the maximum, e.g. setCoords(5, 0, 1, 2) stores x from 1
 * to 5 and y from 0 to 2.
 */
package com.esri.core.geometry;

/**
 * Stand-in for ArcGIS Runtime for Android 10.2: an axis-aligned rectangle; the no-argument
 * envelope is empty (NaN).
 */
public class Envelope extends Geometry {

    private double xmin = Double.NaN, ymin = Double.NaN, xmax = Double.NaN, ymax = Double.NaN;

    public Envelope() {
    }

    public Envelope(double xmin, double ymin, double xmax, double ymax) {
        setCoords(xmin, ymin, xmax, ymax);
    }

    public void setCoords(double xmin, double ymin, double xmax, double ymax) {
        this.xmin = Math.min(xmin, xmax);
        this.ymin = Math.min(ymin, ymax);
        this.xmax = Math.max(xmin, xmax);
        this.ymax = Math.max(ymin, ymax);
    }

    public void setEmpty() {
        xmin = ymin = xmax = ymax = Double.NaN;
    }

    public double getXMin() {
        return xmin;
    }

    public double getYMin() {
        return ymin;
    }

    public double getXMax() {
        return xmax;
    }

    public double getYMax() {
        return ymax;
    }

    public double getWidth() {
        return xmax - xmin;
    }

    public double getHeight() {
        return ymax - ymin;
    }

    public double getCenterX() {
        return (xmin + xmax) / 2;
    }

    public double getCenterY() {
        return (ymin + ymax) / 2;
    }

    public Point getCenter() {
        return new Point(getCenterX(), getCenterY());
    }

    /**
     * Grows this envelope to take in the point.
     */
    public void merge(Point p) {
        if (p.isEmpty()) {
            return;
        }
        if (isEmpty()) {
            setCoords(p.getX(), p.getY(), p.getX(), p.getY());
        } else {
            setCoords(Math.min(xmin, p.getX()), Math.min(ymin, p.getY()), Math.max(xmax, p.getX()), Math.max(ymax, p.getY()));
        }
    }

    public void merge(Envelope e) {
        if (!e.isEmpty()) {
            merge(new Point(e.xmin, e.ymin));
            merge(new Point(e.xmax, e.ymax));
        }
    }

    public boolean contains(Point p) {
        return !isEmpty() && p.getX() >= xmin && p.getX() <= xmax && p.getY() >= ymin && p.getY() <= ymax;
    }

    @Override
    public Type getType() {
        return Type.ENVELOPE;
    }

    @Override
    public boolean isEmpty() {
        return Double.isNaN(xmin);
    }

    @Override
    public void queryEnvelope(Envelope envelope) {
        envelope.xmin = xmin;
        envelope.ymin = ymin;
        envelope.xmax = xmax;
        envelope.ymax = ymax;
    }

    @Override
    public String toString() {
        return "Envelope[" + xmin + ", " + ymin + ", " + xmax + ", " + ymax + "]";
    }
}
