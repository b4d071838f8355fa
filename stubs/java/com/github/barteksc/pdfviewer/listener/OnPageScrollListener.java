// Stand-in for AndroidPdfViewer's OnPageScrollListener (served only as a fork that needs Android-only native code).
package com.github.barteksc.pdfviewer.listener;

public interface OnPageScrollListener {
    void onPageScrolled(int page, float positionOffset);
}
