package com.esri.android.map;

import android.os.Handler;
import android.os.Looper;

import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;

/**
 * Stand-in for ArcGIS Runtime for Android 10.2: a map layer (draws nothing). Right after
 * construction it posts initLayer() to the main looper, which by default reports INITIALIZED, so a
 * listener set in the same method still hears it. Its spatial reference is 102100.
 */
public abstract class Layer {

    private final String url;
    private boolean visible = true;
    private OnStatusChangedListener.STATUS status;
    private OnStatusChangedListener onStatusChangedListener;
    protected SpatialReference spatialReference = SpatialReference.create(102100);
    protected Envelope fullExtent;
    MapView mapView;

    protected Layer(String url) {
        this.url = url;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initLayer();
            }
        });
    }

    /**
     * Runs once on the main looper after construction; subclasses that load something override it
     * and call changeStatus themselves.
     */
    protected void initLayer() {
        changeStatus(OnStatusChangedListener.STATUS.INITIALIZED);
    }

    /**
     * Records the status and tells the listener, with this layer as the source.
     */
    protected void changeStatus(OnStatusChangedListener.STATUS status) {
        this.status = status;
        if (onStatusChangedListener != null) {
            onStatusChangedListener.onStatusChanged(this, status);
        }
    }

    public String getUrl() {
        return url;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isInitialized() {
        return status == OnStatusChangedListener.STATUS.INITIALIZED;
    }

    public OnStatusChangedListener.STATUS getStatus() {
        return status;
    }

    public void setOnStatusChangedListener(OnStatusChangedListener listener) {
        this.onStatusChangedListener = listener;
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    public SpatialReference getDefaultSpatialReference() {
        return spatialReference;
    }

    public Envelope getFullExtent() {
        return fullExtent;
    }

    /**
     * The map this layer was added to, or null.
     */
    protected MapView getMapView() {
        return mapView;
    }
}
