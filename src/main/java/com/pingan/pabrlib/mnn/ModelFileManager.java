/*
 * Tracks the color and landmark model downloads and, once both tasks have finished, checks each
 * downloaded model file's MD5 against its expected sign, fills a native model file config and
 * initializes the MNN face detector. The outcome reaches the caller through ModelInitCallback.
 * State is shared through the two task fields, modelList, modelFileConfig and the isInit flag.
 * initMnnLocalModel is a separate path that builds the config from files already in the MNN
 * directory, taking each file's MD5 from the file itself, and then runs the same detector init.
 */
package com.pingan.pabrlib.mnn;

import android.text.TextUtils;

import com.pingan.pabrlib.check.MnnFaceDetector;
import com.pingan.pabrlib.check.PoseDetector;
import com.pingan.pabrlib.helper.EventManager;
import com.pingan.pabrlib.model.DetectModelBean;
import com.pingan.pabrlib.model.OnlineModelConfig;
import com.pingan.pabrlib.nativeso.NativeConfig;
import com.pingan.pabrlib.util.FileUtils;
import com.pingan.pabrlib.util.Log;
import com.pingan.pabrlib.util.MD5;

import java.io.File;
import java.util.List;

public class ModelFileManager
{
    private static final String TAG          = ModelFileManager.class.getName();
    /**
     * Compared with bean.modelName by exact equality in initMnn, but matched as a substring of the
     * full path in initMnnLocalModel.
     */
    public static final  String MODEL_COLOR_NAME = "face_color_detection" + ".mnn";
    public static final  String MODEL_LANDMARK_NAME  = "face_landmark" + ".mnn";
    private static final String DIR_MNN_MODEL = "/face/mnn_model/";
    private static final  String BASE_VERSION  = "1.0";

    private ModelInitCallback callback;
    private DetectModelBean colorModel;
    private DownloadModelTask colorTask;
    /**
     * Set before the verification loop, so initMnn does its work at most once per instance even if
     * it is called again after both tasks finish.
     */
    private boolean isInit;
    private DetectModelBean landmarkModel;
    private DownloadModelTask landmarkTask;
    private List<DetectModelBean> modelList;
    /**
     * Filled in by initMnn from the matching beans, and replaced with null when any sign check
     * fails.
     */
    private NativeConfig.ModelFileConfig modelFileConfig = new NativeConfig.ModelFileConfig();

    public static native boolean colorDetectAvailable();

    private native void copyModelFile();

    public static native String getMnnDir();

    private void initMnn()
    {
        Log.d(TAG, "initMnn  colorTask: " + colorTask + "  landmarkTask: " + landmarkTask);
        // Does nothing until both tasks report finished. Because isInit is then set, a repeated
        // call is a no-op.
        if (colorTask.isFinish && landmarkTask.isFinish && !isInit)
        {
            boolean signValid = true;
            isInit = true;
            for (DetectModelBean bean : modelList)
            {
                // Beans without a path are skipped, so their config slot keeps the default from
                // new ModelFileConfig().
                if (TextUtils.isEmpty(bean.path))
                {
                    continue;
                }
                if (TextUtils.equals(bean.modelName, MODEL_COLOR_NAME))
                {
                    modelFileConfig.colorDetectionModelFilePath = bean.path;
                    modelFileConfig.colorDetectionModelMD5 = bean.sign;
                } else if (TextUtils.equals(bean.modelName, MODEL_LANDMARK_NAME))
                {
                    modelFileConfig.faceLandmarkModelFilePath = bean.path;
                    modelFileConfig.faceLandmarkModelMD5 = bean.sign;
                } else
                {
                    // An entry with an unrecognised name ends the loop, so later entries are never
                    // read or checked. For example, with [color, other, landmark] only the color
                    // file gets its path set and its MD5 checked.
                    break;
                }
                // a model file whose MD5 does not match its sign is reported and deleted; one such
                // file is enough to fail the check, whatever the later files give
                if (!TextUtils.equals(MD5.getFileMD5(new File(bean.path)), bean.sign))
                {
                    signValid = false;
                    EventManager.getInstance().onEvent("%sSignFailed", UpdateModelEventHelper.getEventMsg(bean),
                            UpdateModelEventHelper.getEventIdArg(bean));
                    FileUtils.deleteFile(bean.path);
                    bean.path = null;
                }
            }
            if (!signValid)
            {
                // On any sign failure the detector gets null rather than a partly valid config.
                // Since isInit stays true, initMnn will not retry.
                modelFileConfig = null;
            }
            initMnnDetect(modelFileConfig);
        }
    }

    /**
     * Shared by both init paths. It turns the detector's success or fail callback into
     * onResult(true) or onResult(false).
     */
    private void initMnnDetect(NativeConfig.ModelFileConfig config)
    {
        MnnFaceDetector.getInstance().init(config, new PoseDetector.PoseDetectorInitCallback()
        {
            @Override
            public void initSuccess()
            {
                initMnnSuccess();
            }

            @Override
            public void initFail()
            {
                initMnnFail();
            }
        });
    }

    private void initMnnFail()
    {
        // Reads the field once into a local so the null check and the call use the same reference.
        ModelInitCallback callback = this.callback;
        if (callback != null)
        {
            callback.onResult(false);
        }
    }

    private void initMnnSuccess()
    {
        ModelInitCallback callback = this.callback;
        if (callback != null)
        {
            callback.onResult(true);
        }
    }

    private native void setModelData();

    private native void setModelEvent();

    public native void check(OnlineModelConfig onlineModelConfig, ModelInitCallback callback);

    public native void download();

    public void initMnnLocalModel()
    {
        NativeConfig.ModelFileConfig config = new NativeConfig.ModelFileConfig();
        // If several paths contain the same model name, the last one listed wins. Because the MD5
        // is computed from the file itself, this path does no comparison against an expected sign.
        for (String filePath : FileUtils.getFileList(getMnnDir(), false))
        {
            if (filePath.contains(MODEL_COLOR_NAME))
            {
                config.colorDetectionModelFilePath = filePath;
                config.colorDetectionModelMD5 = MD5.getFileMD5(new File(filePath));
            }
            if (filePath.contains(MODEL_LANDMARK_NAME))
            {
                config.faceLandmarkModelFilePath = filePath;
                config.faceLandmarkModelMD5 = MD5.getFileMD5(new File(filePath));
            }
        }
        Log.d(TAG, "initMnnLocalModel  modelFileConfig:  " + config);
        initMnnDetect(config);
    }

    public interface ModelInitCallback
    {
        void onResult(boolean success);
    }
}
