/*
 * Serializable holder pairing a Bank and a Payee with a selection flag; serializing it also needs
 * Bank and Payee to be serializable.
 */
package com.cyrator.modes;

import java.io.Serializable;

public class ListPayee implements Serializable {
    /**
     * Bean naming turns the isSel and setSel accessors into a property called "sel", not "isSel".
     */
    private boolean isSel;
    private Bank bank;
    private Payee payee;

    public boolean isSel() {
        return isSel;
    }

    public void setSel(boolean isSel) {
        this.isSel = isSel;
    }

    public Bank getBank() {
        return bank;
    }

    public void setBank(Bank bank) {
        this.bank = bank;
    }

    public Payee getPayee() {
        return payee;
    }

    public void setPayee(Payee payee) {
        this.payee = payee;
    }
}
