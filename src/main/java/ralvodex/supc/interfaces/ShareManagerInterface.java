/*
 * Callbacks for a received shared place or link and for share failures, plus suppliers of spatial
 * references, one looked up from a string and one for the map view.
 */
package ralvodex.supc.interfaces;

import com.esri.core.geometry.SpatialReference;

import ralvodex.supc.models.Place;

public interface ShareManagerInterface {

    void sharedLinkReceived(Place place);

    void sharedPlaceReceived(boolean sharedLinkReceived);

    SpatialReference getInSpatialReference(String sr);

    SpatialReference getMapViewSpatialReference();

    void shareLinkFailed();
}
