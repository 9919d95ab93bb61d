/*
 * Carries one stock detail record as plain strings: identifiers, barcode, material, plant,
 * warehouse and location, the reading device, scan and audit times, and status flags. Two
 * constructors differ only in whether the three name and header fields are filled. Every field has
 * a getter and setter that store and return values unchanged, with no parsing or checks. Fields
 * are package-private, so code in the same package can read and write them without the accessors.
 * Times and flags stay strings, so comparing or sorting them depends on the text format the caller
 * supplies.
 */
package com.telnovan.goodspda.bean;

public class BGDataStockDetail {

    /**
     * Every field is null until a constructor or setter assigns it.
     */
    String JID;                   //No
    String BARCODE;               //条码
    String EBELN;                 //报工单号
    String ITEM;
    String MATNR;                 //物料号
    String IMAGE;                 //图片
    String PLANT;                 //厂区
    String SWAREHOUSE_ID;         //仓库
    String SWAREHOUSE_CD;         //仓库代码
    String LOCATION_ID;           //货位
    String LOCATION_CD;           //货位代码
    String LOG_PROGRAM;           //日志程序
    String LOG_ID;                //记录者
    String BGDEVICE_MAC;          //读码设备
    String BGDEVICE_ID;           //读码设备ID
    String BGDEVICE_CD;           //读码设备代码
    String SCANTIME;              //入库时间
    String UPDATIME;              //更新时间
    String HANDWORK;              //手工
    String CREATE_DATE;           //生成时间
    String CREATE_EMPID;          //生成人
    /**
     * Separate from UPDATIME although both carry the same label; each has its own accessors and
     * neither is derived from the other.
     */
    String UPDATE_DATE;           //更新时间
    String UPDATE_EMPID;          //更新人
    String STOCKFLAG;             //Stock反馈状态
    String DELEFLAG;              //删除标记
    String DELETIME;              //删除时间
    String DELELOG_PROGRAM;       //删除日志程序
    String DELELOG_ID;            //删除记录者
    String CHK;                   //校验
    String SAPYN;                 //同步SAP标记
    /**
     * These three are assigned only by the longer constructor or their setters, and toString
     * leaves them out.
     */
    String LOCATION_NAME;		  //货位名称
    String BGCONTENT;             //报工抬头
    String SWAREHOUSE_NAME;       //仓库名称

    /**
     * Same as the thirty-argument constructor but with LOCATION_NAME, BGCONTENT and
     * SWAREHOUSE_NAME first; all 33 strings are matched purely by position, so two swapped
     * arguments still compile.
     */
    public BGDataStockDetail(String LOCATION_NAME, String BGCONTENT, String SWAREHOUSE_NAME, String JID, String BARCODE, String EBELN, String ITEM, String MATNR, String IMAGE, String PLANT, String SWAREHOUSE_ID, String SWAREHOUSE_CD, String LOCATION_ID, String LOCATION_CD, String LOG_PROGRAM, String LOG_ID, String BGDEVICE_MAC, String BGDEVICE_ID, String BGDEVICE_CD, String SCANTIME, String UPDATIME, String HANDWORK, String CREATE_DATE, String CREATE_EMPID, String UPDATE_DATE, String UPDATE_EMPID, String STOCKFLAG, String DELEFLAG, String DELETIME, String DELELOG_PROGRAM, String DELELOG_ID, String CHK, String SAPYN) {
        this.LOCATION_NAME = LOCATION_NAME;
        this.BGCONTENT = BGCONTENT;
        this.SWAREHOUSE_NAME = SWAREHOUSE_NAME;
        this.JID = JID;
        this.BARCODE = BARCODE;
        this.EBELN = EBELN;
        this.ITEM = ITEM;
        this.MATNR = MATNR;
        this.IMAGE = IMAGE;
        this.PLANT = PLANT;
        this.SWAREHOUSE_ID = SWAREHOUSE_ID;
        this.SWAREHOUSE_CD = SWAREHOUSE_CD;
        this.LOCATION_ID = LOCATION_ID;
        this.LOCATION_CD = LOCATION_CD;
        this.LOG_PROGRAM = LOG_PROGRAM;
        this.LOG_ID = LOG_ID;
        this.BGDEVICE_MAC = BGDEVICE_MAC;
        this.BGDEVICE_ID = BGDEVICE_ID;
        this.BGDEVICE_CD = BGDEVICE_CD;
        this.SCANTIME = SCANTIME;
        this.UPDATIME = UPDATIME;
        this.HANDWORK = HANDWORK;
        this.CREATE_DATE = CREATE_DATE;
        this.CREATE_EMPID = CREATE_EMPID;
        this.UPDATE_DATE = UPDATE_DATE;
        this.UPDATE_EMPID = UPDATE_EMPID;
        this.STOCKFLAG = STOCKFLAG;
        this.DELEFLAG = DELEFLAG;
        this.DELETIME = DELETIME;
        this.DELELOG_PROGRAM = DELELOG_PROGRAM;
        this.DELELOG_ID = DELELOG_ID;
        this.CHK = CHK;
        this.SAPYN = SAPYN;
    }

    /**
     * These accessors return null for objects built with the thirty-argument constructor unless a
     * setter has run.
     */
    public String getLOCATION_NAME() {
        return LOCATION_NAME;
    }

    public void setLOCATION_NAME(String LOCATION_NAME) {
        this.LOCATION_NAME = LOCATION_NAME;
    }

    public String getBGCONTENT() {
        return BGCONTENT;
    }

    public void setBGCONTENT(String BGCONTENT) {
        this.BGCONTENT = BGCONTENT;
    }

    public String getSWAREHOUSE_NAME() {
        return SWAREHOUSE_NAME;
    }

    public void setSWAREHOUSE_NAME(String SWAREHOUSE_NAME) {
        this.SWAREHOUSE_NAME = SWAREHOUSE_NAME;
    }

    /**
     * Lists the thirty fields shared by both constructors in declaration order, each value in
     * single quotes; a null field prints as 'null'.
     */
    @Override
    public String toString() {
        return "BGDataStockDetail{" +
                "JID='" + JID + '\'' +
                ", BARCODE='" + BARCODE + '\'' +
                ", EBELN='" + EBELN + '\'' +
                ", ITEM='" + ITEM + '\'' +
                ", MATNR='" + MATNR + '\'' +
                ", IMAGE='" + IMAGE + '\'' +
                ", PLANT='" + PLANT + '\'' +
                ", SWAREHOUSE_ID='" + SWAREHOUSE_ID + '\'' +
                ", SWAREHOUSE_CD='" + SWAREHOUSE_CD + '\'' +
                ", LOCATION_ID='" + LOCATION_ID + '\'' +
                ", LOCATION_CD='" + LOCATION_CD + '\'' +
                ", LOG_PROGRAM='" + LOG_PROGRAM + '\'' +
                ", LOG_ID='" + LOG_ID + '\'' +
                ", BGDEVICE_MAC='" + BGDEVICE_MAC + '\'' +
                ", BGDEVICE_ID='" + BGDEVICE_ID + '\'' +
                ", BGDEVICE_CD='" + BGDEVICE_CD + '\'' +
                ", SCANTIME='" + SCANTIME + '\'' +
                ", UPDATIME='" + UPDATIME + '\'' +
                ", HANDWORK='" + HANDWORK + '\'' +
                ", CREATE_DATE='" + CREATE_DATE + '\'' +
                ", CREATE_EMPID='" + CREATE_EMPID + '\'' +
                ", UPDATE_DATE='" + UPDATE_DATE + '\'' +
                ", UPDATE_EMPID='" + UPDATE_EMPID + '\'' +
                ", STOCKFLAG='" + STOCKFLAG + '\'' +
                ", DELEFLAG='" + DELEFLAG + '\'' +
                ", DELETIME='" + DELETIME + '\'' +
                ", DELELOG_PROGRAM='" + DELELOG_PROGRAM + '\'' +
                ", DELELOG_ID='" + DELELOG_ID + '\'' +
                ", CHK='" + CHK + '\'' +
                ", SAPYN='" + SAPYN + '\'' +
                '}';
    }

    /**
     * Leaves LOCATION_NAME, BGCONTENT and SWAREHOUSE_NAME null; argument order follows the field
     * declarations from JID to SAPYN.
     */
    public BGDataStockDetail(String JID, String BARCODE, String EBELN, String ITEM, String MATNR, String IMAGE, String PLANT, String SWAREHOUSE_ID, String SWAREHOUSE_CD, String LOCATION_ID, String LOCATION_CD, String LOG_PROGRAM, String LOG_ID, String BGDEVICE_MAC, String BGDEVICE_ID, String BGDEVICE_CD, String SCANTIME, String UPDATIME, String HANDWORK, String CREATE_DATE, String CREATE_EMPID, String UPDATE_DATE, String UPDATE_EMPID, String STOCKFLAG, String DELEFLAG, String DELETIME, String DELELOG_PROGRAM, String DELELOG_ID, String CHK, String SAPYN) {
        this.JID = JID;
        this.BARCODE = BARCODE;
        this.EBELN = EBELN;
        this.ITEM = ITEM;
        this.MATNR = MATNR;
        this.IMAGE = IMAGE;
        this.PLANT = PLANT;
        this.SWAREHOUSE_ID = SWAREHOUSE_ID;
        this.SWAREHOUSE_CD = SWAREHOUSE_CD;
        this.LOCATION_ID = LOCATION_ID;
        this.LOCATION_CD = LOCATION_CD;
        this.LOG_PROGRAM = LOG_PROGRAM;
        this.LOG_ID = LOG_ID;
        this.BGDEVICE_MAC = BGDEVICE_MAC;
        this.BGDEVICE_ID = BGDEVICE_ID;
        this.BGDEVICE_CD = BGDEVICE_CD;
        this.SCANTIME = SCANTIME;
        this.UPDATIME = UPDATIME;
        this.HANDWORK = HANDWORK;
        this.CREATE_DATE = CREATE_DATE;
        this.CREATE_EMPID = CREATE_EMPID;
        this.UPDATE_DATE = UPDATE_DATE;
        this.UPDATE_EMPID = UPDATE_EMPID;
        this.STOCKFLAG = STOCKFLAG;
        this.DELEFLAG = DELEFLAG;
        this.DELETIME = DELETIME;
        this.DELELOG_PROGRAM = DELELOG_PROGRAM;
        this.DELELOG_ID = DELELOG_ID;
        this.CHK = CHK;
        this.SAPYN = SAPYN;
    }

    /**
     * JID is kept as text like every other field, so no numeric ordering or range applies to it.
     */
    public String getJID() {
        return JID;
    }

    public void setJID(String JID) {
        this.JID = JID;
    }

    /**
     * Returned exactly as stored; no trimming or format check happens here.
     */
    public String getBARCODE() {
        return BARCODE;
    }

    public void setBARCODE(String BARCODE) {
        this.BARCODE = BARCODE;
    }

    public String getEBELN() {
        return EBELN;
    }

    public void setEBELN(String EBELN) {
        this.EBELN = EBELN;
    }

    public String getITEM() {
        return ITEM;
    }

    public void setITEM(String ITEM) {
        this.ITEM = ITEM;
    }

    public String getMATNR() {
        return MATNR;
    }

    public void setMATNR(String MATNR) {
        this.MATNR = MATNR;
    }

    public String getIMAGE() {
        return IMAGE;
    }

    public void setIMAGE(String IMAGE) {
        this.IMAGE = IMAGE;
    }

    public String getPLANT() {
        return PLANT;
    }

    public void setPLANT(String PLANT) {
        this.PLANT = PLANT;
    }

    /**
     * SWAREHOUSE_ID and SWAREHOUSE_CD are independent; setting one leaves the other as it was.
     */
    public String getSWAREHOUSE_ID() {
        return SWAREHOUSE_ID;
    }

    public void setSWAREHOUSE_ID(String SWAREHOUSE_ID) {
        this.SWAREHOUSE_ID = SWAREHOUSE_ID;
    }

    public String getSWAREHOUSE_CD() {
        return SWAREHOUSE_CD;
    }

    public void setSWAREHOUSE_CD(String SWAREHOUSE_CD) {
        this.SWAREHOUSE_CD = SWAREHOUSE_CD;
    }

    /**
     * LOCATION_ID and LOCATION_CD are likewise independent, and LOCATION_NAME is a third separate
     * value, so changing a location through one setter leaves the other two unchanged.
     */
    public String getLOCATION_ID() {
        return LOCATION_ID;
    }

    public void setLOCATION_ID(String LOCATION_ID) {
        this.LOCATION_ID = LOCATION_ID;
    }

    public String getLOCATION_CD() {
        return LOCATION_CD;
    }

    public void setLOCATION_CD(String LOCATION_CD) {
        this.LOCATION_CD = LOCATION_CD;
    }

    public String getLOG_PROGRAM() {
        return LOG_PROGRAM;
    }

    public void setLOG_PROGRAM(String LOG_PROGRAM) {
        this.LOG_PROGRAM = LOG_PROGRAM;
    }

    public String getLOG_ID() {
        return LOG_ID;
    }

    public void setLOG_ID(String LOG_ID) {
        this.LOG_ID = LOG_ID;
    }

    /**
     * The three device fields are stored separately; nothing here ties a MAC to its ID or code.
     */
    public String getBGDEVICE_MAC() {
        return BGDEVICE_MAC;
    }

    public void setBGDEVICE_MAC(String BGDEVICE_MAC) {
        this.BGDEVICE_MAC = BGDEVICE_MAC;
    }

    public String getBGDEVICE_ID() {
        return BGDEVICE_ID;
    }

    public void setBGDEVICE_ID(String BGDEVICE_ID) {
        this.BGDEVICE_ID = BGDEVICE_ID;
    }

    public String getBGDEVICE_CD() {
        return BGDEVICE_CD;
    }

    public void setBGDEVICE_CD(String BGDEVICE_CD) {
        this.BGDEVICE_CD = BGDEVICE_CD;
    }

    /**
     * Stored as given; any date format comes from the caller and no conversion happens on get or
     * set.
     */
    public String getSCANTIME() {
        return SCANTIME;
    }

    public void setSCANTIME(String SCANTIME) {
        this.SCANTIME = SCANTIME;
    }

    public String getUPDATIME() {
        return UPDATIME;
    }

    public void setUPDATIME(String UPDATIME) {
        this.UPDATIME = UPDATIME;
    }

    public String getHANDWORK() {
        return HANDWORK;
    }

    public void setHANDWORK(String HANDWORK) {
        this.HANDWORK = HANDWORK;
    }

    /**
     * CREATE_DATE and CREATE_EMPID are set independently, as are the UPDATE_ pair; nothing here
     * fills one from the other.
     */
    public String getCREATE_DATE() {
        return CREATE_DATE;
    }

    public void setCREATE_DATE(String CREATE_DATE) {
        this.CREATE_DATE = CREATE_DATE;
    }

    public String getCREATE_EMPID() {
        return CREATE_EMPID;
    }

    public void setCREATE_EMPID(String CREATE_EMPID) {
        this.CREATE_EMPID = CREATE_EMPID;
    }

    public String getUPDATE_DATE() {
        return UPDATE_DATE;
    }

    public void setUPDATE_DATE(String UPDATE_DATE) {
        this.UPDATE_DATE = UPDATE_DATE;
    }

    public String getUPDATE_EMPID() {
        return UPDATE_EMPID;
    }

    public void setUPDATE_EMPID(String UPDATE_EMPID) {
        this.UPDATE_EMPID = UPDATE_EMPID;
    }

    /**
     * Holds whatever code the caller sets; this class gives its values no meaning.
     */
    public String getSTOCKFLAG() {
        return STOCKFLAG;
    }

    public void setSTOCKFLAG(String STOCKFLAG) {
        this.STOCKFLAG = STOCKFLAG;
    }

    /**
     * Setting DELEFLAG does not touch DELETIME, DELELOG_PROGRAM or DELELOG_ID; each delete field
     * is set on its own.
     */
    public String getDELEFLAG() {
        return DELEFLAG;
    }

    public void setDELEFLAG(String DELEFLAG) {
        this.DELEFLAG = DELEFLAG;
    }

    public String getDELETIME() {
        return DELETIME;
    }

    public void setDELETIME(String DELETIME) {
        this.DELETIME = DELETIME;
    }

    public String getDELELOG_PROGRAM() {
        return DELELOG_PROGRAM;
    }

    public void setDELELOG_PROGRAM(String DELELOG_PROGRAM) {
        this.DELELOG_PROGRAM = DELELOG_PROGRAM;
    }

    public String getDELELOG_ID() {
        return DELELOG_ID;
    }

    public void setDELELOG_ID(String DELELOG_ID) {
        this.DELELOG_ID = DELELOG_ID;
    }

    /**
     * Stored and returned unchanged; nothing here computes or verifies it.
     */
    public String getCHK() {
        return CHK;
    }

    public void setCHK(String CHK) {
        this.CHK = CHK;
    }

    /**
     * A plain string, not a boolean, so any test against it is a text comparison made by the
     * caller.
     */
    public String getSAPYN() {
        return SAPYN;
    }

    /**
     * Like every setter here, assigns the reference directly, so passing null clears the value.
     */
    public void setSAPYN(String SAPYN) {
        this.SAPYN = SAPYN;
    }
}
