/*
 * Holds six text fields of one record, each read and written through plain getters and setters,
 * with a positional constructor and a toString that prints all six. No value is parsed, checked or
 * copied, so whatever the caller passes, including null, is stored and returned as is.
 */
package com.telnovan.goodspda.bean;

@SuppressWarnings("all")
public class BGRuKuDan {
    private String BG_ITEM;
    private String BG_MATERIAL;
    private String BG_QTY;
    private String BG_CREATEDATE;
    private String BG_PO;
    private String BG_PLANT;

    public String getBG_ITEM() {
        return BG_ITEM;
    }

    public String getBG_MATERIAL() {
        return BG_MATERIAL;
    }

    public String getBG_QTY() {
        return BG_QTY;
    }

    public String getBG_CREATEDATE() {
        return BG_CREATEDATE;
    }

    public String getBG_PO() {
        return BG_PO;
    }

    public String getBG_PLANT() {
        return BG_PLANT;
    }

    public void setBG_ITEM(String BG_ITEM) {
        this.BG_ITEM = BG_ITEM;
    }

    public void setBG_MATERIAL(String BG_MATERIAL) {
        this.BG_MATERIAL = BG_MATERIAL;
    }

    public void setBG_QTY(String BG_QTY) {
        this.BG_QTY = BG_QTY;
    }

    public void setBG_CREATEDATE(String BG_CREATEDATE) {
        this.BG_CREATEDATE = BG_CREATEDATE;
    }

    public void setBG_PO(String BG_PO) {
        this.BG_PO = BG_PO;
    }

    public void setBG_PLANT(String BG_PLANT) {
        this.BG_PLANT = BG_PLANT;
    }

    /**
     * Takes eight arguments by position but stores only six: BG_LOCATION and ID are accepted and
     * then dropped, so they never reach a getter or toString. All arguments are Strings, so
     * swapped arguments compile without complaint.
     */
    public BGRuKuDan(String BG_ITEM, String BG_MATERIAL, String BG_QTY, String BG_CREATEDATE, String BG_LOCATION, String ID, String BG_PO, String BG_PLANT) {
        super();
        this.BG_ITEM = BG_ITEM;
        this.BG_MATERIAL = BG_MATERIAL;
        this.BG_QTY = BG_QTY;
        this.BG_CREATEDATE = BG_CREATEDATE;
        this.BG_PO = BG_PO;
        this.BG_PLANT = BG_PLANT;
    }

    @Override
    public String toString() {
        return "BGRuKuDan [BG_ITEM=" + BG_ITEM + ", BG_MATERIAL=" + BG_MATERIAL
                + ", BG_QTY=" + BG_QTY + ", BG_CREATEDATE=" + BG_CREATEDATE + ", BG_PO=" + BG_PO + ", BG_PLANT=" + BG_PLANT + "]";
    }

}
