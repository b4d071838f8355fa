/*
 * Step presenter for a LandmarkDetectItem, built by BaseFaceDetectPresenter.newInstance.
 */
package com.pingan.pabrlib.presenter;

import com.pingan.pabrlib.model.LandmarkDetectItem;
import com.pingan.pabrlib.util.Log;

/**
 * The near/far step: prompts the user to move back or forward (LandmarkHelper decides which).
 */
public class LandMarkDetectPresenter extends BaseFaceDetectPresenter {
    private static final String TAG = "PabrLandMarkPresenter";
    /**
     * Public, so callers read the item's config straight from the field.
     */
    public LandmarkDetectItem detect;

    public LandMarkDetectPresenter(LandmarkDetectItem detect) {
        this.detect = detect;
    }

    public void moveBack() {
        // Both prompts only write a debug log line under TAG.
        Log.d(TAG, "move back");
    }

    public void moveForward() {
        Log.d(TAG, "move forward");
    }
}
