package com.github.piasy.biv.view;

/**
 * Stand-in for BigImageViewer's Fresco view factory, which the registry does not serve: still
 * images get BigImageViewer's own subsampling view (animated images are shown by the caller itself).
 */
public class FrescoImageViewFactory extends ImageViewFactory {
}
