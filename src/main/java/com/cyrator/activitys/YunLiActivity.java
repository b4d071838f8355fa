/*
 * Lists the drivers of the company passed in the "companyId" extra. getYunLi posts that id with
 * the saved token, and the OkHttp callback sends uiHandler the result array, an empty signal or an
 * error text as messages 1, 2 and 10. The handler replaces the whole list each time, since the
 * endpoint returns every driver in one response and load-more only ends its spinner. Tapping a row
 * opens DriverRegisterActivity with jump set to 1 and the row's id as "driveId", and an error
 * closes this screen.
 */
package com.cyrator.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.BindView;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;
import com.mrgao.luckrecyclerview.LucklyRecyclerView;
import com.cyrator.R;
import com.cyrator.adapters.YunLiAdapter;
import com.cyrator.modes.Yunli;
import com.cyrator.utils.LoadingDialog;
import com.cyrator.utils.SystemUtil;
import com.cyrator.utils.ToastUtils;
import com.cyrator.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@Layout(R.layout.activity_yunli)
public class YunLiActivity extends BaseActivity implements LucklyRecyclerView.OnLoadMoreListener, LucklyRecyclerView.OnRefreshListener{
    @BindView(R.id.yRecyclerView)
    private LucklyRecyclerView mLRecyclerView;
    /**
     * Replaced with the freshly parsed list on each successful load, so its indexes match the rows
     * given to the adapter.
     */
    private List<Yunli> details = new ArrayList<>();
    private YunLiAdapter manageAdapter;
    private Dialog loading;
    private String companyId;
    @Override
    public void initViews() {
        //设置全屏沉浸
        SystemUtil.setStatus(this);
        // Created here so initDatas can show it before the first request.
        loading = LoadingDialog.createLoadingDialog(this);
        Utils.initFontScale(this);
    }

    @Override
    public void initDatas(JumpParameter parameter) {
        companyId = getIntent().getStringExtra("companyId");
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setLoadMoreListener(this);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        loading.show();
        getYunLi();
        manageAdapter = new YunLiAdapter();
        mLRecyclerView.setAdapter(manageAdapter);
        mLRecyclerView.setEmptyView(R.layout.view_empty);
        mLRecyclerView.setOnItemClickListener(new LucklyRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                Intent intent = new Intent(YunLiActivity.this, DriverRegisterActivity.class);
                intent.putExtra("jump",1);
                // position indexes details directly, which holds the same list handed to the
                // adapter in message 1.
                intent.putExtra("driveId",details.get(position).getId());
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View itemView, int position) {

            }
        });
    }

    private Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    mLRecyclerView.getEmptyView().setVisibility(View.GONE);
                    manageAdapter.clearAll();
                    // The JSONArray from the callback is turned back into text and parsed into
                    // Yunli objects, replacing the previous list rather than appending to it.
                    details = JSON.parseArray(msg.obj.toString(),Yunli.class);
                    manageAdapter.addAll(details);
                    loading.dismiss();
                    // The list isn't paged, so the footer is put into its no-more state with a
                    // blank white text.
                    mLRecyclerView.setLoadingNoMore(" ");
                    mLRecyclerView.setLoadingTextColor(getResources().getColor(R.color.white));
                    break;
                case 2:
                    mLRecyclerView.getEmptyView().setVisibility(View.VISIBLE);
                    loading.dismiss();
                    // Both the backing list and the adapter are emptied, so no stale row can be
                    // clicked.
                    details.clear();
                    manageAdapter.clearAll();
                    break;
                case 10:
                    mLRecyclerView.getEmptyView().setVisibility(View.GONE);
                    loading.dismiss();
                    // Any error closes the screen and then shows the message.
                    finish();
                    new ToastUtils(YunLiActivity.this,msg.obj.toString()).show();
                    break;
            }
        }
    };
    @Override
    public void setEvents() {
    }
    private void getYunLi(){
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("companyId", companyId)
                .build();
        Request request = new Request.Builder()
                .url("https://driver.example/driver/drive/getDriveList")
                .post(formBody)
                .header("token",getSharedPreferences("sthj",Context.MODE_PRIVATE).getString("token",""))
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.what = 10;
                message.obj = "获取列表失败，请重新获取";
                uiHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){
                    JSONObject jsonObject = JSONObject.parseObject(response.body().string());
                    if(jsonObject.getIntValue("code")==200){
                        // Here result is the array itself; a missing one sends message 2 and shows
                        // the empty view.
                        JSONArray rows = jsonObject.getJSONArray("result");
                        if(rows==null){
                            Message message = new Message();
                            message.what = 2;
                            uiHandler.sendMessage(message);
                        }else{
                            Message message = new Message();
                            message.what = 1;
                            message.obj = rows;
                            uiHandler.sendMessage(message);
                        }
                    }else{
                        Message message = new Message();
                        message.what = 10;
                        // The server's own message is preferred, with a generic list-failure text
                        // as the fallback.
                        message.obj = jsonObject.getString("message") != null ? jsonObject.getString("message") : "获取列表失败，请重新获取";
                        uiHandler.sendMessage(message);
                    }
                } else {
                    // The unsuccessful response is closed, then routed through onFailure, so the
                    // user gets the same generic text; the HTTP code in the exception isn't shown.
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }
        });
    }
    @Override
    public void onLoadMore() {
        // There is nothing more to fetch, so the footer is released immediately.
        mLRecyclerView.setLoadingComplete();
    }

    @Override
    public void onRefresh() {
        // Refetches the full list; message 1 clears the adapter before adding, so repeated
        // refreshes don't duplicate rows. The refresh indicator stops right away, before the
        // response arrives.
        getYunLi();
        mLRecyclerView.setRefreshComplete();
    }
}
