/*
 * Builds and dispatches OkHttp requests for the SDK's server calls, and uploads a recorded video
 * file. Form requests go through generateRequest, which merges the caller's parameters with a
 * common set from generaCommonParams, URL-encodes them and posts them to HttpUrls.getHostURL. send
 * then either answers at once with a synthetic result or failure, or enqueues the call
 * asynchronously. encryptData lets subclasses wrap any object as a JSON payload under a fresh AES
 * key, which is itself encrypted and sent as workKey. Device and package values are read once in
 * the constructor, while userId is refreshed on every request.
 */
package com.pingan.pabrlib.http.clients;

import android.text.TextUtils;

import com.pingan.pabrlib.FaceInitiator;
import com.pingan.pabrlib.Global;
import com.pingan.pabrlib.http.HttpUrls;
import com.pingan.pabrlib.http.OkCallBack;
import com.pingan.pabrlib.http.TokenManager;
import com.pingan.pabrlib.http.gson.Gsons;
import com.pingan.pabrlib.model.ModelWrapper;
import com.pingan.pabrlib.model.ServerResult;
import com.pingan.pabrlib.model.WeFile;
import com.pingan.pabrlib.util.AESUtil;
import com.pingan.pabrlib.util.DeviceUtils;
import com.pingan.pabrlib.util.EncryptUtil;
import com.pingan.pabrlib.util.Log;
import com.pingan.pabrlib.util.PabrBytesUtils;
import com.pingan.pabrlib.util.PackageUtils;
import com.pingan.pabrlib.util.RSAUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Base for concrete clients such as OKBusinessClients, which build a parameter map, call
 * generateRequest or encryptData, and hand the result to send.
 */
public class BaseClients implements UploadClient {

    /**
     * Caches the package and device descriptors once, so they stay fixed for the client's lifetime
     * and feed every common parameter map. A null client is accepted here, but then send fails
     * each real request with "error".
     */
    public BaseClients(OkHttpClient client) {
        this.client = client;
        packageName = PackageUtils.getPackageName();
        userBrand = DeviceUtils.getBrandWithModel();
        osVersion = DeviceUtils.getOsVersion();
        sdkVersion = PackageUtils.getSdkVersion();
        appVersion = PackageUtils.getVersionName();
    }

    /**
     * Consulted by send after the none-environment test; a false result fails the request with
     * "network error" before any call is created.
     */
    private native boolean checkNetworkEnable();

    private OkHttpClient client;

    protected String packageName;
    /**
     * Overwritten by generaCommonParams on each request, so it holds the value from the most
     * recent request rather than a stable identity.
     */
    protected String userId;
    protected String userBrand;
    protected String osVersion;
    protected String sdkVersion;
    protected String appVersion;

    /**
     * Adds the common fields into the given map, mutating and returning it, and creates a map when
     * given null. Common keys are put after the caller filled the map, so they overwrite caller
     * keys of the same name.
     */
    private Map<String, String> generaCommonParams(Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        // If appKey encryption throws, the error is logged and appKey is left out, while the rest
        // of the map is still filled.
        try {
            params.put("appKey", RSAUtils.encrypt("MIGfMA0GCSiODAu0HXTLRYZMK7WMSSVVyVMYuKTCv4NtDFb91zAoBzqzwsO9Rp0LqIpUrFBjpk6hPWCc9sOiOJ4g7OoGesGyN0RPl5mPUgk/Y6kSiZD5ggsoFhNDDhQT/+Zo35rKD5sQHemiEZJoGrGBahdP0VTMhnJag79BIf1NqCjn6r+vG1IF2+2kiwo1Q2BZxg5BLDkM/xE64uEXPOJR",
                    Global.appKey.getBytes()));//appkey
        } catch (Exception e) {
            Log.e(e);
        }

        params.put("requestId", TokenManager.getInstance().getRequestId());//请求id
        params.put("token", TokenManager.getInstance().getToken());//token
        params.put("packageName", packageName);//包名
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));//请求时间戳
        params.put("systemId", Global.systemId);//系统ID
        params.put("deviceId", Global.deviceId);//唯一设备号
        params.put("appId", Global.appId);//产品ID
        params.put("userOsModel", "android");//用户端系统型号
        params.put("userBrand", userBrand);//用户端品牌型号
        params.put("osVersion", osVersion);//用户端操作系统版本
        params.put("sdkVersion", sdkVersion);//获取SDK的版本
        params.put("appVersion", appVersion);//用户端软件版本
        params.put("kjVersion", "4.9.0");//科技版本号
        params.put("sceneCode", FaceInitiator.getInstance().getSceneCode());//入口参数
        // Reading userId here means a change in FaceInitiator shows up on the next request. An
        // empty or null userId is put without encryption; one that fails to encrypt is sent empty.
        userId = FaceInitiator.getInstance().getUserId();
        if (!TextUtils.isEmpty(userId)) {
            try {
                userId = RSAUtils.encrypt("MIIBIjANBgkqhkiG9w0YIPQMMSOTBM5RCHRFFkASDGEYaC3B4VXrQsG3HLV46ae6xWZvHT4rCfR/6aqGCFXFkw83d+mpZH3eNdZcHu5gls3QPHKTKIxlz0yc54pf/b0gC/pL86AfgGAOkFeEkpQOWiQdRLvHox7+ZnnG+XFH9B1Ld29E2L+TfA3vjzhtkK0p5V+jBVPzlIlzmaP4Slr7zGEOMlTKNZTyK0RFXQPTbLDqY8jCZVWhch00LM4r0s+UUO7EQMKKzMU+O9kDbIU2L73+2Q76OPI0doHlFcZAVHZxjbFOdQaVCdh8l7eO3Cnn5JQ1mAlLhALM5HnV+OHtPyx+JDCw608zFWSDpqzvakBi46xPhEhLt4eJWwPZiXN7vhDXYEJU",
                        userId); //配置客户端公钥加密
            } catch (Exception e) {
                Log.e(e);
                userId = null;
            }
        }
        params.put("userId", userId); //用户id

        return params;
    }

    /**
     * Joins entries as key=value pairs, URL-encoding each part in the given charset and sending a
     * null value as empty. Every pair is followed by '&', so {a=1, b=2} yields "a=1&b=2&" in the
     * map's iteration order, and an empty map yields zero bytes. An unknown charset name is logged
     * and rethrown as IllegalArgumentException.
     */
    protected byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue() != null ? entry.getValue() : "", paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            Log.d("encodeParameters(): Encoding not supported: " + paramsEncoding);
            throw new IllegalArgumentException("encodeParameters error");
        }
    }

    /**
     * Serializes origin to JSON with the shared Gson instance and encrypts it under a freshly
     * generated AES key; that key is encrypted with an embedded public key and sent as workKey.
     * All three puts follow the encryption steps, so any failure returns an empty map, and
     * generateRequest then sends only the common fields.
     */
    protected Map<String, String> encryptData(Object origin) {
        Map<String, String> resultMap = new HashMap<>();
        try {
        byte[] keyResult = AESUtil.generateKey();
        String workKey = EncryptUtil.encryptKey("MIIBIjANBgkqhkiG9w0YIPQMMSOTBM5RCHRFFkASDGEYaC3B4VXrQsG3HLV46ae6xWZvHT4rCfR/6aqGCFXFkw83d+mpZH3eNdZcHu5gls3QPHKTKIxlz0yc54pf/b0gC/pL86AfgGAOkFeEkpQOWiQdRLvHox7+ZnnG+XFH9B1Ld29E2L+TfA3vjzhtkK0p5V+jBVPzlIlzmaP4Slr7zGEOMlTKNZTyK0RFXQPTbLDqY8jCZVWhch00LM4r0s+UUO7EQMKKzMU+O9kDbIU2L73+2Q76OPI0doHlFcZAVHZxjbFOdQaVCdh8l7eO3Cnn5JQ1mAlLhALM5HnV+OHtPyx+JDCw608zFWSDpqzvakBi46xPhEhLt4eJWwPZiXN7vhDXYEJU",
                keyResult);


        byte[] aesResult = EncryptUtil.encrypt(Gsons.get().toJson(origin).getBytes(), keyResult);
        // PabrBytesUtils turns the ciphertext bytes into a string so they can travel as a form
        // value.
        String data = PabrBytesUtils.byteArray2String(aesResult);
            resultMap.put("workKey", workKey);
            resultMap.put("data", data);
            resultMap.put("flag", "Android");
        } catch (Exception e) {
            Log.e(e);
        }
        return resultMap;
    }

    /**
     * Posts a prebuilt multipart body to a full URL, without the common form parameters.
     */
    protected Request generateMultiPartRequest(MultipartBody body, String path) {
        return new Request.Builder()
                .url(path)
                .post(body)
                .build();
    }

    /**
     * Sends only the common parameters.
     */
    protected Request generateRequest(String methodAction) {
        return generateRequest(null, methodAction);
    }

    /**
     * Builds a form POST to HttpUrls.getHostURL(methodAction). Because generaCommonParams mutates
     * params, the caller's map also ends up holding the common fields.
     */
    protected Request generateRequest(Map<String, String> params, String methodAction) {
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8"),
                        encodeParameters(generaCommonParams(params), Charset.defaultCharset().name()));
        return new Request.Builder()
                .url(HttpUrls.getHostURL(methodAction))
                .post(requestBody).build();
    }

    /**
     * Checks run in a fixed order. First the none environment answers with a synthetic "0"
     * ModelWrapper holding an empty ServerResult, even when offline; then come the network check
     * and the client check. In these three cases the callback runs synchronously on the caller's
     * thread and null is returned, so callers must allow a null Call. Otherwise the call is
     * enqueued and returned.
     */
    protected Call send(Request request, OkCallBack callBack) {
        // none
        if (HttpUrls.isNoneEnv()) {
            ModelWrapper serverResult = new ModelWrapper("0");
            serverResult.msg = "none 环境 ";
            serverResult.model = new ServerResult();
            callBack.onSuccess(serverResult);
            return null;
        }
        if (!checkNetworkEnable()) {
            callBack.onFail("network error"); //无网
            return null;
        }
        if (null == client) {
            callBack.onFail("error"); //error
            return null;
        }

        Call call = client.newCall(request);
        call.enqueue(callBack);
        return call;
    }


    @Override
    public Call uploadFile(String videoPath, WeFile weFile, OkCallBack<ModelWrapper<ServerResult>> callBack) {

        // An empty path and a missing or empty file report the same message, so the caller cannot
        // tell these cases apart; a null weFile reports its own message.
        if (TextUtils.isEmpty(videoPath)) {
            callBack.onFail("video url is null"); //视频 为空
            return null;
        }

        if (weFile == null) {
            callBack.onFail("wefile is null"); //上传文件信息为空
            return null;
        }


        File file = new File(videoPath);
        // A zero-length file is treated like a missing one, so a recording with no bytes never
        // reaches the upload URL.
        if (!file.exists() || file.length() == 0) {
            callBack.onFail("video url is null"); //video url is null
            return null;
        }
        // OkHttp reads the file when it writes the body, so the file must still exist when the
        // enqueued call runs.
        RequestBody fileBody = RequestBody.create(MediaType.parse("audio/mp4"), file);

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody)
                .addFormDataPart("project", weFile.project)//项目编码或者项目名称
                .addFormDataPart("fileName",file.getName())
                .addFormDataPart("uuid",weFile.uuid)
                .addFormDataPart("expiredTime",String.valueOf(weFile.expiredTime))
                .addFormDataPart("weFileToken",weFile.weFileToken);
        // Goes through send, so the none-environment and network checks apply to uploads as well.
        return send(generateMultiPartRequest(builder.build(), HttpUrls.getUploadUrl()), callBack);
    }
}
