// Stand-in for ArcGIS Runtime for Android 10.2: one solved route, its line and totals.
package com.esri.core.tasks.na;

import com.esri.core.geometry.Envelope;
import com.esri.core.map.Graphic;

public class Route {

    private final Graphic routeGraphic;
    private final double kilometers, minutes;

    Route(Graphic routeGraphic, double kilometers, double minutes) {
        this.routeGraphic = routeGraphic;
        this.kilometers = kilometers;
        this.minutes = minutes;
    }

    public Graphic getRouteGraphic() {
        return routeGraphic;
    }

    public double getTotalKilometers() {
        return kilometers;
    }

    public double getTotalMinutes() {
        return minutes;
    }

    public Envelope getEnvelope() {
        Envelope envelope = new Envelope();
        routeGraphic.getGeometry().queryEnvelope(envelope);
        return envelope;
    }
}
