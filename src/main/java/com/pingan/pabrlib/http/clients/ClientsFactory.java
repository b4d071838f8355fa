/*
 * Hands out one lazily created instance of each client. The methods are synchronized, so
 * concurrent first calls still create only one instance.
 */
package com.pingan.pabrlib.http.clients;

public class ClientsFactory {
    /**
     * Null until the first get call.
     */
    private static OKBusinessClients businessClients;
    private static ReportClients reportClients;

    public static synchronized OKBusinessClients getBusinessClients() {
        if (businessClients == null) {
            businessClients = new OKBusinessClients();
        }
        return businessClients;
    }

    public static synchronized ReportClients getReportClients() {
        if (reportClients == null) {
            reportClients = new ReportClients();
        }
        return reportClients;
    }
}
