/*
 * A Place whose postal code arrives as text and is parsed into the inherited int field.
 */
package ralvodex.supc.models;

import android.text.TextUtils;

import com.esri.core.map.Graphic;

public class PostalCode extends Place {

    public static final String POST_CODE = "POST_CODE";
    public static final String AREA_NAM_1 = "AREA_NAME1";
    public static final String AREA_NAME_ = "AREA_NAME_";

    public PostalCode(Graphic g, String identifier, String nameEn, String nameAr, double x, double y, String attributes, long objectId, String featureID, String postalCode) {
        super(g, identifier, nameEn, nameAr, x, y, attributes, objectId, featureID);
        // TextUtils.isEmpty is true for null or "", and those give Integer.MIN_VALUE. Other text
        // goes through Integer.valueOf, so "12345" gives 12345, and text that is not a number
        // throws NumberFormatException.
        if (TextUtils.isEmpty(postalCode)) {
            this.postalCode = Integer.MIN_VALUE;
        } else {
            this.postalCode = Integer.valueOf(postalCode);
        }
    }

    /**
     * This overloads the int setter. There is no empty-text case here, so "" throws
     * NumberFormatException.
     */
    public void setPostalCode(String pc) {
        this.postalCode = Integer.parseInt(pc);
    }

}
