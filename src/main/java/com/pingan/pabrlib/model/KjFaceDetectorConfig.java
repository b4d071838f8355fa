/*
 * A Parcelable with no state: nothing is written, and createFromParcel returns a new instance, so
 * it crosses a Bundle unchanged.
 */
package com.pingan.pabrlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings of the face detector, carried in FaceDetectConfig.
 */
public class KjFaceDetectorConfig implements Parcelable {

    public static final Creator<KjFaceDetectorConfig> CREATOR = new Creator<KjFaceDetectorConfig>() {
        @Override
        public KjFaceDetectorConfig createFromParcel(Parcel in) {
            // If fields are added, this must read back exactly what writeToParcel writes, in the
            // same order.
            return new KjFaceDetectorConfig();
        }

        @Override
        public KjFaceDetectorConfig[] newArray(int size) {
            return new KjFaceDetectorConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
