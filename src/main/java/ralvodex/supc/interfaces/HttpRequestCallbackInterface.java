/*
 * Completion callback carrying a data type label, the raw response text and parsed places.
 */
package ralvodex.supc.interfaces;

import java.util.ArrayList;

import ralvodex.supc.models.Place;

public interface HttpRequestCallbackInterface {
    void onHttpRequestComplete(String dataType, String strResponse, ArrayList<Place> places);
}
