/*
 * Bean holding the truck's plate code as fastjson sets it; it has no logic.
 */
package com.cyrator.modes;

/**
 * The truck of a waybill (fastjson bean).
 */
public class Truck {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
