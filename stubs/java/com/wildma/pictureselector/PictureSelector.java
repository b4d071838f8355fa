// Stand-in for wildma PictureSelector (not served): starts PictureSelectActivity for a result under the caller's request code.
package com.wildma.pictureselector;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

public final class PictureSelector {

    private final Activity activity;
    private final Fragment fragment;
    private final int requestCode;

    private PictureSelector(Activity activity, Fragment fragment, int requestCode) {
        this.activity = activity;
        this.fragment = fragment;
        this.requestCode = requestCode;
    }

    public static PictureSelector create(Activity activity, int requestCode) {
        return new PictureSelector(activity, null, requestCode);
    }

    public static PictureSelector create(Fragment fragment, int requestCode) {
        return new PictureSelector(null, fragment, requestCode);
    }

    /**
     * The result (RESULT_OK) carries a PictureBean under "picture_result"; a cancel has no data.
     * This stand-in crops nothing, so a cut request still returns the picture as picked.
     */
    public void selectPicture(boolean cut) {
        if (fragment != null) {
            fragment.startActivityForResult(new Intent(fragment.getActivity(), PictureSelectActivity.class), requestCode);
        } else {
            activity.startActivityForResult(new Intent(activity, PictureSelectActivity.class), requestCode);
        }
    }
}
