/*
 * A serializable place record holding English and Arabic names, map coordinates, object and
 * feature ids, favourite and recent flags, and a date. The constructor turns an ArcGIS Graphic
 * into two JSON strings, one for its attributes and one for its geometry, and getGraphic builds a
 * new Graphic from those strings. getName picks the Arabic or English name from the language saved
 * in preferences, read through LanguageUtils on every call. compareTo orders places by date,
 * oldest first.
 */
package ralvodex.supc.models;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.map.Feature;
import com.esri.core.map.Graphic;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.Map;

import ralvodex.supc.utils.LanguageUtils;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;

public class Place implements Serializable,Comparable<Place> {

    /**
     * graphicAttribute and graphicGeometry are set only by the constructor, and are empty strings
     * when there was no graphic or its conversion failed. name is overwritten by each getName
     * call.
     */
    private String name, nameEn, nameAr, attributes, featureID, graphicAttribute, identifier, graphicGeometry;
    public static final String OBJECTID = "OBJECTID";
    public static final String AREA_NAME_ = "AREA_NAME_";
    public static final String AREA_NAME1 = "AREA_NAME1";
    public static final String ID_POI = "POI";
    public static final String ID_POST_CODE = "POST_CODE";
    public static final String ID_PLOT = "PLOT";
    /**
     * The sort key used by compareTo.
     */
    private long date;
    private Feature feature;
    private boolean isFavorite, isRecent;
    private double x;
    private double y;
    private long objectId, favoriteId;
    private String favouriteName;

    /**
     * Protected so that PostalCode can write it directly, including Integer.MIN_VALUE when it has
     * no postal code text.
     */
    protected int postalCode;

    public int getPostalCode() {
        return postalCode;
    }

    public String getFavouriteName() {
        return favouriteName;
    }

    public void setFavouriteName(String favouriteName) {
        this.favouriteName = favouriteName;
    }

    public Place() {
    }

    /**
     * Names, coordinates, attributes and ids are stored as given. Only the graphic is converted,
     * and a null graphic gives the same empty strings as a failed conversion.
     */
    public Place(Graphic graphic, String identifier, String nameEn, String nameAr, double x, double y, String attributes, long objectId, String featureID) {
        this.nameEn = nameEn;
        this.nameAr = nameAr;
        this.x = x;
        this.y = y;
        this.attributes = attributes;
        this.objectId = objectId;
        this.featureID = featureID;

        try {
            if(graphic!=null)
            {
                graphicAttribute = Graphic.toJson(graphic);
                graphicGeometry = GeometryEngine.geometryToJson(graphic.getSpatialReference(), graphic.getGeometry() );
            }
            else
            {
                graphicAttribute = "";
                graphicGeometry = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            graphicAttribute = "";
            graphicGeometry = "";
        }
        this.identifier = identifier;
    }

    public void setNameEn(String name) {
        this.nameEn = name;
    }

    public void setNameAr(String name) {
        this.nameAr = name;
    }

    /**
     * Reads the saved language on each call, so the result follows the current setting. The chosen
     * name must not be null, because trim is called on it. A value set with setName is replaced by
     * the next call.
     */
    public String getName() {
        if (LanguageUtils.isArabic()) {
            name = getNameAr().trim();
        } else {
            name = getNameEn().trim();
        }
        return name.trim();
    }

    public void setFeature(Feature feature) {
        this.feature = feature;
    }

    public Feature getFeature() {
        return feature;
    }

    /**
     * Returns null when graphicAttribute is null or empty, or when either JSON string fails to
     * parse. Otherwise it returns a new Graphic on each call, with no symbol.
     */
    public Graphic getGraphic() {
        if (graphicAttribute != null && !graphicAttribute.equals("")) {

            JsonFactory factory = new JsonFactory();

            JsonParser parser = null;
            try {
                // Jackson's parser feeds the stored geometry JSON to GeometryEngine, which returns
                // it with its spatial reference. Only the geometry part is kept.
                parser = factory.createJsonParser(graphicGeometry);
                Geometry geo = GeometryEngine.jsonToGeometry(parser).getGeometry();
                // The anonymous TypeToken subclass keeps the generic type, so Gson returns a
                // Map<String, Object>. In such a map Gson turns JSON numbers into Double.
                Map<String, Object> attr = new Gson().fromJson(graphicAttribute, new TypeToken<Map<String, Object>>() {
                }.getType());
                return new Graphic(geo, null, attr);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFeatureID() {
        return featureID;
    }

    public long getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(long favoriteId) {
        this.favoriteId = favoriteId;
    }

    public double getX() {
        return x;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getNameAr() {
        return nameAr;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public void setFeatureID(String featureID) {
        this.featureID = featureID;
    }

    public void setIdentifier(String id) {
        this.identifier = id;
    }

    public void setPostalCode(int pc) { this.postalCode = pc;}

    public String getIdentifier() {
        return identifier;
    }


    public boolean isRecent() {
        return isRecent;
    }

    public void setIsRecent(boolean recent) {
        isRecent = recent;
    }

    public String getGraphicAttribute() {
        return graphicAttribute;
    }

    public String getAttributes() {
        return attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public long getObjectId() {
        return objectId;
    }

    public void setObjectId(long objectId) {
        this.objectId = objectId;
    }


    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    @Override
    public int compareTo(Place another) {
        // Long.compare gives -1, 0 or 1 without the overflow that subtracting two longs could
        // cause. For example, dates 100 and 200 give -1, so the place with date 100 sorts first.
        return Long.compare(this.getDate(), another.getDate());
    }
}
