/*
 * Screen for setting a transaction password. The submit click checks that both fields are filled
 * and match, shows a loading dialog and posts the password on an OkHttp thread. The callback
 * passes the outcome to uiHandler, which dismisses the loading dialog and always finishes the
 * activity, either returning result code 1 with a success toast or showing the error text.
 */
package com.cyrator.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@Layout(R.layout.activity_change_transaction)
public class SetTransactionActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.changePsw)
    private EditText changePsw;//密码框
    @BindView(R.id.oncePsw)
    private EditText oncePsw;//重复密码框
    @BindView(R.id.button)
    private Button button;//提交按钮
    /**
     * Created in initDatas; uiHandler dismisses it, so it must exist before any request is sent.
     */
    private Dialog loading;
    /**
     * Main-thread receiver where what 10 carries an error string and what 1 signals success. Both
     * cases close this screen, so a failed attempt sends the user back instead of leaving the form
     * open.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    loading.dismiss();
                    finish();
                    ToastUtils rToastUtils = new ToastUtils(SetTransactionActivity.this, msg.obj.toString());
                    rToastUtils.show();
                    break;
                case 1:
                    loading.dismiss();
                    ToastUtils toastUtils = new ToastUtils(SetTransactionActivity.this, "设置成功");
                    toastUtils.show();
                    Intent intents = getIntent();
                    // Returns the launching intent with code 1 so the caller can tell that the
                    // password was set.
                    setResult(1, intents);
                    finish();
                    break;
            }
        }
    };

    @Override
    public void initViews() {
        SystemUtil.setStatus(this);
        Utils.initFontScale(this);
    }

    @Override
    public void initDatas(JumpParameter JumpParameter) {
        loading = LoadingDialog.createLoadingDialog(SetTransactionActivity.this);
        button.setOnClickListener(this);
    }

    @Override
    public void setEvents() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                // The checks run in order: empty first field, empty repeat field, then mismatch.
                // The first failure shows its toast and no request is sent; for example, "123456"
                // and "123465" are both filled but unequal, so only the mismatch toast appears.
                if (changePsw.getText().length() == 0) {
                    ToastUtils toastUtils = new ToastUtils(SetTransactionActivity.this, "交易密码不能为空");
                    toastUtils.show();
                    return;
                }
                if (oncePsw.getText().length() == 0) {
                    ToastUtils toastUtils = new ToastUtils(SetTransactionActivity.this, "重复交易密码不能为空");
                    toastUtils.show();
                    return;
                }
                if (!changePsw.getText().toString().equals(oncePsw.getText().toString())) {
                    ToastUtils toastUtils = new ToastUtils(SetTransactionActivity.this, "两次输入交易密码不一致");
                    toastUtils.show();
                    return;
                }
                loading.show();
                changePSW();
                break;
        }
    }

    /**
     * Sends the first field's text as pwd along with the saved token; the repeat field is used
     * only for the check above.
     */
    private void changePSW() {
        OkHttpClient okHttpClient = new OkHttpClient();

        FormBody formBody = new FormBody.Builder()
                .add("pwd", changePsw.getText().toString())
                .build();

        Request request = new Request.Builder()
                .url("https://api.example/driver/addPayPwd")
                .header("token", getSharedPreferences("sthj", Context.MODE_PRIVATE).getString("token", ""))
                .post(formBody)
                .build();
        Call call = okHttpClient.newCall(request);
        // 加入队列
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message rMessage = new Message();
                rMessage.what = 10;
                rMessage.obj = "操作失败，请重新操作";
                uiHandler.sendMessage(rMessage);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // response.isSucessful()如果返回码是200-300之间时表示服务器可以处理该请求，这里的处理有可能是正确处理，也可能是错误的处理，依赖于服务器端该请求的具体代码
                if (response.isSuccessful()) {
                    String result = response.body().string();

                    JSONObject datas = JSONObject.parseObject(result);
                    int code = datas.getIntValue("code");

                    // Only a body code of 200 counts as success; other codes show the server's
                    // message or a fallback.
                    if (code == 200) {
                        Message rMessage = new Message();
                        rMessage.what = 1;
                        uiHandler.sendMessage(rMessage);
                    } else {
                        //业务异常
                        Message rMessage = new Message();
                        rMessage.what = 10;
                        rMessage.obj = datas.getString("message") != null ? datas.getString("message") : "操作失败，请重新操作";
                        uiHandler.sendMessage(rMessage);
                    }
                } else {
                    // Non-2xx responses are closed and routed through onFailure, giving the same
                    // generic failure toast and finish.
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }
        });
    }

}
