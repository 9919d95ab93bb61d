/*
 * Holds eleven text fields of one detail record as a serializable holder. There is no explicit
 * constructor, so only the default one exists and every field stays null until its setter runs.
 */
package com.telnovan.goodspda.bean;

import java.io.Serializable;

@SuppressWarnings("all")
public class Factory_Delivery_Detail implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String  AQ;
	private String CUSTNAME;
	private String KUNNR;
	private String DEPARTURE_CODE;
	private String STATUS;
	private String DESCR;
	private String DELIVERY;
	private String ORDER_TYPE;
	/**
	 * RQ and TQ sit next to AQ as independent text values; nothing in this class relates them to
	 * each other or parses them.
	 */
	private String RQ;
	private String TQ;
	/**
	 * Spelled MATRN here and accessed as getMATRN and setMATRN, so any code that sets fields by
	 * name must use this spelling.
	 */
	private String MATRN;
	
	
	
	public String getRQ() {
		return RQ;
	}
	public void setRQ(String rQ) {
		RQ = rQ;
	}
	public String getMATRN() {
		return MATRN;
	}
	public void setMATRN(String MATRN) {
		this.MATRN = MATRN;
	}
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
	public String getDEPARTURE_CODE() {
		return DEPARTURE_CODE;
	}
	public void setDEPARTURE_CODE(String dEPARTURE_CODE) {
		DEPARTURE_CODE = dEPARTURE_CODE;
	}
	public String getSTATUS() {
		return STATUS;
	}
	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}
	public String getDESCR() {
		return DESCR;
	}
	public void setDESCR(String dESCR) {
		DESCR = dESCR;
	}
	public String getDELIVERY() {
		return DELIVERY;
	}
	public void setDELIVERY(String dELIVERY) {
		DELIVERY = dELIVERY;
	}
	
	/**
	 * Static accessor for the class constant; it returns 1 whatever the state of an instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	public String getORDER_TYPE() {
		return ORDER_TYPE;
	}
	public void setORDER_TYPE(String oRDER_TYPE) {
		ORDER_TYPE = oRDER_TYPE;
	}

	public String getTQ() {
		return TQ;
	}
	public void setTQ(String tQ) {
		TQ = tQ;
	}
	
	
}
