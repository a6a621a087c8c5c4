/*
 * Holds the attribute block of one quick-search feature, which Gson fills from JSON. Each field is
 * bound to its JSON key by @SerializedName. @Expose has an effect only when the Gson instance is
 * built with excludeFieldsWithoutExposeAnnotation, and then it keeps these fields. The keys
 * POST_CODE, AREA_NAME_ and AREA_NAME1 are the same strings as the constants in Place and
 * PostalCode. All fields use boxed types, so a key missing from the JSON leaves its field null
 * rather than 0.
 */
package ralvodex.supc.models.quickSearchResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Attributes {

    @SerializedName("OBJECTID")
    @Expose
    private Integer oBJECTID;
    @SerializedName("POST_CODE")
    @Expose
    private String pOSTCODE;
    @SerializedName("AREA_CODE")
    @Expose
    private Integer aREACODE;
    /**
     * AREA_NAME_ and AREA_NAME1 are separate keys, each mapped to its own field exactly as
     * spelled.
     */
    @SerializedName("AREA_NAME_")
    @Expose
    private String aREANAME;
    @SerializedName("AREA_NAME1")
    @Expose
    private String aREANAME1;
    @SerializedName("Shape__Area")
    @Expose
    private Double shapeArea;
    @SerializedName("Shape__Length")
    @Expose
    private Double shapeLength;
    /**
     * The _2 keys are separate JSON keys from Shape__Area and Shape__Length. Gson fills each pair
     * of fields on its own, and leaves a field null when its key is absent.
     */
    @SerializedName("Shape__Area_2")
    @Expose
    private Double shapeArea2;
    @SerializedName("Shape__Length_2")
    @Expose
    private Double shapeLength2;

    public Integer getOBJECTID() {
        return oBJECTID;
    }

    public void setOBJECTID(Integer oBJECTID) {
        this.oBJECTID = oBJECTID;
    }

    public String getPOSTCODE() {
        return pOSTCODE;
    }

    public void setPOSTCODE(String pOSTCODE) {
        this.pOSTCODE = pOSTCODE;
    }

    public Integer getAREACODE() {
        return aREACODE;
    }

    public void setAREACODE(Integer aREACODE) {
        this.aREACODE = aREACODE;
    }

    public String getAREANAME() {
        return aREANAME;
    }

    public void setAREANAME(String aREANAME) {
        this.aREANAME = aREANAME;
    }

    public String getAREANAME1() {
        return aREANAME1;
    }

    public void setAREANAME1(String aREANAME1) {
        this.aREANAME1 = aREANAME1;
    }

    public Double getShapeArea() {
        return shapeArea;
    }

    public void setShapeArea(Double shapeArea) {
        this.shapeArea = shapeArea;
    }

    public Double getShapeLength() {
        return shapeLength;
    }

    public void setShapeLength(Double shapeLength) {
        this.shapeLength = shapeLength;
    }

    public Double getShapeArea2() {
        return shapeArea2;
    }

    public void setShapeArea2(Double shapeArea2) {
        this.shapeArea2 = shapeArea2;
    }

    public Double getShapeLength2() {
        return shapeLength2;
    }

    public void setShapeLength2(Double shapeLength2) {
        this.shapeLength2 = shapeLength2;
    }

}
