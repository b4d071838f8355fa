/*
 * Base of one step of the face check. Steps are chosen by the factory method and signal completion
 * over EventBus.
 */
package com.pingan.pabrlib.presenter;

import com.pingan.pabrlib.event.DetectDoneEvent;
import com.pingan.pabrlib.model.DetectItem;
import com.pingan.pabrlib.model.KjFaceDetectorConfig;
import com.pingan.pabrlib.model.LandmarkDetectItem;
import com.pingan.pabrlib.model.WeFile;

import org.greenrobot.eventbus.EventBus;

/**
 * One step of the face check, for one configured DetectItem.
 */
public abstract class BaseFaceDetectPresenter {

    public static BaseFaceDetectPresenter newInstance(DetectItem detect, KjFaceDetectorConfig detectorConfig,
                                                      boolean isPad, WeFile weFile, boolean isLast) {
        // The step is chosen by the item's runtime class. Any other item, or null, throws
        // IllegalArgumentException naming it.
        if (detect instanceof LandmarkDetectItem) {
            return new LandMarkDetectPresenter((LandmarkDetectItem) detect);
        }
        throw new IllegalArgumentException("no step for " + detect);
    }

    /**
     * Ends the step once the report it waits for is done (or was not sent).
     */
    public void doneIfWaitFor() {
        postComplete();
    }

    /**
     * Tells FaceDetectPresenter that this step passed.
     */
    public void postComplete() {
        // Each call posts a new DetectDoneEvent on the default bus. Subscribers get it on the
        // thread their ThreadMode picks, so calling twice signals twice.
        EventBus.getDefault().post(new DetectDoneEvent());
    }
}
