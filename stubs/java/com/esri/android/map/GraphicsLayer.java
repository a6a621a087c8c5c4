package com.esri.android.map;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for ArcGIS Runtime for Android 10.2: a layer holding graphics by int id (draws
 * nothing). Hit tests go through its MapView's screen-to-map transform.
 */
public class GraphicsLayer extends Layer {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final Map<Integer, Graphic> graphics = new LinkedHashMap<>();
    private final Set<Integer> selection = new LinkedHashSet<>();

    public GraphicsLayer() {
        super(null);
    }

    protected GraphicsLayer(String url) {
        super(url);
    }

    public synchronized int addGraphic(Graphic graphic) {
        int id = NEXT_ID.getAndIncrement();
        graphics.put(id, graphic);
        return id;
    }

    public synchronized int[] addGraphics(Graphic[] graphics) {
        int[] ids = new int[graphics.length];
        for (int i = 0; i < graphics.length; i++) {
            ids[i] = addGraphic(graphics[i]);
        }
        return ids;
    }

    public synchronized void updateGraphic(int id, Graphic graphic) {
        if (graphics.containsKey(id)) {
            graphics.put(id, graphic);
        }
    }

    public synchronized void removeGraphic(int id) {
        graphics.remove(id);
        selection.remove(id);
    }

    public synchronized void removeAll() {
        graphics.clear();
        selection.clear();
    }

    /**
     * Null when no graphic has this id.
     */
    public synchronized Graphic getGraphic(int id) {
        return graphics.get(id);
    }

    public synchronized int[] getGraphicIDs() {
        return toArray(graphics.keySet());
    }

    public synchronized int getNumberOfGraphics() {
        return graphics.size();
    }

    public int[] getGraphicIDs(float x, float y, int tolerance) {
        return getGraphicIDs(x, y, tolerance, Integer.MAX_VALUE);
    }

    /**
     * Ids of the graphics within tolerance pixels of screen point (x, y), nearest first (an area
     * holding the point is at distance 0; among equals the last added comes first). Empty when the
     * layer is not on a map.
     */
    public synchronized int[] getGraphicIDs(float x, float y, int tolerance, int numberOfResults) {
        MapView map = getMapView();
        if (map == null) {
            return new int[0];
        }
        Point tap = map.toMapPoint(x, y);
        double maxDistance = tolerance * map.getResolution();
        final Map<Integer, Double> hits = new LinkedHashMap<>();
        for (Map.Entry<Integer, Graphic> entry : graphics.entrySet()) {
            if (entry.getValue().getGeometry() == null) {
                continue;
            }
            // Distance is measured to the bare geometry, so a marker's drawn size does not widen
            // the hit area, unlike ArcGIS, which tests against the drawn symbol.
            double d = GeometryEngine.distance(tap, entry.getValue().getGeometry(), map.getSpatialReference());
            if (d <= maxDistance) {
                hits.put(entry.getKey(), d);
            }
        }
        List<Integer> ids = new ArrayList<>(hits.keySet());
        Collections.reverse(ids);
        Collections.sort(ids, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Double.compare(hits.get(a), hits.get(b));
            }
        });
        return toArray(ids.subList(0, Math.min(numberOfResults, ids.size())));
    }

    public synchronized void setSelectedGraphics(int[] ids, boolean selected) {
        for (int id : ids) {
            if (!selected) {
                selection.remove(id);
            } else if (graphics.containsKey(id)) {
                selection.add(id);
            }
        }
    }

    public synchronized boolean isGraphicSelected(int id) {
        return selection.contains(id);
    }

    public synchronized int[] getSelectionIDs() {
        return toArray(selection);
    }

    public synchronized void clearSelection() {
        selection.clear();
    }

    private static int[] toArray(Collection<Integer> ids) {
        int[] array = new int[ids.size()];
        int i = 0;
        for (int id : ids) {
            array[i++] = id;
        }
        return array;
    }
}
