/*
 * Runs one map query in the background and hands the matching places to a SearchPlacesDelegate,
 * keeping each source Feature on its Place. The delegate is called at the start, on a query
 * exception, with the results, and at the finish. The failure and post-execute callbacks call it
 * without a null check, so setDelegate must come before execute.
 */
package ralvodex.supc.managers;

import android.app.Activity;
import android.os.AsyncTask;

import com.esri.core.map.Feature;
import com.esri.core.map.FeatureResult;
import com.esri.core.tasks.query.QueryParameters;
import com.esri.core.tasks.query.QueryTask;

import java.util.ArrayList;

import ralvodex.supc.interfaces.SearchPlacesDelegate;
import ralvodex.supc.models.Place;
import ralvodex.supc.utils.CredentialsStorage;
import ralvodex.supc.utils.ErrorUtils;
import ralvodex.supc.utils.LogUtils;
import ralvodex.supc.utils.MapUtils;

public class SearchManager extends AsyncTask<QueryParameters, Void, ArrayList<Place>> {

    private QueryTask queryTask;
    /**
     * queryTxt and identifier do not shape the query; they are returned to the delegate with the
     * results.
     */
    private String url, queryTxt, identifier;
    private Activity context;
    private SearchPlacesDelegate delegate = null;

    public void setDelegate(SearchPlacesDelegate delegate) {
        try {
            this.delegate = delegate;
        } catch (Exception e) {
            e.printStackTrace();
            // catch exception where servers go off unexpectedly and log report view
            ErrorUtils.catchException(e);
        }
    }

    public SearchManager(Activity context, String url, String identifier) {
        this.url = url;
        this.context = context;
        this.identifier = identifier;
    }

    public void setQueryTxt(String query) {
        this.queryTxt = query;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (this.delegate != null) {
            this.delegate.searchQueryTaskStarted();
        }
    }

    @Override
    protected ArrayList<Place> doInBackground(QueryParameters... params) {
        // Stays null when the query throws, which leaves an empty result list.
        FeatureResult featureResult = null;
        ArrayList<Place> results = new ArrayList<>();

        try {
            QueryParameters query = params[0];
            queryTask = new QueryTask(url, CredentialsStorage.getUserCredentials());
            featureResult = queryTask.execute(query);
        } catch (Exception e) {
            e.printStackTrace();
            // This callback runs on the background thread.
            this.delegate.searchFailure();
            // catch exception where servers go off unexpectedly and log report view
            ErrorUtils.catchException(e);
        }

        // After cancellation AsyncTask calls onCancelled instead of onPostExecute, so this null is
        // not delivered.
        if (isCancelled()) {
            // return null when cancelled
            results = null;
        } else {
            // Logged even when the query failed and featureResult is null.
            LogUtils.log("results", "query FeatureResults obtained");
            if (featureResult != null) {
                for (Object o : featureResult) {
                    if (o instanceof Feature) {
                        Feature feature = (Feature) o;
                        Place place = MapUtils.getSearchPlaceFromFeature(feature);
                        if (place != null) {
                            // Each returned Place carries the Feature it was built from.
                            place.setFeature(feature);
                            results.add(place);
                        }

                    }
                }
            }

        }
        return results;
    }

    @Override
    protected void onPostExecute(final ArrayList<Place> results) {
        if (!context.isFinishing()) {
            // onPostExecute already runs on the UI thread, so runOnUiThread runs this at once; the
            // inner isFinishing check repeats the guard.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!context.isFinishing()) {
                        if (results != null) {
                            // Results are skipped when null, but the finished callback is sent
                            // either way.
                            SearchManager.this.delegate.searchQueryTaskResult(results, queryTxt, identifier);
                        }
                        SearchManager.this.delegate.searchQueryTaskFinished();
                    }
                }
            });
        }
    }

}
