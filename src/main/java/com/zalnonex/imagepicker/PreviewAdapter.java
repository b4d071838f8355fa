/*
 * Supplies the preview pager with one page per entry in PickerAdapter.allList. The list is read on
 * every call, so the page count follows refreshes. Each page is inflated, added to the container
 * and returned as its own key.
 */
package com.zalnonex.imagepicker;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.github.piasy.biv.indicator.progresspie.ProgressPieIndicator;
import com.github.piasy.biv.view.BigImageView;
import com.github.piasy.biv.view.FrescoImageViewFactory;

import java.io.File;

/**
 * 预览
 */
public class PreviewAdapter extends PagerAdapter {

    @Override
    public int getCount() {
        return PickerAdapter.allList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String url = PickerAdapter.allList.get(position);
        // The page is inflated without a parent and added by hand. The view itself is the key
        // returned here, matched by identity in isViewFromObject and removed in destroyItem.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_preview, null);
        container.addView(view);
        BigImageView iv = view.findViewById(R.id.iv_item);
        ImageView ivGif = view.findViewById(R.id.iv_gif);

        // GIFs go to a plain ImageView through Glide so they play as animations. Other images are
        // shown in the zoomable BigImageView from a file Uri.
        if(PickerUtils.isGifFile(new File(url))){
            ivGif.setVisibility(View.VISIBLE);
            iv.setVisibility(View.GONE);

            Glide.with(container.getContext()).load(url).into(ivGif);
        }else {
            ivGif.setVisibility(View.GONE);
            iv.setVisibility(View.VISIBLE);
            iv.setImageViewFactory(new FrescoImageViewFactory());
            iv.setProgressIndicator(new ProgressPieIndicator());
            iv.showImage(Uri.fromFile(new File(url)));
        }

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
