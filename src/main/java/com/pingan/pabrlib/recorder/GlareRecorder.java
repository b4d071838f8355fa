/*
 * Adds periodic pose and distance detection to the base video recorder, on a second HandlerThread
 * that checks the newest preview frame while recording runs. setPreviewFrame stores each frame in
 * mCurrentFrame. A DETECT message hands that frame to MnnDistanceDetectHelper, then posts itself
 * again every checkInterval in real-time mode. Stopping depends on config.stopType: TIME and TNS
 * use the base delayed stop, while GLARE goes through a RELEASE message or releaseResource.
 */
package com.pingan.pabrlib.recorder;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.pingan.pabrlib.check.PoseDetector;
import com.pingan.pabrlib.helper.MnnDistanceDetectHelper;
import com.pingan.pabrlib.nativeso.PoseInfo;
import com.pingan.pabrlib.util.Log;

/**
 * 活体录像机
 */
public class GlareRecorder extends VideoRecorder<SelfGlareRecordConfig> {
    public static final String TAG = "SelfGlareRecorder";

    public GlareRecorder(SelfGlareRecordConfig config, final SelfGlareRecorderListener listener) {
        super(config, listener, true);
        // Built after the superclass constructor has already run init(), so the detect thread and
        // handler exist before this callback and the helper that reports through it.
        callback = new PoseDetector.PoseDetectorCallback() {
            @Override
            public void detectSuccess(PoseInfo info) {
            }

            @Override
            public void detectFail() {
            }
        };
        distanceDetectHelper = new MnnDistanceDetectHelper(callback);
    }
    //活体录像DETECT召回
    private static final int DETECT = 0;
    private static final int RELEASE = 1;
    private PoseDetector.PoseDetectorCallback callback;
    private volatile Handler mDetectHandler;
    private HandlerThread mDetectThread;
    /**
     * Holds only the newest frame, written on the preview thread and read on the detect thread;
     * frames that arrive between two checks are never examined.
     */
    private volatile byte[] mCurrentFrame;
    /**
     * Makes restartByIllegalDetectResult act once, because nothing in this class resets it.
     */
    private volatile boolean mStopByDetected;
    private MnnDistanceDetectHelper distanceDetectHelper;

    @Override
    protected void init() {
        super.init();
        mDetectThread = new HandlerThread(getClass().getSimpleName() + "_detect");
        mDetectThread.start();
        mDetectHandler = new Handler(mDetectThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DETECT:
                        detect(mCurrentFrame);
                        break;
                    case RELEASE:
                        releaseResource();
                        break;
                }
            }
        };
    }

    @Override
    protected void notifyStop(boolean byUser) {
        switch (config.stopType) {
            case TIME:
            case TNS:
            case GLARE:
                super.notifyStop(byUser);
                break;
            default:
                Log.e(TAG, "未知的停止类型：" + config.stopType);
                super.notifyStop(false);
                break;
        }
    }

    @Override
    public void stop(long delayMillis) {
        switch (config.stopType) {
            case TIME:
            case TNS:
                super.stop(delayMillis);
                break;
            case GLARE:
                // In real-time mode the release is queued on the detect thread after delayMillis,
                // so it runs in order with pending DETECT work; otherwise it runs at once on the
                // caller's thread.
                if (config.isRealTime) {
                    if (!mStopping) {
                        mDetectHandler.sendEmptyMessageDelayed(RELEASE, delayMillis);
                    }
                } else {
                    releaseResource();
                }
                break;
            default:
                Log.e(TAG, "未知的停止类型：" + config.stopType);
                break;
        }
    }

    @Override
    public void release() {
        super.release();
        // quit() also discards any DETECT or RELEASE messages still queued.
        mDetectThread.quit();
    }

    private void releaseResource() {
        // Stops immediately and marks the recorder released, which ends the detect loop and lets
        // the next start() re-arm detection; it does nothing once a stop has begun.
        if (!mStopping) {
            super.stop(0);
            mRecording = false;
            mReleased = true;
        }
    }

    private void restartByIllegalDetectResult() {
        if (mStopByDetected)
            return;
        mStopByDetected = true;
        super.stop(0);
        if (listener instanceof SelfGlareRecorderListener) {
            ((SelfGlareRecorderListener) listener).onGlareRecordStop();
        }
    }

    private void detect(byte[] frame) {
        //校验姿态，结果通过 callback 回调
        if (frame != null && distanceDetectHelper != null) {
            // Exceptions are logged and swallowed so one failed check does not break the polling
            // loop; a null frame skips detection but still reschedules.
            try {
                distanceDetectHelper.detect(frame, config.mWidth, config.mHeight, config.mCameraId, true, config.mDegree);
            } catch (Exception e) {
                Log.e(TAG, "姿态检测失败：" + e.getMessage());
            }
        }
        if (!mReleased && !mStopping && config.isRealTime) {
            mDetectHandler.sendEmptyMessageDelayed(DETECT, config.checkInterval);
        }
    }

    private void detectMillisLater(int millis) {
        // Arms detection only when focus, face-rule or glare checks are enabled; otherwise no
        // DETECT message is ever posted.
        if (realTimeDetect()) {
            mDetectHandler.sendEmptyMessageDelayed(DETECT, millis);
        }
    }

    /**
     * 是否实时检测
     */
    private boolean realTimeDetect() {
        //九宫格位置、faceRule、isGlare(inResultUpdate）
        return config.enableFocus || config.enableFaceRule || config.enableGlareCheck;
    }

    @Override
    public boolean setPreviewFrame(byte[] data, int width, int height) {
        boolean result = super.setPreviewFrame(data, width, height);
        if (!mStopping) {
            mCurrentFrame = data;
        }
        return result;
    }

    @Override
    public void start() {
        Log.v(TAG, "去自定义活体校验 start");
        // Read before super.start() clears it, so detection is armed only when this call really
        // began a recording; a repeated start adds no second loop.
        boolean released = mReleased;
        super.start();
        if (released && config.isRealTime) {
            detectMillisLater(config.checkInterval);
        }
    }

}
