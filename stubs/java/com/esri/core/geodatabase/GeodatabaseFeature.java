// Stand-in for ArcGIS Runtime for Android 10.2: a new feature for a feature service table.
package com.esri.core.geodatabase;

import com.esri.core.geometry.Geometry;
import com.esri.core.map.Graphic;

import java.util.Map;

public class GeodatabaseFeature extends Graphic {

    public GeodatabaseFeature(Map<String, Object> attributes, Geometry geometry, GeodatabaseFeatureServiceTable table) {
        super(geometry, null, attributes);
    }
}
