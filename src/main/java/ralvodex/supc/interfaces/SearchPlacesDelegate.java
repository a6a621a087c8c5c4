/*
 * Search lifecycle callbacks that deliver the matching places with the searched substring and the
 * query target.
 */
package ralvodex.supc.interfaces;

import java.util.ArrayList;

import ralvodex.supc.models.Place;

public interface SearchPlacesDelegate {

    void searchQueryTaskStarted();

    void searchQueryTaskResult(ArrayList<Place> places, String substring, String queryTarget);

    void searchFailure();

    void searchQueryTaskFinished();
}
