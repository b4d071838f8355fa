/*
 * Bean that fastjson fills for each entry of the payee list. It implements Serializable, so an
 * instance can travel in an Intent or Bundle extra between screens.
 */
package com.cyrator.modes;

import java.io.Serializable;

/**
 * A payee (fastjson bean); curPayee and msg come with the payee list.
 */
public class Payee implements Serializable {
    private String id;
    private String name;
    private String phone;
    /**
     * ID number kept as text, which holds a trailing letter such as x.
     */
    private String idNo;
    private String agreementUrl;
    private String url;
    /**
     * A primitive, so it reads 0 when the list entry leaves it out.
     */
    private int curPayee;
    /**
     * Text that comes with the list rather than a property of the payee; fastjson just copies it
     * in.
     */
    private String msg;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public void setAgreementUrl(String agreementUrl) {
        this.agreementUrl = agreementUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCurPayee() {
        return curPayee;
    }

    public void setCurPayee(int curPayee) {
        this.curPayee = curPayee;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
