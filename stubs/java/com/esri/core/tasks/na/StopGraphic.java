// Stand-in for ArcGIS Runtime for Android 10.2: a route stop, a graphic at the stop's point.
package com.esri.core.tasks.na;

import com.esri.core.geometry.Geometry;
import com.esri.core.map.Graphic;

public class StopGraphic extends Graphic {

    public StopGraphic(Geometry geometry) {
        super(geometry, null);
    }
}
