// Stand-in for ArcGIS Runtime for Android 10.2: the stops of a route request, given as graphics
// in one spatial reference.
package com.esri.core.tasks.na;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;

public class NAFeaturesAsFeature {

    private Graphic[] features;
    private SpatialReference spatialReference;

    public void setFeatures(Graphic[] features) {
        this.features = features;
    }

    public Graphic[] getFeatures() {
        return features;
    }

    /**
     * Has no effect: requests are not sent anywhere.
     */
    public void setCompressedRequest(boolean compressed) {
    }

    public void setSpatialReference(SpatialReference spatialReference) {
        this.spatialReference = spatialReference;
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }
}
