/*
 * Sends log reports through the shared default OkHttp client.
 */
package com.pingan.pabrlib.http.clients;

import com.pingan.pabrlib.http.OkCallBack;
import com.pingan.pabrlib.http.ok.OkHttpClients;
import com.pingan.pabrlib.model.DataReport;
import com.pingan.pabrlib.model.ModelWrapper;
import com.pingan.pabrlib.model.ServerResult;

import okhttp3.Call;

/**
 * Log reports, sent like OKBusinessClients.reportInfo.
 */
public class ReportClients extends BaseClients {

    /**
     * Package-private, so it is built through ClientsFactory, which keeps one instance.
     */
    ReportClients() {
        super(OkHttpClients.defaultClient());
    }

    public Call reportLogInfo(DataReport dataReport, OkCallBack<ModelWrapper<ServerResult>> callBack) {
        // The report passes through encryptData, generateRequest targets the path, and send
        // returns the Call.
        return send(generateRequest(encryptData(dataReport), "/reportLogInfo"), callBack);
    }
}
