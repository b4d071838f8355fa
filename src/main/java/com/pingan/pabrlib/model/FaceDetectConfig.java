/*
 * Bundles a WeFile, a detector config and an ordered list of detect items into a Parcelable, so
 * one detection setup can be passed through a Parcel. Each constructor fills a different subset:
 * one detect item alone; a self-glare item with a file; or a file and detector config with an
 * empty list. Fields a constructor does not set stay null. writeToParcel and the Parcel
 * constructor must use the same field order: wefile, detects, detectorConfig.
 */
package com.pingan.pabrlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FaceDetectConfig implements Parcelable
{

    public WeFile wefile;

    public KjFaceDetectorConfig detectorConfig;

    public List<DetectItem> detects;

    public static final Creator<FaceDetectConfig> CREATOR = new Creator<FaceDetectConfig>()
    {
        @Override
        public FaceDetectConfig createFromParcel(Parcel in)
        {
            return new FaceDetectConfig(in);
        }

        @Override
        public FaceDetectConfig[] newArray(int size)
        {
            return new FaceDetectConfig[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any reordering on either side
     * would misread the parcel.
     */
    protected FaceDetectConfig(Parcel in)
    {
        wefile = in.readParcelable(WeFile.class.getClassLoader());
        // readList appends into an existing list, so the list must be created first.
        detects = new ArrayList<>();
        in.readList(detects, DetectItem.class.getClassLoader());
        detectorConfig = in.readParcelable(KjFaceDetectorConfig.class.getClassLoader());
    }

    public FaceDetectConfig(DetectItem detect)
    {
        // Builds a one-element list through an anonymous ArrayList subclass with an instance
        // initializer. wefile and detectorConfig remain null here.
        this.detects = new ArrayList<DetectItem>(1)
        {
            {
                add(detect);
            }
        };
    }

    public FaceDetectConfig(SelfGlareDetectItem detect, WeFile file)
    {
        this.wefile = file;
        this.detects = new ArrayList<DetectItem>(1)
        {
            {
                add(detect);
            }
        };
    }

    public FaceDetectConfig(WeFile file, KjFaceDetectorConfig detectorConfig)
    {
        this.wefile = file;
        this.detectorConfig = detectorConfig;
        this.detects = new ArrayList<>();
    }

    @Override
    public int describeContents()
    {
        // Returns 0 because none of the written fields is flagged as holding special objects such
        // as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(wefile, flags);
        dest.writeList(detects);
        dest.writeParcelable(detectorConfig, flags);

    }


}
