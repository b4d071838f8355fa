// Stand-in for AndroidPdfViewer's OnErrorListener (served only as a fork that needs Android-only native code).
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
