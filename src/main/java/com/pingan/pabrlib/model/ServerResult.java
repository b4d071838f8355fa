/*
 * Answer model that holds only dataSign, a string that is null until filled.
 */
package com.pingan.pabrlib.model;

public class ServerResult {
    public String dataSign;
}
