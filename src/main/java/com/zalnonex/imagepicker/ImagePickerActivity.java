/*
 * Shows the device's images in a grid and returns the user's choice to the caller as an
 * "imagesList" ArrayList of paths. The Parameters from the launching intent set the column count,
 * the limit, the camera tile and the crop options. The selection lives in PickerAdapter's static
 * checkedList, which ImagePreviewActivity also edits, so this screen redraws from it on resume.
 * Confirming either returns the list or, for one image in single-select with cutting on, runs the
 * system crop first and returns the cropped file. A camera photo reloads the grid instead of
 * returning.
 */
package com.zalnonex.imagepicker;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

/**
 * 主界面
 */
public class ImagePickerActivity extends AppCompatActivity {
    RecyclerView rv;
    TextView tvConfirm;
    ImageView ivBack;
    PickerAdapter pickerAdapter;
    View.OnClickListener onClickListener;
    ImagePicker.Parameters parameters;
    Context mContext;
    /**
     * File Uri the crop writes to. It is read back on ACTION_TO_CUT to return its path, and it is
     * saved across recreation.
     */
    private Uri cropUri;
    /**
     * MediaStore entry handed to the camera. It is deleted if the capture is cancelled.
     */
    private Uri cameraUri;

    //请求所需的code
    static final int ACTION_TO_CAMERA = 1;
    static final int ACTION_TO_CUT = 2;
    static final int ACTION_TO_PREVIEW = 3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        if (savedInstanceState != null)
            cropUri = savedInstanceState.getParcelable("cropUri");
        // getIntentData must run before findViewById and setAdapter, because both read parameters.
        setContentView(R.layout.activity_image_picker);
        setNoTitle();
        getIntentData();
        findViewById();
        setAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs again after returning from the preview, where checkedList may have changed, so
        // the counter and the grid are redrawn from the shared list.
        tvConfirm.setText(getString(R.string.complete) + "("+PickerAdapter.checkedList.size()+"/"+parameters.mMaxCount+")");
        pickerAdapter.notifyDataSetChanged();
    }

    private void getIntentData() {
        parameters = (ImagePicker.Parameters) getIntent().getSerializableExtra("parameters");
    }

    private void setNoTitle() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // getSupportActionBar returns null when the theme has no action bar, and the catch lets
        // the activity carry on in that case.
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
        }
    }

    private void setAdapter() {
        ((GridLayoutManager) rv.getLayoutManager()).setSpanCount(parameters.mSpanCount);
        // Each cell is as tall as a column is wide. On a 1080 px wide screen with 3 columns, each
        // image is 360 px high. mSpanCount must be positive.
        int itemHeight = getWindowManager().getDefaultDisplay().getWidth() / parameters.mSpanCount;//屏幕的宽度除以列数
        rv.setAdapter(pickerAdapter = new PickerAdapter(this, parameters, itemHeight) {
            @Override
            public void onImageChecked(int maxCount, int checkedSize) {
                tvConfirm.setText(getString(R.string.complete) + "("+checkedSize+"/"+maxCount+")");
                // The button is grey when nothing is selected and highlighted otherwise.
                // ImagePreviewActivity.setNum uses the same scheme.
                if (PickerAdapter.checkedList.size() == 0) {
                    tvConfirm.setBackgroundResource(R.drawable.bg_item_type);
                    tvConfirm.setTextColor(Color.parseColor("#808080"));
                } else {
                    tvConfirm.setBackgroundResource(R.drawable.bg_confirm);
                    tvConfirm.setTextColor(Color.parseColor("#f0f0f0"));
                }
            }

            @Override
            public void openCamera() {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // insert creates an empty MediaStore entry, and the camera writes into its Uri.
                // The Uri is kept to delete the entry when no photo is taken; on a photo the image
                // list is reloaded.
                ContentValues values = new ContentValues(1);
                values.put(MediaStore.Images.Media.TITLE, System.currentTimeMillis() + ".jpg");
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        cameraUri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                values));
                startActivityForResult(takePictureIntent, ACTION_TO_CAMERA);
            }
        });
    }

    private void findViewById() {
        ivBack =  findViewById(R.id.iv_back);
        tvConfirm =  findViewById(R.id.tv_confirm);
        tvConfirm.setText(getString(R.string.complete) + "(0/"+parameters.mMaxCount+")");
        rv = findViewById(R.id.rv);
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.iv_back) {
                    finish();
                } else if (v.getId() == R.id.tv_confirm) {
                    onConfirmClick();
                }
            }
        };
        ivBack.setOnClickListener(onClickListener);
        tvConfirm.setOnClickListener(onClickListener);
    }

    private void onConfirmClick() {
        // Cropping happens only in single-select mode. With mMaxCount 3 and one image chosen, the
        // path is returned uncropped even if mCut is true. With nothing selected, the tap does
        // nothing.
        if (parameters.mMaxCount == 1 && PickerAdapter.checkedList.size() == 1 && parameters.mCut) {
            //单选模式下选择一张时，如果需要裁剪，先进入裁剪
            toCut();
        } else if (PickerAdapter.checkedList.size() > 0) {
            //直接返回已有数据
            setResult(RESULT_OK,
                    new Intent().putExtra("imagesList", PickerAdapter.checkedList));
            finish();
        }
    }

    void toCut() {
        // The crop output goes to a new timestamped file in the picker's images directory. The
        // crop activity is given a content Uri for the source image, which is why
        // getImageContentUri is used.
        cropUri = Uri.fromFile(new File(PickerUtils.getImagesDirPath(mContext),
                System.currentTimeMillis()+".jpg"));
        Uri picUri = PickerUtils.getImageContentUri(mContext, new File(PickerAdapter.checkedList.get(0)));
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(picUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("aspectX", parameters.mAspectX);
        intent.putExtra("aspectY", parameters.mAspectY);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG);
        intent.putExtra("outputX", parameters.mCutWidth);
        intent.putExtra("outputY", parameters.mCutHeight);
        // return-data false asks the crop to write its result to cropUri rather than return a
        // bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        startActivityForResult(intent, ACTION_TO_CUT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, except that a cancelled camera's empty entry is deleted.
        // For example, backing out of the crop leaves the picker open with its selection intact.
        if (resultCode != RESULT_OK) {
            if (requestCode == ACTION_TO_CAMERA && cameraUri != null)
                getContentResolver().delete(cameraUri, null, null);
            return;
        }

        switch (requestCode) {
            case ACTION_TO_CAMERA:

                //扫描图片目录并刷新列表
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(new File(PickerUtils.getImagesDirPath(mContext)))));
                // refreshData reloads allList so the new photo appears. The selection is left as
                // it was.
                pickerAdapter.refreshData();
                break;
            case ACTION_TO_CUT:
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(new File(PickerUtils.getImagesDirPath(mContext)))));
                // The cropped file replaces the selection, so this result always carries a
                // one-element list holding cropUri's path.
                ArrayList<String> list = new ArrayList<>();
                list.add(cropUri.getPath());
                setResult(RESULT_OK, new Intent().putExtra("imagesList", list));
                finish();
                break;
            // The preview reports RESULT_OK only from its confirm button. Its selection changes
            // are already in the shared checkedList, so the normal confirm logic decides between
            // cropping and returning.
            case ACTION_TO_PREVIEW:
                //从预览界面回来，可能会选中图片，
                onConfirmClick();
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The crop may end after the picker was recreated, so its output path must outlive this instance.
        outState.putParcelable("cropUri", cropUri);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the shared lists. A new PickerAdapter recreates them, and until then
        // ImagePreviewActivity and PreviewAdapter cannot read them.
        PickerAdapter.allList = null;
        PickerAdapter.checkedList = null;
    }
}
