/*
 * Holds one bank card as fastjson reads it from the server. Because it is Serializable with only
 * String and int fields, it can travel as an Intent extra.
 */
package com.cyrator.modes;

import java.io.Serializable;

/**
 * A bank card (fastjson bean). isBind: 0 not bound, 1 bound, 2 to re-authenticate; auth 6: under review.
 */
public class Bank implements Serializable {
    private String id;
    private String bankName;
    private String code;
    /**
     * A primitive int: when the JSON lacks isBind it stays 0, which reads as not bound.
     */
    private int isBind;
    /**
     * Likewise 0 when absent, which is not the review state 6.
     */
    private int auth;
    /**
     * sno, bnkcode and url are plain strings, null when the answer lacks them.
     */
    private String sno;
    private String address;
    private String bnkcode;
    private String phone;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getIsBind() {
        return isBind;
    }

    public void setIsBind(int isBind) {
        this.isBind = isBind;
    }

    public int getAuth() {
        return auth;
    }

    public void setAuth(int auth) {
        this.auth = auth;
    }

    public String getSno() {
        return sno;
    }

    public void setSno(String sno) {
        this.sno = sno;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBnkcode() {
        return bnkcode;
    }

    public void setBnkcode(String bnkcode) {
        this.bnkcode = bnkcode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
