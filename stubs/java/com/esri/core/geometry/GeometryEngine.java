/*
 * Works in the plane and knows only two references, WGS84 and Web Mercator; latitudes are clamped
 * to MAX_LATITUDE before the spherical formulas run, so a pole still projects to a finite y.
 */
package com.esri.core.geometry;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ArcGIS Runtime for Android 10.2: planar geometry operations, projection between
 * WGS84 (4326) and Web Mercator (102100) on the sphere of radius 6378137 m, and the JSON form
 * {"x":..,"y":..} / {"rings":..} / {"paths":..} / {"xmin":..} with "spatialReference":{"wkid":..}.
 */
public class GeometryEngine {

    private static final double RADIUS = 6378137.0;
    private static final double MAX_LATITUDE = 85.0511287798;

    /**
     * Returns the geometry itself when both references are the same, a projected copy for
     * 4326 <-> 102100, and null for any other pair.
     */
    public static Geometry project(Geometry geometry, SpatialReference inputSR, SpatialReference outputSR) {
        if (geometry == null || inputSR == null || outputSR == null || inputSR.equals(outputSR)) {
            return geometry;
        }
        int from = inputSR.getID(), to = outputSR.getID();
        // Any pair other than WGS84 and Web Mercator gives null in this stub, while the library
        // projects between the many coordinate systems it knows.
        if (!((from == 4326 && to == 102100) || (from == 102100 && to == 4326))) {
            return null;
        }
        if (geometry instanceof Point) {
            Point p = (Point) geometry;
            return p.isEmpty() ? new Point() : project(p.getX(), p.getY(), from, to);
        }
        if (geometry instanceof Envelope) {
            Envelope e = (Envelope) geometry;
            if (e.isEmpty()) {
                return new Envelope();
            }
            Point min = project(e.getXMin(), e.getYMin(), from, to), max = project(e.getXMax(), e.getYMax(), from, to);
            return new Envelope(min.getX(), min.getY(), max.getX(), max.getY());
        }
        MultiPath in = (MultiPath) geometry;
        MultiPath out = in instanceof Polygon ? new Polygon() : new Polyline();
        for (ArrayList<Point> path : in.paths) {
            for (int i = 0; i < path.size(); i++) {
                Point p = project(path.get(i).getX(), path.get(i).getY(), from, to);
                if (i == 0) {
                    out.startPath(p);
                } else {
                    out.lineTo(p);
                }
            }
        }
        return out;
    }

    /**
     * Projects a WGS84 longitude (x) and latitude (y) into the given reference.
     */
    public static Point project(double x, double y, SpatialReference sr) {
        return (Point) project(new Point(x, y), SpatialReference.create(4326), sr);
    }

    private static Point project(double x, double y, int from, int to) {
        if (from == 4326 && to == 102100) {
            double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, y)));
            return new Point(Math.toRadians(x) * RADIUS, RADIUS * Math.log(Math.tan(Math.PI / 4 + lat / 2)));
        }
        return new Point(Math.toDegrees(x / RADIUS), Math.toDegrees(2 * Math.atan(Math.exp(y / RADIUS)) - Math.PI / 2));
    }

    /**
     * Planar distance in the units of the reference; 0 when the geometries touch or overlap.
     */
    public static double distance(Geometry geometry1, Geometry geometry2, SpatialReference sr) {
        if (containsVertexOf(geometry1, geometry2) || containsVertexOf(geometry2, geometry1)) {
            return 0;
        }
        double d = Double.POSITIVE_INFINITY;
        for (Point[] a : segments(geometry1)) {
            for (Point[] b : segments(geometry2)) {
                d = Math.min(d, segmentDistance(a, b));
            }
        }
        return d;
    }

    public static boolean intersects(Geometry geometry1, Geometry geometry2, SpatialReference sr) {
        return distance(geometry1, geometry2, sr) == 0;
    }

    private static boolean containsPoint(Geometry area, Point p) {
        return (area instanceof Polygon && ((Polygon) area).contains(p)) || (area instanceof Envelope && ((Envelope) area).contains(p));
    }

    private static boolean containsVertexOf(Geometry area, Geometry other) {
        List<Point> vertices = vertices(other);
        return !vertices.isEmpty() && containsPoint(area, vertices.get(0));
    }

    private static List<Point> vertices(Geometry g) {
        List<Point> list = new ArrayList<>();
        if (g instanceof Point && !g.isEmpty()) {
            list.add((Point) g);
        } else if (g instanceof Envelope && !g.isEmpty()) {
            Envelope e = (Envelope) g;
            list.add(new Point(e.getXMin(), e.getYMin()));
            list.add(new Point(e.getXMax(), e.getYMin()));
            list.add(new Point(e.getXMax(), e.getYMax()));
            list.add(new Point(e.getXMin(), e.getYMax()));
        } else if (g instanceof MultiPath) {
            for (ArrayList<Point> path : ((MultiPath) g).paths) {
                list.addAll(path);
            }
        }
        return list;
    }

    /**
     * Edges of a geometry; a point is one zero-length edge, rings and envelopes are closed.
     */
    private static List<Point[]> segments(Geometry g) {
        List<Point[]> list = new ArrayList<>();
        List<List<Point>> parts = new ArrayList<>();
        if (g instanceof MultiPath) {
            parts.addAll(((MultiPath) g).paths);
        } else {
            parts.add(vertices(g));
        }
        boolean closed = g instanceof Polygon || g instanceof Envelope;
        for (List<Point> part : parts) {
            int n = part.size();
            if (n == 1) {
                list.add(new Point[]{part.get(0), part.get(0)});
            }
            for (int i = 1; i < n; i++) {
                list.add(new Point[]{part.get(i - 1), part.get(i)});
            }
            if (closed && n > 2) {
                list.add(new Point[]{part.get(n - 1), part.get(0)});
            }
        }
        return list;
    }

    private static double segmentDistance(Point[] a, Point[] b) {
        if (cross(a[0], a[1], b[0]) * cross(a[0], a[1], b[1]) < 0 && cross(b[0], b[1], a[0]) * cross(b[0], b[1], a[1]) < 0) {
            return 0;
        }
        return Math.min(Math.min(pointSegmentDistance(a[0], b), pointSegmentDistance(a[1], b)),
                Math.min(pointSegmentDistance(b[0], a), pointSegmentDistance(b[1], a)));
    }

    private static double cross(Point o, Point a, Point b) {
        return (a.getX() - o.getX()) * (b.getY() - o.getY()) - (a.getY() - o.getY()) * (b.getX() - o.getX());
    }

    private static double pointSegmentDistance(Point p, Point[] s) {
        double dx = s[1].getX() - s[0].getX(), dy = s[1].getY() - s[0].getY();
        double lengthSquared = dx * dx + dy * dy;
        double t = lengthSquared == 0 ? 0 : ((p.getX() - s[0].getX()) * dx + (p.getY() - s[0].getY()) * dy) / lengthSquared;
        t = Math.max(0, Math.min(1, t));
        return Math.hypot(p.getX() - (s[0].getX() + t * dx), p.getY() - (s[0].getY() + t * dy));
    }

    /**
     * The reference is written as "spatialReference":{"wkid":..} when it is not null.
     */
    public static String geometryToJson(SpatialReference spatialReference, Geometry geometry) {
        StringBuilder sb = new StringBuilder("{");
        if (geometry instanceof Point) {
            Point p = (Point) geometry;
            sb.append("\"x\":").append(number(p.getX())).append(",\"y\":").append(number(p.getY()));
        } else if (geometry instanceof Envelope) {
            Envelope e = (Envelope) geometry;
            sb.append("\"xmin\":").append(number(e.getXMin())).append(",\"ymin\":").append(number(e.getYMin()))
                    .append(",\"xmax\":").append(number(e.getXMax())).append(",\"ymax\":").append(number(e.getYMax()));
        } else if (geometry instanceof MultiPath) {
            sb.append(geometry instanceof Polygon ? "\"rings\":[" : "\"paths\":[");
            List<ArrayList<Point>> paths = ((MultiPath) geometry).paths;
            for (int i = 0; i < paths.size(); i++) {
                sb.append(i > 0 ? ",[" : "[");
                for (int j = 0; j < paths.get(i).size(); j++) {
                    Point p = paths.get(i).get(j);
                    sb.append(j > 0 ? "," : "").append('[').append(number(p.getX())).append(',').append(number(p.getY())).append(']');
                }
                sb.append(']');
            }
            sb.append(']');
        }
        if (spatialReference != null) {
            sb.append(sb.length() > 1 ? "," : "").append("\"spatialReference\":{\"wkid\":").append(spatialReference.getID()).append('}');
        }
        return sb.append('}').toString();
    }

    private static String number(double d) {
        return Double.isNaN(d) ? "null" : String.valueOf(d);
    }

    /**
     * Reads one geometry object from the parser; its reference is null when the JSON has none.
     */
    public static MapGeometry jsonToGeometry(JsonParser parser) throws IOException {
        JsonNode node = new ObjectMapper().readTree(parser);
        Geometry geometry = null;
        if (node.has("x")) {
            geometry = new Point(number(node.get("x")), number(node.get("y")));
        } else if (node.has("xmin")) {
            geometry = new Envelope(number(node.get("xmin")), number(node.get("ymin")), number(node.get("xmax")), number(node.get("ymax")));
        } else if (node.has("rings") || node.has("paths")) {
            MultiPath multiPath = node.has("rings") ? new Polygon() : new Polyline();
            for (JsonNode path : node.has("rings") ? node.get("rings") : node.get("paths")) {
                for (int i = 0; i < path.size(); i++) {
                    if (i == 0) {
                        multiPath.startPath(path.get(i).get(0).asDouble(), path.get(i).get(1).asDouble());
                    } else {
                        multiPath.lineTo(path.get(i).get(0).asDouble(), path.get(i).get(1).asDouble());
                    }
                }
            }
            geometry = multiPath;
        }
        // A JSON object with none of x, xmin, rings or paths, such as a multipoint given with
        // "points", leaves the geometry null in this stub, whereas the library reads multipoints
        // too.
        JsonNode sr = node.get("spatialReference");
        SpatialReference spatialReference = null;
        // Only wkid is read here, so a reference given by wkt alone comes back null, while the
        // library builds a reference from the wkt.
        if (sr != null && sr.has("wkid")) {
            spatialReference = SpatialReference.create(sr.get("wkid").asInt());
        }
        return new MapGeometry(geometry, spatialReference);
    }

    private static double number(JsonNode node) {
        return node == null || node.isNull() ? Double.NaN : node.asDouble();
    }
}
