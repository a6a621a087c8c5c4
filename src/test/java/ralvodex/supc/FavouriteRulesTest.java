package ralvodex.supc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ralvodex.supc.managers.DataManager;
import ralvodex.supc.models.POI;
import ralvodex.supc.models.PostalCode;

/**
 * DataManager's favourite rules (job 10): unique names, one entry per place, and removal.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouriteRulesTest {

    @Test
    public void favouritesHaveUniqueNamesAndKeepPlacesApart() {
        // Postal code 61187 and POI 101 as the stub layers give them: both have OBJECTID 1.
        PostalCode postalCode = new PostalCode(null, "POST_CODE", "Al Majaz", "Al Majaz", 6166000, 2915000, "", 1, "1", "61187");
        POI poi = new POI(null, "POI", "Al Majaz Grand Mosque", "Al Majaz Grand Mosque", 6165500, 2914900, "", 1, "1",
                "012", "Al Majaz", "Al Majaz", 101, "Sharjah");
        DataManager.addToHistory(postalCode);
        postalCode.setFavouriteName("Home");
        assertTrue(DataManager.addFavorite(postalCode));
        poi.setFavouriteName("HOME");
        assertFalse(DataManager.addFavorite(poi));
        assertTrue(DataManager.isAlreadyFavouriteName("home"));
        assertTrue(DataManager.checkFavouriteExists(postalCode));
        assertFalse(DataManager.checkFavouriteExists(poi));

        poi.setFavouriteName("Mosque");
        assertTrue(DataManager.addFavorite(poi));
        assertEquals(2, DataManager.getAllFavourites().size());

        // A favourite also in the recent list stays there; one only in favourites is deleted.
        DataManager.removeFavorite(postalCode);
        DataManager.removeFavorite(poi);
        assertTrue(DataManager.getAllFavourites().isEmpty());
        assertEquals(1, DataManager.getAllHistory().size());
        assertEquals(61187, DataManager.getAllHistory().get(0).getPostalCode());
        assertFalse(DataManager.checkFavouriteExists(postalCode));
    }
}
