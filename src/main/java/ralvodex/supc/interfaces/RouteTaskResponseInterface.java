/*
 * Route task lifecycle callbacks for start, result or failure, and finish, plus a hook that
 * returns route parameters built from the given ones.
 */
package ralvodex.supc.interfaces;

import com.esri.core.tasks.na.RouteParameters;
import com.esri.core.tasks.na.RouteResult;

public interface RouteTaskResponseInterface {

    void routeTaskStarted();

    void routeTaskResult(RouteResult routeResult);

    RouteParameters getRouteParameters(RouteParameters parameters);

    void routeFailure();

    void routeTaskFinished();
}
