/*
 * Search lifecycle callbacks that deliver the matching plots with the searched substring and the
 * query target.
 */
package ralvodex.supc.interfaces;

import java.util.ArrayList;

import ralvodex.supc.models.Plot;

public interface SearchPlotsDelegate {
    void searchQueryTaskStarted();

    void searchQueryTaskResult(ArrayList<Plot> results, String substring, String queryTarget);

    void searchFailure();

    void searchQueryTaskFinished();
}
