/*
 * Runs driver sign-up: the user fills in name, phone, ID number, password and an SMS code, ticks
 * the agreement box, and the form is posted to the register endpoint. Asking for a code posts the
 * phone number separately and, on success, starts a 60-second countdown that disables the code
 * button. Both network calls finish on OkHttp's thread and report through uiHandler with what 1
 * (registered) or 10 (error text in obj). On success the ID number is stored in the "sthj"
 * preferences, and the phone and password are returned to the caller with resultCode.
 */
package com.cyrator.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.BindView;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;
import com.cyrator.R;
import com.cyrator.utils.LoadingDialog;
import com.cyrator.utils.SpaceFilter;
import com.cyrator.utils.SystemUtil;
import com.cyrator.utils.ToastUtils;
import com.cyrator.utils.TransInformation;
import com.cyrator.utils.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@Layout(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {

    @BindView(R.id.back)
    private ImageView back;
    @BindView(R.id.seeXy)
    private CheckBox seeXy;
    @BindView(R.id.showXY)
    private TextView showXY;
    @BindView(R.id.mZe)
    private TextView mZe;
    @BindView(R.id.name)
    private EditText name;
    @BindView(R.id.idCode)
    private EditText idCode;
    @BindView(R.id.phone)
    private EditText phone;
    @BindView(R.id.getCode)
    private TextView getCode;
    @BindView(R.id.code)
    private EditText code;
    @BindView(R.id.register)
    private Button register;
    @BindView(R.id.password)
    private EditText password;

    private String str = null;

    /**
     * Shown just before driverRegister and dismissed in both uiHandler cases; the code request
     * never shows it.
     */
    private Dialog loading;

    @Override
    public void initViews() {
        SystemUtil.setStatus(this);
        loading = LoadingDialog.createLoadingDialog(this);
        Utils.initFontScale(RegisterActivity.this);
    }

    @Override
    public void initDatas(JumpParameter parameter) {
        // setFilters replaces any filters declared in the layout. SpaceFilter goes on name, phone
        // and ID only; the password and code fields keep their layout settings.
        name.setFilters(new InputFilter[]{new SpaceFilter()});
        phone.setFilters(new InputFilter[]{new SpaceFilter()});
        idCode.setFilters(new InputFilter[]{new SpaceFilter()});
        // A TransformationMethod changes only what is displayed, so getText() still returns the ID
        // exactly as typed, and that is what is validated and sent.
        idCode.setTransformationMethod(new TransInformation());

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending a code needs a non-empty phone and a ticked agreement box. Unlike
                // registration, this path does not check the phone's length.
                if(phone.getText().length() == 0) {
                    new ToastUtils(RegisterActivity.this,"请输入手机号").show();
                } else {
                    if(seeXy.isChecked()) {
                        getCode();
                    } else {
                        new ToastUtils(RegisterActivity.this,"请先阅读或同意协议").show();
                    }
                }
            }
        });

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and stop at the first failure, so only one toast
                // appears: name, phone present and exactly 11 characters, ID present and exactly
                // 18, password at least 8, then code present. For example, a 10-digit phone shows
                // the phone-length toast even when every later field is empty.
                if(seeXy.isChecked()) {
                    if(name.getText().length() == 0) {
                        new ToastUtils(RegisterActivity.this,"请输入姓名").show();
                    } else if(phone.getText().length() == 0) {
                        new ToastUtils(RegisterActivity.this,"请输入手机号").show();
                    } else if (phone.getText().length() != 11) {
                        new ToastUtils(RegisterActivity.this,"手机号位数不够").show();
                    } else if(idCode.getText().length() == 0) {
                        new ToastUtils(RegisterActivity.this,"请输入身份证号").show();
                    } else if(idCode.getText().length() != 18) {
                        new ToastUtils(RegisterActivity.this,"身份证位数不够").show();
                    } else if(password.getText().length() == 0) {
                        new ToastUtils(RegisterActivity.this,"请输入密码").show();
                    } else if(password.getText().length() < 8) {
                        new ToastUtils(RegisterActivity.this,"请输入大于8位的密码").show();
                    } else if(code.getText().length() == 0) {
                        new ToastUtils(RegisterActivity.this,"请输入验证码").show();
                    } else {
                        // The dialog is shown before the request so it covers the wait; every
                        // outcome of driverRegister reaches uiHandler, which dismisses it.
                        loading.show();
                        driverRegister();
                    }
                }else{
                    new ToastUtils(RegisterActivity.this,"请先阅读或同意协议").show();
                }
            }
        });

        showXY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both agreement links open WebViewActivity and pass the page address in the "url"
                // extra.
                Intent intent = new Intent(RegisterActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://app.example/register.html");
                startActivity(intent);
            }
        });

        mZe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://app.example/service.html");
                startActivity(intent);
            }
        });
    }

    @Override
    public void setEvents() {

    }

    private void getCode() {
        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("mobile", phone.getText().toString())
                .build();
        // Only the mobile field is sent, with no token header.
        Request request = new Request.Builder().url("https://app.example/driver/registerSendSms")
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.what = 10;
                message.obj = "获取验证码失败，请重试";
                uiHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){
                    JSONObject jsonObject = JSONObject.parseObject(response.body().string());
                    if(jsonObject.getIntValue("code") == 200 ) {
                        // The countdown starts only when the server reports code 200. An error
                        // reply leaves the button enabled so the user can try again.
                        timer.start();
                    } else {
                        Message message = new Message();
                        message.what = 10;
                        message.obj = jsonObject.getString("message") != null ? jsonObject.getString("message") : "获取验证码失败，请重试";
                        uiHandler.sendMessage(message);
                    }
                } else {
                    // A non-2xx status is closed and routed into onFailure, so the user sees the
                    // same retry toast as for a network error.
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }
        });
    }

    private void driverRegister(){
        OkHttpClient client = new OkHttpClient();
        // Fields are sent exactly as typed into the views; none is trimmed or re-encoded here.
        RequestBody formBody = new FormBody.Builder()
                .add("name", name.getText().toString())
                .add("mobile", phone.getText().toString())
                .add("idNo", idCode.getText().toString())
                .add("pwd", password.getText().toString())
                .add("code", code.getText().toString())
                .build();
        Request request = new Request.Builder().url("https://app.example/driver/driverRegister")
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.what = 10;
                message.obj = "注册失败，请重试";
                uiHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The pattern matches getCode: a 2xx status with JSON "code" 200 means registered.
                // Any other code shows the server's "message", or the fixed text if that is
                // missing.
                if(response.isSuccessful()){
                    JSONObject jsonObject = JSONObject.parseObject(response.body().string());
                    if(jsonObject.getIntValue("code") == 200 ) {
                        Message message = new Message();
                        message.what = 1;
                        uiHandler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 10;
                        message.obj = jsonObject.getString("message") != null ? jsonObject.getString("message") : "注册失败，请重试";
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
     * Initialised on the main thread during construction, so messages posted from OkHttp callbacks
     * are handled on the main looper, where views and the dialog may be touched.
     */
    private Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loading.dismiss();
                    new ToastUtils(RegisterActivity.this,"注册成功").show();
                    // The ID number is saved under "IdNo" in the same "sthj" file that holds the
                    // token. commit() writes synchronously, so the value is stored before finish()
                    // runs.
                    SharedPreferences sp = getSharedPreferences("sthj", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("IdNo", idCode.getText().toString());
                    editor.commit();

                    // The launching intent is reused as the result data, so the caller gets its
                    // own extras back plus "mobile" and "psw".
                    Intent intent = getIntent();
                    intent.putExtra("mobile", phone.getText().toString());
                    intent.putExtra("psw", password.getText().toString());
                    setResult(resultCode, intent);

                    finish();
                    break;
                case 10:
                    loading.dismiss();
                    new ToastUtils(RegisterActivity.this,msg.obj.toString()).show();
                    break;
            }
        }
    };

    /**
     * Public so a caller that started this screen for a result can compare the returned code with
     * it; setResult sends it only on success.
     */
    public static final int resultCode = 1;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a running countdown from calling back into this activity's views after
        // it is destroyed.
        timer.cancel();
    }

    /**
     * The timer runs 60000 ms with 1000 ms ticks, and each tick shows the whole seconds left; for
     * example, 59500 ms left gives 59500 / 1000 = 59. The button stays disabled until onFinish
     * restores its enabled state, text and background.
     */
    CountDownTimer timer = new CountDownTimer(60000, 1000){

        @Override
        public void onTick(long millisUntilFinished) {
            getCode.setEnabled(false);
            getCode.setText(millisUntilFinished / 1000 +"秒");
            getCode.setBackgroundResource(R.drawable.button_yellow3);
        }

        @Override
        public void onFinish() {
            getCode.setEnabled(true);
            getCode.setText("发送验证码");
            getCode.setBackgroundResource(R.drawable.button_yellow2);
        }
    };
}
