// Stand-in for ArcGIS Runtime for Android 10.2: the routes a solve returns.
package com.esri.core.tasks.na;

import java.util.List;

public class RouteResult {

    private final List<Route> routes;

    RouteResult(List<Route> routes) {
        this.routes = routes;
    }

    public List<Route> getRoutes() {
        return routes;
    }
}
