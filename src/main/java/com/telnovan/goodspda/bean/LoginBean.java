/*
 * Groups one Login record with two string arrays, an array of PositionBean locations, an array of
 * SpotEntity sites and a qr string. The constructor sets all of them together, and getters and
 * setters expose each one. PositionBean, SpotEntity and Login are inner, non-static classes, so an
 * instance of one can only be created through an existing LoginBean, as in outer.new Login(...),
 * and it keeps a reference to that LoginBean. Arrays are stored and returned as the same
 * references, so changing an element of a getter's result changes the bean.
 */
package com.telnovan.goodspda.bean;

import java.util.Arrays;

@SuppressWarnings("all")
public class LoginBean {

    /**
     * toString reads this field without a null check, so it must be set before the bean is
     * printed.
     */
    private Login login;
    /**
     * These are plain string lists held as given; toString prints them with Arrays.toString, so
     * the entries A and B print as [A, B].
     */
    private String[] ware_menu;
    private String[] device_ware;
    private PositionBean[] ware_position;
    /**
     * The field is named spot, but its accessors are getSpotEntities and setSpotEntities, so
     * field-based and property-based mapping see different names.
     */
    private SpotEntity[] spot;

    /**
     * The constructor and setQr set this field, but toString leaves it out.
     */
    private String qr;

    public String getQr() {
        return qr;
    }

    public void setQr(String qr) {
        this.qr = qr;
    }

    /**
     * Takes all six members by position and stores the spotEntities argument in spot. No argument
     * is checked or copied.
     */
    public LoginBean(Login login, String[] ware_menu, String[] device_ware, PositionBean[] ware_position, SpotEntity[] spotEntities, String qr) {
        this.login = login;
        this.ware_menu = ware_menu;
        this.device_ware = device_ware;
        this.ware_position = ware_position;
        this.spot = spotEntities;
        this.qr = qr;
    }

    public SpotEntity[] getSpotEntities() {
        return spot;
    }

    public void setSpotEntities(SpotEntity[] spotEntities) {
        this.spot = spotEntities;
    }

    public PositionBean[] getWare_position() {
        return ware_position;
    }

    public void setWare_position(PositionBean[] ware_position) {
        this.ware_position = ware_position;
    }


    @Override
    public String toString() {
        // Calls login.toString() directly, so a null login throws NullPointerException, while
        // Arrays.toString prints a null array as "null". The spot and qr fields are not included.
        return "LoginBean{" +
                "login=" + login.toString() +
                ", ware_menu=" + Arrays.toString(ware_menu) +
                ", device_ware=" + Arrays.toString(device_ware) +
                ", ware_position=" + Arrays.toString(ware_position) +
                '}';
    }

    public Login getLogin() {
        return login;
    }

    public void setLogin(Login login) {
        this.login = login;
    }

    public String[] getWare_menu() {
        return ware_menu;
    }

    public void setWare_menu(String[] ware_menu) {
        this.ware_menu = ware_menu;
    }

    public String[] getDevice_ware() {
        return device_ware;
    }

    public void setDevice_ware(String[] device_ware) {
        this.device_ware = device_ware;
    }

    /**
     * A location entry with package-private fields. Unlike BGRuKuWarehousePosition it has no
     * CREATEDATE or CHK, and its toString prints all four fields instead of a code-name pair.
     */
    public class PositionBean {
        String LOCATION_CD;
        String SWAREHOUSE_ID;
        String LOCATION_ID;
        String LOCATION_NAME;

        @Override
        public String toString() {
            return "PositionBean{" +
                    "LOCATION_CD='" + LOCATION_CD + '\'' +
                    ", SWAREHOUSE_ID='" + SWAREHOUSE_ID + '\'' +
                    ", LOCATION_ID='" + LOCATION_ID + '\'' +
                    ", LOCATION_NAME='" + LOCATION_NAME + '\'' +
                    '}';
        }

        /**
         * Arguments come in the order code, warehouse ID, location ID, name. That differs from
         * BGRuKuWarehousePosition, whose order is ID, code, name, warehouse ID, and since all are
         * Strings a mix-up still compiles.
         */
        public PositionBean(String LOCATION_CD, String SWAREHOUSE_ID, String LOCATION_ID, String LOCATION_NAME) {
            this.LOCATION_CD = LOCATION_CD;
            this.SWAREHOUSE_ID = SWAREHOUSE_ID;
            this.LOCATION_ID = LOCATION_ID;
            this.LOCATION_NAME = LOCATION_NAME;
        }

        @SuppressWarnings("unused")
        public String getLOCATION_CD() {
            return LOCATION_CD;
        }

        public void setLOCATION_CD(String LOCATION_CD) {
            this.LOCATION_CD = LOCATION_CD;
        }

        @SuppressWarnings("unused")
        public String getSWAREHOUSE_ID() {
            return SWAREHOUSE_ID;
        }

        public void setSWAREHOUSE_ID(String SWAREHOUSE_ID) {
            this.SWAREHOUSE_ID = SWAREHOUSE_ID;
        }

        @SuppressWarnings("unused")
        public String getLOCATION_ID() {
            return LOCATION_ID;
        }

        public void setLOCATION_ID(String LOCATION_ID) {
            this.LOCATION_ID = LOCATION_ID;
        }

        public String getLOCATION_NAME() {
            return LOCATION_NAME;
        }

        public void setLOCATION_NAME(String LOCATION_NAME) {
            this.LOCATION_NAME = LOCATION_NAME;
        }
    }

    /**
     * A site entry whose six fields are private; they are set together by the constructor or one
     * at a time through the setters.
     */
    public class SpotEntity {

        private String PLANT, SITE_ID, SITE_SECTION_CD, SITE_SECTION_NAME, SITE_NAME, SITE_CD;

        @Override
        public String toString() {
            return "SpotEntity{" +
                    "PLANT='" + PLANT + '\'' +
                    ", SITE_ID='" + SITE_ID + '\'' +
                    ", SITE_SECTION_CD='" + SITE_SECTION_CD + '\'' +
                    ", SITE_SECTION_NAME='" + SITE_SECTION_NAME + '\'' +
                    ", SITE_NAME='" + SITE_NAME + '\'' +
                    ", SITE_CD='" + SITE_CD + '\'' +
                    '}';
        }

        /**
         * The order is PLANT, SITE_ID, SITE_SECTION_CD, SITE_SECTION_NAME, SITE_NAME, SITE_CD, so
         * the code comes last even though the ID comes second.
         */
        public SpotEntity(String PLANT, String SITE_ID, String SITE_SECTION_CD, String SITE_SECTION_NAME, String SITE_NAME, String SITE_CD) {

            this.PLANT = PLANT;
            this.SITE_ID = SITE_ID;
            this.SITE_SECTION_CD = SITE_SECTION_CD;
            this.SITE_SECTION_NAME = SITE_SECTION_NAME;
            this.SITE_NAME = SITE_NAME;
            this.SITE_CD = SITE_CD;
        }

        public void setPLANT(String PLANT) {
            this.PLANT = PLANT;
        }

        public void setSITE_ID(String SITE_ID) {
            this.SITE_ID = SITE_ID;
        }

        public void setSITE_SECTION_CD(String SITE_SECTION_CD) {
            this.SITE_SECTION_CD = SITE_SECTION_CD;
        }

        public void setSITE_SECTION_NAME(String SITE_SECTION_NAME) {
            this.SITE_SECTION_NAME = SITE_SECTION_NAME;
        }

        public void setSITE_NAME(String SITE_NAME) {
            this.SITE_NAME = SITE_NAME;
        }

        public void setSITE_CD(String SITE_CD) {
            this.SITE_CD = SITE_CD;
        }

        public String getPLANT() {
            return PLANT;
        }

        public String getSITE_ID() {
            return SITE_ID;
        }

        public String getSITE_SECTION_CD() {
            return SITE_SECTION_CD;
        }

        public String getSITE_SECTION_NAME() {
            return SITE_SECTION_NAME;
        }

        public String getSITE_NAME() {
            return SITE_NAME;
        }

        public String getSITE_CD() {
            return SITE_CD;
        }
    }

    /**
     * An account record with package-private fields, so code in the same package can read them
     * without the getters.
     */
    public class Login {

        /**
         * EMPNAME is not a constructor argument, so it stays null unless setEMPNAME is called, and
         * toString leaves it out.
         */
        String EMPNAME;
        String PLANT;
        String BGDEVICEID;
        String MEMBER_CODE;
        String DCODE;
        String PERSON_TEL;
        String MAC;
        String STATUS;

        public String getEMPNAME() {
            return EMPNAME;
        }

        public void setEMPNAME(String EMPNAME) {
            this.EMPNAME = EMPNAME;
        }

        public String getPLANT() {
            return PLANT;
        }

        @SuppressWarnings("unused")
        public void setPLANT(String PLANT) {
            this.PLANT = PLANT;
        }

        @SuppressWarnings("unused")
        public String getBGDEVICEID() {
            return BGDEVICEID;
        }

        @SuppressWarnings("unused")
        public void setBGDEVICEID(String BGDEVICEID) {
            this.BGDEVICEID = BGDEVICEID;
        }

        public String getMEMBER_CODE() {
            return MEMBER_CODE;
        }

        @SuppressWarnings("unused")
        public void setMEMBER_CODE(String MEMBER_CODE) {
            this.MEMBER_CODE = MEMBER_CODE;
        }

        public String getDCODE() {
            return DCODE;
        }

        public void setDCODE(String DCODE) {
            this.DCODE = DCODE;
        }

        public String getPERSON_TEL() {
            return PERSON_TEL;
        }

        @SuppressWarnings("unused")
        public void setPERSON_TEL(String PERSON_TEL) {
            this.PERSON_TEL = PERSON_TEL;
        }

        public String getMAC() {
            return MAC;
        }

        @SuppressWarnings("unused")
        public void setMAC(String MAC) {
            this.MAC = MAC;
        }

        @SuppressWarnings("unused")
        public String getSTATUS() {
            return STATUS;
        }

        @SuppressWarnings("unused")
        public void setSTATUS(String STATUS) {
            this.STATUS = STATUS;
        }

        @Override
        public String toString() {
            // Prints every field except EMPNAME; a null field shows as "null".
            return "Login{" +
                    "PLANT='" + PLANT + '\'' +
                    ", BGDEVICEID='" + BGDEVICEID + '\'' +
                    ", MEMBER_CODE='" + MEMBER_CODE + '\'' +
                    ", DCODE='" + DCODE + '\'' +
                    ", PERSON_TEL='" + PERSON_TEL + '\'' +
                    ", MAC='" + MAC + '\'' +
                    ", STATUS='" + STATUS + '\'' +
                    '}';
        }

        /**
         * Takes seven positional Strings in the order PLANT, BGDEVICEID, MEMBER_CODE, DCODE,
         * PERSON_TEL, MAC, STATUS. A swapped pair compiles and is stored without any check.
         */
        public Login(String PLANT, String BGDEVICEID, String MEMBER_CODE, String DCODE, String PERSON_TEL, String MAC, String STATUS) {
            this.PLANT = PLANT;
            this.BGDEVICEID = BGDEVICEID;
            this.MEMBER_CODE = MEMBER_CODE;
            this.DCODE = DCODE;
            this.PERSON_TEL = PERSON_TEL;
            this.MAC = MAC;
            this.STATUS = STATUS;

        }
    }
}
