/*
 * Builds query parameters from the typed substring for each search kind: PC, plot and POI.
 */
package ralvodex.supc.interfaces;

import com.esri.core.tasks.query.QueryParameters;

public interface SearchQueryDelegate {

    QueryParameters getPCQueryParam(String pcSubString);

    QueryParameters getPlotQueryParam(String plotSubString);

    QueryParameters getPOIQueryParam(String poiSubString);

}
