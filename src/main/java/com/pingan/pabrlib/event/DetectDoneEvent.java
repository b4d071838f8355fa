package com.pingan.pabrlib.event;

/**
 * EventBus event for FaceDetectPresenter.
 */
public class DetectDoneEvent {
}
