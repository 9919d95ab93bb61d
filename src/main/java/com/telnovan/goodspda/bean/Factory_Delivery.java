/*
 * Holds one serializable record of seven text fields, filled by a positional constructor. Two
 * accessor pairs share the CKDCODE field, so a value set through one pair is read back through the
 * other.
 */
package com.telnovan.goodspda.bean;

import java.io.Serializable;

@SuppressWarnings("all")
public class Factory_Delivery implements Serializable {

    private static final long serialVersionUID = 1L;
    private String AQ;
    private String CUSTNAME;
    private String KUNNR;
    private String RQ;
    private String DD;
    private String DEPARTURE_CODE;
    private String CKDCODE;

    public String getAQ() {
        return AQ;
    }

    public void setAQ(String aQ) {
        AQ = aQ;
    }

    public String getCUSTNAME() {
        return CUSTNAME;
    }

    public void setCUSTNAME(String cUSTNAME) {
        CUSTNAME = cUSTNAME;
    }

    public String getKUNNR() {
        return KUNNR;
    }

    public void setKUNNR(String kUNNR) {
        KUNNR = kUNNR;
    }

    public String getRQ() {
        return RQ;
    }

    public void setRQ(String rQ) {
        RQ = rQ;
    }

    public String getDD() {
        return DD;
    }

    public void setDD(String dD) {
        DD = dD;
    }

    public String getDEPARTURE_CODE() {
        return DEPARTURE_CODE;
    }

    public void setDEPARTURE_CODE(String dEPARTURE_CODE) {
        DEPARTURE_CODE = dEPARTURE_CODE;
    }

    /**
     * Reads CKDCODE, the same field that getCKDCODE reads; this class has no separate delivery
     * field.
     */
    public String getDELIVERY() {
        return CKDCODE;
    }

    public void setDELIVERY(String dELIVERY) {
        CKDCODE = dELIVERY;
    }

    /**
     * Static, so it returns the class-wide constant 1 and does not depend on any instance.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * Arguments map by position to the seven fields. The last one lands in CKDCODE, so getDELIVERY
     * also returns it.
     */
    public Factory_Delivery(String aQ, String cUSTNAME, String kUNNR, String rQ,
            String dD, String dEPARTURE_CODE, String cKDCODE) {
        super();
        AQ = aQ;
        CUSTNAME = cUSTNAME;
        KUNNR = kUNNR;
        RQ = rQ;
        DD = dD;
        DEPARTURE_CODE = dEPARTURE_CODE;
        CKDCODE = cKDCODE;
    }

    public String getCKDCODE() {
        return CKDCODE;
    }

    public void setCKDCODE(String cKDCODE) {
        CKDCODE = cKDCODE;
    }

}
