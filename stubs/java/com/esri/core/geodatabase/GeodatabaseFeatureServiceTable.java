// Stand-in for ArcGIS Runtime for Android 10.2: an editable table of a feature service. Added
// features and attachments wait here (features under temporary negative ids) until applyEdits and
// applyAttachmentEdits store them in the in-process HostedService the URL names.
package com.esri.core.geodatabase;

import android.os.Handler;
import android.os.Looper;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.CallbackListener;
import com.esri.core.table.TableException;
import com.esri.core.tasks.query.HostedService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeodatabaseFeatureServiceTable {

    public enum Status {
        INITIALIZED, ERRORED
    }

    private final String url;
    private HostedService service;
    private Status status;
    private final Map<Long, GeodatabaseFeature> addedFeatures = new LinkedHashMap<>();
    private final Map<Long, Long> storedIds = new HashMap<>();
    private final List<Object[]> addedAttachments = new ArrayList<>();

    public GeodatabaseFeatureServiceTable(String url, UserCredentials credentials, int layerId) {
        this.url = url;
    }

    /**
     * Calls back on the main looper with INITIALIZED, or ERRORED when the service is unknown.
     */
    public void initialize(final CallbackListener<Status> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    service = HostedService.forUrl(url);
                    status = Status.INITIALIZED;
                } catch (Exception e) {
                    e.printStackTrace();
                    status = Status.ERRORED;
                }
                callback.onCallback(status);
            }
        });
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Null until initialized.
     */
    public SpatialReference getSpatialReference() {
        return service == null ? null : service.getSpatialReference();
    }

    public synchronized long addFeature(GeodatabaseFeature feature) throws TableException {
        if (status != Status.INITIALIZED) {
            throw new TableException("The table is not initialized", null);
        }
        long id = -(addedFeatures.size() + 1);
        addedFeatures.put(id, feature);
        return id;
    }

    /**
     * Reads the file now; it is stored with applyAttachmentEdits.
     */
    public synchronized void addAttachment(long featureId, File file, String contentType, String name) throws IOException {
        addedAttachments.add(new Object[]{featureId, name, Files.readAllBytes(file.toPath())});
    }

    /**
     * Calls back with an edit error for each feature the service refused.
     */
    public void applyEdits(final CallbackListener<List<GeodatabaseEditError>> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                List<GeodatabaseEditError> errors = new ArrayList<>();
                try {
                    synchronized (GeodatabaseFeatureServiceTable.this) {
                        for (Map.Entry<Long, GeodatabaseFeature> e : addedFeatures.entrySet()) {
                            try {
                                storedIds.put(e.getKey(), service.add(e.getValue().getAttributes(), e.getValue().getGeometry()));
                            } catch (SQLException refused) {
                                errors.add(new GeodatabaseEditError());
                            }
                        }
                        addedFeatures.clear();
                    }
                } catch (Exception e) {
                    callback.onError(e);
                    return;
                }
                callback.onCallback(errors);
            }
        });
    }

    /**
     * Attachments of features added here go to the ids applyEdits gave them.
     */
    public void applyAttachmentEdits(final CallbackListener<List<GeodatabaseEditError>> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (GeodatabaseFeatureServiceTable.this) {
                    for (Object[] a : addedAttachments) {
                        Long id = storedIds.get(a[0]);
                        service.addAttachment(id != null ? id : (Long) a[0], (String) a[1], (byte[]) a[2]);
                    }
                    addedAttachments.clear();
                }
                callback.onCallback(new ArrayList<GeodatabaseEditError>());
            }
        });
    }

    /**
     * Drops edits not yet applied.
     */
    public synchronized void dispose() {
        addedFeatures.clear();
        addedAttachments.clear();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
