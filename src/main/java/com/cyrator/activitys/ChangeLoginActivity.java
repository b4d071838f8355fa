/*
 * Changes the login password and then logs the user out. The old, new and repeated passwords are
 * validated in order and posted to updateLoginPwd with the stored token. The network callback
 * reports back through uiHandler with what 1 or what 10. On success the handler wipes the saved
 * password and token, closes the other tracked activities, broadcasts a finish action and opens
 * LoginActivity. A separate link opens the forgotten-password screen instead.
 */
package com.cyrator.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.BindView;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;
import com.cyrator.R;
import com.cyrator.utils.ActivityControl;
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
import okhttp3.RequestBody;
import okhttp3.Response;

@Layout(R.layout.activity_change_login)
public class ChangeLoginActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.button)
    private Button button;
    @BindView(R.id.newPsw)
    private EditText newPsw;
    @BindView(R.id.oncePsw)
    private EditText oncePsw;
    @BindView(R.id.changePsw)
    private EditText changePsw;
    @BindView(R.id.forgotPsw)
    private TextView forgotPsw;
    private Dialog loading;
    /**
     * Built on the main thread, so its messages are handled there. The loading field must be
     * assigned in initDatas before a request can reply.
     */
    private Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    loading.dismiss();
                    new ToastUtils(ChangeLoginActivity.this, "修改成功,请重新登录").show();
                    // The saved password and token are overwritten with empty strings. commit
                    // writes synchronously, so they are already cleared before the login screen is
                    // started below.
                    SharedPreferences sharedPreferences = getSharedPreferences("sthj", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("psw","");
                    editor.putString("token","");
                    editor.commit();

                    Intent intent = getIntent();
                    // Result code 1 goes back to whichever screen started this one for a result,
                    // carrying this activity's own intent.
                    setResult(1,intent);
                    // Activities registered with ActivityControl are closed, and the finish action
                    // is broadcast so that any registered receivers can react. Only then is
                    // LoginActivity started and this screen finished.
                    ActivityControl.getInstance().closeAll();
                    sendBroadcast(new Intent("receiver_action_finish_a"));

                    startActivity(new Intent(ChangeLoginActivity.this,LoginActivity.class));
                    finish();
                    break;
                // Here obj is a String, either the server message or the fallback retry text.
                case 10:
                    loading.dismiss();
                    new ToastUtils(ChangeLoginActivity.this, msg.obj.toString()).show();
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
    public void initDatas(JumpParameter jumpParameter) {
        loading =  LoadingDialog.createLoadingDialog(this);
        button.setOnClickListener(this);
        forgotPsw.setOnClickListener(this);
    }

    @Override
    public void setEvents() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The forgot link opens ForgotLoginActivity without validating or sending anything.
            case R.id.forgotPsw:
                startActivity(new Intent(this,ForgotLoginActivity.class));
                break;
            case R.id.button:
                // Validation stops at the first failing field, so at most one toast is shown per
                // tap.
                if(changePsw.getText().length()==0){
                    new ToastUtils(this, "登录密码不能为空").show();
                    return;
                }
                if(newPsw.getText().length()==0){
                    new ToastUtils(this, "新密码不能为空").show();
                    return;
                }
                // The minimum length is 8: a 7-character password is rejected and an 8-character
                // one passes.
                if(newPsw.getText().length()<8){
                    new ToastUtils(this, "请输入大于8位的新密码").show();
                    return;
                }
                if(oncePsw.getText().length()==0){
                    new ToastUtils(this, "重复密码不能为空").show();
                    return;
                }
                if(!oncePsw.getText().toString().equals(newPsw.getText().toString())){
                    new ToastUtils(this, "重复密码不匹配").show();
                    return;
                }
                // The dialog stays up until uiHandler receives what 1 or what 10 from the
                // callback.
                loading.show();
                changePSW();
                break;
        }
    }

    /**
     * Posts the old login password as oldPwd and the new one as newPwd. An empty token header is
     * sent when none is stored.
     */
    private void changePSW(){
        OkHttpClient client = new OkHttpClient();
        //构建FormBody.Builder
        FormBody.Builder builder = new FormBody.Builder();
        //添加参数
        builder.add("oldPwd",changePsw.getText().toString());
        builder.add("newPwd",newPsw.getText().toString());
        //生成表单实体对象
        RequestBody formBody = builder.build();
        SharedPreferences sharedPreferences = getSharedPreferences("sthj", Context.MODE_PRIVATE);
        //创建一个请求对象
        Request request = new Request.Builder()
                .url("https://api.example/driver/updateLoginPwd")
                .header("token", sharedPreferences.getString("token",""))
                .post(formBody)
                .build();
        //发送请求获取响应
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.what = 10;
                message.obj = "请求异常，请重新操作";
                uiHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()){
                    JSONObject object = JSONObject.parseObject(response.body().string());
                    // Success needs both a 2xx status and body code 200. A missing code reads as 0
                    // and falls to the error branch.
                    if(object.getIntValue("code") == 200){
                        Message message = new Message();
                        message.what = 1;
                        uiHandler.sendMessage(message);
                    }else{
                        Message message = new Message();
                        message.what = 10;
                        // Uses the server message when present, otherwise the generic text, so obj
                        // is never null.
                        message.obj = object.getString("message") != null ? object.getString("message") : "请求异常，请重新操作";
                        uiHandler.sendMessage(message);
                    }
                }else{
                    // For a non-2xx status the body is not read, and the generic retry text is
                    // shown.
                    Message message = new Message();
                    message.what = 10;
                    message.obj = "请求异常，请重新操作";
                    uiHandler.sendMessage(message);
                }
            }
        });
    }
}
