/*
 * Carries eight text fields of one master record as a serializable holder with no constructor of
 * its own, so every instance starts with all fields null and is filled through the setters.
 */
package com.telnovan.goodspda.bean;

import java.io.Serializable;

@SuppressWarnings("all")
public class BgMasterSapBgno implements Serializable {
    /**
     * Kept fixed so that Java serialization matches streams written with the same value; changing
     * it makes those streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Fields are upper case while their accessors use camel case, such as MATNR behind getMatnr,
     * so field-based and property-based mapping see different names.
     */
    private String CHK, CREATEDATE, CREATEEMPID, MATNR, SAPYN, TXZ01, UPDATEDATE, UPDATEEMPID;

    public String getChk() {
        return CHK;
    }

    public void setChk(String chk) {
        this.CHK = chk;
    }

    public String getCreateDate() {
        return CREATEDATE;
    }

    public void setCreateDate(String createDate) {
        this.CREATEDATE = createDate;
    }

    public String getCreateEmpid() {
        return CREATEEMPID;
    }

    public void setCreateEmpid(String createEmpid) {
        this.CREATEEMPID = createEmpid;
    }

    public String getMatnr() {
        return MATNR;
    }

    public void setMatnr(String matnr) {
        this.MATNR = matnr;
    }

    public String getSapyn() {
        return SAPYN;
    }

    public void setSapyn(String sapyn) {
        this.SAPYN = sapyn;
    }

    public String getTxz01() {
        return TXZ01;
    }

    public void setTxz01(String txz01) {
        this.TXZ01 = txz01;
    }

    public String getUpdateDate() {
        return UPDATEDATE;
    }

    public void setUpdateDate(String updateDate) {
        this.UPDATEDATE = updateDate;
    }

    public String getUpdateEmpid() {
        return UPDATEEMPID;
    }

    public void setUpdateEmpid(String updateEmpid) {
        this.UPDATEEMPID = updateEmpid;
    }
}
