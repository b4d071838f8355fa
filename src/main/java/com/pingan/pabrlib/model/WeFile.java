/*
 * Upload slot details, passable by Parcel or by Java serialization.
 */
package com.pingan.pabrlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Where an upload goes on the server's file store ("wefileInfo" of the server config).
 */
public class WeFile implements Parcelable, Serializable {
    public String project;
    public String uuid;
    public long expiredTime;
    public String weFileToken;

    public WeFile() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them. Changing one side without the
     * other scrambles the values.
     */
    protected WeFile(Parcel in) {
        project = in.readString();
        uuid = in.readString();
        expiredTime = in.readLong();
        weFileToken = in.readString();
    }

    public static final Creator<WeFile> CREATOR = new Creator<WeFile>() {
        @Override
        public WeFile createFromParcel(Parcel in) {
            return new WeFile(in);
        }

        @Override
        public WeFile[] newArray(int size) {
            return new WeFile[size];
        }
    };

    /**
     * The upload slot is used up once its file is sent.
     */
    public void deleteFile() {
        // Only the in-memory fields change. project and expiredTime are kept, and no file on disk
        // is touched.
        uuid = null;
        weFileToken = null;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is project, uuid, expiredTime, weFileToken, matching the Parcel
        // constructor.
        dest.writeString(project);
        dest.writeString(uuid);
        dest.writeLong(expiredTime);
        dest.writeString(weFileToken);
    }
}
