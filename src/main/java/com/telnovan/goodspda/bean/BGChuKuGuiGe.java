/*
 * Holds one specification row by item, material, plant, storage location, location id, barcode and
 * update time, all as plain strings with no checks. Four constructors fill different subsets, and
 * any field a constructor does not take stays null until its setter runs.
 */
package com.telnovan.goodspda.bean;

public class BGChuKuGuiGe {
	private String BG_ITEM;
	private String BG_MATERIAL;
	private String BG_PLANT;
	private String LOCATION_CD; // 存储地点
	private String BARCODE;
	private String UPDATIME;
	private String LOCATION_ID;

	/**
	 * Leaves LOCATION_ID null; it can be set later with setLOCATION_ID.
	 */
	public BGChuKuGuiGe(String BG_ITEM, String BG_MATERIAL, String BG_PLANT, String LOCATION_CD, String BARCODE,
			String UPDATIME) {
		this.BG_ITEM = BG_ITEM;
		this.BG_MATERIAL = BG_MATERIAL;
		this.BG_PLANT = BG_PLANT;
		this.LOCATION_CD = LOCATION_CD;
		this.BARCODE = BARCODE;
		this.UPDATIME = UPDATIME;

	}

	public String getLOCATION_ID() {
		return LOCATION_ID;
	}

	public void setLOCATION_ID(String LOCATION_ID) {
		this.LOCATION_ID = LOCATION_ID;
	}

	/**
	 * Takes LOCATION_ID between LOCATION_CD and BARCODE, unlike the six-argument form, so
	 * positional string arguments must follow this order or values land in the wrong fields.
	 */
	public BGChuKuGuiGe(String BG_ITEM, String BG_MATERIAL, String BG_PLANT, String LOCATION_CD, String LOCATION_ID, String BARCODE,
						String UPDATIME) {
		this.BG_ITEM = BG_ITEM;
		this.BG_MATERIAL = BG_MATERIAL;
		this.BG_PLANT = BG_PLANT;
		this.LOCATION_CD = LOCATION_CD;
		this.LOCATION_ID = LOCATION_ID;
		this.BARCODE = BARCODE;
		this.UPDATIME = UPDATIME;

	}

	public String getBARCODE() {
		return BARCODE;
	}

	public void setBARCODE(String BARCODE) {
		this.BARCODE = BARCODE;
	}

	public String getUPDATIME() {
		return UPDATIME;
	}

	public void setUPDATIME(String UPDATIME) {
		this.UPDATIME = UPDATIME;
	}

	public String getLOCATION_CD() {
		return LOCATION_CD;
	}

	public void setLOCATION_CD(String LOCATION_CD) {
		this.LOCATION_CD = LOCATION_CD;
	}

	/**
	 * BARCODE, UPDATIME and LOCATION_ID stay null.
	 */
	public BGChuKuGuiGe(String BG_ITEM, String BG_MATERIAL, String BG_PLANT, String LOCATION_CD) {
		this.BG_ITEM = BG_ITEM;
		this.BG_MATERIAL = BG_MATERIAL;
		this.BG_PLANT = BG_PLANT;
		this.LOCATION_CD = LOCATION_CD;
	}

	public String getBG_ITEM() {
		return BG_ITEM;
	}

	public String getBG_MATERIAL() {
		return BG_MATERIAL;
	}

	public String getBG_PLANT() {
		return BG_PLANT;
	}

	public void setBG_ITEM(String bG_ITEM) {
		BG_ITEM = bG_ITEM;
	}

	public void setBG_MATERIAL(String bG_MATERIAL) {
		BG_MATERIAL = bG_MATERIAL;
	}

	public void setBG_PLANT(String bG_PLANT) {
		BG_PLANT = bG_PLANT;
	}

	/**
	 * Only the three BG_ fields are set; LOCATION_CD, LOCATION_ID, BARCODE and UPDATIME stay null.
	 */
	public BGChuKuGuiGe(String BG_ITEM, String BG_MATERIAL, String BG_PLANT) {
		super();
		this.BG_ITEM = BG_ITEM;
		this.BG_MATERIAL = BG_MATERIAL;
		this.BG_PLANT = BG_PLANT;
	}

	/**
	 * Prints only BG_ITEM, BG_MATERIAL and BG_PLANT, under the label BGRuKuDan; location, barcode
	 * and time are left out.
	 */
	@Override
	public String toString() {
		return "BGRuKuDan [BG_ITEM=" + BG_ITEM + ", BG_MATERIAL=" + BG_MATERIAL + ", BG_PLANT=" + BG_PLANT + "]";
	}

}
