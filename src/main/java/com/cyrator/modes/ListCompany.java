/*
 * One company row for a picker, mapped by fastjson from companyId and companyName.
 */
package com.cyrator.modes;

/**
 * A company the driver is bound to (fastjson bean); sel marks the chosen row.
 */
public class ListCompany {
    private String companyId;
    private String companyName;
    /**
     * Defaults to false, so a freshly parsed list has no chosen row until code calls setSel.
     */
    private boolean sel;

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public boolean isSel() {
        return sel;
    }

    public void setSel(boolean sel) {
        this.sel = sel;
    }
}
