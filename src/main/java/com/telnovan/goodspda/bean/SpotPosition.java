/*
 * Holds one site and section record as seven strings, all filled by the constructor. The fields
 * are package-private, so classes in this package can read them directly as well as through the
 * getters and setters. toString prints the fields from SITE_ID to SITE_SECTION_NAME in declaration
 * order, for logging or debugging.
 */
package com.telnovan.goodspda.bean;

public class SpotPosition {
    /**
     * No defaults are given, so each field holds exactly what the constructor received, null
     * included.
     */
    String SITE_ID;
    String PLANT;
    String SITE_CD;
    String SITE_NAME;
    String SITE_SECTION_CD;
    String SITE_SECTION_NAME;
    String CHK;

    /**
     * Arguments are stored as given, with no checks. All seven are Strings, so passing them in the
     * wrong order still compiles.
     */
    public SpotPosition(String SITE_ID, String PLANT, String SITE_CD, String SITE_NAME, String SITE_SECTION_CD, String SITE_SECTION_NAME,String CHK) {
        this.SITE_ID = SITE_ID;
        this.PLANT = PLANT;
        this.SITE_CD = SITE_CD;
        this.SITE_NAME = SITE_NAME;
        this.SITE_SECTION_CD = SITE_SECTION_CD;
        this.SITE_SECTION_NAME = SITE_SECTION_NAME;
        this.CHK = CHK;
    }
    /**
     * CHK is set only by the constructor and has no getter or setter here.
     */
    @Override
    public String toString() {
        return "SpotPosition{" +
                "SITE_ID='" + SITE_ID + '\'' +
                ", PLANT='" + PLANT + '\'' +
                ", SITE_CD='" + SITE_CD + '\'' +
                ", SITE_NAME='" + SITE_NAME + '\'' +
                ", SITE_SECTION_CD='" + SITE_SECTION_CD + '\'' +
                ", SITE_SECTION_NAME='" + SITE_SECTION_NAME + '\'' +
                '}';
    }

    public String getSITE_ID() {
        return SITE_ID;
    }

    public void setSITE_ID(String SITE_ID) {
        this.SITE_ID = SITE_ID;
    }

    public String getPLANT() {
        return PLANT;
    }

    public void setPLANT(String PLANT) {
        this.PLANT = PLANT;
    }

    public String getSITE_CD() {
        return SITE_CD;
    }

    public void setSITE_CD(String SITE_CD) {
        this.SITE_CD = SITE_CD;
    }

    public String getSITE_NAME() {
        return SITE_NAME;
    }

    public void setSITE_NAME(String SITE_NAME) {
        this.SITE_NAME = SITE_NAME;
    }

    public String getSITE_SECTION_CD() {
        return SITE_SECTION_CD;
    }

    public void setSITE_SECTION_CD(String SITE_SECTION_CD) {
        this.SITE_SECTION_CD = SITE_SECTION_CD;
    }

    public String getSITE_SECTION_NAME() {
        return SITE_SECTION_NAME;
    }

    public void setSITE_SECTION_NAME(String SITE_SECTION_NAME) {
        this.SITE_SECTION_NAME = SITE_SECTION_NAME;
    }
}
