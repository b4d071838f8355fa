/*
 * A report keyed by checkItem, with a readable name for the item.
 */
package com.pingan.pabrlib.model;

/**
 * Report of one check (checkItem is its key in the server config).
 */
public class DataReport {
    public String checkItem;

    public String getCheckItemName() {
        // String.valueOf turns null into "null". A null checkItem therefore avoids the switch's
        // null exception and falls to default, which returns null.
        switch (String.valueOf(checkItem)) {
            case "00001":
                return "SelfGlare";
            case "00002":
                return "Living";
            case "00003":
                return "EnvLight";
            case "00011":
                return "Landmark";
            case "00101":
                return "KjGlare";
            default:
                return checkItem;
        }
    }
}
