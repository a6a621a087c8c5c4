/*
 * Persists recent and favourite places together as one JSON array in user shared preferences, so
 * one entry can be both. Every public method reads the whole list through getLocalPlaces and edits
 * it in memory; the writers then re-sort it and save it back through updatePlacesJson. Entries are
 * matched by object id plus identifier. When reading, the identifier picks the subclass to
 * rebuild. After an add, if the list exceeds MAX_HISTORY_SIZE, the first element after sorting is
 * dropped.
 */
package ralvodex.supc.managers;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ralvodex.supc.models.POI;
import ralvodex.supc.models.Place;
import ralvodex.supc.models.Plot;
import ralvodex.supc.models.PostalCode;
import ralvodex.supc.utils.SharedPreferenceUtils;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {

    /**
     * All methods are static, so this instance carries no state they use.
     */
    static DataManager dataManager;

    /**
     * The limit counts history and favourites together: with 20 stored entries, adding a 21st new
     * place sorts the list and removes index 0, which may be a favourite.
     */
    static int MAX_HISTORY_SIZE = 20;

    public static synchronized DataManager getInstance() {
        if (dataManager == null) {
            dataManager = new DataManager();
        }
        return dataManager;
    }

    /**
     * - get all the stored places
     * - add or replace the new item
     * - set limit to recent places
     * - re-save in shared preferences
     * Removes the first entry after sorting when the limit is exceeded
     */
    public static void addToHistory(Place place) {
        // History and favourites share one stored list. A place already in it is replaced at the
        // same position and keeps its favourite flag, name and id.
        place.setIsRecent(true);
        place.setDate(System.currentTimeMillis());
        ArrayList<Place> places = getLocalPlaces();
        if (places != null && places.size() > 0) {
            // history or favourite is not empty
            int index = getPlaceIndexIfExist(places, place);
            if (index != -1) {
                if (places.get(index).isFavorite()) {
                    place.setIsFavorite(true);
                    place.setFavouriteName(places.get(index).getFavouriteName());
                    place.setFavoriteId(places.get(index).getFavoriteId());
                }
                places.remove(index);
                places.add(index, place);
            } else {
                places.add(place);
            }
            // Order comes from Place's own compareTo; sorting before the trim makes index 0 the
            // entry that sorts first.
            Collections.sort(places);
            if (places.size() > MAX_HISTORY_SIZE) {
                places.remove(0);
            }
        } else {
            // history or favourite is empty
            places = new ArrayList<>();
            places.add(place);
        }
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so a getLocalPlaces call right after sees the new list.
        updatePlacesJson(places);
    }

    /**
     * Matches on identifier and object id, since each layer numbers its own objects. The first
     * match wins, and -1 means absent.
     */
    private static int getPlaceIndexIfExist(List<Place> places, Place place) {
        int index = -1;
        for (int i = 0; i < places.size(); i++) {
            // equals is called on each stored entry's identifier, so stored entries need a
            // non-null identifier.
            if (places.get(i).getObjectId() == place.getObjectId()
                    && places.get(i).getIdentifier().equals(place.getIdentifier())) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Get local places array.
     *
     * @return all the local places
     */
    private static ArrayList<Place> getLocalPlaces() {
        // Same key that updatePlacesJson writes; a missing key yields an empty list, so this
        // method does not return null.
        String json = SharedPreferenceUtils.getUserSharedPreferences().getString("user_local_places", null);
        ArrayList<Place> places = new ArrayList<>();
        if (json != null) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                new ObjectMapper();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonobject = jsonArray.getJSONObject(i);
                    String identifier = jsonobject.getString("identifier");
                    // Any other identifier value is skipped, so such entries vanish from the
                    // stored list at the next save.
                    if (identifier.equals("POST_CODE")) {
                        PostalCode pc = new Gson().fromJson(jsonobject.toString(), PostalCode.class);
                        places.add(pc);
                    } else if (identifier.equals("POI")) {
                        POI poi = new Gson().fromJson(jsonobject.toString(), POI.class);
                        places.add(poi);
                    } else if (identifier.equals("PLOT")) {
                        Plot plot = new Gson().fromJson(jsonobject.toString(), Plot.class);
                        places.add(plot);
                    }
                }
            } catch (JSONException e) {
                // A malformed array or a missing identifier stops parsing here; the places read so
                // far are returned, and the next save replaces the stored JSON with that shorter
                // list.
                e.printStackTrace();
            }
        }
        return places;
    }

    /**
     * Save users favourites and histories in shared preferences
     * @param places all the places to be saved
     */
    private static void updatePlacesJson(ArrayList<Place> places) {
        // Each saved object must carry its identifier field, because getLocalPlaces chooses
        // PostalCode, POI or Plot from it when reading back.
        String newJson = new Gson().toJson(places);
        SharedPreferenceUtils.getUserSharedPreferences().edit().putString("user_local_places", newJson).apply();
    }

    public static void removeFavorite(Place place) {
        ArrayList<Place> places = getLocalPlaces();
        int index = getPlaceIndexIfExist(places, place);
        if (index != -1) {
            // A place still in history only loses its favourite flag; a favourite-only place is
            // deleted. If the place is absent, the list is unchanged but still re-sorted and
            // saved.
            if (places.get(index).isRecent()) {
                places.get(index).setIsFavorite(false);
            } else {
                places.remove(index);
            }
        }
        Collections.sort(places);
        updatePlacesJson(places);
    }

    public static boolean checkFavouriteExists(Place place) {
        ArrayList<Place> places = getLocalPlaces();
        if (places != null && places.size() > 0) {
            // history or favourite is not empty
            int index = getPlaceIndexIfExist(places, place);
            if (index != -1) {
                // True only when a matching stored entry exists and is flagged favourite; a
                // recent-only match gives false.
                if (places.get(index).isFavorite()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static ArrayList<Place> getAllHistory() {
        ArrayList<Place> historyArrayList = new ArrayList<>();

        ArrayList<Place> places = getLocalPlaces();
        if (places != null && places.size() > 0) {

            for (Place p : places) {
                if (p.isRecent())
                    historyArrayList.add(p);
            }
            Collections.sort(historyArrayList);
            // Reversing after the sort returns entries in the opposite of Place's natural order.
            Collections.reverse(historyArrayList);

        }
        return historyArrayList;
    }

    public static boolean addFavorite(Place place) {
        for (Place favouritePlace : getAllFavourites()) {
            // Names are compared case-insensitively, so "Home" blocks "home", and nothing is
            // written when false is returned. Stored favourite names must be non-null here.
            if(favouritePlace.getFavouriteName().equalsIgnoreCase(place.getFavouriteName())) {
                return false;
            }
        }

        place.setFavoriteId(place.getObjectId());
        place.setIsFavorite(true);
        place.setDate(System.currentTimeMillis());
        ArrayList<Place> places = getLocalPlaces();
        if (places != null && places.size() > 0) {
            // history or favourite is not empty
            int index = getPlaceIndexIfExist(places, place);
            if (index != -1) {
                // Keeps the history flag of the stored entry, which the incoming object lacks.
                if (places.get(index).isRecent()) {
                    place.setIsRecent(true);
                }
                places.remove(index);
                places.add(index, place);
            } else {
                places.add(place);
            }
            Collections.sort(places);
            // Same cap as in addToHistory; a new favourite can push out the entry that sorts
            // first.
            if (places.size() > MAX_HISTORY_SIZE) {
                places.remove(0);
            }
        } else {
            // history or favourite is empty
            places = new ArrayList<>();
            places.add(place);
        }
        updatePlacesJson(places);
        return true;
    }

    public static ArrayList<Place> getAllFavourites() {
        ArrayList<Place> favouriteArrayList = new ArrayList<>();

        ArrayList<Place> places = getLocalPlaces();
        if (places != null && places.size() > 0) {

            for (Place p : places) {
                if (p.isFavorite())
                    favouriteArrayList.add(p);
            }
            Collections.sort(favouriteArrayList);
            Collections.reverse(favouriteArrayList);

        }
        return favouriteArrayList;
    }

    public static boolean isAlreadyFavouriteName(String name) {
        for (Place favouritePlace : getAllFavourites()) {
            if(favouritePlace.getFavouriteName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public static void clearHistory() {
        ArrayList<Place> places = getLocalPlaces();

        if (places != null && places.size() > 0) {

            ArrayList<Place> newPlace = new ArrayList<>();

            for (Place place : places) {
                // Example: a recent and favourite entry stays as favourite only, a recent-only
                // entry is dropped, and a favourite-only entry is kept unchanged. An empty stored
                // list is left unwritten.
                if (place.isRecent() && place.isFavorite()) {
                    place.setIsRecent(false);
                    newPlace.add (place);
                }
                else if (!place.isRecent()) {
                    newPlace.add (place);
                }
            }
            Collections.sort(newPlace);
            updatePlacesJson(newPlace);
        }
    }
}
