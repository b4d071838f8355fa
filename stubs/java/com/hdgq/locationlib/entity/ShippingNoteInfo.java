// Stand-in for the freight-tracking SDK's ShippingNoteInfo (not served): one waybill to track and its report interval.
package com.hdgq.locationlib.entity;

public class ShippingNoteInfo {

    /** How often (ms) a position is to be reported for a tracked waybill. */
    private static final long INTERVAL = 5 * 60 * 1000;

    private String shippingNoteNumber;
    private String serialNumber;
    private String startCountrySubdivisionCode;
    private String endCountrySubdivisionCode;
    private String startLocationText;
    private String endLocationText;
    private Double startLatitude;
    private Double startLongitude;
    private Double endLatitude;
    private Double endLongitude;

    public String getShippingNoteNumber() {
        return shippingNoteNumber;
    }

    public void setShippingNoteNumber(String shippingNoteNumber) {
        this.shippingNoteNumber = shippingNoteNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setStartCountrySubdivisionCode(String code) {
        this.startCountrySubdivisionCode = code;
    }

    public void setEndCountrySubdivisionCode(String code) {
        this.endCountrySubdivisionCode = code;
    }

    public void setStartLocationText(String text) {
        this.startLocationText = text;
    }

    public void setEndLocationText(String text) {
        this.endLocationText = text;
    }

    public void setStartLatitude(Double latitude) {
        this.startLatitude = latitude;
    }

    public void setStartLongitude(Double longitude) {
        this.startLongitude = longitude;
    }

    public void setEndLatitude(Double latitude) {
        this.endLatitude = latitude;
    }

    public void setEndLongitude(Double longitude) {
        this.endLongitude = longitude;
    }

    public long getInterval() {
        return INTERVAL;
    }

    @Override
    public String toString() {
        return shippingNoteNumber + "/" + serialNumber + " " + startCountrySubdivisionCode + " " + startLocationText
                + " (" + startLatitude + "," + startLongitude + ") -> " + endCountrySubdivisionCode + " "
                + endLocationText + " (" + endLatitude + "," + endLongitude + ")";
    }
}
