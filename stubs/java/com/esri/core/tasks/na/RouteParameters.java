// Stand-in for ArcGIS Runtime for Android 10.2: the parameters of a route solve.
package com.esri.core.tasks.na;

import com.esri.core.geometry.SpatialReference;

public class RouteParameters {

    private NAFeaturesAsFeature stops;
    private SpatialReference outSpatialReference;

    public void setStops(NAFeaturesAsFeature stops) {
        this.stops = stops;
    }

    public NAFeaturesAsFeature getStops() {
        return stops;
    }

    public void setOutSpatialReference(SpatialReference outSpatialReference) {
        this.outSpatialReference = outSpatialReference;
    }

    public SpatialReference getOutSpatialReference() {
        return outSpatialReference;
    }

    /**
     * Has no effect: the solve gives no turn-by-turn directions.
     */
    public void setReturnDirections(boolean returnDirections) {
    }

    /**
     * Has no effect: the solve gives no turn-by-turn directions.
     */
    public void setDirectionsLengthUnit(DirectionsLengthUnit unit) {
    }
}
