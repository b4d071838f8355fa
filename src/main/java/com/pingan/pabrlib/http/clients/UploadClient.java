/*
 * Uploads the file at videoPath to the slot that weFile describes, returning the Call and
 * reporting through the callback.
 */
package com.pingan.pabrlib.http.clients;

import com.pingan.pabrlib.http.OkCallBack;
import com.pingan.pabrlib.model.ModelWrapper;
import com.pingan.pabrlib.model.ServerResult;
import com.pingan.pabrlib.model.WeFile;

import okhttp3.Call;

public interface UploadClient {
    Call uploadFile(String videoPath, WeFile weFile, OkCallBack<ModelWrapper<ServerResult>> callBack);
}
