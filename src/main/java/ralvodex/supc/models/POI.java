/*
 * Holds a point of interest built from a feature graphic and maps its category codes to icon
 * names, grouped codes and localized labels. The raw codes fall into eleven groups, counting the
 * default. getCategoryIconName, getUnifyCatCode and getCategoryLabel all group the same codes, and
 * getAllCatsCodes lists exactly the codes that getUnifyCatCode can return. Labels are read through
 * one static Context shared by all instances, so setContext must run before any label lookup.
 */
package ralvodex.supc.models;

import android.content.Context;

import com.esri.core.map.Graphic;
import com.postalcode.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import ralvodex.supc.utils.LanguageUtils;

public class POI extends Place {

    public static final String Area_Name_Arb = "Area_Name_Arb";
    public static final String AREA_NAME_E = "AREA_NAME_E";
    public static final String City = "City";
    public static final String CATEGORY = "Category";
    public static final String Uid = "Uid";
    public static final String Label = "Label";
    public static final String Label_Arabic = "Label_Arabic";

    private String category;
    private String areaAr;
    private String areaEn;
    /**
     * Boxed, so it may be null; sharePlace writes it into the uid key of share links.
     */
    private Integer uid;
    private String city;
    /**
     * The constructor sets neither this nor distance; they stay null and 0.0 until their setters
     * run.
     */
    private String nearbyOfIdentifier;
    private double distance;
    /**
     * Shared by every POI. getCategoryLabel reads it, so calling that before setContext throws
     * NullPointerException.
     */
    private static Context ctx;

    public static void setContext(Context ctx){
        POI.ctx = ctx;
    }

    public POI(Graphic feature, String name, String supportedLang, String additionalInfo, double lat, double lng,
               String arName, long objectID, String identifier, String category , String areaEn
            ,String areaAr , Integer uid , String city) {
        super(feature, name, supportedLang,  additionalInfo, lat, lng, arName, objectID, identifier );
        this.category = category;
        this.areaAr = areaAr;
        this.areaEn=areaEn;
        this.uid = uid;
        this.city = city;
    }

    public String getNearbyOfIdentifier() {
        return nearbyOfIdentifier;
    }

    public void setNearbyOfIdentifier(String nearbyOfIdentifier) {
        this.nearbyOfIdentifier = nearbyOfIdentifier;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getCategoryCode(){
        return category;
    }

    /**
     * The static variants take a raw code and add the same prefixes as the instance ones, e.g. 007
     * gives ic_map_places, ic_grid_places or ic_gridgray_places.
     */
    public static String getCategoryMapIconName(String cat){
        String catIconName = getCategoryIconName(cat);
        return "ic_map_"+catIconName;
    }

    public static String getCategoryGridIconName(String cat){
        String catIconName = getCategoryIconName(cat);
        return "ic_grid_"+catIconName;
    }

    public static String getCategoryGridGrayIconName(String cat){
        String catIconName = getCategoryIconName(cat);
        return "ic_gridgray_"+catIconName;
    }

    public String getCategoryMapIconName() {
        String catIconName = getCategoryIconName(category);
        return "ic_map_"+catIconName;
    }

    public String getCategoryGridIconName() {
        String catIconName = getCategoryIconName(category);
        return "ic_grid_"+catIconName;
    }

    /**
     * Codes match exactly, so 1 and 001 differ. Unknown codes, including Other, give "other". cat
     * must not be null, since a switch on a null String throws NullPointerException.
     */
    public static String getCategoryIconName(String cat){
        String iconName;

        switch (cat) {
            case "0001":
                iconName="educational";
                break;

            case "012":
                iconName="mosque";
                break;

            case "006":
            case "007":
            case "008":
            case "013":
            case "014":
            case "016":
            case "0002":
            case "0004":
                iconName="places";
                break;

            case "001":
            case "002":
            case "003":
                iconName="atm_banks_exchanges";
                break;

            case "005":
            case "004":
                iconName="health";
                break;

            case "009":
                iconName="hotel";
                break;

            case "010":
                iconName="restraunts";
                break;

            case "017":
            case "018":
            case "024":
                iconName="bus_stops";
                break;

            case "020":
                iconName="shopping";
                break;

            case "011":
                iconName="fuel";
                break;

            default:
                iconName="other";
        }

        return iconName;
    }

    /**
     * Builds a new map on each call, with null values for the caller to fill. LinkedHashMap keeps
     * insertion order, so iteration starts at 017. The eleven keys are exactly the values
     * getUnifyCatCode returns.
     */
    public static LinkedHashMap<String,ArrayList<POI>> getAllCatsCodes(){
        LinkedHashMap<String, ArrayList<POI>> cats = new LinkedHashMap<>();
        cats.put("017",null);

        cats.put("011",null);
        cats.put("012",null);
        cats.put("005",null);
        cats.put("009",null);
        cats.put("010",null);
        cats.put("001",null);
        cats.put("020",null);
        cats.put("006",null);
        cats.put("0001",null);
        cats.put("Other",null);
        return cats;
    }

    /**
     * Collapses each raw code to its group's code, e.g. 013 to 006 and 024 to 017; anything
     * unmatched becomes Other.
     */
    public static String getUnifyCatCode(String catId) {
        String unifiedCatCode;

        switch (catId) {
            case "0001":
                unifiedCatCode = "0001";
                break;

            case "012":
                unifiedCatCode = "012";
                break;

            case "006":
            case "007":
            case "008":
            case "013":
            case "014":
            case "016":
            case "0002":
            case "0004":
                unifiedCatCode = "006";
                break;

            case "001":
            case "002":
            case "003":
                unifiedCatCode = "001";
                break;

            case "010":
                unifiedCatCode = "010";
                break;

            case "009":
                unifiedCatCode = "009";
                break;

            case "017":
            case "018":
            case "024":
                unifiedCatCode = "017";
                break;

            case "005":
            case "004":
                unifiedCatCode = "005";
                break;

            case "020":
                unifiedCatCode = "020";
                break;

            case "011":
                unifiedCatCode = "011";
                break;

            default:
                unifiedCatCode = "Other";

        }
        return unifiedCatCode;
    }

    /**
     * Same grouping as getCategoryIconName, resolved as a string resource through the static
     * context.
     */
    public static String getCategoryLabel(String cat){
        String label;

        switch (cat) {
            case "0001":
                label = ctx.getResources().getString(R.string.edu_lbl);
                break;
            case "006":
            case "007":
            case "008":
            case "013":
            case "014":
            case "016":
            case "0002":
            case "0004":
                label = ctx.getResources().getString(R.string.place_lbl);
                break;

            case "001":
            case "002":
            case "003":
                label = ctx.getResources().getString(R.string.atmBankExchange_lbl);
                break;

            case "012":
                label = ctx.getResources().getString(R.string.mosque_lbl);
                break;

            case "009":
                label = ctx.getResources().getString(R.string.hotel_lbl);
                break;

            case "010":
                label = ctx.getResources().getString(R.string.restaurant_lbl);
                break;

            case "017":
            case "018":
            case "024":
                label = ctx.getResources().getString(R.string.trans_lbl);
                break;

            case "005":
            case "004":
                label = ctx.getResources().getString(R.string.health_lbl);
                break;

            case "020":
                label = ctx.getResources().getString(R.string.shopping_lbl);
                break;

            case "011":
                label = ctx.getResources().getString(R.string.fuelStation_lbl);
                break;

            default:
                label = ctx.getResources().getString(R.string.other_lbl);

        }
        return label;
    }

    /**
     * Uses the code stored at construction; a null code throws, as in the static lookups.
     */
    public String getCategoryLabel(){
        return getCategoryLabel(category);
    }

    /**
     * Picks the language on each call, so the result follows the current language rather than the
     * one in use at construction.
     */
    public String getArea() {
        return LanguageUtils.isArabic() ? areaAr : areaEn;
    }

    public Integer getUid() {
        return uid;
    }

    public String getCity() {
        return city;
    }
}
