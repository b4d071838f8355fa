// Stand-in for AndroidPdfViewer's PDFView (its served fork renders with Android-only native pdfium): pages drawn by Android's PdfRenderer, one below the other.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * load() reads the stream on a worker thread. A stream that is missing or does not start with
 * "%PDF" goes to onError. Otherwise the pages are drawn with PdfRenderer; where it cannot draw
 * them (no renderer, or a password), the view shows the page count read from the file instead.
 */
public class PDFView extends ScrollView {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![s\\w])");

    private final LinearLayout pages;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnPageScrollListener pageScrollListener;
    private boolean swipe = true;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipe && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipe && super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int page = 0;
        while (page < pages.getChildCount() - 1 && pages.getChildAt(page + 1).getTop() <= t) {
            page++;
        }
        int range = pages.getHeight() - getHeight();
        if (pageScrollListener != null && range > 0) {
            pageScrollListener.onPageScrolled(page, t / (float) range);
        }
    }

    public class Configurator {
        private final InputStream stream;
        private int defaultPage;
        private OnPageScrollListener onPageScroll;
        private OnErrorListener onError;
        private boolean enableSwipe = true;

        private Configurator(InputStream stream) {
            this.stream = stream;
        }

        public Configurator enableSwipe(boolean enable) {
            this.enableSwipe = enable;
            return this;
        }

        /** The stand-in scrolls vertically only; these display options are taken and not used. */
        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        /**
         * There is no zoom in this stub at all, by double tap or by pinch, unlike
         * AndroidPdfViewer, where both zoom the pages.
         */
        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        /** PdfRenderer opens no encrypted file, so a password is not used either. */
        public Configurator password(String password) {
            return this;
        }

        public Configurator scrollHandle(Object handle) {
            return this;
        }

        public Configurator defaultPage(int page) {
            this.defaultPage = page;
            return this;
        }

        public Configurator onPageScroll(OnPageScrollListener listener) {
            this.onPageScroll = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            this.onError = listener;
            return this;
        }

        public void load() {
            swipe = enableSwipe;
            pageScrollListener = onPageScroll;
            pages.removeAllViews();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final byte[] pdf = read();
                        // Every page is drawn here before anything is shown, each as a bitmap as
                        // wide as the screen. AndroidPdfViewer instead draws only the parts in
                        // view as it scrolls, so memory use here grows with the page count.
                        final List<Bitmap> drawn = render(pdf);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                show(pdf, drawn);
                            }
                        });
                    } catch (final IOException e) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (onError != null) onError.onError(e);
                            }
                        });
                    }
                }
            }).start();
        }

        private byte[] read() throws IOException {
            if (stream == null) throw new IOException("No PDF stream");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = stream) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            byte[] pdf = out.toByteArray();
            if (pdf.length < 4 || !new String(pdf, 0, 4, StandardCharsets.ISO_8859_1).equals("%PDF")) {
                throw new IOException("Not a PDF file");
            }
            return pdf;
        }

        /** The pages as bitmaps as wide as the screen, or none where PdfRenderer cannot draw them. */
        private List<Bitmap> render(byte[] pdf) {
            List<Bitmap> drawn = new ArrayList<>();
            File file = null;
            try {
                file = File.createTempFile("pdfview", ".pdf", getContext().getCacheDir());
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(pdf);
                }
                int width = getResources().getDisplayMetrics().widthPixels;
                try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))) {
                    for (int i = 0; i < renderer.getPageCount(); i++) {
                        try (PdfRenderer.Page page = renderer.openPage(i)) {
                            Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth())),
                                    Bitmap.Config.ARGB_8888);
                            bitmap.eraseColor(Color.WHITE);
                            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                            drawn.add(bitmap);
                        }
                    }
                }
            } catch (Throwable t) {
                drawn.clear(); // no renderer here (or an encrypted file): the page count is shown instead
            } finally {
                if (file != null) file.delete();
            }
            return drawn;
        }

        private void show(byte[] pdf, List<Bitmap> drawn) {
            for (Bitmap bitmap : drawn) {
                ImageView page = new ImageView(getContext());
                page.setAdjustViewBounds(true);
                page.setImageBitmap(bitmap);
                pages.addView(page);
            }
            if (drawn.isEmpty()) {
                Matcher matcher = PAGE.matcher(new String(pdf, StandardCharsets.ISO_8859_1));
                int count = 0;
                while (matcher.find()) count++;
                TextView text = new TextView(getContext());
                text.setText("PDF，共 " + count + " 页");
                pages.addView(text);
            }
            // The default page applies only when pages were drawn, because the page-count text is
            // a single child; AndroidPdfViewer opens at that page either way. The scroll is posted
            // so that it runs after the pages have been laid out and have their tops.
            if (defaultPage > 0 && defaultPage < pages.getChildCount()) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        scrollTo(0, pages.getChildAt(defaultPage).getTop());
                    }
                });
            }
        }
    }
}
