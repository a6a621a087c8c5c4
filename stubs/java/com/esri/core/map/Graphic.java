package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.symbol.Symbol;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ArcGIS Runtime for Android 10.2: an immutable feature with a symbol. Its JSON form
 * is {"geometry":{..},"attributes":{..}}. The id is the feature's id (-1 when none was given).
 */
public class Graphic implements Feature, Serializable {

    private final Geometry geometry;
    // Symbols hold drawables, so they are not serialized.
    private final transient Symbol symbol;
    private final Map<String, Object> attributes;
    private final long id;
    private final SpatialReference spatialReference;

    public Graphic(Geometry geometry, Symbol symbol) {
        this(geometry, symbol, null);
    }

    /**
     * The attribute map is kept as given (shared with the caller); null gives an empty map.
     */
    public Graphic(Geometry geometry, Symbol symbol, Map<String, Object> attributes) {
        this(geometry, symbol, attributes, -1, null);
    }

    public Graphic(Geometry geometry, Symbol symbol, Map<String, Object> attributes, long id) {
        this(geometry, symbol, attributes, id, null);
    }

    public Graphic(Geometry geometry, Symbol symbol, Map<String, Object> attributes, long id, SpatialReference spatialReference) {
        this.geometry = geometry;
        this.symbol = symbol;
        this.attributes = attributes != null ? attributes : new HashMap<String, Object>();
        this.id = id;
        this.spatialReference = spatialReference;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public Geometry getGeometry() {
        return geometry;
    }

    @Override
    public Symbol getSymbol() {
        return symbol;
    }

    @Override
    public Map<String, Object> getAttributes() {
        return attributes;
    }

    @Override
    public Object getAttributeValue(String key) {
        return attributes.get(key);
    }

    /**
     * The reference the geometry is in, or null when not known.
     */
    @Override
    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    public static String toJson(Graphic graphic) throws IOException {
        return "{\"geometry\":" + GeometryEngine.geometryToJson(graphic.spatialReference, graphic.geometry)
                + ",\"attributes\":" + new ObjectMapper().writeValueAsString(graphic.attributes) + "}";
    }

    /**
     * Reads a graphic written by toJson (or an Esri JSON feature); whole numbers come back as
     * Integer or Long.
     */
    @SuppressWarnings("unchecked")
    public static Graphic fromJson(JsonParser parser) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode node = mapper.readTree(parser);
        Geometry geometry = null;
        SpatialReference spatialReference = null;
        if (node.get("geometry") != null && !node.get("geometry").isNull()) {
            MapGeometry mapGeometry = GeometryEngine.jsonToGeometry(new JsonFactory().createJsonParser(node.get("geometry").toString()));
            geometry = mapGeometry.getGeometry();
            spatialReference = mapGeometry.getSpatialReference();
        }
        Map<String, Object> attributes = node.get("attributes") != null ? mapper.readValue(node.get("attributes"), Map.class) : null;
        return new Graphic(geometry, null, attributes, -1, spatialReference);
    }
}
