/*
 * Holds one order-list row as fastjson maps it: scalar fields, a list of receipt URLs, and the
 * loading and unloading places as nested StartLoc and EndLoc beans. Each field is a getter and
 * setter pair with no checks or conversion, so every string keeps the server's text.
 */
package com.cyrator.modes;

import java.util.List;

/**
 * A row of the order lists (fastjson bean). payState 1: part unpaid (noPay); isPay "1"-"4";
 * invalidTime is epoch milliseconds as text.
 */
public class ListOrder {
    private String id;
    private String sno;
    /**
     * An int that defaults to 0 when the key is absent, so only a 1 actually sent by the server
     * means the unpaid part in noPay applies.
     */
    private int payState;
    private String noPay;
    /**
     * totalNum and surNum stay text, so a reader doing arithmetic must parse them first.
     */
    private String totalNum;
    private String surNum;
    private String stAddr;
    private String destAddr;
    private String name;
    private String stateDesc;
    private String price;
    /**
     * Like payState, this reads as 0 when the JSON lacks it.
     */
    private int driverState;
    /**
     * A String, so compare it with "1".equals(isPay), which also copes with null; an int
     * comparison does not compile.
     */
    private String isPay;
    /**
     * False when the key is absent.
     */
    private boolean dpAgreement;
    private String payeeIdNo;
    private String driverIdNo;
    private String driverName;
    private String truckCode;
    /**
     * Null, not empty, when the key is absent.
     */
    private List<String> receiptUrls;
    private String bankCode;
    private String payeeName;
    /**
     * Held as text, so a reader must parse it. For example, Long.parseLong("90000") gives 90000
     * ms, a minute and a half after the epoch.
     */
    private String invalidTime;
    private StartLoc startLoc;
    /**
     * EndLoc adds nothing to StartLoc, so code that reads a StartLoc reads endLoc unchanged.
     */
    private EndLoc endLoc;
    private String stcsc;
    private String stcc;
    private String destcsc;
    private String destcc;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSno() {
        return sno;
    }

    public void setSno(String sno) {
        this.sno = sno;
    }

    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public String getNoPay() {
        return noPay;
    }

    public void setNoPay(String noPay) {
        this.noPay = noPay;
    }

    public String getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(String totalNum) {
        this.totalNum = totalNum;
    }

    public String getSurNum() {
        return surNum;
    }

    public void setSurNum(String surNum) {
        this.surNum = surNum;
    }

    public String getStAddr() {
        return stAddr;
    }

    public void setStAddr(String stAddr) {
        this.stAddr = stAddr;
    }

    public String getDestAddr() {
        return destAddr;
    }

    public void setDestAddr(String destAddr) {
        this.destAddr = destAddr;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStateDesc() {
        return stateDesc;
    }

    public void setStateDesc(String stateDesc) {
        this.stateDesc = stateDesc;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getDriverState() {
        return driverState;
    }

    public void setDriverState(int driverState) {
        this.driverState = driverState;
    }

    public String getIsPay() {
        return isPay;
    }

    public void setIsPay(String isPay) {
        this.isPay = isPay;
    }

    public boolean isDpAgreement() {
        return dpAgreement;
    }

    public void setDpAgreement(boolean dpAgreement) {
        this.dpAgreement = dpAgreement;
    }

    public String getPayeeIdNo() {
        return payeeIdNo;
    }

    public void setPayeeIdNo(String payeeIdNo) {
        this.payeeIdNo = payeeIdNo;
    }

    public String getDriverIdNo() {
        return driverIdNo;
    }

    public void setDriverIdNo(String driverIdNo) {
        this.driverIdNo = driverIdNo;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getTruckCode() {
        return truckCode;
    }

    public void setTruckCode(String truckCode) {
        this.truckCode = truckCode;
    }

    public List<String> getReceiptUrls() {
        return receiptUrls;
    }

    /**
     * Keeps the list object it is given, so later changes to that list show up here.
     */
    public void setReceiptUrls(List<String> receiptUrls) {
        this.receiptUrls = receiptUrls;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getPayeeName() {
        return payeeName;
    }

    public void setPayeeName(String payeeName) {
        this.payeeName = payeeName;
    }

    public String getInvalidTime() {
        return invalidTime;
    }

    public void setInvalidTime(String invalidTime) {
        this.invalidTime = invalidTime;
    }

    /**
     * Null when the row has no place object, so check before reading its fields; the same applies
     * to getEndLoc.
     */
    public StartLoc getStartLoc() {
        return startLoc;
    }

    public void setStartLoc(StartLoc startLoc) {
        this.startLoc = startLoc;
    }

    public EndLoc getEndLoc() {
        return endLoc;
    }

    public void setEndLoc(EndLoc endLoc) {
        this.endLoc = endLoc;
    }

    public String getStcsc() {
        return stcsc;
    }

    public void setStcsc(String stcsc) {
        this.stcsc = stcsc;
    }

    public String getStcc() {
        return stcc;
    }

    public void setStcc(String stcc) {
        this.stcc = stcc;
    }

    public String getDestcsc() {
        return destcsc;
    }

    public void setDestcsc(String destcsc) {
        this.destcsc = destcsc;
    }

    public String getDestcc() {
        return destcc;
    }

    public void setDestcc(String destcc) {
        this.destcc = destcc;
    }
}
