// Stand-in for ArcGIS Runtime for Android 10.2: the length unit of route directions.
package com.esri.core.tasks.na;

public enum DirectionsLengthUnit {
    KILOMETERS
}
