/*
 * Settings screen that shows the cache size and app version, clears the cache, opens the password,
 * rating and about screens, logs out, and runs an in-app update. The update path is a chain: a
 * click requests the install permission, getApp posts to the version endpoint on an OkHttp thread,
 * uiHandler receives the parsed result on the main thread, downApk shows a prompt, downloadAPK
 * streams the file on a worker thread, and mUpdateProgressHandler drives the progress bar and
 * finally installAPK. Fields written by one step (force, proBar, downDialog, mSavePath, mProgress)
 * are read by later steps, so the steps only work in that order.
 */
package com.cyrator.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.BindView;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;
import com.cyrator.R;
import com.cyrator.utils.ActivityControl;
import com.cyrator.utils.CleanDataUtils;
import com.cyrator.utils.SystemUtil;
import com.cyrator.utils.ToastUtils;
import com.cyrator.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@Layout(R.layout.activity_set)
public class SetActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.cache)
    private LinearLayout cache;//清理缓存
    @BindView(R.id.changeLoginPsw)
    private LinearLayout changeLoginPsw;//修改登录密码
    @BindView(R.id.changeTransactionPsw)
    private LinearLayout changeTransactionPsw;//修改交易密码
    @BindView(R.id.rating)
    private LinearLayout rating;//评分
    @BindView(R.id.about)
    private LinearLayout about;//关于
    @BindView(R.id.checkUp)
    private LinearLayout checkUp;//检查更新
    @BindView(R.id.logOut)
    private Button logOut;//退出登录
    @BindView(R.id.cacheNum)
    private TextView cacheNum;
    @BindView(R.id.version)
    private TextView version;
    private Dialog downDialog;
    /**
     * Built anew on each logout click by showOperation; the yes and no listeners dismiss whichever
     * instance is current.
     */
    private Dialog operation;//退出登录确认弹框
    /**
     * Screen size in pixels, captured in initViews and used only to size the logout confirmation
     * dialog.
     */
    private int width;
    private int height;
    private String driverUrl;
    /**
     * Set by uiHandler before downApk runs; true makes the update dialog cancellable and shows its
     * dismiss button, while false leaves only the update button.
     */
    private boolean force=false;
    private String name;
    private String phone;
    private ProgressBar proBar;
    /**
     * Main-thread receiver for getApp's callbacks: what 10 carries a message string to toast, and
     * what 1 carries the server's result object to compare against the installed version code.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    ToastUtils rToastUtils = new ToastUtils(SetActivity.this, msg.obj.toString());
                    rToastUtils.show();
                    break;
                case 1:
                    JSONObject data= (JSONObject) msg.obj;
                    int version=data.getIntValue("currentVersion");
                    String url=data.getString("url");
                    String content=data.getString("content");
                    int minVersion=data.getIntValue("minVersion");
                    Boolean isForce=data.getBoolean("isForce");
                    try {
                        // A prompt appears only when the server's currentVersion is strictly
                        // greater than the installed versionCode. For example, with installed 5
                        // and currentVersion 7, isForce false and minVersion 4 give force true (a
                        // dismissable dialog), while minVersion 6 or isForce true give force false
                        // (update only). A missing isForce is null, and unboxing it throws, which
                        // the catch absorbs so that no dialog appears.
                        if (version>getVersionCode()){
                            if (isForce){
                                force=false;
                            }else {
                                if (minVersion>getVersionCode()){
                                    force=false;
                                }else {
                                    force=true;
                                }
                            }
                            downApk(url,content);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void initViews() {
        SystemUtil.setStatus(this);

        // Display size is read here because showOperation multiplies these values, so this must
        // run before any logout click.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        Utils.initFontScale(this);
    }

    @Override
    public void initDatas(JumpParameter JumpParameter) {
        ActivityControl.getInstance().add(this);
        driverUrl=getIntent().getStringExtra("driverUrl");
        name=getIntent().getStringExtra("name");
        phone=getIntent().getStringExtra("phone");
        // An extra of 1 hides the trade-password row, and a missing extra defaults to 0 and keeps
        // it visible; isSkPeople below works the same way for the login-password row.
        int i=getIntent().getIntExtra("isZhiDriver",0);
        if (i==1){
            changeTransactionPsw.setVisibility(View.GONE);
        }
        int i1=getIntent().getIntExtra("isSkPeople",0);
        if (i1==1){
            changeLoginPsw.setVisibility(View.GONE);
        }
        try {
            // A failure reading the cache size only leaves the label unchanged; it does not stop
            // the listener setup below.
            cacheNum.setText(CleanDataUtils.getTotalCacheSize(SetActivity.this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        version.setText("V"+getVersion());
        cache.setOnClickListener(this);
        changeLoginPsw.setOnClickListener(this);
        changeTransactionPsw.setOnClickListener(this);
        checkUp.setOnClickListener(this);
        logOut.setOnClickListener(this);
        about.setOnClickListener(this);
        rating.setOnClickListener(this);
    }

    /**
     * Returns the package versionName, which initDatas shows after a "V". If the lookup fails, the
     * fallback text is returned instead, so the label then reads "V" followed by that message.
     */
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "无法获取到版本号";
        }
    }

    @Override
    public void setEvents() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cache:
                // The size is read again after clearing so the label shows what remains.
                CleanDataUtils.clearAllCache(SetActivity.this);
                try {
                    cacheNum.setText(CleanDataUtils.getTotalCacheSize(SetActivity.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.changeLoginPsw:
                Intent i = new Intent(SetActivity.this, ChangeLoginActivity.class);
                startActivityForResult(i, 1);
                break;
            case R.id.changeTransactionPsw:
                Intent i1 = new Intent(SetActivity.this, ChangeActivity.class);
                startActivity(i1);
                break;
            case R.id.checkUp:
                // The install-packages permission is requested before checking for updates so that
                // the downloaded file can be installed later; only a grant proceeds to getApp.
                XXPermissions.with(this)
                        .permission("android.permission.REQUEST_INSTALL_PACKAGES")
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                getApp();
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                // never is true when the user chose not to be asked again, so the
                                // system settings page is the only place left to grant the
                                // permission.
                                if (never) {
                                    new ToastUtils(SetActivity.this, "读写被永久拒绝授权，请手动授予权限，否则可能导致无法使用").show();
                                    // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                    XXPermissions.startPermissionActivity(SetActivity.this, permissions);
                                } else {
                                    new ToastUtils(SetActivity.this, "获取权限失败，无法安装，重新点击获取权限").show();
                                }
                            }
                        });
                break;
            case R.id.rating:
                Intent i2 = new Intent(SetActivity.this, RatingActivity.class);
                i2.putExtra("name",name);
                i2.putExtra("phone",phone);
                startActivity(i2);
                break;
            case R.id.about:
                Intent i3 = new Intent(SetActivity.this, WebViewActivity.class);
                i3.putExtra("url", "https://api.example/andriod-about.html");
                startActivity(i3);
                break;
            case R.id.logOut:
                showOperation("确定退出登录?");
                break;
        }
    }


    /**
     * Builds and shows a modal confirmation with the given text: yes clears session data and
     * returns to login, and no only dismisses. The dialog is sized from width and height, so a
     * 1080×1920 screen gives 864×480 pixels, and touches outside it do not close it.
     */
    public void showOperation(String mean) {
        View contentView = LayoutInflater.from(SetActivity.this).inflate(R.layout.iscancelpay, null);
        TextView message = contentView.findViewById(R.id.message);
        TextView yes = contentView.findViewById(R.id.yes);
        TextView no = contentView.findViewById(R.id.no);
        message.setText(mean);
        //确认退出登录点击事件
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences share = getSharedPreferences("sthj", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = share.edit();
                SharedPreferences share1 = getSharedPreferences("sthj", Context.MODE_PRIVATE);
                // The stored password is overwritten with an empty value only when it is already
                // empty, so a saved password survives logout while the token, the bt flags and the
                // balances are reset.
                String pswSAF=share1.getString("psw","");
                if (pswSAF.length()==0){
                    editor.putString("psw","");
                }
                editor.putString("token", "");
                editor.putString("bt", "0");
                editor.putString("defBt", "0");
                editor.putString("balance", "");
                editor.putString("zsBalance", "");
                // commit writes synchronously, so the LoginActivity started below already sees the
                // cleared token.
                editor.commit();
                // Broadcasts the finish action to any registered receivers before the login screen
                // opens.
                Intent mIntent = new Intent("receiver_action_finish_a");
                sendBroadcast(mIntent);
                Intent i = new Intent(SetActivity.this, LoginActivity.class);
                startActivity(i);
                finish();
                operation.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operation.dismiss();
            }
        });
        operation = new Dialog(SetActivity.this, R.style.testDialog); // 样式Dialog
        operation.addContentView(contentView, new ViewGroup.LayoutParams(width * 4 / 5, height / 4));
        operation.setCanceledOnTouchOutside(false);
        operation.show();
    }

    /**
     * Integer versionCode of the installed package, compared against currentVersion and minVersion
     * from the server; it throws if the package lookup fails, and uiHandler catches that.
     */
    private int getVersionCode() throws Exception {
        String packageName = getPackageName();
        PackageInfo packInfo =
                getPackageManager().getPackageInfo(packageName, 0);
        return packInfo.versionCode;
    }
    /**
     * Posts category 1 with the saved session token to the version endpoint. Results arrive on an
     * OkHttp background thread and are handed to uiHandler, so views are never touched from that
     * thread.
     */
    private void getApp() {
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("category", "1")
                .build();
        Request request = new Request.Builder()
                .url("https://api.example/driver/version")
                .header("token", getSharedPreferences("sthj", Context.MODE_PRIVATE).getString("token", "") )
                .post(formBody)
                .build();
        Call call = okHttpClient.newCall(request);
        // 加入队列
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message rMessage = new Message();
                rMessage.what = 10;
                rMessage.obj = "网络异常，获取失败，请重新升级";
                uiHandler.sendMessage(rMessage);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // response.isSucessful()如果返回码是200-300之间时表示服务器可以处理该请求，这里的处理有可能是正确处理，也可能是错误的处理，依赖于服务器端该请求的具体代码
                if (response.isSuccessful()) {
                    String result = response.body().string();

                    JSONObject datas = JSONObject.parseObject(result);
                    int code = datas.getIntValue("code");

                    // Only a body code of 200 passes the result object on; any other code shows
                    // the server's message, or a fallback when it has none.
                    if (code == 200) {
                        Message rMessage = new Message();
                        rMessage.what = 1;
                        rMessage.obj = datas.getJSONObject("result");
                        uiHandler.sendMessage(rMessage);
                    } else {
                        //业务异常
                        Message rMessage = new Message();
                        rMessage.what = 10;
                        rMessage.obj  = datas.getString("message") != null ? datas.getString("message") : "网络异常，获取失败，请重新升级";
                        uiHandler.sendMessage(rMessage);
                    }
                } else {
                    // A non-2xx status is closed and reported through onFailure, so the user sees
                    // the same network-error toast as for a connection failure.
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }
        });
    }
    // 提示更新弹框
    public void downApk(final  String downUrl,String contentText) {
        // Shows the update prompt with the server's notes. Pressing update starts downloadAPK,
        // swaps the text and buttons for the progress bar, and locks the dialog against cancelling
        // so it stays open until the handler dismisses it. proBar is kept in a field because the
        // handler updates it.
        View contentView = LayoutInflater.from(this).inflate(R.layout.down_apk, null);
        proBar=contentView.findViewById(R.id.proBar);
        TextView yes=contentView.findViewById(R.id.yes);
        TextView no=contentView.findViewById(R.id.no);
        TextView content=contentView.findViewById(R.id.content);
        LinearLayout proBarLL=contentView.findViewById(R.id.proBarLL);
        // An empty content string keeps the layout's default text.
        if (!contentText.isEmpty()) content.setText(contentText);
        if (!force) no.setVisibility(View.GONE);
        else no.setVisibility(View.VISIBLE);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadAPK(downUrl);
                proBarLL.setVisibility(View.VISIBLE);
                content.setVisibility(View.GONE);
                yes.setVisibility(View.GONE);
                no.setVisibility(View.GONE);
                downDialog.setCancelable(false);
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downDialog.dismiss();
            }
        });
        downDialog = new Dialog(this, R.style.testDialog1); // 样式Dialog
        downDialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        downDialog.setCanceledOnTouchOutside(false);
        // Cancellation follows force: the back key can close the dialog only when force is true.
        downDialog.setCancelable(force);
        downDialog.show();
    }
    private String mVersion_name = "1.0";
    /* 下载包安装路径 */
    private String mSavePath;
    /**
     * Percentage written by the download thread and read by the handler on the main thread.
     */
    private int mProgress;
    /*是否取消更新*/
    private boolean mIsCancel = false;

    /**
     * Streams the file at the URL into a folder on external storage on a new thread, in reads of
     * 1024 bytes. It posts 1 after every read, 2 once the stream ends, and 3 when storage is not
     * mounted or any exception occurs.
     */
    private void downloadAPK( final String apk_file_url){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Without mounted external storage, no download is attempted and the failure
                    // message is posted.
                    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                        String sdpath = Environment.getExternalStorageDirectory() + "/";
                        mSavePath = sdpath + "sthj";
                        File dir = new File(mSavePath);
                        if(!dir.exists()){
                            //创建文件夹
                            dir.mkdir();
                        }
                        URL url = new URL(apk_file_url);
                        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                        conn.connect();
                        //获取输入流
                        InputStream is = conn.getInputStream();
                        //获取文件大小
                        int length = conn.getContentLength();
                        File apkFile = new File(mSavePath,"1.2.5");
                        FileOutputStream fos = new FileOutputStream(apkFile);
                        int count = 0;
                        byte[] buf = new byte[1024];
                        while (!mIsCancel){
                            int numread = is.read(buf);
                            count += numread;
                            // Progress is the share of Content-Length read so far; for example,
                            // 512,000 of 2,048,000 bytes gives 25.
                            mProgress = (int) (((float) count / length) * 100);
                            mUpdateProgressHandler.sendEmptyMessage(1);
                            // read returns -1 at the end of the stream, which posts the install
                            // message and ends the loop before anything more is written.
                            if (numread < 0){
                                mUpdateProgressHandler.sendEmptyMessage(2);
                                // 下载完了，开始安装
                                break;
                            }
                            //写入文件
                            fos.write(buf, 0, numread);
                        }
                        fos.close();
                        is.close();
                    } else {
                        mUpdateProgressHandler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mUpdateProgressHandler.sendEmptyMessage(3);
                }
            }
        }).start();
    }

    /**
     * Main-thread handler for downloadAPK: 1 updates the bar, 2 closes the dialog and installs,
     * and 3 closes the dialog and asks the user to try again.
     */
    private Handler mUpdateProgressHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // 更新进度
                case 1:

                    proBar.setProgress(mProgress);
                    break;
                // 下载完了，开始安装
                case 2:

                    downDialog.dismiss();
                    installAPK();
                    break;
                // 下载失败
                case 3:
                    downDialog.dismiss();
                    new ToastUtils(SetActivity.this, "下载失败，请重新升级").show();
                    break;
            }
        }
    };

    /**
     * Opens the system package installer for the downloaded file, or returns silently if the file
     * is missing.
     */
    private void installAPK()
    {
        File apkFile = new File(mSavePath, "1.2.5");
        if (!apkFile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try{
            // From Android N a plain file URI cannot be handed to another app, so a FileProvider
            // content URI under the package name plus ".fileProvider" is used, with read
            // permission granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri apkuri = FileProvider.getUriForFile(this, getPackageName()+".fileProvider",
                        apkFile);
                intent.setDataAndType(apkuri,"application/vnd.android.package-archive");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // 判断是否有未知应用安装权限
                    if (!getPackageManager().canRequestPackageInstalls()) {
                        startInstallPermissionSettingActivity();
                        return;
                    }
                }
            }else {
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // The installer starts only if some activity can handle the intent, which avoids an
            // exception when none exists.
            if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {

                startActivity(intent);
            }
        }catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system page where the user can allow this app to install packages.
     */
    private void startInstallPermissionSettingActivity() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
