/*
 * Serializable row of four strings, MATRN, BARCODE, DATETIME and STATUS, set by the constructor
 * and exposed through plain getters and setters.
 */
package com.telnovan.goodspda.bean;

import java.io.Serializable;

public class StoreExceptChaxunBean  implements Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized copies readable as long as the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = -9057840297540525593L;

    /**
     * The empty defaults are overwritten by the constructor, so a null argument leaves that field
     * null.
     */
    private String MATRN = "";
    private String BARCODE = "";
    private String DATETIME = "";
    private String STATUS = "";

    public StoreExceptChaxunBean(String MATRN, String BARCODE, String DATETIME, String STATUS) {
        this.MATRN = MATRN;
        this.BARCODE = BARCODE;
        this.DATETIME = DATETIME;
        this.STATUS = STATUS;
    }

    public String getMATRN() {
        return MATRN;
    }

    public void setMATRN(String MATRN) {
        this.MATRN = MATRN;
    }

    public String getBARCODE() {
        return BARCODE;
    }

    public void setBARCODE(String BARCODE) {
        this.BARCODE = BARCODE;
    }

    public String getDATETIME() {
        return DATETIME;
    }

    public void setDATETIME(String DATETIME) {
        this.DATETIME = DATETIME;
    }

    public String getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }
}
