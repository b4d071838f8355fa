/*
 * Runs the driver login screen. It restores the saved phone, password and consent flag from the
 * "sthj" preferences, lets the user switch between SMS-code and password login, and posts the
 * chosen form to the server with OkHttp. Network callbacks run off the main thread, so they only
 * build a Message for uiHandler, which starts the resend countdown, shows errors or navigates
 * after a successful login. On first run a consent dialog blocks the screen until the user agrees,
 * which saves seeXy=1, or declines, which closes the activity. Returning from registration
 * switches to password mode and pre-fills the new credentials.
 */
package com.cyrator.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.BindView;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;
import com.cyrator.MainActivity;
import com.cyrator.R;
import com.cyrator.modes.Company;
import com.cyrator.utils.LoadingDialog;
import com.cyrator.utils.ToastUtils;
import com.cyrator.utils.Utils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@Layout(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    /**
     * True while the SMS-code panel is active. The login click handler, login() and the response
     * callback all branch on it to choose which phone field, which endpoint and which body to use.
     */
    private boolean isCodeLogin = true;
    /**
     * Filled from the login response on the OkHttp thread and read by uiHandler case 2 when
     * opening SearchCarActivity. It is only set when the response carries a "driver" object.
     */
    private String name;
    private Company company = new Company();

    /**
     * Screen size captured in initViews. showUpHD sizes the consent dialog from these values, so
     * they must be set before it runs.
     */
    private int width, height;
    private Dialog loading;
    /**
     * Serves both as the request code when RegisterActivity is started and as the result code that
     * onActivityResult expects back.
     */
    public static final int requestCode = 1;

    @BindView(R.id.register)
    private TextView register;
    @BindView(R.id.login)
    private Button login;
    @BindView(R.id.quickPhone)
    private EditText quickPhone;
    @BindView(R.id.code)
    private EditText code;
    /**
     * Send-code button. The countdown timer disables it and relabels it while a resend is blocked.
     */
    @BindView(R.id.geiCode)
    private TextView txt;
    @BindView(R.id.loginStyle)
    private TextView loginStyle;

    @BindView(R.id.quickLoginAccLL)
    private LinearLayout quickLoginAccLL;
    @BindView(R.id.quickCodeLL)
    private LinearLayout quickCodeLL;
    @BindView(R.id.accountPswRemember)
    private RelativeLayout accountPswRemember;
    @BindView(R.id.accountPswLoginAccLL)
    private LinearLayout accountPswLoginAccLL;
    @BindView(R.id.accountPswLoginLL)
    private LinearLayout accountPswLoginLL;

    @BindView(R.id.pswPhone)
    private EditText pswPhone;
    @BindView(R.id.accountPsw)
    private EditText accountPsw;
    @BindView(R.id.rememberPsw)
    private CheckBox rememberPsw;
    @BindView(R.id.forgotPsw)
    private TextView forgotPsw;
    @BindView(R.id.seeXy)
    private CheckBox seeXy;
    @BindView(R.id.showXY)
    private TextView showXY;
    @BindView(R.id.mZe)
    private TextView mZe;
    @BindView(R.id.yinSi)
    private TextView yinSi;

    /**
     * Kept as a field so the consent dialog's "yes" listener can dismiss the dialog that was
     * created later in showUpHD.
     */
    private Dialog userXY;

    @Override
    public void initViews() {
        // The same loading dialog instance is shown before login() and dismissed by uiHandler on
        // success or on error.
        loading = LoadingDialog.createLoadingDialog(this);
        // Width and height are in pixels of the default display. They only feed the consent dialog
        // layout.
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        Utils.initFontScale(this);
    }

    @Override
    public void initDatas(JumpParameter jumpParameter) {
        // An empty default means nothing was saved yet. "psw" holds an empty string whenever the
        // last login had "remember password" unchecked, and seeXy stays 0 until the consent dialog
        // is accepted.
        String phone = getSharedPreferences("sthj", Context.MODE_PRIVATE).getString("phone", "");
        String psw = getSharedPreferences("sthj", Context.MODE_PRIVATE).getString("psw", "");
        int see = getSharedPreferences("sthj", Context.MODE_PRIVATE).getInt("seeXy", 0);

        if (phone.length() != 0) {
            quickPhone.setText(phone);
            pswPhone.setText(phone);
        }

        // A saved password implies the user chose "remember". In that case the box is re-checked
        // and both phone fields plus the password field are pre-filled.
        if (psw.length() == 0) {
            rememberPsw.setChecked(false);
        } else {
            rememberPsw.setChecked(true);
            quickPhone.setText(phone);
            pswPhone.setText(phone);
            accountPsw.setText(psw);
        }
        // The first-run consent dialog appears only until its "yes" button stores seeXy=1.
        if (see == 0) {
            showUpHD();
        }

        // Requesting a code requires a non-empty phone and a ticked agreement box. Unlike the
        // login button, this path does not enforce the 11-character length.
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (quickPhone.getText().length() == 0) {
                    new ToastUtils(LoginActivity.this, "请输入手机号").show();
                    return;
                }
                if (seeXy.isChecked()) {
                    getCode();
                } else {
                    new ToastUtils(LoginActivity.this, "请先阅读或同意协议").show();
                }
            }
        });

        forgotPsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, ForgotLoginActivity.class));
            }
        });

        // Toggles between the SMS-code panel and the password panel by swapping visibility, then
        // flips isCodeLogin and relabels the switch with the mode it would switch to next.
        loginStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCodeLogin) {

                    quickLoginAccLL.setVisibility(View.GONE);
                    quickCodeLL.setVisibility(View.GONE);
                    accountPswRemember.setVisibility(View.VISIBLE);
                    accountPswLoginAccLL.setVisibility(View.VISIBLE);
                    accountPswLoginLL.setVisibility(View.VISIBLE);

                    isCodeLogin = !isCodeLogin;
                    loginStyle.setText("快捷登录");
                } else {

                    quickLoginAccLL.setVisibility(View.VISIBLE);
                    quickCodeLL.setVisibility(View.VISIBLE);
                    accountPswRemember.setVisibility(View.GONE);
                    accountPswLoginAccLL.setVisibility(View.GONE);
                    accountPswLoginLL.setVisibility(View.GONE);

                    isCodeLogin = !isCodeLogin;
                    loginStyle.setText("账号登录");

                }

                // Runs in both directions of the toggle. It always copies the password-panel phone
                // into the quick panel and clears any typed code.
                quickPhone.setText(pswPhone.getText());
                code.setText("");

            }
        });

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result comes back in onActivityResult under requestCode.
                startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), requestCode);
            }
        });

        // Checks run in this order: agreement box, non-empty phone, exactly 11 characters, then
        // code or password. For example, a 10-digit phone stops at the length check with a toast,
        // and no request is sent.
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (seeXy.isChecked()) {
                    if (isCodeLogin) {
                        if (quickPhone.getText().length() == 0) {
                            new ToastUtils(LoginActivity.this, "请输入手机号").show();
                            return;
                        }
                        if (quickPhone.getText().length() != 11) {
                            new ToastUtils(LoginActivity.this, "手机号位数不够").show();
                            return;
                        }

                        if (code.getText().length() == 0) {
                            new ToastUtils(LoginActivity.this, "请输入验证码").show();
                            return;
                        }
                        // Shown before the asynchronous request. uiHandler dismisses it in case 2
                        // or case 10, so every response path must post one of those.
                        loading.show();
                        login();
                    } else {
                        if (pswPhone.getText().length() == 0) {
                            new ToastUtils(LoginActivity.this, "请输入手机号").show();
                            return;
                        }
                        if (pswPhone.getText().length() != 11) {
                            new ToastUtils(LoginActivity.this, "手机号位数不够").show();
                            return;
                        }

                        if (accountPsw.getText().length() == 0) {
                            new ToastUtils(LoginActivity.this, "请输入密码").show();
                            return;
                        }
                        loading.show();
                        login();
                    }
                } else {
                    new ToastUtils(LoginActivity.this, "请先阅读或同意协议").show();
                }
            }
        });
        // The three agreement links all open WebViewActivity and pass the page address in the
        // "url" extra.
        showXY.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://driver.example/register.html");
                startActivity(intent);
            }
        });

        mZe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://driver.example/service.html");
                startActivity(intent);
            }
        });

        yinSi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://driver.example/privacy.html");
                startActivity(intent);
            }
        });
    }

    @Override
    public void setEvents() {

    }

    /**
     * Builds a blocking agreement dialog around a WebView. The user must pick "no", which finishes
     * the activity, or "yes", which persists consent and ticks the agreement box.
     */
    public void showUpHD() {

        View v = LayoutInflater.from(this)
                .inflate(R.layout.user_yin_xy, null);
        WebView webView = v.findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled, and wide-viewport plus overview mode fit the page to the dialog
        // width.
        webSettings.setJavaScriptEnabled(true);

        webSettings.setUseWideViewPort(true);//加载webview完美缩放(推荐)
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setSupportZoom(true);

        TextView no = v.findViewById(R.id.no);
        TextView yes = v.findViewById(R.id.yes);

        webView.setVerticalScrollbarOverlay(true);
        webView.loadUrl("https://driver.example/privacy.html");
        //覆盖WebView默认使用第三方或系统默认浏览器打开网页的行为，使网页用WebView打开
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器去打开
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        // Declining closes the login screen entirely, because the dialog cannot be dismissed any
        // other way.
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // commit() writes synchronously, so the flag is stored before the dialog closes.
                SharedPreferences preferences = getSharedPreferences("sthj", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("seeXy", 1);
                editor.commit();
                seeXy.setChecked(true);
                userXY.dismiss();
            }
        });
        // Sized at 7/8 of the screen width and 2/3 of its height. On a 1080×1920 display, for
        // example, that gives 945×1280 pixels.
        userXY = new Dialog(this, R.style.testDialog);

        userXY.addContentView(v, new ViewGroup
                .LayoutParams(width * 7 / 8, height * 2 / 3));

        // Both outside taps and the back key are ignored, forcing an explicit choice.
        userXY.setCanceledOnTouchOutside(false);
        userXY.setCancelable(false);
        userXY.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a registration that returned result code 1 triggers this. It switches to password
        // mode exactly as the toggle does and fills both phone fields plus the password from the
        // "mobile" and "psw" extras.
        if (requestCode == LoginActivity.requestCode && resultCode == LoginActivity.requestCode) {

            quickLoginAccLL.setVisibility(View.GONE);
            quickCodeLL.setVisibility(View.GONE);
            accountPswRemember.setVisibility(View.VISIBLE);
            accountPswLoginAccLL.setVisibility(View.VISIBLE);
            accountPswLoginLL.setVisibility(View.VISIBLE);

            isCodeLogin = false;
            loginStyle.setText("快捷登录");

            pswPhone.setText(data.getStringExtra("mobile"));
            accountPsw.setText(data.getStringExtra("psw"));
            quickPhone.setText(data.getStringExtra("mobile"));
        }
    }

    /**
     * Posts the quick-panel phone as a form to the SMS endpoint. Success posts what=1, which
     * starts the countdown. Any failure posts what=10 with a message for a toast.
     */
    private void getCode() {
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody requestBody = new FormBody.Builder()
                .add("mobile", quickPhone.getText().toString())
                .build();

        Request request = new Request.Builder()
                .url("https://driver.example/driver/loginSendSms")
                .post(requestBody)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.what = 10;
                message.obj = "获取验证码异常，请重新获取验证码";
                uiHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An HTTP success can still be a logical failure. Only a JSON "code" of 200
                // counts, and any other value uses the server's "message" or a fallback text.
                if (response.isSuccessful()) {
                    String strRsp = response.body().string();
                    JSONObject jsonObject = JSONObject.parseObject(strRsp);
                    if (jsonObject.getIntValue("code") == 200) {
                        Message message = new Message();
                        message.what = 1;
                        uiHandler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 10;
                        message.obj = jsonObject.getString("message") != null ? jsonObject.getString("message") : "获取验证码异常，请重新获取验证码";
                        uiHandler.sendMessage(message);

                    }
                } else {
                    // The response is closed and the same onFailure path is reused, so HTTP errors
                    // show the generic toast.
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }
        });
    }

    /**
     * Sends either the SMS-code form or the password form, depending on isCodeLogin, with
     * 30-second connect, read and write timeouts. On success it stores credentials and tokens,
     * then posts what=2 with "0" or "1" to choose the next screen.
     */
    private void login() {
        String httpUrl;
        OkHttpClient okHttpClient = new
                OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        // The body is assembled by hand as a URL-encoded string, so the content type has to be
        // declared explicitly.
        final MediaType FORM_CONTENT_TYPE =
                MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
        String body;
        // form values are encoded so characters such as '&' or '+' survive
        if (isCodeLogin) {
            httpUrl = "https://driver.example/driver/loginBySms";
            // For example, phone 13800138000 with code 1234 becomes
            // mobile=13800138000&code=1234&type=1.
            body = "mobile=" + Uri.encode(quickPhone.getText().toString()) + "&code="
                    + Uri.encode(code.getText().toString()) + "&type=1";
        } else {
            httpUrl = "https://driver.example/driver/loginByPwd";
            body = "mobile=" + Uri.encode(pswPhone.getText().toString()) + "&pwd="
                    + Uri.encode(accountPsw.getText().toString()) + "&type=1";

        }
        Request request = new Request.Builder()
                .url(httpUrl)
                .post(RequestBody.create(FORM_CONTENT_TYPE, body))
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.what = 10;
                message.obj = "登录异常，请重新登录";
                uiHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String strRsp = response.body().string();
                    JSONObject jsonObject = JSONObject.parseObject(strRsp);
                    // Credentials are saved before navigation so that initDatas can pre-fill them
                    // next time.
                    if (jsonObject.getIntValue("code") == 200) {
                        SharedPreferences preferences = getSharedPreferences("sthj", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        if (isCodeLogin) {
                            editor.putString("phone", quickPhone.getText().toString());
                        } else {
                            editor.putString("phone", pswPhone.getText().toString());

                        }
                        // Writing an empty string rather than removing the key is what makes
                        // initDatas leave "remember" unchecked on the next launch.
                        if (rememberPsw.isChecked()) {
                            editor.putString("psw", accountPsw.getText().toString());
                        } else {
                            editor.putString("psw", "");
                        }
                        // Both tokens are read from the "result" object and saved alongside the
                        // phone in the same commit.
                        editor.putString("token", jsonObject.getJSONObject("result").getString("token"));
                        editor.putString("oipToken", jsonObject.getJSONObject("result").getString("oipToken"));
                        editor.commit();

                        Message message = new Message();
                        message.what = 2;

                        // With no "driver" object, "1" sends the user to MainActivity. With a
                        // driver but an empty "driveList", "0" sends them to SearchCarActivity
                        // together with name and company. A non-empty list also yields "1".
                        if (null == jsonObject.getJSONObject("result").getJSONObject("driver")) {
                            message.obj = "1";
                        } else {

                            JSONObject driver = jsonObject.getJSONObject("result").getJSONObject("driver");
                            name = driver.getString("name");
                            company.setIdFront(driver.getString("idNoFront"));
                            company.setIdBack(driver.getString("idNoBack"));
                            company.setIdNo(driver.getString("idNo"));
                            company.setDriveName(driver.getString("name"));
                            company.setDrivePhone(driver.getString("mobile"));
                            company.setDrivePic(driver.getString("license"));
                            company.setNvq(driver.getString("nvq"));

                            int size = jsonObject.getJSONObject("result").getJSONArray("driveList").size();
                            if (size == 0) {
                                message.obj = "0";
                            } else {
                                message.obj = "1";
                            }
                        }
                        uiHandler.sendMessage(message);

                    } else {
                        Message message = new Message();
                        message.what = 10;
                        message.obj = jsonObject.getString("message") != null ? jsonObject.getString("message") : "登录异常，请重新登录";
                        uiHandler.sendMessage(message);
                    }
                } else {
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }
        });
    }

    /**
     * Created during field initialisation on the main thread, so it is bound to the main looper.
     * That lets the OkHttp callbacks touch views safely only through these messages.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Case 1 comes only from getCode success. Restarting the timer locks the
                    // send-code button for another 60 seconds.
                    timer.start();
                    new ToastUtils(LoginActivity.this, "验证码发送成功").show();
                    break;
                case 2:
                    loading.dismiss();
                    // Case 2 comes only from login success. "0" routes to SearchCarActivity and
                    // anything else routes to MainActivity, and either way the login screen is
                    // finished so back does not return to it.
                    if (msg.obj.toString().equals("0")) {
                        Intent intent = new Intent(LoginActivity.this, SearchCarActivity.class);
                        intent.putExtra("name", name);
                        intent.putExtra("company", company);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    }
                    finish();
                    break;
                // Case 10 is the shared error path for both requests. It dismisses the loading
                // dialog and toasts msg.obj.
                case 10:
                    loading.dismiss();
                    new ToastUtils(LoginActivity.this, msg.obj.toString()).show();
                    break;
            }
        }
    };

    /**
     * Counts down 60 seconds in 1-second ticks. Each tick keeps the button disabled and shows
     * whole seconds remaining, so 45000 ms left displays "45秒".
     */
    CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {

        @Override
        public void onTick(long millis) {

            txt.setEnabled(false);
            txt.setText(millis / 1000 + "秒");
            txt.setBackgroundResource(R.drawable.button_yellow3);
        }

        @Override
        public void onFinish() {

            // Re-enables the button and restores its label and background once the minute has
            // passed.
            txt.setEnabled(true);
            txt.setText("发送验证码");
            txt.setBackgroundResource(R.drawable.button_yellow2);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from updating txt after the activity is gone.
        timer.cancel();
    }

}
