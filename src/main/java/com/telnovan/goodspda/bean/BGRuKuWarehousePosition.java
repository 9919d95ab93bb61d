/*
 * Describes one storage location with its ID, code, name, warehouse ID and creation date, plus a
 * CHK flag that starts as "0". Its toString joins code and name, so that pair is the text produced
 * wherever an instance is turned into a string.
 */
package com.telnovan.goodspda.bean;

@SuppressWarnings("all")
public class BGRuKuWarehousePosition {
    private String LOCATION_ID;
    private String LOCATION_CD;
    private String LOCATION_NAME;
    private String SWAREHOUSE_ID;
    private String CREATEDATE;

    /**
     * No constructor argument sets this field; the constructor forces it to "0", and only setCHK
     * changes it after that.
     */
    private String CHK;

    public String getLOCATION_ID() {
        return LOCATION_ID;
    }

    public String getLOCATION_CD() {
        return LOCATION_CD;
    }

    public String getLOCATION_NAME() {
        return LOCATION_NAME;
    }

    public String getSWAREHOUSE_ID() {
        return SWAREHOUSE_ID;
    }

    public String getCREATEDATE() {
        return CREATEDATE;
    }

    public String getCHK() {
        return CHK;
    }

    public void setLOCATION_ID(String LOCATION_ID) {
        this.LOCATION_ID = LOCATION_ID;
    }

    public void setLOCATION_CD(String LOCATION_CD) {
        this.LOCATION_CD = LOCATION_CD;
    }

    public void setLOCATION_NAME(String LOCATION_NAME) {
        this.LOCATION_NAME = LOCATION_NAME;
    }

    public void setSWAREHOUSE_ID(String SWAREHOUSE_ID) {
        this.SWAREHOUSE_ID = SWAREHOUSE_ID;
    }

    public void setCREATEDATE(String CREATEDATE) {
        this.CREATEDATE = CREATEDATE;
    }

    public void setCHK(String CHK) {
        this.CHK = CHK;
    }

    public BGRuKuWarehousePosition(String LOCATION_ID, String LOCATION_CD, String LOCATION_NAME, String SWAREHOUSE_ID, String CREATEDATE) {
        super();
        this.LOCATION_ID = LOCATION_ID;
        this.LOCATION_CD = LOCATION_CD;
        this.LOCATION_NAME = LOCATION_NAME;
        this.SWAREHOUSE_ID = SWAREHOUSE_ID;
        this.CREATEDATE = CREATEDATE;
        this.CHK = "0";
    }

    @Override
    public String toString() {

        // Joins code and name with a hyphen, so code "A1" and name "Rack" give "A1-Rack"; a null
        // part prints as "null".
        return LOCATION_CD + "-" + LOCATION_NAME;
    }
}
