/*
 * Shows a menu of agreement and policy entries and opens each one in WebViewActivity. The driver
 * transport agreement comes from the "driverUrl" extra. The payee agreement is fetched by
 * getAgreement and opened from uiHandler once the response arrives. The entrust entry opens
 * SkPeopleManageActivity in agreement mode, and the "isDouble" extra decides which of the first
 * two entries is hidden.
 */
package com.cyrator.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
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
import okhttp3.Response;

@Layout(R.layout.activity_user_xy)
public class UserXYActivity extends BaseActivity implements View.OnClickListener{
    @BindView(R.id.driverXy)
    private LinearLayout driverXy;

    @BindView(R.id.collectionXy)
    private LinearLayout collectionXy;

    @BindView(R.id.zXy)
    private LinearLayout zXy;

    @BindView(R.id.serverXy)
    private LinearLayout serverXy;

    @BindView(R.id.yinSi)
    private LinearLayout yinSi;

    @BindView(R.id.view)
    private View view;
    @BindView(R.id.weiTuo)
    private LinearLayout weiTuo;

    /**
     * 1 hides the driver agreement entry and 2 hides the payee agreement entry; other values show
     * both.
     */
    private int isDouble;
    /**
     * Payee agreement address from the last fetch; it keeps its earlier value when a later
     * response has no entries.
     */
    private String skUrl;
    private String driverUrl;
    /**
     * Main-thread receiver for getAgreement: what 1 carries the "result" array and what 10 carries
     * a toast text.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    if (jsonArray.size() != 0) {
                        // The last array element is used; with three agreements, for example, the
                        // one at index 2 is opened.
                        skUrl = jsonArray.getJSONObject(jsonArray.size() - 1).getString("url");
                    }
                    // Stays null until some fetch has returned an entry, so until then the user
                    // gets the no-agreement toast.
                    if (skUrl == null) {
                        new ToastUtils(UserXYActivity.this, "暂无协议").show();
                    } else {
                        Intent intent = new Intent(UserXYActivity.this, WebViewActivity.class);
                        intent.putExtra("driverUrl", skUrl);
                        intent.putExtra("title", "代收人协议");
                        startActivity(intent);
                    }
                    break;
                case 10:
                    new ToastUtils(UserXYActivity.this, msg.obj.toString()).show();
                    break;
            }
        }
    };


    @Override
    public void initViews() {
        //修改状态栏字体颜色
        SystemUtil.setStatus(UserXYActivity.this);
        //设置字体大小的固定
        Utils.initFontScale(UserXYActivity.this);
    }

    @Override
    public void initDatas(JumpParameter parameter) {
        driverXy.setOnClickListener(this);
        collectionXy.setOnClickListener(this);
        zXy.setOnClickListener(this);
        serverXy.setOnClickListener(this);
        yinSi.setOnClickListener(this);
        weiTuo.setOnClickListener(this);

        isDouble = getIntent().getIntExtra("isDouble", 0);
        driverUrl = getIntent().getStringExtra("driverUrl");
        // The shared divider view is hidden in both cases, which leaves a single entry with no
        // separator.
        if (isDouble == 1) {
            driverXy.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }else if (isDouble == 2) {
            //不显示代收人协议
            collectionXy.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }

    }

    @Override
    public void setEvents() {

    }

    @Override
    public void onClick(View v) {
        // One Intent serves all web entries; the agreement entries fill "driverUrl" and "title",
        // while the static pages below pass only "url".
        Intent intent = new Intent(UserXYActivity.this, WebViewActivity.class);
        switch (v.getId()) {
            case R.id.driverXy:
                if (driverUrl == null) {
                    new ToastUtils(UserXYActivity.this, "暂无协议").show();
                } else {
                    intent.putExtra("driverUrl", driverUrl);
                    intent.putExtra("title", "司机运输协议");
                    startActivity(intent);
                }
                break;
            case R.id.collectionXy:
                // Opens nothing directly; the page opens later from uiHandler if the fetch returns
                // an address.
                getAgreement();

                break;
            case R.id.zXy:
                intent.putExtra("url", "https://portal.example/sthjrules.html");
                startActivity(intent);
                break;
            case R.id.serverXy:
                intent.putExtra("url", "https://portal.example/register.html");
                startActivity(intent);
                break;
            case R.id.weiTuo:
                Intent intent1 = new Intent(UserXYActivity.this, SkPeopleManageActivity.class);
                // A jump of 1 puts the list screen into its paged agreement mode.
                intent1.putExtra("jump",1);
                startActivity(intent1);
                break;
            case R.id.yinSi:
                intent.putExtra("url", "https://portal.example/privacy.html");
                startActivity(intent);
                break;

        }
    }

    //获取协议
    private void getAgreement() {
        // Posts an empty form with the stored token header; the reply is handed to uiHandler as
        // what 1 or what 10.
        OkHttpClient client = new OkHttpClient();
        FormBody body = new FormBody.Builder().build();//构建上传的body
        Request request = new Request.Builder()
                .url("https://portal.example/driver/agreement/payee")
                .header("token", getSharedPreferences("sthj", Context.MODE_PRIVATE).getString("token", ""))
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.what = 10;
                message.obj = "获取协议失败，请重试";
                uiHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    JSONObject o = JSONObject.parseObject(response.body().string());
                    // A 200 code forwards "result" as a JSONArray; other codes forward the server
                    // message or the fixed retry text.
                    if (o.getIntValue("code") == 200) {
                        //成功获取协议
                        Message message = new Message();
                        message.what = 1;
                        message.obj = o.getJSONArray("result");
                        uiHandler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 10;
                        message.obj = o.getString("message") != null ? o.getString("message") : "获取协议失败，请重试";
                        uiHandler.sendMessage(message);

                    }
                } else {
                    // Non-2xx statuses close the body and fall through to the toast in onFailure.
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }
        });

    }


}
