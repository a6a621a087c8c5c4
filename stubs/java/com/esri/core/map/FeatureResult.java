package com.esri.core.map;

import com.esri.core.geometry.SpatialReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for ArcGIS Runtime for Android 10.2: the features a query task returns, iterated as
 * Objects (each a Feature).
 */
public class FeatureResult implements Iterable<Object> {

    private final List<Object> features;
    private final SpatialReference spatialReference;

    public FeatureResult(Collection<? extends Feature> features, SpatialReference spatialReference) {
        this.features = new ArrayList<Object>(features);
        this.spatialReference = spatialReference;
    }

    public long featureCount() {
        return features.size();
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    @Override
    public Iterator<Object> iterator() {
        return features.iterator();
    }
}
