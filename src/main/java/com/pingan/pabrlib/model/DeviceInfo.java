/*
 * Bean of device, app and user fields, set one at a time through its setters.
 */
package com.pingan.pabrlib.model;

/**
 * Device fields sent (encrypted) with getConfig.
 */
public class DeviceInfo {
    /**
     * Every field starts null and stays null unless its setter is called.
     */
    private String appVersion;
    private String deviceId;
    private String kjVersion;
    private String osVersion;
    private String sceneCode;
    private String userBrand;
    private String userId;
    private String userType;
    private String sdkVersion;
    private String userOsModel;

    /**
     * The setters assign without checks, so null or empty values are stored as given.
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setKjVersion(String kjVersion) {
        this.kjVersion = kjVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setSceneCode(String sceneCode) {
        this.sceneCode = sceneCode;
    }

    public void setUserBrand(String userBrand) {
        this.userBrand = userBrand;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setUserOsModel(String userOsModel) {
        this.userOsModel = userOsModel;
    }
}
