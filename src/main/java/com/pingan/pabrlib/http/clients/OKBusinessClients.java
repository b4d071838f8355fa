/*
 * Implements the business endpoints on top of BaseClients. Each method builds a parameter map and
 * lets generateRequest add the common fields. It then passes the request to send, returning its
 * Call or null. Encrypted payloads are built per call: getConfig and uploadLiveDetectResult do the
 * AES-key-plus-workKey step inline, while reportInfo and startPaPhone reuse encryptData. In each
 * method that encrypts, a failure is only logged, and the request is still sent without the
 * affected fields.
 */
package com.pingan.pabrlib.http.clients;

import android.text.TextUtils;

import com.pingan.pabrlib.FaceInitiator;
import com.pingan.pabrlib.Global;
import com.pingan.pabrlib.http.OkCallBack;
import com.pingan.pabrlib.http.gson.Gsons;
import com.pingan.pabrlib.http.ok.OkHttpClients;
import com.pingan.pabrlib.model.DataReport;
import com.pingan.pabrlib.model.DeviceInfo;
import com.pingan.pabrlib.model.FaceDetectedInfo;
import com.pingan.pabrlib.model.IDCardInfo;
import com.pingan.pabrlib.model.ModelWrapper;
import com.pingan.pabrlib.model.ServerConfig;
import com.pingan.pabrlib.model.ServerResult;
import com.pingan.pabrlib.util.AESUtil;
import com.pingan.pabrlib.util.DeviceUtils;
import com.pingan.pabrlib.util.EncryptUtil;
import com.pingan.pabrlib.util.Log;
import com.pingan.pabrlib.util.PabrBytesUtils;
import com.pingan.pabrlib.util.PackageUtils;
import com.pingan.pabrlib.util.RSAUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class OKBusinessClients extends BaseClients implements BusinessClients {


    /**
     * Package-private, so instances are created only within this package. It binds the client
     * returned by OkHttpClients.defaultClient().
     */
    OKBusinessClients() {
        super(OkHttpClients.defaultClient());}

    @Override
    public Call init(OkCallBack<ModelWrapper<ServerResult>> callBack) {
        // Sends only the common parameters to "/init".
        return send(generateRequest("/init"), callBack);
    }

    @Override
    public Call getConfig( String userKey,OkCallBack<ServerConfig> callBack) {
        HashMap<String, String> params =new HashMap<>();
        DeviceInfo deviceInfo =new DeviceInfo();
        deviceInfo.setAppVersion(PackageUtils.getVersionName());
        deviceInfo.setDeviceId(Global.deviceId);
        deviceInfo.setKjVersion("4.9.0");
        deviceInfo.setOsVersion(DeviceUtils.getOsVersion());
        deviceInfo.setSceneCode(FaceInitiator.getInstance().getSceneCode());
        deviceInfo.setUserBrand(DeviceUtils.getBrandWithModel());
        // The user id goes into DeviceInfo as FaceInitiator returns it, unencrypted inside the
        // JSON that is AES-encrypted below, while the common userId field is RSA-encrypted on its
        // own.
        deviceInfo.setUserId(FaceInitiator.getInstance().getUserId());
        deviceInfo.setUserType(FaceInitiator.getInstance().getUserType());
        deviceInfo.setSdkVersion(sdkVersion);
        deviceInfo.setUserOsModel("Android");

        String deviceInfoStr= Gsons.get().toJson(deviceInfo);
        try {
            byte[] keyResult = AESUtil.generateKey();
            String workKey = EncryptUtil.encryptKey("MIIBIjANBgkqhkiG9w0YIPQMMSOTBM5RCHRFFkASDGEYaC3B4VXrQsG3HLV46ae6xWZvHT4rCfR/6aqGCFXFkw83d+mpZH3eNdZcHu5gls3QPHKTKIxlz0yc54pf/b0gC/pL86AfgGAOkFeEkpQOWiQdRLvHox7+ZnnG+XFH9B1Ld29E2L+TfA3vjzhtkK0p5V+jBVPzlIlzmaP4Slr7zGEOMlTKNZTyK0RFXQPTbLDqY8jCZVWhch00LM4r0s+UUO7EQMKKzMU+O9kDbIU2L73+2Q76OPI0doHlFcZAVHZxjbFOdQaVCdh8l7eO3Cnn5JQ1mAlLhALM5HnV+OHtPyx+JDCw608zFWSDpqzvakBi46xPhEhLt4eJWwPZiXN7vhDXYEJU",
                    keyResult);


            byte[] aesResult = EncryptUtil.encrypt(deviceInfoStr.getBytes(), keyResult);
            String data = PabrBytesUtils.byteArray2String(aesResult);

            params.put("workKey", workKey);
            params.put("deviceInfo", data);
        } catch (Exception e) {
            Log.e(e);
        }
        //加密设备类型
        String susDeviceStr= userKey+ "|"+Global.deviceId;
        try {
            String susDeviceType= RSAUtils.encrypt("MIIBIjANBgkqhkiG9w0YIPQMMSOTBM5RCHRFFkASDGEYaC3B4VXrQsG3HLV46ae6xWZvHT4rCfR/6aqGCFXFkw83d+mpZH3eNdZcHu5gls3QPHKTKIxlz0yc54pf/b0gC/pL86AfgGAOkFeEkpQOWiQdRLvHox7+ZnnG+XFH9B1Ld29E2L+TfA3vjzhtkK0p5V+jBVPzlIlzmaP4Slr7zGEOMlTKNZTyK0RFXQPTbLDqY8jCZVWhch00LM4r0s+UUO7EQMKKzMU+O9kDbIU2L73+2Q76OPI0doHlFcZAVHZxjbFOdQaVCdh8l7eO3Cnn5JQ1mAlLhALM5HnV+OHtPyx+JDCw608zFWSDpqzvakBi46xPhEhLt4eJWwPZiXN7vhDXYEJU",
                    susDeviceStr.getBytes()); //配置客户端公钥加密
            // An empty cipher result is dropped, and so is one whose encryption throws, so the
            // server may receive no susDeviceType at all.
            if(!TextUtils.isEmpty(susDeviceType)){
                params.put("susDeviceType",susDeviceType);
            }

        } catch (Exception e) {
            Log.e(e);
        }

        return send(generateRequest(params,"/getInfo"), callBack);
    }

    @Override
    public Call uploadLiveDetectResult(FaceDetectedInfo faceDetectedInfo,OkCallBack<ModelWrapper<ServerResult>> callBack) {
        // Builds the face-image request as flat form fields. terminal and facePhoto are nested
        // maps serialized to JSON strings, so the server receives JSON text inside a URL-encoded
        // form.
        Map<String, String> contentparams = new HashMap<String, String>();
        // faceDetectedInfo is dereferenced here, outside any try, so a null argument throws before
        // any callback runs.
        contentparams.put("content", faceDetectedInfo.imageDigest); //人脸比对图片的摘要
        contentparams.put("osInfo", "android"); //用户端系统信息（区分IOS/Android）

        Map<String, String> terminalInfo = new HashMap<String,String>();
        terminalInfo.put("sdk", sdkVersion); //用户端SDK版本号
        terminalInfo.put("type", userBrand); //用户端品牌型号
        terminalInfo.put("system", osVersion); //用户端操作系统版本
        terminalInfo.put("user_agent", "android native"); //用户端其它信息

        contentparams.put("terminal", Gsons.get().toJson(terminalInfo)); //用户端信息实体

        Map<String, Object> facePhoto = new HashMap<String,Object>();
        facePhoto.put("category", "1"); //人脸比对图片类型
        facePhoto.put("mark", 0); //类型下的值
        facePhoto.put("width", faceDetectedInfo.abcW); //图片宽度
        facePhoto.put("height", faceDetectedInfo.abcH); //图片高度
        facePhoto.put("content_type", "jpg"); //内容类型
        //人眼状态信息实体
        Map<String,Object> landmark_terminal = new HashMap<String,Object>();
        //左眼坐标
        Map<String,Object> left = new HashMap<String,Object>();
        // Landmark coordinates are always sent as 0.0, and blur and deflection as 0; only
        // brightness, width and height come from the detection result.
        left.put("x", 0.0);
        left.put("y", 0.0);
        //右眼坐标
        Map<String,Object> right = new HashMap<String,Object>();
        right.put("x", 0.0);
        right.put("y", 0.0);
        //嘴巴中心
        Map<String,Object> center = new HashMap<String,Object>();
        center.put("x", 0.0);
        center.put("y", 0.0);
        landmark_terminal.put("eye_left", left);
        landmark_terminal.put("eye_right", right);
        landmark_terminal.put("mouth_center", center);

        //图片质量信息实体
        Map<String,Object> quality_terminal = new HashMap<String,Object>();
        quality_terminal.put("brightness", faceDetectedInfo.bright); //客户端设备亮度信息
        quality_terminal.put("blur_gaussian", 0); //模糊度
        //人脸偏转信息，传0
        quality_terminal.put("deflection_h", 0); //水平角度偏移（左右）
        quality_terminal.put("deflection_v", 0); //垂直角度偏移（上下）
        facePhoto.put("landmark_terminal", landmark_terminal); //人眼状态信息实体
        facePhoto.put("quality_terminal", quality_terminal); //图片质量信息实体

        contentparams.put("facePhoto", Gsons.get().toJson(facePhoto));

        try {
            byte[] keyResult = AESUtil.generateKey();
            // A null recognizedImage throws NullPointerException here, which the catch logs, so
            // the request is sent without workKey and faceData.
            byte[] aesResult = EncryptUtil.encrypt(faceDetectedInfo.recognizedImage.getBytes(), keyResult);
            String workKeyStr = EncryptUtil.encryptKey("MIIBIjANBgkqhkiG9w0YIPQMMSOTBM5RCHRFFkASDGEYaC3B4VXrQsG3HLV46ae6xWZvHT4rCfR/6aqGCFXFkw83d+mpZH3eNdZcHu5gls3QPHKTKIxlz0yc54pf/b0gC/pL86AfgGAOkFeEkpQOWiQdRLvHox7+ZnnG+XFH9B1Ld29E2L+TfA3vjzhtkK0p5V+jBVPzlIlzmaP4Slr7zGEOMlTKNZTyK0RFXQPTbLDqY8jCZVWhch00LM4r0s+UUO7EQMKKzMU+O9kDbIU2L73+2Q76OPI0doHlFcZAVHZxjbFOdQaVCdh8l7eO3Cnn5JQ1mAlLhALM5HnV+OHtPyx+JDCw608zFWSDpqzvakBi46xPhEhLt4eJWwPZiXN7vhDXYEJU",
                    keyResult);
            contentparams.put("workKey", workKeyStr);
            contentparams.put("faceData", PabrBytesUtils.byteArray2String(aesResult));
        } catch (Exception e) {
            Log.e(e);
        }
        // Put after the try block, so secMethod is present even when image encryption failed.
        contentparams.put("secMethod", "001"); //用户端防攻击方案
        return send(generateRequest(contentparams, "/uploadFaceImage4"), callBack);

    }

    @Override
    public Call reportInfo(DataReport dataReport,OkCallBack<ModelWrapper<ServerResult>> callBack) {
        // encryptData yields workKey, data and flag, and generateRequest then adds the common
        // fields to that same map.
        return send(generateRequest(encryptData(dataReport),"/reportInfo"), callBack);
    }

    @Override
    public Call startPaPhone(IDCardInfo idCardInfo, OkCallBack<ModelWrapper<ServerResult>> callBack) {
        // Applies the same encrypted wrapping as reportInfo to the ID card data and posts it to
        // "/startPaPhone".
        return send(generateRequest(encryptData(idCardInfo),"/startPaPhone"), callBack);
    }

}
