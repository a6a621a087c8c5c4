/*
 * Runs one map query in the background and hands plot results to a SearchPlacesDelegate.
 * onPreExecute announces the start. doInBackground executes the query at the given url with the
 * stored user credentials and turns each Feature into a Place. onPostExecute passes the list on
 * with the query text and identifier. The delegate and query text are read in these callbacks, so
 * they should be set before execute.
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
import ralvodex.supc.utils.MapUtils;

public class PlotSearchManager extends AsyncTask<QueryParameters, Void, ArrayList<Place>> {

    private QueryTask queryTask;
    /**
     * queryTxt and identifier play no part in the query; they are only echoed back with the
     * results.
     */
    private String url, queryTxt, identifier;
    private Activity context;
    private SearchPlacesDelegate delegate = null;

    public PlotSearchManager(Activity context, String url, String identifier) {
        this.url = url;
        this.context = context;
        this.identifier = identifier;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (this.delegate != null) {
            delegate.searchQueryTaskStarted();
        }
    }

    @Override
    protected ArrayList<Place> doInBackground(QueryParameters... params) {
        FeatureResult featureResult = null;
        ArrayList<Place> results = new ArrayList<>();
        try {
            QueryParameters query = params[0];
            queryTask = new QueryTask(url, CredentialsStorage.getUserCredentials());

            featureResult = queryTask.execute(query);
        } catch (Exception e) {
            e.printStackTrace();
            // This failure callback runs on the background thread, not the UI thread.
            if (this.delegate != null) {
                this.delegate.searchFailure();
            }
            // catch exception where servers go off unexpectedly and log report view
            ErrorUtils.catchException(e);
        }

        // A cancelled task gets onCancelled instead of onPostExecute, so this null list is not
        // delivered.
        if (isCancelled()) {
            // return null when cancelled
            results = null;
        } else if (featureResult != null) {

            for (Object o : featureResult) {
                if (o instanceof Feature) {
                    Feature feature = (Feature) o;

                    // Null results from the helper are left out of the list.
                    Place plot = MapUtils.getPlotFromFeature(feature);

                    if (plot != null) {
                        results.add(plot);
                    }
                }
            }
        }
        return results;
    }

    public void setDelegate(SearchPlacesDelegate delegate) {
        try {
            this.delegate = delegate;
        } catch (Exception e) {
            e.printStackTrace();
            // catch exception where servers go off unexpectedly and log report view
            ErrorUtils.catchException(e);
        }
    }

    public void cancelSearchManager() {
        if (getStatus() != Status.FINISHED) {
            // cancel(false) lets a running query finish; its result is then dropped by the
            // isCancelled check.
            cancel(false);
        }
    }

    public void setQueryTxt(String query) {
        this.queryTxt = query;
    }

    @Override
    protected void onPostExecute(ArrayList<Place> results) {
        // While the activity is finishing, neither the results nor the finished callback is sent.
        if (!context.isFinishing()) {

            if (delegate != null) {
                if (results != null) {
                    this.delegate.searchQueryTaskResult(results, queryTxt, identifier);
                }
                this.delegate.searchQueryTaskFinished();
            }

        }
    }

    public static String getPlaceNumberInQuery(String searchQuery) {
        // Returns the text after the first hyphen: "12-345" gives "345", and a query without a
        // hyphen comes back whole because indexOf gives -1.
        return searchQuery.substring(searchQuery.indexOf("-") + 1, searchQuery.length());
    }
}
