/*
 * Bean with the single carrier name that fastjson sets; it stays null until the JSON supplies it.
 */
package com.cyrator.modes;

/**
 * The carrier company of a waybill (fastjson bean).
 */
public class OrderCompany {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
