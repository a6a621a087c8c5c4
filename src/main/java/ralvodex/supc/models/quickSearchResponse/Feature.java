/*
 * Gson model for one element of a quick-search response, pairing an Attributes object with an
 * ArcGIS geometry. It is a different type from com.esri.core.map.Feature, which Place uses, even
 * though both are named Feature.
 */
package ralvodex.supc.models.quickSearchResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Feature {

    @SerializedName("attributes")
    @Expose
    private Attributes attributes;
    @SerializedName("geometry")
    @Expose
    private com.esri.core.geometry.Geometry geometry;

    public Attributes getAttributes() {
        return attributes;
    }

    public void setAttributes(Attributes attributes) {
        this.attributes = attributes;
    }

    public com.esri.core.geometry.Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(com.esri.core.geometry.Geometry geometry) {
        this.geometry = geometry;
    }

}
