/*
 * Builds the options for the image picker screen and launches it. The static from(Activity)
 * creates the builder, and the chained setters fill one Parameters object. start puts that object
 * into an intent for ImagePickerActivity and calls startActivityForResult on whichever host was
 * set. The caller's onActivityResult then receives the chosen paths as the "imagesList" extra.
 * test shows a typical chain for single-select with a square crop.
 */
package com.zalnonex.imagepicker;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public class ImagePicker {

    /**
     * Only one host is normally set. start checks them in the order activity, support fragment,
     * platform fragment, and the first non-null one starts the picker and receives the result.
     */
    Activity mActivity;

    androidx.fragment.app.Fragment mFragment;

    android.app.Fragment mAppFragment;

    /**
     * Used only to build the intent in start. For a platform fragment it is the fragment's
     * activity.
     */
    Context context;

    /**
     * Every setter writes into this one object, and start serializes it into the intent. Values
     * not set keep the defaults declared in Parameters.
     */
    Parameters parameters = new Parameters();

    //演示示例
    public static void test(Activity activity
    ) {
        ImagePicker.from(activity)//from方法为了整体兼容性建议使用activity
                .setMaxCount(1)//最大选择数量，单选时选择1
                .setUseCamera(true)//设置拍照是否可用
                .setSpanCount(3)//设置每一行列表数
                .setFilterGif(true)//设置过滤gif
                .setCut(true)//设置是否裁剪
                .setCutAspect(1, 1)//设置裁剪比例，值为1 1为正方形，3 4为3：4矩形
                .setCutSize(720, 720)//设置裁剪尺寸，setCut设置为true时，默认为720 * 720
                .start(1);//回调值
    }

    /**
     * This static entry point creates a new builder bound to the activity. The fragment variants
     * are instance methods, so they retarget an existing builder and leave mActivity as it was,
     * and start still tries mActivity first.
     */
    public static ImagePicker from(Activity activity) {
        ImagePicker i = new ImagePicker();
        i.mActivity = activity;
        i.context = activity;
        return i;
    }

    public ImagePicker from(androidx.fragment.app.Fragment fragment) {
        this.mFragment = fragment;
        this.context = fragment.getContext();
        return this;
    }

    public ImagePicker from(android.app.Fragment fragment) {
        this.mAppFragment = fragment;
        this.context = fragment.getActivity();
        return this;
    }

    /**
     * 设置最大数量
     *
     * @param maxCount 默认1，
     * @return
     */
    public ImagePicker setMaxCount(int maxCount) {
        this.parameters.mMaxCount = maxCount;
        return this;
    }

    /**
     * 列表数目
     *
     * @param spanCount
     * @return
     */
    public ImagePicker setSpanCount(int spanCount) {
        this.parameters.mSpanCount = spanCount;
        return this;
    }

    /**
     * 是否可拍照
     *
     * @param useCamera
     * @return
     */
    public ImagePicker setUseCamera(boolean useCamera) {
        this.parameters.mUseCamera = useCamera;
        return this;
    }

    /**
     * 是否过滤gif显示
     *
     * @param filterGif
     * @return
     */
    public ImagePicker setFilterGif(boolean filterGif) {
        this.parameters.mFilterGif = filterGif;
        return this;
    }

    /**
     * 是否需要裁剪
     *
     * @param cut
     * @return
     */
    public ImagePicker setCut(boolean cut) {
        this.parameters.mCut = cut;
        return this;
    }

    /**
     * 设置裁剪尺寸
     *
     * @param width
     * @param height
     * @return
     */
    public ImagePicker setCutSize(int width, int height) {
        // Setting a size or an aspect also turns cutting on, so the order of calls matters.
        // setCutSize(720, 720).setCut(false) ends with mCut false, while
        // setCut(false).setCutSize(720, 720) ends with mCut true.
        this.parameters.mCut = true;
        this.parameters.mCutWidth = width;
        this.parameters.mCutHeight = height;
        return this;
    }

    /**
     * 设置裁剪长宽比例
     *
     * @param x 1
     * @param y 1
     * @return
     */
    public ImagePicker setCutAspect(int x, int y) {
        this.parameters.mCut = true;
        this.parameters.mAspectX = x;
        this.parameters.mAspectY = y;
        return this;
    }

    /**
     * requestCode goes to startActivityForResult, and the host's onActivityResult receives it. If no
     * host was set, nothing starts.
     */
    public void start(int requestCode) {
        Intent intent = new Intent(context, ImagePickerActivity.class)
                .putExtra("parameters", parameters);
        if (mActivity != null)
            mActivity.startActivityForResult(intent,requestCode);
        else if (mFragment != null)
            mFragment.startActivityForResult(intent,requestCode);
        else if (mAppFragment != null)
            mAppFragment.startActivityForResult(intent,requestCode);
    }


    /**
     * Serializable so the whole set can travel as the "parameters" extra and be read back by
     * ImagePickerActivity. The cut fields are used only when mCut is true and exactly one image is
     * chosen in single-select mode.
     */
    public static class Parameters implements Serializable{

        public int mMaxCount = 1;// 默认单选（1代表单选），大于1多选

        public int mSpanCount = 3;//默认一行3个图

        public boolean mUseCamera = true;//默认可以拍照

        public boolean mFilterGif = false;//默认gif也显示

        public boolean mCut  = false;//是否裁剪
        public int mAspectX = 1;//裁剪比例
        public int mAspectY = 1;//裁剪比例
        public int mCutWidth = 720;
        public int mCutHeight = 720;
    }
}
