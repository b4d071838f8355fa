package com.cyrator.modes;

/**
 * Unloading place of a waybill (fastjson bean); addr comes wrapped in one character at each end.
 */
public class EndLoc {
    private String addr;
    private Double lat;
    private Double lon;

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }
}
