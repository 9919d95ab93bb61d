/*
 * Holds sixteen text fields of one barcode record as a serializable holder. An instance is built
 * either empty through the no-arg constructor or all at once through a sixteen-argument positional
 * one. Besides BARCODE, SEQ, MATRN, DESCR and BC_FG, the fields form four prefixed groups: PO_,
 * WI_ and WO_ each carry a DT, DELIVERY and KUNNR value, while I_ carries only DELIVERY and KUNNR.
 * Every accessor is a direct read or write with no parsing or checking.
 */
package com.telnovan.goodspda.bean;

import java.io.Serializable;

@SuppressWarnings("all")
public class Factory_tk_barinfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String BARCODE;
	private String SEQ;
	private String MATRN;
	private String DESCR;
	private String BC_FG;
	private String PO_DT;
	private String WI_DT;
	private String WO_DT;
	/**
	 * Only the getters and setters for these group fields are listed after the others; they behave
	 * the same and return the stored value unchanged.
	 */
	private String PO_DELIVERY;
	private String PO_KUNNR;
	private String WO_KUNNR;
	private String WO_DELIVERY;
	private String WI_KUNNR;
	private String WI_DELIVERY;
	/**
	 * Unlike the PO_, WI_ and WO_ groups, the I_ group has no date field.
	 */
	private String I_DELIVERY;
	private String I_KUNNR;
	

	
	
	/**
	 * Leaves all sixteen fields null, so callers can fill them one by one through the setters.
	 */
	public Factory_tk_barinfo() {
		super();
	}
	/**
	 * The per-group pairs do not come in one order: PO gives DELIVERY before KUNNR, WO and WI give
	 * KUNNR before DELIVERY, and I_ gives DELIVERY before KUNNR again. All arguments are Strings,
	 * so a swap compiles and silently stores a value in the wrong field.
	 */
	public Factory_tk_barinfo(String bARCODE, String sEQ, String mATRN,
			String dESCR, String bC_FG, String pO_DT, String wI_DT,
			String wO_DT, String po_delivery, String po_kunnr, String wo_kunnr, String wo_delivery, 
			String wi_kunnr, String wi_delivery,
			String i_delivery, String i_kunnr) {
		super();
		BARCODE = bARCODE;
		SEQ = sEQ;
		MATRN = mATRN;
		DESCR = dESCR;
		BC_FG = bC_FG;
		PO_DT = pO_DT;
		WI_DT = wI_DT;
		WO_DT = wO_DT;
		PO_DELIVERY = po_delivery;
		PO_KUNNR = po_kunnr;
		WO_KUNNR = wo_kunnr;
		WO_DELIVERY = wo_delivery;
		WI_KUNNR = wi_kunnr;
		WI_DELIVERY = wi_delivery;
		I_DELIVERY = i_delivery;
		I_KUNNR = i_kunnr;
		
	}
	public String getBARCODE() {
		return BARCODE;
	}
	public void setBARCODE(String bARCODE) {
		BARCODE = bARCODE;
	}
	public String getSEQ() {
		return SEQ;
	}
	public void setSEQ(String sEQ) {
		SEQ = sEQ;
	}
	public String getMATRN() {
		return MATRN;
	}
	public void setMATRN(String mATRN) {
		MATRN = mATRN;
	}
	public String getDESCR() {
		return DESCR;
	}
	public void setDESCR(String dESCR) {
		DESCR = dESCR;
	}
	public String getBC_FG() {
		return BC_FG;
	}
	public void setBC_FG(String bC_FG) {
		BC_FG = bC_FG;
	}
	public String getPO_DT() {
		return PO_DT;
	}
	public void setPO_DT(String pO_DT) {
		PO_DT = pO_DT;
	}
	public String getWI_DT() {
		return WI_DT;
	}
	public void setWI_DT(String wI_DT) {
		WI_DT = wI_DT;
	}
	public String getWO_DT() {
		return WO_DT;
	}
	public void setWO_DT(String wO_DT) {
		WO_DT = wO_DT;
	}
	public String getI_DELIVERY() {
		return I_DELIVERY;
	}
	public void setI_DELIVERY(String i_DELIVERY) {
		I_DELIVERY = i_DELIVERY;
	}
	public String getI_KUNNR() {
		return I_KUNNR;
	}
	public void setI_KUNNR(String i_KUNNR) {
		I_KUNNR = i_KUNNR;
	}
	
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	public String getPO_DELIVERY() {
		return PO_DELIVERY;
	}
	public String getPO_KUNNR() {
		return PO_KUNNR;
	}
	public String getWO_KUNNR() {
		return WO_KUNNR;
	}
	public String getWO_DELIVERY() {
		return WO_DELIVERY;
	}
	public String getWI_KUNNR() {
		return WI_KUNNR;
	}
	public String getWI_DELIVERY() {
		return WI_DELIVERY;
	}
	public void setPO_DELIVERY(String pO_DELIVERY) {
		PO_DELIVERY = pO_DELIVERY;
	}
	public void setPO_KUNNR(String pO_KUNNR) {
		PO_KUNNR = pO_KUNNR;
	}
	public void setWO_KUNNR(String wO_KUNNR) {
		WO_KUNNR = wO_KUNNR;
	}
	public void setWO_DELIVERY(String wO_DELIVERY) {
		WO_DELIVERY = wO_DELIVERY;
	}
	public void setWI_KUNNR(String wI_KUNNR) {
		WI_KUNNR = wI_KUNNR;
	}
	public void setWI_DELIVERY(String wI_DELIVERY) {
		WI_DELIVERY = wI_DELIVERY;
	}
	
	
}
