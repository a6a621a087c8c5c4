/*
 * Holds the features list of a quick search reply as Gson fills it. getFeatures returns that same
 * list, which is null when the reply has no features key.
 */
package ralvodex.supc.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ralvodex.supc.models.quickSearchResponse.Feature;

/**
 * The quick search service's answer, read by Gson.
 */
public class QuickSearchResponse {

    @SerializedName("features")
    @Expose
    private List<Feature> features;

    public List<Feature> getFeatures() {
        return features;
    }
}
