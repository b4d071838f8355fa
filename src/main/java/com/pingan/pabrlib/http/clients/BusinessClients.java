/*
 * Requests of the face flow to the business server. Each method starts a request and returns its
 * OkHttp Call so the caller can cancel it. The answer arrives in the callback, parsed into the
 * type that the callback names.
 */
package com.pingan.pabrlib.http.clients;

import com.pingan.pabrlib.http.OkCallBack;
import com.pingan.pabrlib.model.DataReport;
import com.pingan.pabrlib.model.FaceDetectedInfo;
import com.pingan.pabrlib.model.IDCardInfo;
import com.pingan.pabrlib.model.ModelWrapper;
import com.pingan.pabrlib.model.ServerConfig;
import com.pingan.pabrlib.model.ServerResult;

import okhttp3.Call;

public interface BusinessClients {
    Call init(OkCallBack<ModelWrapper<ServerResult>> callBack);

    Call getConfig(String userKey, OkCallBack<ServerConfig> callBack);

    Call uploadLiveDetectResult(FaceDetectedInfo faceDetectedInfo, OkCallBack<ModelWrapper<ServerResult>> callBack);

    Call reportInfo(DataReport dataReport, OkCallBack<ModelWrapper<ServerResult>> callBack);

    Call startPaPhone(IDCardInfo idCardInfo, OkCallBack<ModelWrapper<ServerResult>> callBack);
}
