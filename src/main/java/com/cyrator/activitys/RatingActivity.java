/*
 * Collects a complaint or rating from the user and posts it to the server's complaint endpoint,
 * along with the name and phone from the launching intent. Tapping one of two labels sets select
 * to "1" or "2" and moves the highlight between them, and the button sends only when the text box
 * has content. The reply arrives on an OkHttp background thread and is handed to uiHandler as a
 * Message, so the toast and finish() run on the main thread.
 */
package com.cyrator.activitys;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

@Layout(R.layout.activity_rating)
public class RatingActivity extends BaseActivity implements View.OnClickListener{

    @BindView(R.id.complainTv)
    private TextView complainTv;
    @BindView(R.id.ratingTx)
    private TextView ratingTx;
    @BindView(R.id.ratingEt)
    private EditText ratingEt;
    @BindView(R.id.button)
    private Button button;

    /**
     * Sent as the "type" form field: "1" for complainTv, "2" for ratingTx. It starts at "1", so
     * sending without tapping either label submits as the complainTv choice.
     */
    private String select = "1";
    private String name;
    private String phone;

    @Override
    public void initViews() {
        SystemUtil.setStatus(this);
        Utils.initFontScale(this);
    }

    @Override
    public void initDatas(JumpParameter parameter) {
        // Read once from the intent extras and later sent as complainName and phone;
        // getStringExtra gives null when an extra is absent.
        name = getIntent().getStringExtra("name");
        phone = getIntent().getStringExtra("phone");

        // All three views share this activity as listener, and onClick tells them apart by view
        // id.
        button.setOnClickListener(this);
        complainTv.setOnClickListener(this);
        ratingTx.setOnClickListener(this);
    }

    @Override
    public void setEvents() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.complainTv:
                // The two labels act as a radio pair. Each branch sets select, paints its own
                // label blue with rating_sel, and resets the other label to the default colour and
                // rating_def.
                select = "1";
                complainTv.setTextColor(getResources().getColor(R.color.publicBlue));
                Drawable drawable = getResources().getDrawable(R.drawable.rating_sel); //图片资源的引用
                // Bounds are set by hand because setCompoundDrawables draws a drawable at its
                // current bounds, which are empty for a freshly loaded drawable.
                drawable.setBounds(0,0,drawable.getMinimumHeight(),drawable.getMinimumWidth());
                complainTv.setCompoundDrawables(drawable, null, null, null);

                ratingTx.setTextColor(getResources().getColor(R.color.public222222));
                Drawable drawable1 = getResources().getDrawable(R.drawable.rating_def); //图片资源的引用
                drawable1.setBounds(0,0,drawable1.getMinimumHeight(),drawable1.getMinimumWidth());
                ratingTx.setCompoundDrawables(drawable1, null, null, null);
                break;
            case R.id.ratingTx:
                select = "2";
                complainTv.setTextColor(getResources().getColor(R.color.public222222));
                Drawable drawable2 = getResources().getDrawable(R.drawable.rating_def); //图片资源的引用
                drawable2.setBounds(0,0,drawable2.getMinimumHeight(),drawable2.getMinimumWidth());
                complainTv.setCompoundDrawables(drawable2, null, null, null);

                ratingTx.setTextColor(getResources().getColor(R.color.publicBlue));
                Drawable drawable3 = getResources().getDrawable(R.drawable.rating_sel); //图片资源的引用
                drawable3.setBounds(0,0,drawable3.getMinimumHeight(),drawable3.getMinimumWidth());
                ratingTx.setCompoundDrawables(drawable3, null, null, null);
                break;
            case R.id.button:
                // Only the length is checked, so text made only of spaces still counts as input
                // and is sent.
                if(ratingEt.getText().length()>0){
                    commit();
                }else{
                    toast("请输入评价或者建议");
                }
                break;
        }
    }

    private void commit(){
        // The call is enqueued, so the request runs off the main thread and onClick returns at
        // once.
        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("type", select)
                .add("content", ratingEt.getText().toString())
                .add("complainName", name)
                .add("phone", phone)
                .build();
        // The token comes from the "sthj" shared preferences; if none is stored, an empty string
        // is sent as the header.
        Request request = new Request.Builder().url("https://app.example/driver/complain/add")
                .header("token", getSharedPreferences("sthj", Context.MODE_PRIVATE).getString("token", ""))
                .post(formBody)
                .build();;
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a 2xx HTTP status is parsed. The app-level result is then the JSON "code"
                // field: 200 means accepted, and anything else shows the server's "message", or a
                // fixed retry text when that field is missing.
                if(response.isSuccessful()){
                    JSONObject jsonObject = JSONObject.parseObject(response.body().string());
                    if(jsonObject.getIntValue("code") == 200 ) {
                        // what 1 means success and what 10 means an error whose text rides in obj;
                        // these values must match the cases in uiHandler.
                        Message message = new Message();
                        message.what = 1;
                        uiHandler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 10;
                        message.obj = jsonObject.getString("message") != null ? jsonObject.getString("message") : "提交失败，请重试";
                        uiHandler.sendMessage(message);
                    }
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * The field is initialised while the activity is constructed on the main thread, so this
     * Handler binds to the main looper. handleMessage may therefore touch views and call finish()
     * even though messages come from OkHttp's thread.
     */
    private Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    toast("提交成功");
                    // After a success the screen closes without setting a result.
                    finish();
                    break;
                case 10:
                    new ToastUtils(RatingActivity.this, msg.obj.toString()).show();
                    break;
            }
        }
    };
}
