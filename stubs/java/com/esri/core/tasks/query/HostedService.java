// Stand-in for ArcGIS Runtime for Android 10.2: the hosted feature services, kept in this process.
// Service NAME (the URL segment before /FeatureServer) is read from featureservices/NAME.json on
// the class path into an H2 table (a string field's "length" bounds its column); where clauses
// run there as given, geometry filters (intersects) run through GeometryEngine.
package com.esri.core.tasks.query;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Each service is kept in an unnamed in-memory H2 database opened once for the process, so its
 * features and any added ones last only while this process runs and reach no server, unlike a real
 * hosted feature service.
 */
public class HostedService {

    private static final Map<String, HostedService> SERVICES = new HashMap<>();
    private static Connection connection;

    private final String table;
    /** Field names as the service spells them; the H2 columns are their upper-case forms. */
    private final List<String> fields = new ArrayList<>();
    private final Map<Integer, Geometry> geometries = new HashMap<>();
    private final Map<Long, Map<String, byte[]>> attachments = new HashMap<>();
    private final SpatialReference spatialReference;
    private int lastId;

    /**
     * The service a feature service or layer URL names, loaded on first use.
     */
    public static synchronized HostedService forUrl(String url) throws Exception {
        String path = url.substring(0, url.indexOf("/FeatureServer"));
        String name = path.substring(path.lastIndexOf('/') + 1);
        HostedService service = SERVICES.get(name);
        if (service == null) {
            if (connection == null) {
                connection = DriverManager.getConnection("jdbc:h2:mem:");
            }
            service = new HostedService(name);
            SERVICES.put(name, service);
        }
        return service;
    }

    private HostedService(String name) throws Exception {
        table = name.toUpperCase(Locale.ENGLISH);
        InputStream in = HostedService.class.getClassLoader().getResourceAsStream("featureservices/" + name + ".json");
        if (in == null) {
            throw new IllegalArgumentException("No feature service " + name);
        }
        JsonNode root = new ObjectMapper().readTree(in);
        in.close();
        spatialReference = SpatialReference.create(root.get("spatialReference").get("wkid").getIntValue());
        StringBuilder columns = new StringBuilder();
        for (JsonNode field : root.get("fields")) {
            String fieldName = field.get("name").getTextValue();
            String type = field.get("type").getTextValue();
            fields.add(fieldName);
            // Every field whose type does not end in String becomes an INT column, and the loading
            // loop reads each non-text value with getIntValue, so Double or Date fields that a
            // real feature service supports lose their fractions or meaning here.
            columns.append(columns.length() > 0 ? ", " : "").append('"').append(column(fieldName)).append("\" ")
                    .append(type.endsWith("String") ? "VARCHAR_IGNORECASE" : "INT")
                    .append(field.has("length") ? "(" + field.get("length").getIntValue() + ")" : "");
        }
        Statement statement = connection.createStatement();
        statement.execute("CREATE TABLE \"" + table + "\" (" + columns + ")");
        statement.close();
        for (JsonNode feature : root.get("features")) {
            Map<String, Object> attributes = new HashMap<>();
            Iterator<Map.Entry<String, JsonNode>> it = feature.get("attributes").getFields();
            while (it.hasNext()) {
                Map.Entry<String, JsonNode> e = it.next();
                JsonNode v = e.getValue();
                attributes.put(e.getKey(), v.isTextual() ? v.getTextValue() : (Object) v.getIntValue());
            }
            Geometry geometry = GeometryEngine.jsonToGeometry(new JsonFactory().createJsonParser(feature.get("geometry").toString())).getGeometry();
            insert(((Number) attributes.get("OBJECTID")).intValue(), attributes, geometry);
        }
    }

    private static String column(String field) {
        return field.toUpperCase(Locale.ENGLISH);
    }

    private void insert(int objectId, Map<String, Object> attributes, Geometry geometry) throws SQLException {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < fields.size(); i++) {
            marks.append(i > 0 ? ", ?" : "?");
        }
        PreparedStatement statement = connection.prepareStatement("INSERT INTO \"" + table + "\" VALUES (" + marks + ")");
        for (int i = 0; i < fields.size(); i++) {
            statement.setObject(i + 1, fields.get(i).equals("OBJECTID") ? objectId : attributes.get(fields.get(i)));
        }
        statement.executeUpdate();
        statement.close();
        geometries.put(objectId, geometry);
        lastId = Math.max(lastId, objectId);
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    /**
     * The asked out reference, else the service's.
     */
    public SpatialReference getOutSpatialReference(QueryParameters params) {
        return params.getOutSpatialReference() != null ? params.getOutSpatialReference() : spatialReference;
    }

    /**
     * Runs a query: the where clause as given in H2, object ids and the geometry filter (taken in
     * the in reference, else the service's) here; fields, geometry and out reference as asked.
     * Results come in OBJECTID order, with OBJECTID as the graphic id.
     */
    public synchronized List<Graphic> query(QueryParameters params) throws SQLException {
        String where = params.getWhere();
        Geometry filter = params.getGeometry();
        if (filter != null && params.getInSpatialReference() != null) {
            filter = GeometryEngine.project(filter, params.getInSpatialReference(), spatialReference);
        }
        SpatialReference out = getOutSpatialReference(params);
        List<String> outFields = new ArrayList<>();
        for (String field : fields) {
            if (params.getOutFields() == null || wanted(params.getOutFields(), field)) {
                outFields.add(field);
            }
        }
        List<Graphic> results = new ArrayList<>();
        Statement statement = connection.createStatement();
        ResultSet rs = statement.executeQuery("SELECT * FROM \"" + table + "\""
                + (where == null || where.trim().isEmpty() ? "" : " WHERE " + where) + " ORDER BY \"OBJECTID\"");
        while (rs.next()) {
            int objectId = rs.getInt("OBJECTID");
            Geometry geometry = geometries.get(objectId);
            // A geometry filter is only ever tested with intersects; the query parameters' spatial
            // relationship is not consulted here, unlike a real feature service.
            if ((params.getObjectIds() != null && !listed(params.getObjectIds(), objectId))
                    || (filter != null && (geometry == null || !GeometryEngine.intersects(filter, geometry, spatialReference)))) {
                continue;
            }
            Map<String, Object> attributes = new LinkedHashMap<>();
            for (String field : outFields) {
                attributes.put(field, rs.getObject(column(field)));
            }
            if (!params.isReturnGeometry()) {
                geometry = null;
            } else {
                geometry = GeometryEngine.project(geometry, spatialReference, out);
            }
            results.add(new Graphic(geometry, null, attributes, objectId, out));
        }
        statement.close();
        return results;
    }

    private static boolean wanted(String[] outFields, String field) {
        for (String f : outFields) {
            if (f.equals("*") || f.equalsIgnoreCase(field)) {
                return true;
            }
        }
        return false;
    }

    private static boolean listed(long[] ids, int id) {
        for (long l : ids) {
            if (l == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * The envelope of all features, in the service's reference.
     */
    public synchronized Envelope getExtent() {
        Envelope extent = new Envelope();
        for (Geometry g : geometries.values()) {
            Envelope e = new Envelope();
            g.queryEnvelope(e);
            extent.merge(e);
        }
        return extent;
    }

    /**
     * Stores a new feature and returns its OBJECTID; a text longer than its field is refused.
     */
    public synchronized long add(Map<String, Object> attributes, Geometry geometry) throws SQLException {
        insert(lastId + 1, attributes, geometry);
        return lastId;
    }

    public synchronized void addAttachment(long objectId, String name, byte[] data) {
        if (!attachments.containsKey(objectId)) {
            attachments.put(objectId, new LinkedHashMap<String, byte[]>());
        }
        // A second attachment with the same name replaces the first here, whereas a real feature
        // service keeps both under separate attachment ids.
        attachments.get(objectId).put(name, data);
    }

    /**
     * The attachments of a feature by name, in the order added (empty if none).
     */
    public synchronized Map<String, byte[]> getAttachments(long objectId) {
        Map<String, byte[]> found = attachments.get(objectId);
        return found == null ? new LinkedHashMap<String, byte[]>() : new LinkedHashMap<>(found);
    }
}
