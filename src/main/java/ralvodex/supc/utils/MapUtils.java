/*
 * Converts between ArcGIS features or graphics and the app's Place, POI, PostalCode and Plot
 * models, and builds the markers, query parameters and display strings the map screens use.
 * Feature attributes are read by fixed field names. Empty names fall back to a localized unknown
 * string. Attribute JSON strings are parsed with Gson into maps that feed new Graphic objects. The
 * static context is read only by that fallback, so setContext must run before any feature
 * conversion that meets an empty name. The feature and plot converters log failures through
 * ErrorUtils and return null rather than throwing.
 */
package ralvodex.supc.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.map.Feature;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.Symbol;
import com.esri.core.tasks.query.QueryParameters;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.postalcode.R;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ralvodex.supc.models.POI;
import ralvodex.supc.models.Place;
import ralvodex.supc.models.Plot;
import ralvodex.supc.models.PostalCode;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

public class MapUtils {

    /**
     * Set through setContext and read only by returnUnknownIfEmpty to fetch the unknown string
     * resource.
     */
    private static Context context;
    /**
     * Service endpoints for the basemaps, feature layers and routing service; the feature layer
     * constants end in a layer index, while the feedback one names the whole feature service.
     */
    public static final String BASEMAP_WORLDIMAGERY_URL = "http://services.arcgisonline.com/arcgis/rest/services/World_Imagery/MapServer";
    public static final String POSTCODE_FEATURE_LAYER_URL = "https://services7.arcgis.com/YOUR_ARCGIS_ORG_ID/arcgis/rest/services/SUPC_POSTAL_CODE_INFO_R2/FeatureServer/0";
    public static final String POI_FEATURE_LAYER_URL = "https://services7.arcgis.com/YOUR_ARCGIS_ORG_ID/arcgis/rest/services/SUPC_POI_R2/FeatureServer/0";
    public static final String PLOT_FEATURE_LAYER_URL = "https://services7.arcgis.com/YOUR_ARCGIS_ORG_ID/arcgis/rest/services/SUPC_PLOT_NUMBER/FeatureServer/0";

    public static final String ROUTE_URL = "https://route.arcgis.com/arcgis/rest/services/World/Route/NAServer/Route_World";
    public static final String BASEMAP_TOPO_URL = "http://services.arcgisonline.com/arcgis/rest/services/World_Topo_Map/MapServer";
    public static final String BASEMAP_POSTCODE_URL = "https://tiles.arcgis.com/tiles/YOUR_ARCGIS_ORG_ID/arcgis/rest/services/SUPC_POSTAL_CODE_R2/MapServer";

    public static final String AREA_FEATURE_LAYER_URL = "https://services7.arcgis.com/YOUR_ARCGIS_ORG_ID/arcgis/rest/services/AREAS_SHARJAH_R2/FeatureServer/0";

    public static final String SERVICE_FEEDBACK_FEATURE_LAYER_URL = "https://services7.arcgis.com/YOUR_ARCGIS_ORG_ID/arcgis/rest/services/SUPC_FEEDBACK_R2/FeatureServer";


    public static void setContext(Context ctx) {
        context = ctx;
    }

    /**
     * Wraps a map point as a PostalCode carrying the name, a "Map Coordinates" attribute formatted
     * as "x, y", those attributes serialized to JSON with Jackson, and an id from getObjectId; if
     * serialization fails the error is logged and null is returned.
     */
    public static Place getMapPointAsPlace(Point mapPoint, String name) {
        String location = mapPoint.getX() + ", " + mapPoint.getY();
        PostalCode postalCode = null;
        HashMap<String, Object> attributes = new HashMap<>();
        attributes.put("Name", name);
        attributes.put("Map Coordinates", location);
        try {
            postalCode = new PostalCode(null, "", name, location, mapPoint.getX(), mapPoint.getY(), new ObjectMapper().writeValueAsString(attributes), getObjectId(mapPoint.getX(), mapPoint.getY()), "UNKNOWN", "");
        } catch (IOException e) {
            e.printStackTrace();
            ErrorUtils.catchException(e);
        }
        return postalCode;
    }

    public static long getObjectId(double x, double y) {
        // Concatenates the truncated hundredths of x and y as decimal text and reads the result
        // back as a long, so x 12.5 and y 3.25 give 1250 and 325, joined as 1250325.
        return Long.valueOf("" + (long) (x * 100) + (long) (y * 100));
    }


    /**
     * At resolutions above 0.9 the size is 0. Below, it shrinks by .5 per tenth of resolution
     * above .1, so 0.5 gives 17.5 - 4 * .5 = 15.5.
     */
    public static float getFontSize(double resolution) {
        // Below 0.1 the int cast truncates toward zero, so 0.05 gives (int)(-0.5) = 0 and the full
        // 17.5.
        return resolution > .9 ? 0 : (float) (17.5 - ((int) ((resolution - .1) * 10)) * .5);
    }

    /**
     * Uses the standard red pin and parses the place's attribute JSON into the graphic's attribute
     * map.
     */
    public static Graphic getGraphicFromPlace(Place place, Context context) {
        return new Graphic(new Point(place.getX(), place.getY()), getStandardMapMarker(context), MapUtils.getAttributesAsHashMap(place.getAttributes()));
    }

    public static Graphic getGraphicFromPOI(POI place, Symbol symbol) {
        String attributesString = "";
        // Prefers the place's own attribute string; otherwise takes the nested "attributes" object
        // from the graphic attribute JSON and re-serializes it with Gson, and a parse failure
        // there is ignored, leaving the string empty.
        if (!TextUtils.isEmpty(place.getAttributes())) {
            attributesString = place.getAttributes();
        } else if (!TextUtils.isEmpty(place.getGraphicAttribute())) {
            try {
                attributesString = new Gson().toJson(MapUtils.getAttributesAsHashMap(place.getGraphicAttribute()).get("attributes"));
            } catch (Exception e) {
            }
        }
        return new Graphic(new Point(place.getX(), place.getY()), symbol, MapUtils.getAttributesAsHashMap(attributesString));
    }

    public static Graphic[] getGraphicFromPlace(ArrayList<Place> placeArrayList, Context context) {
        // Delegates to the symbol overload with the standard pin.
        return MapUtils.getGraphicFromPlace(placeArrayList, getStandardMapMarker(context));
    }

    public static Graphic[] getGraphicFromPlace(ArrayList<Place> placeArrayList, Symbol symbol) {
        ArrayList<Graphic> graphicArrayList = new ArrayList<>();
        // Iterates a copy of the input and returns one graphic per place in list order, all
        // sharing the given symbol; an empty list yields an empty array.
        ArrayList<Place> places = new ArrayList<>();
        places.addAll(placeArrayList);
        for (Place place : places) {
            Graphic graphic = new Graphic(new Point(place.getX(), place.getY()), symbol, MapUtils.getAttributesAsHashMap(place.getAttributes()));
            graphicArrayList.add(graphic);
        }
        return graphicArrayList.toArray(new Graphic[graphicArrayList.size()]);
    }

    public static Symbol getStandardMapMarker(Context context) {
        BitmapDrawable bd = ((BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.icon_pin_red));
        return (new PictureMarkerSymbol(context, bd));
    }

    public static Symbol getPOIMapMarker(Context context, String catId) {
        int resourceId = 0;
        Resources resources = context.getResources();
        // Looks up the drawable by the name POI.getCategoryMapIconName gives for the category;
        // getIdentifier returns 0 when no drawable has that name, and the cast below expects a
        // bitmap resource.
        resourceId = resources.getIdentifier(POI.getCategoryMapIconName(catId), "drawable",
                context.getPackageName());

        BitmapDrawable bd = ((BitmapDrawable) ContextCompat.getDrawable(context, resourceId));
        return (new PictureMarkerSymbol(context, bd));
    }

    /**
     * Convert Feature to Place.
     */
    public static Place getSearchPlaceFromFeature(Feature feature) {
        Place place = null;
        try {
            // Search results are built without a graphic, with zero coordinates and object id 0,
            // keeping only names, codes and the feature id.
            int objectID = 0;
            Map<String, Object> attributes = feature.getAttributes();
            // Polygons become PostalCode entries and points become POI entries; any other geometry
            // leaves place null.
            if (feature.getGeometry() instanceof Polygon) {
                String areaNameEn = returnUnknownIfEmpty((String) attributes.get("AREA_NAME1"));
                String areaNameAr = returnUnknownIfEmpty((String) attributes.get("AREA_NAME_"));
                place = new PostalCode(null, "POST_CODE", areaNameEn, areaNameAr, 0d, 0d, "", objectID, String.valueOf(feature.getId()), (String) attributes.get("POST_CODE"));
            } else if (feature.getGeometry() instanceof Point) {
                String nameEn = returnUnknownIfEmpty((String) attributes.get("Label"));
                String nameAr = returnUnknownIfEmpty((String) attributes.get("Label_Arabic"));
                String cat = returnUnknownIfEmpty((String) attributes.get("Category"));
                String areaEn = returnUnknownIfEmpty((String) attributes.get("AREA_NAME_E"));
                String areaAr = returnUnknownIfEmpty((String) attributes.get("Area_Name_Arb"));
                // The Uid cast expects an Integer; any other type throws and, like every exception
                // here, is logged and turns into a null result.
                place = new POI(null, "POI", nameEn, nameAr, 0d, 0d, "", objectID, String.valueOf(feature.getId()), cat, areaEn, areaAr, (Integer) attributes.get("Uid"), (String) attributes.get("City"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorUtils.catchException(e);
        }
        return place;
    }

    public static Plot getPlotFromFeature(Feature feature) {
        Plot plot = null;
        try {
            Map<String, Object> attributes = feature.getAttributes();
            Envelope en = new Envelope();
            // The plot is placed at the centre of its bounding envelope and keeps a symbol-less
            // graphic plus the attributes as text.
            feature.getGeometry().queryEnvelope(en);
            String areaNameAr = returnUnknownIfEmpty((String) attributes.get("ARCDATA_AREAS_AREA_NAME_"));
            String areaNameEn = returnUnknownIfEmpty((String) attributes.get("ARCDATA_AREAS_AREA_NAME1"));
            Graphic graphic = new Graphic(feature.getGeometry(), null, attributes);
            // OBJECTID goes through its text and Double parsing, so 42 and 42.0 both become 42; a
            // missing field or a postal code value that is not an Integer throws and yields null
            // after logging.
            plot = new Plot(graphic, areaNameAr, areaNameEn, en.getCenterX(), en.getCenterY(), (Integer) attributes.get("Postal_Code_Fi_POSTAL_CODE_NUMB"), (Integer) attributes.get("Postal_Code_Fi_POSTAL_CODE_ZONE"), (int) Double.parseDouble(feature.getAttributeValue("OBJECTID").toString()), attributes.toString(), String.valueOf(feature.getId()));
        } catch (Exception e) {
            e.printStackTrace();
            ErrorUtils.catchException(e);
        }
        return plot;
    }

    /**
     * Convert Feature to Place.
     */
    public static Place getPlaceFromFeature(Feature feature) {
        try {

            int objectID = 0;
            Place place = null;
            // OBJECTID is parsed from its text as a double, so an Integer 7, a Double 7.0 or the
            // string "7.0" all give 7; when absent it stays 0.
            if (feature.getAttributeValue("OBJECTID") != null) {
                objectID = (int) Double.parseDouble(feature.getAttributeValue("OBJECTID").toString());
            }
            Map<String, Object> attributes = feature.getAttributes();
            Geometry geometry = feature.getGeometry();
            Graphic graphic = new Graphic(geometry, null, attributes);
            // Polygons are placed at the centre of their bounding envelope, while points use their
            // own coordinates.
            if (geometry instanceof Polygon) {
                Envelope en = new Envelope();
                feature.getGeometry().queryEnvelope(en);
                String areaNameEn = returnUnknownIfEmpty((String) attributes.get("AREA_NAME1"));
                String areaNameAr = returnUnknownIfEmpty((String) attributes.get("AREA_NAME_"));
                place = new PostalCode(graphic, "POST_CODE", areaNameEn, areaNameAr, en.getCenterX(), en.getCenterY(), "", objectID, String.valueOf(feature.getId()), (String) attributes.get("POST_CODE"));
            } else if (geometry instanceof Point) {
                String nameEn = returnUnknownIfEmpty((String) attributes.get("Label"));
                String nameAr = returnUnknownIfEmpty((String) attributes.get("Label_Arabic"));
                String cat = returnUnknownIfEmpty((String) attributes.get("Category"));
                String areaEn = returnUnknownIfEmpty((String) attributes.get("AREA_NAME_E"));
                String areaAr = returnUnknownIfEmpty((String) attributes.get("Area_Name_Arb"));
                Integer uidInt = null;
                // Uid may be a number (a Double once the attributes went through JSON) or a String.
                if (attributes.get("Uid") instanceof Number) {
                    uidInt = ((Number) attributes.get("Uid")).intValue();
                } else if (attributes.get("Uid") instanceof String) {
                    String uid = (String) attributes.get("Uid");
                    try {
                        uidInt = Integer.valueOf(uid);
                    } catch (NumberFormatException e) {
                        // A string such as "7.5" fails integer parsing and is truncated to 7
                        // through Double; text that is not a number at all throws again and
                        // reaches the outer catch, so the method returns null.
                        uidInt = Double.valueOf(uid).intValue();
                    }
                }

                place = new POI(graphic, "POI", nameEn, nameAr, ((Point) feature.getGeometry()).getX(), ((Point) feature.getGeometry()).getY(), "", objectID, String.valueOf(feature.getId()), cat, areaEn, areaAr, uidInt, (String) attributes.get("City"));
            }
            // Geometry other than polygon or point returns null without logging.
            return place;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorUtils.catchException(e);
        }
        return null;
    }

    private static String returnUnknownIfEmpty(String txt) {
        // Null or empty text becomes the localized unknown_txt string, which needs setContext to
        // have been called first.
        return (txt == null || txt.length() <= 0) ? context.getResources().getString(R.string.unknown_txt) : txt;
    }

    public static Place getPlaceFromGraphic(Graphic graphic) {

        // A Graphic is accepted here as a Feature, so graphics from the map go through the same
        // attribute-name mapping as queried features.
        return getPlaceFromFeature(graphic);
    }

    public static QueryParameters constructQueryParameters(String whereClause, Geometry geometry, long[] objectsIds) {
        // Only non-null criteria are set, so a call with all three null still returns a query that
        // asks for geometry and every field ("*").
        QueryParameters queryParameters = new QueryParameters();
        if (whereClause != null) {
            queryParameters.setWhere(whereClause);
        }
        if (objectsIds != null) {
            queryParameters.setObjectIds(objectsIds);
        }
        if (geometry != null) {
            queryParameters.setGeometry(geometry);
        }
        queryParameters.setReturnGeometry(true);
        queryParameters.setOutFields(new String[]{"*"});
        return queryParameters;
    }

    public enum ROUTE_PLACE_TYPE implements Serializable {
        SOURCE, DESTINATION, LOCATION
    }

    public static Map<String, Object> getAttributesAsHashMap(String attributes) {
        Map<String, Object> attribMap = null;
        try {
            Type attribType = new TypeToken<Map<String, Object>>() {
            }.getType();
            // Gson maps JSON numbers to Double for Object values; malformed input is swallowed and
            // the method returns null.
            attribMap = new GsonBuilder().create().fromJson(attributes, attribType);
        } catch (Exception e) {
        }
        return attribMap;
    }

    public static Graphic getGraphicFromJSON(String JSONString) throws Exception {
        // Parses ArcGIS graphic JSON with a Jackson parser; unlike the other converters, parse
        // errors propagate to the caller.
        JsonParser parser = new JsonFactory().createJsonParser(JSONString);
        return Graphic.fromJson(parser);

    }

    public static boolean isMapInitialized() {
        // True only after MAP_STATUS has been stored as true in the app preferences; it defaults
        // to false.
        return (SharedPreferenceUtils.getAppSharedPreferences().getBoolean(SharedPreferenceUtils.MAP_STATUS, false));
    }

    /**
     * Open Google Map Navigation to find route.
     *
     * @param ctx         - Context used to start the navigation activity.
     * @param destination - Destination place coordinates.
     */
    public static void openGoogleMapNavigation(Context ctx, Point destination) {
        // The navigation URI takes latitude first, so Y is written before X and the point must be
        // in longitude and latitude.
        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + destination.getY() + "," + destination.getX());
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        try {
            ctx.startActivity(mapIntent);
        } catch (Exception e) {
            // A failure to start the activity, such as no app handling the URI, is printed and
            // otherwise ignored.
            e.printStackTrace();
        }
    }


    /**
     * Round of the distance value and append with unit.
     */
    public static String roundOffDistanceWithUnit(double distance, Context context) {
        String distanceWithUnit;
        // Above 1000 metres the value shows as kilometres with two decimals, 1500 giving "1.50"
        // plus the km text; 1000 and below are truncated to whole metres, so 999.9 gives "999"
        // plus the m text.
        if (distance > 1000) {
            distanceWithUnit = String.format("%.2f", (distance / 1000d)) + context.getString(R.string.km_txt);
        } else {
            distanceWithUnit = (long) distance + (context.getString(R.string.m_txt));
        }
        return distanceWithUnit;
    }
}
