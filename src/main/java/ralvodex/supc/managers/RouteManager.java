package ralvodex.supc.managers;

import android.app.Activity;
import android.os.AsyncTask;

import com.esri.core.tasks.na.RouteParameters;
import com.esri.core.tasks.na.RouteResult;
import com.esri.core.tasks.na.RouteTask;

import ralvodex.supc.interfaces.RouteTaskResponseInterface;
import ralvodex.supc.utils.CredentialsStorage;
import ralvodex.supc.utils.ErrorUtils;

public class RouteManager extends AsyncTask<Void, Void, RouteResult> {

    private String url;
    private Activity context;
    private RouteTask routeTask;
    private RouteTaskResponseInterface delegate=null;

    /**
     * Must be set before execute, because doInBackground and onPostExecute use the delegate
     * without a null check.
     */
    public void setDelegate(RouteTaskResponseInterface delegate) {
        try{
            this.delegate=delegate;
        }catch(Exception e){
            e.printStackTrace();
            // catch exception where servers go off unexpectedly and log report view
            ErrorUtils.catchException(e);
        }
    }

    public RouteManager(Activity context, String url) {
        this.url = url;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(this.delegate != null) {
            this.delegate.routeTaskStarted();
        }
    }

    /**
     * Runs off the UI thread, as do getRouteParameters and routeFailure. The delegate receives the
     * service defaults and returns the parameters to solve with.
     */
    @Override
    protected RouteResult doInBackground(Void... params) {
        RouteResult routingResult = null;

        try {
            routeTask = RouteTask.createOnlineRouteTask(url, CredentialsStorage.getUserCredentials());
            // Get the default parameters
            RouteParameters routeParameters = routeTask.retrieveDefaultRouteTaskParameters();
            // Set parameters
            routeParameters = this.delegate.getRouteParameters(routeParameters);
            //execute the routing task
            routingResult = routeTask.solve(routeParameters);

        } catch (Exception e) {
            e.printStackTrace();
            this.delegate.routeFailure();
            // catch exception where servers go off unexpectedly and log report view
            ErrorUtils.catchException(e);
        }

        //If cancelled return null
        if (isCancelled()) {
            // AsyncTask then calls onCancelled rather than onPostExecute.
            routingResult = null;
        }
        return routingResult;
    }

    @Override
    protected void onPostExecute(RouteResult result) {
        // The result is skipped when the activity is finishing or the solve failed, but
        // routeTaskFinished below still runs in both cases.
        if(!context.isFinishing() && result != null) {
            this.delegate.routeTaskResult(result);
        }
        // when the task is completed it will notify the activity
        this.delegate.routeTaskFinished();
    }


}
