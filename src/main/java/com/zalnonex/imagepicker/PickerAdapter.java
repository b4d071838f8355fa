/*
 * Grid adapter for the picker: each cell shows one path from allList, loaded with Glide, with an
 * optional camera tile first. Tapping a check box edits the static checkedList, which keeps the
 * order images were picked in, and then reports the new count through onImageChecked. Tapping the
 * image opens the preview. openCamera and onImageChecked are left to the activity that creates the
 * adapter. allList and checkedList are static so that ImagePreviewActivity and PreviewAdapter can
 * share them.
 */
package com.zalnonex.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;

/**
 * 该列表适配器为照片列表
 */
public abstract class PickerAdapter extends RecyclerView.Adapter<PickerAdapter.Holder> {
    //所有选中的图片地址，单选选中为1，多选大于1
    public static ArrayList<String> checkedList;
    //所有图片地址都存在这里
    public static ArrayList<String> allList;

    Activity mActivity;
    ImagePicker.Parameters mParameters;
    int mItemHeight;//item的高度

    /**
     * Replaces both static lists, so each new adapter starts with an empty selection and a freshly
     * loaded image list. PickerUtils.getImages runs on the calling thread.
     */
    public PickerAdapter(Activity activity, ImagePicker.Parameters parameters, int h) {
        mActivity = activity;
        mParameters = parameters;
        this.mItemHeight = h;
        checkedList = new ArrayList<>();
        allList = new ArrayList<>();
        allList.addAll(PickerUtils.getImages(mActivity, parameters.mFilterGif));
    }

    //刷新列表数据，主动数目变更时调用
    public void refreshData() {
        // Refills allList in place. checkedList is untouched, so images chosen before a photo was
        // taken stay chosen.
        allList.clear();
        allList.addAll(PickerUtils.getImages(mActivity, mParameters.mFilterGif));
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_image_photo_picker, viewGroup, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        final String item;
        // With the camera tile on, position 0 is the camera and position p shows allList[p - 1].
        // For example, position 4 shows allList[3].
        if (mParameters.mUseCamera) {
            if (position == 0)
                item = "camera";
            else
                item = allList.get(position - 1);
        } else {
            item = allList.get(position);
        }

        // The "camera" marker identifies the tile. It has no check box or type label, and tapping
        // it opens the camera.
        if ("camera".equals(item)) {
            holder.llCheck.setVisibility(View.GONE);
            holder.tvType.setVisibility(View.GONE);
            holder.iv.setImageResource(R.drawable.camera);
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCamera();
                }
            });

        } else {
            holder.llCheck.setVisibility(View.VISIBLE);
            // Single-select shows a radio mark. Multi-select shows the 1-based order of selection,
            // so the second image picked shows 2.
            if (checkedList.contains(item)) {
                if (mParameters.mMaxCount == 1) {
                    holder.tvCheck.setBackgroundResource(R.drawable.radio_checked);
                    holder.tvCheck.setText("");
                } else {
                    holder.tvCheck.setBackgroundResource(R.drawable.bg_green_circle);
                    holder.tvCheck.setText((checkedList.indexOf(item) + 1) + "");
                }
            } else {
                holder.tvCheck.setBackgroundResource(R.drawable.radio_unchecked);
                holder.tvCheck.setText("");
            }


            holder.llCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Single-select replaces the previous choice. Multi-select adds only while
                    // below mMaxCount, so a tap at the limit is ignored. notifyDataSetChanged
                    // redraws every cell because removing one image renumbers those picked after
                    // it.
                    if (!checkedList.contains(item)) {
                        if (mParameters.mMaxCount == 1) {
                            checkedList.clear();
                            checkedList.add(item);
                            notifyDataSetChanged();
                            onImageChecked(mParameters.mMaxCount, checkedList.size());
                        } else if (checkedList.size() < mParameters.mMaxCount) {
                            checkedList.add(item);
                            notifyDataSetChanged();
                            onImageChecked(mParameters.mMaxCount, checkedList.size());
                        }
                    } else {
                        checkedList.remove(item);
                        notifyDataSetChanged();
                        onImageChecked(mParameters.mMaxCount, checkedList.size());
                    }
                }
            });

            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preview is started through the activity so its result reaches
                    // ImagePickerActivity.onActivityResult as ACTION_TO_PREVIEW. The camera offset
                    // is removed so that "position" indexes allList, as the pager does.
                    mActivity.startActivityForResult(new Intent(mActivity, ImagePreviewActivity.class)
                            .putExtra("position", mParameters.mUseCamera ?  position - 1 : position)
                    .putExtra("count", mParameters.mMaxCount), ImagePickerActivity.ACTION_TO_PREVIEW);
                }
            });

            Glide.with(mActivity)
                    .load(item)
                    .apply(new RequestOptions().dontAnimate())
                    .into(holder.iv);


            // The gif label comes from checking the file itself.
            if (PickerUtils.isGifFile(new File(item))) {
                holder.tvType.setVisibility(View.VISIBLE);
                holder.tvType.setText("gif");
            } else {
                holder.tvType.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra cell is counted for the camera tile.
        if (mParameters.mUseCamera)
            return allList.size() + 1;
        else
            return allList.size();
    }

    public abstract void openCamera();//打开相机，由子类实现

    public abstract void onImageChecked(int maxCount, int checkedSize);//选中数目变化时回调，用于更新底部按钮


    /**
     * An inner class so it can read mItemHeight. The image height is fixed once per holder, which
     * makes each cell as tall as a column is wide.
     */
    class Holder extends RecyclerView.ViewHolder {

        ImageView iv;
        LinearLayout llCheck;
        TextView tvCheck, tvType;

        public Holder(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv);
            llCheck = itemView.findViewById(R.id.ll_check);
            tvCheck = itemView.findViewById(R.id.tv_check);

            ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
            layoutParams.height = mItemHeight;
            iv.setLayoutParams(layoutParams);

            tvType = itemView.findViewById(R.id.tv_type);

        }
    }
}
