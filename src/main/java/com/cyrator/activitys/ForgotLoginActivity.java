/*
 * Resets the login password by SMS for a phone number, using two asynchronous OkHttp POST requests
 * whose outcomes are posted to uiHandler on the main thread. Tapping getCode checks for an
 * 11-character phone field and sends it as "mobile". A reply with code 200 starts a 60-second
 * timer that keeps the button disabled. Tapping button requires a password of at least 8
 * characters, a matching repeat and a code, then shows the loading dialog and posts mobile, code
 * and newPwd. Success closes the screen silently; failures dismiss the dialog and show the server
 * message or a fallback.
 */
package com.cyrator.activitys;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.BindView;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;
import com.cyrator.R;
import com.cyrator.utils.LoadingDialog;
import com.cyrator.utils.SystemUtil;
import com.cyrator.utils.ToastUtils;
import com.cyrator.utils.Utils;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@Layout(R.layout.activity_forgot_login)
public class ForgotLoginActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.phone)
    private EditText phone;

    @BindView(R.id.code)
    private EditText code;

    @BindView(R.id.getCode)
    private TextView getCode;

    @BindView(R.id.password)
    private EditText password;

    @BindView(R.id.oncePassword)
    private EditText oncePassword;

    @BindView(R.id.button)
    private Button button;

    /**
     * Assigned in initDatas. Every dismiss in uiHandler assumes that has already happened.
     */
    private Dialog loading;

    // 1: code sent, start countdown; 2: reset succeeded; 10: error text in obj
    private Handler uiHandler = new Handler() {
        // Bound to the UI thread's looper because the activity is built there. This lets the
        // worker-thread callbacks hand results over without touching views.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 10:
                    loading.dismiss();
                    new ToastUtils(ForgotLoginActivity.this,msg.obj.toString()).show();
                    break;
                case 1:
                    timer.start();
                    break;
                // Unlike the error case, success shows no toast and just dismisses the dialog and
                // closes the screen.
                case 2:
                    loading.dismiss();
                    finish();
                    break;
            }
        }
    };
    /**
     * Runs for 60 s with a tick each second. For example, 42700 ms left makes the label show 42
     * seconds, because of integer division.
     */
    CountDownTimer timer = new CountDownTimer(60000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Disabling on each tick stops repeated code requests until onFinish re-enables the
            // button.
            getCode.setEnabled(false);
            getCode.setText(millisUntilFinished/1000+"秒");
            getCode.setBackgroundResource(R.drawable.button_yellow3);
        }

        @Override
        public void onFinish() {
            // Restores the label, background and clickability set before the countdown began.
            getCode.setEnabled(true);
            getCode.setText("发送验证码");
            getCode.setBackgroundResource(R.drawable.button_yellow2);
        }
    };
    @Override
    public void initViews() {
        SystemUtil.setStatus(this);
        Utils.initFontScale(this);
    }

    @Override
    public void setEvents() {

    }

    @Override
    public void initDatas(JumpParameter jumpParameter) {
        // The dialog is created before the listeners are attached, so any click handled later
        // already has a dialog.
        loading = LoadingDialog.createLoadingDialog(this);
        button.setOnClickListener(this);
        getCode.setOnClickListener(this);
        SharedPreferences sp = getSharedPreferences("sthj", MODE_PRIVATE);
        // Prefills the phone straight from the stored "sthj" value, with an empty default when
        // none is saved.
        phone.setText( sp.getString("phone",""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.button:
                // The first failing check shows a toast and stops. The length check runs after the
                // empty check, so an empty field gets the "cannot be empty" message rather than
                // the length one. Lengths count characters, for example 7 characters fails and 8
                // passes. The phone field is not checked on this path.
                if (password.getText().length() == 0)
                    new ToastUtils(this,"密码不能为空").show();
                else
                if (password.getText().length() < 8)
                    new ToastUtils(this,"密码不能小于8位").show();
                else
                if (oncePassword.getText().length() == 0)
                    new ToastUtils(this,"重复密码不能为空").show();
                else
                if (code.getText().length() == 0)
                    new ToastUtils(this,"验证码不能为空").show();
                else
                if (!oncePassword.getText().toString().equals(password.getText().toString()))
                    new ToastUtils(this,"两次输入密码不一致").show();
                else {
                    loading.show();
                    forgotPSW();
                }
                break;
            case R.id.getCode:
                // The phone must be non-empty and exactly 11 characters long. This counts
                // characters, so non-digit input of that length also passes.
                if (phone.getText().length() == 0)
                    new ToastUtils(this,"请输入手机号").show();
                else
                if (phone.getText().length() != 11)
                    new ToastUtils(this,"手机号位数不对").show();
                else
                    getCode();
        }
    }

    /**
     * Posts the phone number as "mobile" with the stored token header. The dialog is not shown for
     * this request.
     */
    private void getCode()
    {
        OkHttpClient okHttpClient = new OkHttpClient();

        RequestBody requestBody = new FormBody.Builder()
                .add("mobile",phone.getText().toString())
                .build();

        Request request = new Request.Builder().url("https://service.example/driver/sendLoginPwdSms")
                .header("token",getSharedPreferences("sthj",MODE_PRIVATE).getString("token",""))
                .post(requestBody)
                .build();
        // The callbacks run off the main thread, so each outcome becomes a Message for uiHandler.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                Message msg = new Message();
                msg.what = 10;
                msg.obj = "获取验证码失败，请重新获取验证码";
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                // A non-2xx status, a transport failure and a JSON "code" other than 200 all
                // become message 10. An absent code reads as 0 through getIntValue, so it is
                // treated as an error.
                if (response.isSuccessful())
                {
                    JSONObject jsonObject = JSONObject.parseObject(response.body().string());
                    if (jsonObject.getIntValue("code") == 200)
                    {
                        Message msg = new Message();
                        msg.what = 1;
                        uiHandler.sendMessage(msg);
                    }else{
                        Message msg = new Message();
                        msg.what = 10;
                        // Uses the server's "message" when present, otherwise the fixed fallback
                        // text.
                        msg.obj = jsonObject.getString("message") != null ? jsonObject.getString("message") : "获取验证码失败，请重新获取验证码";
                        uiHandler.sendMessage(msg);
                    }
                }else{
                    // Closes the response on this branch so its connection is released. The other
                    // branch closes it by reading the body through string().
                    response.close();
                    Message msg = new Message();
                    msg.what = 10;
                    msg.obj = "获取验证码失败，请重新获取验证码";
                    uiHandler.sendMessage(msg);
                }
            }
        });
    }
    /**
     * Posts the phone, the SMS code and the new password together. Only a JSON code of 200 leads
     * to message 2.
     */
    private void forgotPSW()
    {
        OkHttpClient okHttpClient = new OkHttpClient();

        RequestBody requestBody = new FormBody.Builder()
                .add("mobile",phone.getText().toString())
                .add("code",code.getText().toString())
                .add("newPwd",password.getText().toString())
                .build();

        Request request = new Request.Builder().url("https://service.example/driver/forgetLoginPwd")
                .header("token",getSharedPreferences("sthj",MODE_PRIVATE).getString("token",""))
                .post(requestBody)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                Message msg = new Message();
                msg.what = 10;
                msg.obj = "找回失败，请重新操作";
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                if (response.isSuccessful())
                {
                    JSONObject jsonObject = JSONObject.parseObject(response.body().string());
                    if (jsonObject.getIntValue("code") == 200)
                    {
                        Message msg = new Message();
                        msg.what = 2;
                        uiHandler.sendMessage(msg);
                    }else{
                        Message msg = new Message();
                        msg.what = 10;
                        msg.obj = jsonObject.getString("message") != null ? jsonObject.getString("message") : "找回失败，请重新操作";
                        uiHandler.sendMessage(msg);
                    }
                }else{
                    response.close();
                    Message msg = new Message();
                    msg.what = 10;
                    msg.obj = "找回失败，请重新操作";
                    uiHandler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from writing to getCode after the activity is gone.
        timer.cancel();
    }
}
