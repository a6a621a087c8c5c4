// Stand-in for ArcGIS Runtime for Android 10.2: the route service, solved in this process. The
// route joins the stops in order with straight lines; its length is the geodesic (great-circle,
// sphere of radius 6371 km) length of those legs and its time that length at 50 km/h.
package com.esri.core.tasks.na;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.Graphic;

import java.util.Collections;

public class RouteTask {

    private static final double EARTH_RADIUS_KM = 6371.0;
    private static final double SPEED_KM_PER_HOUR = 50.0;

    private RouteTask() {
    }

    public static RouteTask createOnlineRouteTask(String url, UserCredentials credentials) throws Exception {
        return new RouteTask();
    }

    public RouteParameters retrieveDefaultRouteTaskParameters() throws Exception {
        return new RouteParameters();
    }

    /**
     * Stops without a spatial reference are taken as WGS84; the line comes in the out reference,
     * else in the stops' one.
     */
    public RouteResult solve(RouteParameters parameters) throws Exception {
        Graphic[] stops = parameters.getStops() == null ? null : parameters.getStops().getFeatures();
        if (stops == null || stops.length < 2) {
            throw new Exception("A route needs at least two stops");
        }
        SpatialReference wgs84 = SpatialReference.create(4326);
        SpatialReference in = parameters.getStops().getSpatialReference() != null ? parameters.getStops().getSpatialReference() : wgs84;
        SpatialReference out = parameters.getOutSpatialReference() != null ? parameters.getOutSpatialReference() : in;
        Polyline line = new Polyline();
        double kilometers = 0;
        Point last = null;
        for (Graphic stop : stops) {
            Point p = (Point) stop.getGeometry();
            Point degrees = (Point) GeometryEngine.project(p, in, wgs84);
            if (last == null) {
                line.startPath((Point) GeometryEngine.project(p, in, out));
            } else {
                line.lineTo((Point) GeometryEngine.project(p, in, out));
                kilometers += greatCircleKilometers(last, degrees);
            }
            last = degrees;
        }
        Route route = new Route(new Graphic(line, null), kilometers, kilometers / SPEED_KM_PER_HOUR * 60);
        return new RouteResult(Collections.singletonList(route));
    }

    private static double greatCircleKilometers(Point a, Point b) {
        double lat1 = Math.toRadians(a.getY()), lat2 = Math.toRadians(b.getY());
        double dLat = lat2 - lat1, dLon = Math.toRadians(b.getX() - a.getX());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(h));
    }
}
