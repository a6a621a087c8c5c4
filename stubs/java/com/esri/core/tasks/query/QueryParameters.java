// Stand-in for ArcGIS Runtime for Android 10.2: the parameters of a feature query (where clause,
// object ids, intersecting geometry, fields, spatial references), read by the in-process services.
package com.esri.core.tasks.query;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;

public class QueryParameters {

    private String where;
    private long[] objectIds;
    private Geometry geometry;
    private boolean returnGeometry = true;
    private String[] outFields;
    private SpatialReference inSpatialReference, outSpatialReference;

    public void setWhere(String where) {
        this.where = where;
    }

    public String getWhere() {
        return where;
    }

    public void setObjectIds(long[] objectIds) {
        this.objectIds = objectIds;
    }

    public long[] getObjectIds() {
        return objectIds;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setReturnGeometry(boolean returnGeometry) {
        this.returnGeometry = returnGeometry;
    }

    public boolean isReturnGeometry() {
        return returnGeometry;
    }

    /**
     * Null (not set) or "*" returns every field.
     */
    public void setOutFields(String[] outFields) {
        this.outFields = outFields;
    }

    public String[] getOutFields() {
        return outFields;
    }

    public void setInSpatialReference(SpatialReference inSpatialReference) {
        this.inSpatialReference = inSpatialReference;
    }

    public SpatialReference getInSpatialReference() {
        return inSpatialReference;
    }

    public void setOutSpatialReference(SpatialReference outSpatialReference) {
        this.outSpatialReference = outSpatialReference;
    }

    public SpatialReference getOutSpatialReference() {
        return outSpatialReference;
    }
}
