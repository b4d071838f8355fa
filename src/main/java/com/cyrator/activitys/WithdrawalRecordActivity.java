/*
 * Shows the user's withdrawal records as a paged list with pull-to-refresh and load-more. loadData
 * posts the page number, page size and bt value to the cash list endpoint with the saved token. It
 * parses the rows on OkHttp's thread and sends uiHandler message 1 (a page), 2 (no content) or 10
 * (error text). The handler appends each page to the adapter, advances curPage and stops paging
 * once the adapter holds total items. onRefresh empties the list and starts again from page 1.
 */
package com.cyrator.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.BindView;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;
import com.mrgao.luckrecyclerview.LucklyRecyclerView;
import com.cyrator.R;
import com.cyrator.adapters.RecordAdapter;
import com.cyrator.modes.WithdrawalRecord;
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

@Layout(R.layout.activity_withdrawal_record)
public class WithdrawalRecordActivity extends BaseActivity implements LucklyRecyclerView.OnLoadMoreListener, LucklyRecyclerView.OnRefreshListener{
    @BindView(R.id.yRecyclerView)
    private LucklyRecyclerView mLRecyclerView;
    private RecordAdapter dataAdapter;
    private String bt = "";
    /**
     * details holds only the most recently received page, while allDetails collects every page
     * since the last refresh.
     */
    private List<WithdrawalRecord> details = new ArrayList<>();
    private List<WithdrawalRecord> allDetails = new ArrayList<>();
    /**
     * total starts at 1, so a load-more before the first response is still allowed; each page
     * replaces it with the server's total.
     */
    private int curPage = 1,pageSize = 10,curState = 0,total = 1;
    private Dialog loading;
    @BindView(R.id.title)
    private TextView title;

    @Override
    public void initViews() {
        //设置全屏沉浸
        SystemUtil.setStatus(this);
        Utils.initFontScale(this);
    }

    @Override
    public void initDatas(JumpParameter parameter) {
        SharedPreferences sharedPreferences = getSharedPreferences("sthj",Context.MODE_PRIVATE);
        // A stored nonzero "defBt" decides alone: 1 gives "1", and any other nonzero value gives
        // "2". Otherwise "bt" is used: 2 gives "2" and anything else gives "1". For example, defBt
        // "0" with bt "0" yields "1". Both values must be numeric strings, since parseInt throws
        // on anything else.
        if(Integer.parseInt(sharedPreferences.getString("defBt","0"))!=0){
            if(Integer.parseInt(sharedPreferences.getString("defBt","0"))==1){
                bt = "1";
            }else{
                bt = "2";
            }
        }else{
            if(Integer.parseInt(sharedPreferences.getString("bt","0"))==1){
                bt = "1";
            }else
            if(Integer.parseInt(sharedPreferences.getString("bt","0"))==2){
                bt = "2";
            }else{
                bt = "1";
            }
        }
        loading = LoadingDialog.createLoadingDialog(WithdrawalRecordActivity.this);
        mLRecyclerView.setLoadMoreListener(this);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mLRecyclerView.addLinearDivider(1,getResources().getColor(R.color.publicEFEFEF),1);
        mLRecyclerView.setEmptyView(R.layout.view_empty);//设置空布局
        loading.show();
        // The request is only enqueued here, and its handler message runs on the main thread after
        // initDatas returns, so the adapter created below exists by the time the first page
        // arrives.
        loadData();
        dataAdapter = new RecordAdapter();
        mLRecyclerView.setAdapter(dataAdapter);
        mLRecyclerView.setDuration(4000);
    }
    private void loadData(){
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("curPage", String.valueOf(curPage))
                .add("pageSize", String.valueOf(pageSize))
                .add("bt",bt)
                .build();
        Request request = new Request.Builder()
                .url("https://driver.example/driver/cash/list")
                .header("token",getSharedPreferences("sthj",Context.MODE_PRIVATE).getString("token",""))
                .post(formBody)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.what = 10;
                message.obj = "获取消息失败，请重新获取";
                uiHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){
                    JSONObject datas = JSONObject.parseObject(response.body().string());
                    if(datas.getIntValue("code")==200){
                        // Rows sit under result.content. A null array triggers the empty view,
                        // while an empty array still reads total and reports an empty page.
                        JSONArray jsonArray = datas.getJSONObject("result").getJSONArray("content");
                        List<WithdrawalRecord> page = new ArrayList<>();
                        if(jsonArray==null){
                            Message message = new Message();
                            message.what = 2;
                            uiHandler.sendMessage(message);
                        }else{
                            total = datas.getJSONObject("result").getInteger("total");
                            for (int i = 0; i < jsonArray.size(); i++) {
                                WithdrawalRecord record = new WithdrawalRecord();
                                // Bank name and code come from each row's nested bank object;
                                // money, creation time and state are copied as strings.
                                record.setBank(jsonArray.getJSONObject(i).getJSONObject("bank").getString("bankName"));
                                record.setCode(jsonArray.getJSONObject(i).getJSONObject("bank").getString("code"));
                                record.setMoney(jsonArray.getJSONObject(i).getString("money"));
                                record.setDate(jsonArray.getJSONObject(i).getString("createTime"));
                                record.setStatus(jsonArray.getJSONObject(i).getString("state"));
                                page.add(record);
                            }
                            Message message = new Message();
                            message.what = 1;
                            message.obj = page;
                            uiHandler.sendMessage(message);
                        }
                    }else{
                        Message message = new Message();
                        message.what = 10;
                        // Falls back to the generic text when the server sends a non-200 code
                        // without a message.
                        message.obj = datas.getString("message") != null ? datas.getString("message") : "获取消息失败，请重新获取";
                        uiHandler.sendMessage(message);
                    }
                }else{
                    Message message = new Message();
                    message.what = 10;
                    message.obj = "获取消息失败，请重新获取";
                    uiHandler.sendMessage(message);
                }
            }
        });
    }

    private Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Called for every message, so the load-more footer stops spinning whether the request
            // succeeded, came back empty or failed.
            mLRecyclerView.setLoadingComplete();
            switch (msg.what){
                case 1:
                    mLRecyclerView.getEmptyView().setVisibility(View.GONE);
                    loading.dismiss();
                    // Clearing first makes details hold only this page, so addAll below appends
                    // just the new rows instead of re-adding earlier pages.
                    details.clear();
                    details.addAll((List<WithdrawalRecord>) msg.obj);
                    allDetails.addAll(details);
                    dataAdapter.addAll(details);
                    // Advanced only after a page arrives, so a failed request is retried with the
                    // same page number. With total 23 and pageSize 10, the counts go 10, 20, 23
                    // over three pages, and the third page triggers the no-more footer.
                    curPage++;
                    if(dataAdapter.getItemCount()>=total){
                        mLRecyclerView.setLoadingNoMore("到底啦~");
                        mLRecyclerView.setLoadingTextColor(getResources().getColor(R.color.public5C5C5C));
                    }
                    break;
                case 2:
                    // The empty view is shown without clearing the adapter; on the refresh path
                    // the adapter was already emptied.
                    loading.dismiss();
                    mLRecyclerView.getEmptyView().setVisibility(View.VISIBLE);
                    break;
                case 10:
                    mLRecyclerView.getEmptyView().setVisibility(View.GONE);
                    loading.dismiss();
                    new ToastUtils(WithdrawalRecordActivity.this,msg.obj.toString()).show();
                    break;
            }
        }
    };
    @Override
    public void setEvents() {
    }

    @Override
    public void onLoadMore() {
        // Requests another page only while fewer items are shown than the server's total.
        if(dataAdapter.getItemCount()<total){
            mLRecyclerView.setLoading();
            loadData();
        }
    }

    @Override
    public void onRefresh() {
        // The list is emptied and curPage reset before the new request. setRefreshComplete runs at
        // once, because loadData only enqueues the call.
        dataAdapter.clearAll();
        allDetails.clear();
        curPage = 1;
        loadData();
        mLRecyclerView.setRefreshComplete();
    }
}
