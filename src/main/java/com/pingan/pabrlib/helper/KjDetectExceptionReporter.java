/*
 * Turns a failed detection's frame list into an uploaded archive. It samples up to uploadRange
 * evenly spaced frames and saves each as a JPEG in the error-image directory. It then zips that
 * directory, deletes the loose images and hands off to upload(). The duration, failCode and
 * detectMotion fields keep the latest call's values for that upload, and deleteFile later removes
 * the zip and the WeFile.
 */
package com.pingan.pabrlib.helper;

import android.graphics.Bitmap;

import com.pingan.ai.face.entity.PaFaceDetectFrame;
import com.pingan.pabrlib.http.clients.BaseClients;
import com.pingan.pabrlib.http.clients.ClientsFactory;
import com.pingan.pabrlib.model.ActionConfig;
import com.pingan.pabrlib.model.WeFile;
import com.pingan.pabrlib.util.BitmapUtil;
import com.pingan.pabrlib.util.FileUtils;
import com.pingan.pabrlib.util.Log;

import java.io.File;
import java.util.List;

import okhttp3.Call;

/**
 * Package: com.pingan.pabrlib.helper
 * FileName: KjDetectExceptionReporter
 * <p>
 * 功能描述 影像质量检测异常帧上报类
 */

public class KjDetectExceptionReporter {

    static final String TAG = "com.pingan.pabrlib.helper.KjDetectExceptionReporter";
    private BaseClients clients = ClientsFactory.getBusinessClients();
    private WeFile weFile;
    private String url;
    String key;
    private String zipPath;
    long duration;
    String failCode;
    String detectMotion;
    private int uploadFrameNum;
    private int maxUploadCount;
    private Call call;

    public KjDetectExceptionReporter(ActionConfig.ActionErrorImgConfigBean errorImgConfig, WeFile weFile) {
        this.weFile = weFile;
        // Number of frames to keep per failure; zero or less turns uploading off.
        uploadFrameNum = errorImgConfig.uploadRange;
        // Counts the first attempt plus retries, e.g. uploadRetry 2 gives 3 attempts in total.
        maxUploadCount = (errorImgConfig.uploadRetry + 1);
    }

    /**
     * @param err          错误类型
     * @param frameList    异常帧集合
     * @param durationTime 耗时
     * @param motion       动作
     */
    public void uploadErrFrame(int err, List<PaFaceDetectFrame> frameList, long durationTime, int motion) {
        // Returning here also keeps the division at the skipStep line from hitting zero.
        if (uploadFrameNum <= 0 || frameList == null || frameList.size() <= 0) {
            return;
        }

        Log.d(TAG, " frame list: " + frameList.size());
        duration = durationTime;
        failCode = String.valueOf(err);
        detectMotion = String.valueOf(motion);
        String fileName;
        // Only the name prefix depends on the error code; unlisted codes fall back to the generic
        // prefix.
        if (err == 3004) {
            fileName = "video_action_error_" + err + "_";
        } else if (err == 3003) {
            fileName = "video_tracking_error_" + err + "_";
        } else if (err == 3002) {
            fileName = "video_aurora_error_" + err + "_";
        } else if (err == 3001) {
            fileName = "video_live_error_" + err + "_";
        } else if (err == 3005) {
            fileName = "video_splice_error_" + err + "_";
        } else {
            fileName = "video_error_" + err + "_";
        }

        String dir = FileUtils.generalErrImagePath();
        String imgName;
        // Evenly spaced sampling, e.g. 25 frames and uploadFrameNum 5 give step 5 and indices 4,
        // 9, 14, 19, 24; 3 frames give step 0, raised to 1, so all three are taken.
        int skipStep = frameList.size() / uploadFrameNum;
        if (skipStep == 0) {
            skipStep += 1;
        }
        int num = 0;
        for (int i = skipStep - 1; i < frameList.size(); i = i + skipStep) {
            PaFaceDetectFrame paFaceDetectFrame = frameList.get(i);
            // The num cap matters when the step rounds down, e.g. 12 frames and 5 wanted give step
            // 2 and six candidates, but only indices 1, 3, 5, 7, 9 are saved; null frames are
            // skipped without counting.
            if (num < uploadFrameNum && paFaceDetectFrame != null && paFaceDetectFrame.frame != null) {
                Bitmap bitmap = BitmapUtil.getBitmap(paFaceDetectFrame.frameWidth, paFaceDetectFrame.frameHeight, paFaceDetectFrame.frame, paFaceDetectFrame.frameOri, 100);
                // The frame index is padded to two digits, so index 4 becomes "04" while index 14
                // stays "14".
                if (i <= 9) {
                    imgName = fileName + "0" + i;
                } else {
                    imgName = fileName + i;
                }
                FileUtils.saveBitmap(bitmap, dir, imgName + ".jpg");
                num += 1;
            }
        }
        // The whole directory is zipped before it is deleted; zipPath is kept so deleteFile can
        // remove the archive later.
        zipPath = FileUtils.getZipPath();
        FileUtils.zipFolder(new File(dir), new File(zipPath), false);
        FileUtils.delete(dir);

        upload();
    }

    /**
     * 上传异常图片
     */
    public native void upload();

    /**
     * 删除打包过的图片压缩包
     */
    final void deleteFile() {
        FileUtils.delete(zipPath);
        weFile.deleteFile();
    }
}
