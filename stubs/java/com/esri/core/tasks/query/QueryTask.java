// Stand-in for ArcGIS Runtime for Android 10.2: a query on a feature service layer, answered by
// the in-process HostedService the URL names.
package com.esri.core.tasks.query;

import com.esri.core.io.UserCredentials;
import com.esri.core.map.FeatureResult;

public class QueryTask {

    private final String url;

    public QueryTask(String url, UserCredentials credentials) {
        this.url = url;
    }

    /**
     * Runs on the calling thread.
     */
    public FeatureResult execute(QueryParameters params) throws Exception {
        HostedService service = HostedService.forUrl(url);
        return new FeatureResult(service.query(params), service.getOutSpatialReference(params));
    }
}
