package com.github.piasy.biv.loader.fresco;

import android.content.Context;

import com.github.piasy.biv.loader.ImageLoader;
import com.github.piasy.biv.loader.glide.GlideImageLoader;

/**
 * Stand-in for BigImageViewer's Fresco loader, which the registry does not serve: it hands on to
 * BigImageViewer's served Glide loader, which downloads and caches the image the same way.
 */
public final class FrescoImageLoader {

    public static ImageLoader with(Context context) {
        return GlideImageLoader.with(context);
    }
}
