/*
 * Models a plot result as a Place whose names are its area names. It also keeps those names, a
 * nullable plot number, and a centre point. The centre starts as the given x and y but has its own
 * setters, so later calls to setX or setY do not move it. The object id passed to the constructor
 * is stored by Place and then replaced with one that MapUtils.getObjectId works out from the
 * coordinates.
 */
package ralvodex.supc.models;

import com.esri.core.map.Graphic;

import ralvodex.supc.utils.MapUtils;

/**
 * A place with identifier PLOT. Its area names are also its English and Arabic names, so getName
 * gives the area name.
 */
public class Plot extends Place {

    /**
     * Keys of the plot's attribute fields, used as given. OBJECT_ID has the same value as
     * Place.OBJECTID.
     */
    public static final String PLOT_NUMBER = "Postal_Code_Fi_POSTAL_CODE_NUMB";
    public static final String POSTAL_CODE = "Postal_Code_Fi_POSTAL_CODE_ZONE";
    public static final String AREA_NAME_AR = "ARCDATA_AREAS_AREA_NAME_";
    public static final String AREA_NAME_EN = "ARCDATA_AREAS_AREA_NAME1";
    public static final String GEOMETRY = "geometry";
    public static final String OBJECT_ID = "OBJECTID";

    private String areaNameAr, areaNameEn;
    private Integer plotNumber;
    private double centreX,centreY;

    public String getAreaNameEn() {
        return areaNameEn;
    }

    public void setAreaNameEn(String areaNameEn) {
        this.areaNameEn = areaNameEn;
    }

    public String getAreaNameAr() {
        return areaNameAr;
    }

    public void setAreaNameAr(String areaNameAr) {
        this.areaNameAr = areaNameAr;
    }

    public Integer getPlotNumber() {
        return plotNumber;
    }

    public void setPlotNumber(Integer plotNumber) {
        this.plotNumber = plotNumber;
    }

    /**
     * postalCode is an Integer that is unboxed for setPostalCode(int), so passing null throws
     * NullPointerException.
     */
    public Plot(Graphic graphic, String areaNameAr, String areaNameEn, double x, double y, Integer plotNumber, Integer postalCode, int objectId, String attributes, String featureID) {

        super(graphic, Place.ID_PLOT, areaNameEn, areaNameAr, x, y, attributes, objectId, featureID);

        this.areaNameAr = areaNameAr;
        this.areaNameEn = areaNameEn;
        this.plotNumber = plotNumber;
        this.centreX = x;
        this.centreY = y;
        this.setX(x);
        this.setY(y);
        // Replaces the objectId argument that super already stored. The final id depends only on x
        // and y.
        this.setObjectId(MapUtils.getObjectId(x, y));
        this.setPostalCode(postalCode);
        this.setIdentifier(Place.ID_PLOT);
    }

    public double getCentreX() {
        return centreX;
    }

    public void setCentreX(double centreX) {
        this.centreX = centreX;
    }

    public double getCentreY() {
        return centreY;
    }

    public void setCentreY(double centreY) {
        this.centreY = centreY;
    }
}
