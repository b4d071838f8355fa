/*
 * Bean for one entry of the withdrawal list; every field is text, including the amount and the
 * date.
 */
package com.cyrator.modes;

/**
 * One withdrawal: bank name, card code, amount, epoch-ms date and status "1" processing,
 * "2" done, "3" failed.
 */
public class WithdrawalRecord {
    private String bank;
    private String code;
    private String money;
    /**
     * Epoch milliseconds as text; parse it to a long before passing it to Common.ms2Date.
     */
    private String date;
    /**
     * Compared as strings, so a check for status 2 must use "2".equals(status) and not an int.
     */
    private String status;

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
