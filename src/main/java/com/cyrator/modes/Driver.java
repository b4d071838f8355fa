/*
 * Name and mobile of a waybill's driver, set by fastjson through the setters and null when the
 * JSON lacks them.
 */
package com.cyrator.modes;

/**
 * The driver of a waybill (fastjson bean).
 */
public class Driver {
    private String name;
    private String mobile;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
