package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.symbol.Symbol;

import java.util.Map;

/**
 * Stand-in for ArcGIS Runtime for Android 10.2: a geometry with attributes.
 */
public interface Feature {

    long getId();

    Geometry getGeometry();

    Symbol getSymbol();

    Map<String, Object> getAttributes();

    Object getAttributeValue(String key);

    SpatialReference getSpatialReference();
}
