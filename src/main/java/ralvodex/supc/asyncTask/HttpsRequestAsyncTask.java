/*
 * Runs an HTTP GET for a query URL off the main thread and reports back to a callback on the main
 * thread. doInBackground reads the whole response body, logs it, and parses it with Gson into a
 * QuickSearchResponse. The callback then receives the identifier and query the task was built
 * with, together with the task's result list.
 */
package ralvodex.supc.asyncTask;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import ralvodex.supc.interfaces.HttpRequestCallbackInterface;
import ralvodex.supc.models.Place;
import ralvodex.supc.models.QuickSearchResponse;
import ralvodex.supc.models.quickSearchResponse.Feature;
import ralvodex.supc.utils.LogUtils;

public class HttpsRequestAsyncTask extends AsyncTask<String, Void, ArrayList<Place>> {

    private HttpRequestCallbackInterface httpRequestCallbackInterface;
    /**
     * Echoed back unchanged to the callback alongside the query.
     */
    private String identifier;
    private String query;

    public HttpsRequestAsyncTask(HttpRequestCallbackInterface httpRequestCallbackInterface,
                                 String identifier, String query) {
        this.httpRequestCallbackInterface = httpRequestCallbackInterface;
        this.identifier = identifier;
        this.query = query;
    }

    @Override
    protected ArrayList<Place> doInBackground(String... objects) {

        URL url;
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        try {
            // The URL comes from the constructor's query, not from the arguments given to execute.
            url = new URL(query);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            // Only the read timeout is set, at 15 seconds; the connect step keeps the connection's
            // default timeout.
            urlConnection.setReadTimeout(15000 /* milliseconds */);

            urlConnection.connect();

            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line gets its newline back, since readLine strips it.
                sb.append(line + "\n");
            }
            LogUtils.log("results", sb.toString());
            //parse json

            Gson gson = new Gson();
            QuickSearchResponse quickSearchResponse = gson.fromJson(sb.toString(),
                    new TypeToken<QuickSearchResponse>() {
                    }.getType());

            // features are read but not yet converted into places
            Iterator<Feature> iterator = quickSearchResponse.getFeatures().iterator();
            if (iterator.hasNext()) {
                iterator.next();
            }

            return null;

        } catch (Exception e) {
            // Any failure here, including a malformed URL, an HTTP error status that makes
            // getInputStream throw, or malformed JSON, is printed and falls through to the null
            // result.
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, closing the reader before the connection is
            // released.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Place> places) {
        super.onPostExecute(places);
        // Called on the main thread after doInBackground; with no callback the result is dropped.
        if (httpRequestCallbackInterface != null)
            httpRequestCallbackInterface.onHttpRequestComplete(identifier, query, places);
    }
}
