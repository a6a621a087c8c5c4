// Stand-in for ArcGIS Runtime for Android 10.2: a layer of a feature service. Once posted after
// construction it loads every feature of the in-process HostedService the URL names as its
// graphics (ids given by the layer, Graphic.getId() the OBJECTID) and reports INITIALIZED.
// Queries of a layer on a map fail, as a request would, while the device has no network.
package com.esri.android.map.ags;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.ags.query.Query;
import com.esri.core.tasks.query.HostedService;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ArcGISFeatureLayer extends GraphicsLayer {

    public enum MODE {
        ONDEMAND
    }

    public enum SELECTION_METHOD {
        NEW
    }

    public ArcGISFeatureLayer(String url, MODE mode, UserCredentials credentials) {
        super(url);
    }

    @Override
    protected void initLayer() {
        try {
            HostedService service = HostedService.forUrl(getUrl());
            spatialReference = service.getSpatialReference();
            fullExtent = service.getExtent();
            List<Graphic> features = service.query(new Query());
            addGraphics(features.toArray(new Graphic[features.size()]));
        } catch (Exception e) {
            e.printStackTrace();
            changeStatus(OnStatusChangedListener.STATUS.INITIALIZATION_FAILED);
            return;
        }
        changeStatus(OnStatusChangedListener.STATUS.INITIALIZED);
    }

    /**
     * Has no effect: this stand-in draws nothing.
     */
    public void setSelectionColor(int color) {
    }

    /**
     * Has no effect: this stand-in draws nothing.
     */
    public void setSelectionColorWidth(int width) {
    }

    /**
     * Answers on the main looper, after the current message.
     */
    public void queryFeatures(Query query, CallbackListener<FeatureSet> callback) {
        run(query, false, callback);
    }

    /**
     * Like queryFeatures; the layer's graphics of the found features become the new selection.
     */
    public void selectFeatures(Query query, SELECTION_METHOD method, CallbackListener<FeatureSet> callback) {
        run(query, true, callback);
    }

    private void run(final Query query, final boolean select, final CallbackListener<FeatureSet> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FeatureSet featureSet;
                try {
                    if (getMapView() != null) {
                        NetworkInfo network = ((ConnectivityManager) getMapView().getContext()
                                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                        if (network == null || !network.isConnected()) {
                            throw new IOException("No network");
                        }
                    }
                    HostedService service = HostedService.forUrl(getUrl());
                    List<Graphic> found = service.query(query);
                    featureSet = new FeatureSet(found.toArray(new Graphic[found.size()]), service.getOutSpatialReference(query));
                } catch (Exception e) {
                    callback.onError(e);
                    return;
                }
                if (select) {
                    Set<Long> objectIds = new HashSet<>();
                    for (Graphic g : featureSet.getGraphics()) {
                        objectIds.add(g.getId());
                    }
                    clearSelection();
                    for (int id : getGraphicIDs()) {
                        if (objectIds.contains(getGraphic(id).getId())) {
                            setSelectedGraphics(new int[]{id}, true);
                        }
                    }
                }
                callback.onCallback(featureSet);
            }
        });
    }
}
