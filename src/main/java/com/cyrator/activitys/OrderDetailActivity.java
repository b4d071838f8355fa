/*
 * Shows one waybill read from the server. initDatas writes the tab label from the intent into
 * state, shows the loading dialog and calls getDetail with the extra wbId. The OkHttp callback
 * parses the answer into an OrderDetail bean on its own thread and posts it to uiHandler. There,
 * message 1 fills the views and message 10 shows a toast.
 */
package com.cyrator.activitys;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.BindView;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;
import com.cyrator.R;
import com.cyrator.modes.OrderDetail;
import com.cyrator.utils.Common;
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

/**
 * 运单详情: shows the waybill "wbId" as loaded from the server; "mPageNo" is its list's tab label.
 * It changes nothing, so it sets no result.
 */
@Layout(R.layout.activity_order_detail)
public class OrderDetailActivity extends BaseActivity {

    @BindView(R.id.state)
    private TextView state;
    @BindView(R.id.sno)
    private TextView sno;
    @BindView(R.id.goods)
    private TextView goods;
    @BindView(R.id.money)
    private TextView money;
    @BindView(R.id.shipper)
    private TextView shipper;
    @BindView(R.id.consignee)
    private TextView consignee;
    @BindView(R.id.driver)
    private TextView driver;
    @BindView(R.id.truck)
    private TextView truck;
    @BindView(R.id.company)
    private TextView company;
    @BindView(R.id.remark)
    private TextView remark;

    private Dialog loading;

    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before the switch, so both 1 and 10 close the dialog started in initDatas.
            loading.dismiss();
            switch (msg.what) {
                case 1:
                    OrderDetail detail = (OrderDetail) msg.obj;
                    sno.setText(Common.shiFouNull(detail.getSno()));
                    goods.setText(Common.shiFouNull(detail.getName()));
                    // The sign is always prefixed, whatever getMoney returns.
                    money.setText("￥" + Common.shiFouNull(detail.getMoney()));
                    // Each party is shown as name and mobile separated by two spaces, with the
                    // address on a second line.
                    shipper.setText(Common.shiFouNull(detail.getStName()) + "  " + Common.shiFouNull(detail.getStMobile())
                            + "\n" + Common.shiFouNull(detail.getStAddress()));
                    consignee.setText(Common.shiFouNull(detail.getDestName()) + "  " + Common.shiFouNull(detail.getDestMobile())
                            + "\n" + Common.shiFouNull(detail.getDestAddress()));
                    // driver, truck and company are nested objects that may be missing. When one
                    // is missing, its view keeps the text it had from the layout.
                    if (detail.getDriver() != null) {
                        driver.setText(Common.shiFouNull(detail.getDriver().getName()) + "  "
                                + Common.shiFouNull(detail.getDriver().getMobile()));
                    }
                    if (detail.getTruck() != null) {
                        truck.setText(Common.shiFouNull(detail.getTruck().getCode()));
                    }
                    if (detail.getCompany() != null) {
                        company.setText(Common.shiFouNull(detail.getCompany().getName()));
                    }
                    remark.setText(Common.shiFouNull(detail.getRemark()));
                    break;
                case 10:
                    new ToastUtils(OrderDetailActivity.this, msg.obj.toString()).show();
                    break;
            }
        }
    };

    @Override
    public void initViews() {
        SystemUtil.setStatus(this);
        Utils.initFontScale(this);
        loading = LoadingDialog.createLoadingDialog(this);
    }

    @Override
    public void initDatas(JumpParameter parameter) {
        // Shown before the request starts, so the label appears even if loading fails.
        state.setText(Common.shiFouNull(getIntent().getStringExtra("mPageNo")));
        loading.show();
        // wbId is read from the intent once, and the views fill only after the answer arrives.
        getDetail(getIntent().getStringExtra("wbId"));
    }

    @Override
    public void setEvents() {

    }

    private void getDetail(String wbId) {
        OkHttpClient client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("wbId", wbId)
                .build();
        Request request = new Request.Builder()
                .url("https://app.example/driver/order/detail")
                .post(formBody)
                .header("token", getSharedPreferences("sthj", MODE_PRIVATE).getString("token", ""))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.what = 10;
                message.obj = "获取详情失败，请重新获取";
                uiHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    JSONObject data = JSONObject.parseObject(response.body().string());
                    Message message = new Message();
                    // Both conditions are needed: case 1 casts obj to OrderDetail, and a 200
                    // answer with no result goes to 10 with 暂无数据.
                    if (data.getIntValue("code") == 200 && data.getJSONObject("result") != null) {
                        message.what = 1;
                        // The mapping happens on OkHttp's thread, so the UI thread only receives
                        // the finished bean.
                        message.obj = JSON.toJavaObject(data.getJSONObject("result"), OrderDetail.class);
                    } else {
                        message.what = 10;
                        // A 200 answer without a result gives 暂无数据. Other codes give the server's
                        // message, or the fixed text when there is none.
                        message.obj = data.getIntValue("code") == 200 ? "暂无数据"
                                : data.getString("message") != null ? data.getString("message") : "获取详情失败，请重新获取";
                    }
                    uiHandler.sendMessage(message);
                } else {
                    // Closed here because the body is not read. The HTTP code is never shown;
                    // onFailure posts its fixed text.
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }
        });
    }
}
