/*
 * Shows either a PDF or a web page, chosen by the launching intent. When a "driverUrl" extra is
 * present, showPdf hides the WebView, downloads the document on a background task and hands the
 * stream to the PDFView. Otherwise the WebView is configured and loads the "url" extra with the
 * saved token as a request header. Once a page finishes loading, the title is set to the page's
 * title, or to a fixed text when "type" is 1. The lifecycle overrides forward pause, resume and
 * destroy to the WebView in both modes.
 */
package com.cyrator.activitys;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.BindView;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;
import com.cyrator.R;
import com.cyrator.utils.SystemUtil;
import com.cyrator.utils.ToastUtils;
import com.cyrator.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

@Layout(R.layout.activity_webview)
public class WebViewActivity extends BaseActivity {
    @BindView(R.id.webView)
    private WebView webView;
    @BindView(R.id.pdfView)
    private PDFView pdfView;
    @BindView(R.id.title)
    private TextView title;
    private String url,driverUrl;
    /**
     * Read from the "type" extra with default 0; only the value 1 changes behaviour, replacing the
     * page title with a fixed text.
     */
    private int type = 0;

    @Override
    public void initViews() {
        //设置全屏沉浸
        SystemUtil.setStatus(this);
        Utils.initFontScale(this);
    }

    @Override
    public void initDatas(JumpParameter parameter) {
        driverUrl = getIntent().getStringExtra("driverUrl");
        type = getIntent().getIntExtra("type",0);
        // A non-null "driverUrl" takes priority, so the "url" extra is never read in PDF mode.
        if(driverUrl!=null){
            showPdf(driverUrl);
        }else{

            url = getIntent().getStringExtra("url");
            Map<String, String> params = new HashMap<>();
            // The token comes from the "sthj" preferences and falls back to an empty string, so
            // the header is always sent, possibly empty.
            params.put("token",getSharedPreferences("sthj",Context.MODE_PRIVATE).getString("token",""));

            WebSettings settings = webView.getSettings();
            webView.setVerticalScrollbarOverlay(true);
            //如果访问的页面中要与Javascript交互，则WebView必须设置支持Javascript
            settings.setDomStorageEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setSupportZoom(true);
            settings.setTextZoom(140);
            // The header map applies only to this first request; later links go through
            // shouldOverrideUrlLoading, which reloads them without the token header.
            webView.loadUrl(url,params);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // 使用WebView加载显示url
                    webView.loadUrl(url);
                    // Returning true tells the WebView the app handled the navigation, so links
                    // open inside this view instead of an external browser.
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Runs after every finished page, so when type isn't 1 the title follows each
                    // page the user navigates to.
                    if(type==1){
                        title.setText("代收款委托书");
                    }else{
                        title.setText(view.getTitle());
                    }
                }
            });
        }
    }

    private void showPdf(String url){
        pdfView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        // PDF mode takes its title from the "title" extra rather than from the document.
        title.setText(getIntent().getStringExtra("title"));
        new AsyncTask<String, Void, InputStream>(){

            @Override
            protected InputStream doInBackground(String... strings) {
                // Stays null unless the server answers with exactly 200; any other code or a
                // thrown exception leaves it null, and only a stack trace is printed.
                InputStream inputStream = null;
                try {
                    URL url = new URL(strings[0]);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                    urlConnection.setRequestMethod("GET");
                    urlConnection.setDoInput(true);
                    // Connect and read each give up after 10 seconds, which surfaces as an
                    // IOException caught below.
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setReadTimeout(10000);
                    urlConnection.connect();
                    if(urlConnection.getResponseCode()==200){
                        inputStream = urlConnection.getInputStream();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return inputStream;
            }

            @Override
            protected void onPostExecute(InputStream inputStream) {
                // Runs on the main thread, where views may be touched; the stream, null included,
                // goes straight to the PDFView builder, which renders from the first page with
                // vertical scrolling.
                super.onPostExecute(inputStream);
                pdfView.fromStream(inputStream)
                        .enableSwipe(true)//是否允许翻页，默认是允许翻页
                        .swipeHorizontal(false)// 设置横向滑动
                        .enableDoubletap(true)//支持双击操作
                        .defaultPage(0)
                        .onPageScroll(new OnPageScrollListener() {
                            @Override
                            public void onPageScrolled(int currentPage, float positionOffset) {
                            }
                        })
                        .onError(new OnErrorListener() {
                            @Override
                            public void onError(Throwable t) {
                                // A failure reported by the PDF loader becomes a toast asking the
                                // user to retry, and the screen stays open.
                                new ToastUtils(WebViewActivity.this, "加载失败，请重试").show();
                            }
                        })
                        .enableAnnotationRendering(false)//是否呈现pdf文档中的注释或表单
                        .password(null)//输入密码
                        .scrollHandle(null)
                        .load();
            }
        }.execute(url);
    }

    @Override
    public void setEvents() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroyed in both modes, since the WebView is bound from the layout even when it is
        // hidden for a PDF.
        webView.destroy();
    }

}
