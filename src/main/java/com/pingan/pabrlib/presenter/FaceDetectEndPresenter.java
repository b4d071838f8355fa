package com.pingan.pabrlib.presenter;

/**
 * Last step of the face check, after every detect item.
 */
public class FaceDetectEndPresenter {
}
