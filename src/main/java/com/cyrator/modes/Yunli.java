/*
 * Bean for one drive in a company's list, filled by fastjson through its setters.
 */
package com.cyrator.modes;

/**
 * A drive (driver with a truck) of a company (fastjson bean). state: 1 registered, 2 under review,
 * 3 certified, 4 failed.
 */
public class Yunli {
    private String id;
    private String name;
    private String mobile;
    /**
     * The plate code is a plain string here, unlike the nested Truck bean used by waybills.
     */
    private String truckCode;
    /**
     * A primitive, so a missing state reads 0, which is none of the four listed states.
     */
    private int state;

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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTruckCode() {
        return truckCode;
    }

    public void setTruckCode(String truckCode) {
        this.truckCode = truckCode;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
