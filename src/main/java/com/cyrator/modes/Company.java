/*
 * Carries one drive's registration data between screens as a mutable Serializable bean of strings.
 * MainActivity creates one, fills in the company, the driver's identity and the pictures from the
 * drive detail, and passes it in the extra. Every member is a plain getter and setter with no
 * checks.
 */
package com.cyrator.modes;

import java.io.Serializable;

/**
 * A drive being registered or edited: driver, truck, company, payee and bank card.
 * Passed between screens as the extra "company". truckColor, vet and licence start empty
 * because callers test them without a null check.
 */
public class Company implements Serializable {
    /**
     * From the detail's company object: companyName comes from its key name and companyId from its
     * key id.
     */
    private String companyName;
    private String companyId;
    /**
     * idFront, idBack and idNo are filled from the driver keys idNoFront, idNoBack and idNo.
     */
    private String idFront;
    private String idBack;
    private String idNo;
    /**
     * driveName and drivePhone hold the same values as MainActivity's driverName and driverPhone,
     * taken from the driver keys name and mobile.
     */
    private String driveName;
    private String drivePhone;
    /**
     * Filled from the driver key license, not from the licence field below.
     */
    private String drivePic;
    /**
     * MainActivity never sets protocol or any field from dl1 down to driveId. On the instance it
     * passes, these stay null, except for the three empty defaults.
     */
    private String protocol;
    private String nvq;
    private String dl1;
    private String dl2;
    private String truckCode;
    private String truckColor = "";
    private String vet = "";
    private String ton;
    private String tton;
    private String licenceCode;
    /**
     * licence starts empty, while licenceCode starts null.
     */
    private String licence = "";
    private String payeeName;
    private String payeeNo;
    private String payeeMobile;
    private String bankName;
    private String address;
    private String code;
    private String bankPic;
    private String bnkcode;
    private String hc;
    private String sno;
    /**
     * MainActivity does not copy its own driveId field into this one; the two are separate.
     */
    private String driveId;

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getIdFront() {
        return idFront;
    }

    public void setIdFront(String idFront) {
        this.idFront = idFront;
    }

    public String getIdBack() {
        return idBack;
    }

    public void setIdBack(String idBack) {
        this.idBack = idBack;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getDriveName() {
        return driveName;
    }

    public void setDriveName(String driveName) {
        this.driveName = driveName;
    }

    public String getDrivePhone() {
        return drivePhone;
    }

    public void setDrivePhone(String drivePhone) {
        this.drivePhone = drivePhone;
    }

    public String getDrivePic() {
        return drivePic;
    }

    public void setDrivePic(String drivePic) {
        this.drivePic = drivePic;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getNvq() {
        return nvq;
    }

    public void setNvq(String nvq) {
        this.nvq = nvq;
    }

    public String getDl1() {
        return dl1;
    }

    public void setDl1(String dl1) {
        this.dl1 = dl1;
    }

    public String getDl2() {
        return dl2;
    }

    public void setDl2(String dl2) {
        this.dl2 = dl2;
    }

    public String getTruckCode() {
        return truckCode;
    }

    public void setTruckCode(String truckCode) {
        this.truckCode = truckCode;
    }

    public String getTruckColor() {
        return truckColor;
    }

    /**
     * Accepts null, so setTruckColor(null) would undo the empty start that callers count on. The
     * same holds for setVet and setLicence.
     */
    public void setTruckColor(String truckColor) {
        this.truckColor = truckColor;
    }

    public String getVet() {
        return vet;
    }

    public void setVet(String vet) {
        this.vet = vet;
    }

    public String getTon() {
        return ton;
    }

    public void setTon(String ton) {
        this.ton = ton;
    }

    public String getTton() {
        return tton;
    }

    public void setTton(String tton) {
        this.tton = tton;
    }

    public String getLicenceCode() {
        return licenceCode;
    }

    public void setLicenceCode(String licenceCode) {
        this.licenceCode = licenceCode;
    }

    public String getLicence() {
        return licence;
    }

    public void setLicence(String licence) {
        this.licence = licence;
    }

    public String getPayeeName() {
        return payeeName;
    }

    public void setPayeeName(String payeeName) {
        this.payeeName = payeeName;
    }

    public String getPayeeNo() {
        return payeeNo;
    }

    public void setPayeeNo(String payeeNo) {
        this.payeeNo = payeeNo;
    }

    public String getPayeeMobile() {
        return payeeMobile;
    }

    public void setPayeeMobile(String payeeMobile) {
        this.payeeMobile = payeeMobile;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getBankPic() {
        return bankPic;
    }

    public void setBankPic(String bankPic) {
        this.bankPic = bankPic;
    }

    public String getBnkcode() {
        return bnkcode;
    }

    public void setBnkcode(String bnkcode) {
        this.bnkcode = bnkcode;
    }

    public String getHc() {
        return hc;
    }

    public void setHc(String hc) {
        this.hc = hc;
    }

    public String getSno() {
        return sno;
    }

    public void setSno(String sno) {
        this.sno = sno;
    }

    public String getDriveId() {
        return driveId;
    }

    public void setDriveId(String driveId) {
        this.driveId = driveId;
    }
}
