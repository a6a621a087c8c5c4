/*
 * Receives place and POI selection events; FavoriteFragment calls onPlaceClicked on row taps and
 * onPlaceUnFavorite after a delete.
 */
package ralvodex.supc.interfaces;

import java.util.List;

import ralvodex.supc.models.POI;
import ralvodex.supc.models.Place;

/**
 * Interface for place item
 */
public interface PlaceItemDelegate {
    void onPlaceClicked(Place place);

    void onPlaceUnFavorite(Place place);

    void onCatPOIClicked(POI catPOI);

    void onAreaClicked(String area);

    void showAllPois(List<POI> poisList);

    void showLastSelectedGraphics();
}
