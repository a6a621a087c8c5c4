/*
 * Static helpers: getArea returns a plot's area name in the saved language, and
 * filterGraphicsByCategory keeps the graphics whose POI category matches a given name.
 */
package ralvodex.supc.utils;

import com.esri.core.map.Graphic;

import java.util.ArrayList;

import ralvodex.supc.models.POI;
import ralvodex.supc.models.Plot;

public class AppUtils {
    /**
     * Returns null when the area name for the current language was never set.
     */
    public static String getArea(Plot place) {
        String area;
        if (LanguageUtils.isArabic()) {
            area = place.getAreaNameAr();
        } else {
            area =place.getAreaNameEn();
        }
        return area;
    }

    /**
     * Each graphic is turned into a place by MapUtils.getPlaceFromGraphic and cast to POI. A
     * graphic that does not yield a POI throws ClassCastException. A graphic is kept when the
     * category equals, ignoring case, either its category icon name or its unified category code.
     * Input order is kept, and an empty array returns an empty array.
     */
    public static Graphic[] filterGraphicsByCategory(String category,Graphic[] graphics) {
        ArrayList<Graphic> filteredGraphics=new ArrayList<>();
        for(int i=0;i<graphics.length;i++){
        if ((POI.getCategoryIconName(((POI) MapUtils.getPlaceFromGraphic(graphics[i])).getCategoryCode())).equalsIgnoreCase(category) || (POI.getUnifyCatCode(((POI) MapUtils.getPlaceFromGraphic(graphics[i])).getCategoryCode())).equalsIgnoreCase(category))
        {
           filteredGraphics.add(graphics[i]);
            LogUtils.log(category+"- "+MapUtils.getPlaceFromGraphic(graphics[i]).getName());
        }
    }
        return filteredGraphics.toArray(new Graphic[filteredGraphics.size()]);
    }


}
