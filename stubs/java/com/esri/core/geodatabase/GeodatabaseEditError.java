// Stand-in for ArcGIS Runtime for Android 10.2: one failed edit reported by applyEdits (the
// in-process services report a feature they refuse).
package com.esri.core.geodatabase;

public class GeodatabaseEditError {
}
