/*
 * Runs the face-distance check for LandMarkDetectPresenter. A FaceDistanceManager polls sensors at
 * the configured interval, and an MnnDistanceDetectHelper reports poses through the shared
 * callback. initializeStep turns the first face ratio into an ordered list of forward/back moves
 * and prompts the first through the presenter. stop shuts down both detectors, and setFinish stops
 * them and posts completion to the presenter.
 */
package com.pingan.pabrlib.helper;

import com.pingan.pabrlib.FaceDetectionApplication;
import com.pingan.pabrlib.check.FaceDistanceManager;
import com.pingan.pabrlib.check.PoseDetector;
import com.pingan.pabrlib.model.LandmarkDetectItem;
import com.pingan.pabrlib.nativeso.PoseInfo;
import com.pingan.pabrlib.presenter.LandMarkDetectPresenter;
import com.pingan.pabrlib.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LandmarkHelper {

    private static final String TAG = "PabrLandmarkHelper";
    private static final int STEP_MOVE_FORWARD = 2;
    private static final int STEP_MOVE_BACK = 1;
    private boolean pullFarAndPullClose = false;
    private LandmarkDetectItem config;
    private LandMarkDetectPresenter presenter;
    private DurationCounter counter = new DurationCounter();

    /**
     * Volatile, so a write such as stop clearing it is visible to threads that read it.
     */
    private volatile boolean start = false;
    FaceDistanceManager faceDistanceManager;
    private MnnDistanceDetectHelper distanceDetectHelper;
    /**
     * Ordered moves still to do, each STEP_MOVE_FORWARD (2) or STEP_MOVE_BACK (1); rebuilt by
     * initializeStep.
     */
    private List<Integer> steps;
    private boolean isFinish;
    private int width;
    private int height;

    private PoseDetector.PoseDetectorCallback callback = new PoseDetector.PoseDetectorCallback() {
        @Override
        public native void detectSuccess(PoseInfo pose);

        @Override
        public native void detectFail();
    };

    /**
     * presenter.detect must already be set, because init reads the config immediately.
     */
    public LandmarkHelper(LandMarkDetectPresenter presenter) {
        this.presenter = presenter;
        this.config = presenter.detect;
        init();
    }

    private void init() {
        pullFarAndPullClose = config.isPullFarAndPullClose();
        faceDistanceManager = new FaceDistanceManager(FaceDetectionApplication.getContext());
        faceDistanceManager.setAllSensorInterval(config.intervalMillis);
        distanceDetectHelper = new MnnDistanceDetectHelper(callback);
    }


    public native void setPreviewFrame(byte[] data, int width, int height);

    public native void start();

    /**
     * Shuts down the sensor manager and the move checker before clearing the start flag.
     */
    public void stop() {
        faceDistanceManager.stop();
        distanceDetectHelper.stopCheckMove();
        start = false;
    }


    private void moveBack(boolean continueMove) {
        presenter.moveBack();
    }

    private void moveForward(boolean continueMove) {
        presenter.moveForward();
    }

    /**
     * doStep and initializeStep both lock this instance, so the steps list is never rebuilt while
     * doStep runs.
     */
    private synchronized native void doStep(float ratio);

    private synchronized void initializeStep(float ratio) {
        // Example: with avgRatio 0.5, a ratio of 0.3 with pull-far-and-close gives [2, 1] and a
        // forward prompt; 0.6 without it gives [1] and a back prompt. A ratio equal to the average
        // goes back.
        if (ratio < config.getAvgRatio()) {
            if (pullFarAndPullClose) {
                steps = new ArrayList<>(2);
                steps.add(STEP_MOVE_FORWARD);
                steps.add(STEP_MOVE_BACK);
            } else {
                steps = new ArrayList<>(1);
                steps.add(STEP_MOVE_FORWARD);
            }
            moveForward(false);
        } else {
            if (pullFarAndPullClose) {
                steps = new ArrayList<>(2);
                steps.add(STEP_MOVE_BACK);
                steps.add(STEP_MOVE_FORWARD);
            } else {
                steps = new ArrayList<>(1);
                steps.add(STEP_MOVE_BACK);
            }
            moveBack(false);
        }
        Log.w("init steps" + steps.toString());
    }

    private native void moveNextStep();

    /**
     * 设置已通过
     */
    private void setFinish() {
        // The flag is set before stop and postComplete, so isFinish() already returns true when
        // the presenter completes.
        isFinish = true;
        stop();
        presenter.postComplete();
    }

    private boolean isFinish() {
        return isFinish;
    }

    public native void reportRetry();

    public native void reportCancel();
}
