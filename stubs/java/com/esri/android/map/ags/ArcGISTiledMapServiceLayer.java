package com.esri.android.map.ags;

import com.esri.android.map.Layer;
import com.esri.core.io.UserCredentials;

/**
 * Stand-in for ArcGIS Runtime for Android 10.2: a tiled base map layer; it keeps its url and
 * visibility and does not fetch or draw tiles.
 */
public class ArcGISTiledMapServiceLayer extends Layer {

    public ArcGISTiledMapServiceLayer(String url) {
        super(url);
    }

    public ArcGISTiledMapServiceLayer(String url, UserCredentials credentials) {
        super(url);
    }
}
