/*
 * Lists payees or, when started with the int extra "jump" set to 1, a paged list of agreements
 * titled 代收款委托书. getPayee sends an OkHttp request on a worker thread and posts the outcome to
 * uiHandler. uiHandler parses the rows, appends them to both the adapter and allDetails, and
 * advances curPage. Pull-to-refresh, load-more and onRestart reset or extend that shared list
 * state before calling getPayee again. Item clicks look up rows in allDetails to open a web page
 * or the card screen.
 */
package com.cyrator.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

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
import com.cyrator.adapters.SkManageAdapter;
import com.cyrator.modes.Payee;
import com.cyrator.utils.LoadingDialog;
import com.cyrator.utils.SystemUtil;
import com.cyrator.utils.ToastUtils;
import com.cyrator.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 功能描述：收款人管理
 */
@Layout(R.layout.activity_skname_manage)
public class SkPeopleManageActivity extends BaseActivity implements LucklyRecyclerView.OnLoadMoreListener, LucklyRecyclerView.OnRefreshListener {

    @BindView(R.id.title)
    private TextView title;
    @BindView(R.id.yRecyclerView)
    private LucklyRecyclerView mLRecyclerView;
    @BindView(R.id.add)
    private TextView add;
    /**
     * Progress dialog created in initViews; every handler branch dismisses it, so each fetch ends
     * with it hidden.
     */
    private Dialog loading;
    private SkManageAdapter manageAdapter;
    /**
     * Rows parsed from the most recent response only; each handled page replaces it.
     */
    private List<Payee> details = new ArrayList<>();
    /**
     * Every row currently shown, in adapter order; click positions are looked up here, and refresh
     * and onRestart clear it together with the adapter.
     */
    private List<Payee> allDetails = new ArrayList<>();
    /**
     * 1 selects agreement mode (paged endpoint, hidden add button); any other value selects the
     * unpaged payee list.
     */
    private int jump = 0;
    /**
     * Page asked for by the next getPayee; raised by one after each successful page and reset to 1
     * by onRefresh.
     */
    private int curPage = 1;
    private int pageSize = 10;
    private int curState = 0;
    /**
     * Row count reported by the agreement endpoint; in payee mode it stays 1, so any non-empty
     * list at once shows the end-of-list text.
     */
    private int total = 1;
    /**
     * Runs on the main thread and turns worker-thread results into UI changes: what 1 carries a
     * JSONArray of rows, 2 means the server sent no list, and 10 carries a toast text.
     */
    private  Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Ends the load-more spinner for every outcome so another load can start.
            mLRecyclerView.setLoadingComplete();
            switch (msg.what) {
                case 1://解析列表成功
                    loading.dismiss();
                    mLRecyclerView.getEmptyView().setVisibility(View.GONE);

                    Object object = msg.obj;
                    // Agreement rows keep the payee's name and phone inside a nested "payee"
                    // object, so these are copied by index onto the Payee beans parsed from the
                    // same array.
                    if (jump == 1) {
                        JSONArray jsonArray = JSON.parseArray(object.toString());
                        details = JSON.parseArray(object.toString(), Payee.class);
                        for (int i = 0; i < details.size(); i++) {
                            String name = jsonArray.getJSONObject(i).getJSONObject("payee").getString("name");
                            String phone = jsonArray.getJSONObject(i).getJSONObject("payee").getString("phone");
                            details.get(i).setName(name);
                            details.get(i).setPhone(phone);
                        }
                    } else {
                        details = JSON.parseArray(object.toString(), Payee.class);
                    }
                    allDetails.addAll(details);
                    manageAdapter.addAll(details);
                    manageAdapter.setJump(jump);
                    // Example in agreement mode with total 23: pages of 10, 10 and 3 bring the
                    // item count to 23 and curPage to 4, and the check below then stops further
                    // loading.
                    curPage++;
                    if (manageAdapter.getItemCount() >= total) {
                        mLRecyclerView.setLoadingNoMore("到底啦~");
                        mLRecyclerView.setLoadingTextColor(getResources().getColor(R.color.public5C5C5C));
                    }
                    break;
                case 2:
                    loading.dismiss();
                    mLRecyclerView.getEmptyView().setVisibility(View.VISIBLE);
                    // An empty result wipes the adapter as well, so stale rows never sit under the
                    // empty view.
                    details.clear();
                    manageAdapter.clearAll();
                    break;
                case 10:
                    mLRecyclerView.getEmptyView().setVisibility(View.GONE);
                    loading.dismiss();
                    new ToastUtils(SkPeopleManageActivity.this,msg.obj.toString()).show();
                    break;
            }
        }
    };
    /**
     * Reloads the payee list when the user comes back from another screen, such as the add screen;
     * agreement mode keeps its rows.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        //更新收款人信息
        if (jump != 1) {
            manageAdapter.clearAll();
            allDetails.clear();
            getPayee();
        }
    }

    @Override
    public void initViews() {
        SystemUtil.setStatus(this);
        loading = LoadingDialog.createLoadingDialog(this);
        //设置字体大小的固定
        Utils.initFontScale(this);
    }

    @Override
    public void initDatas(JumpParameter parameter) {
        // Read from the Intent rather than the JumpParameter; UserXYActivity passes 1 here.
        jump = getIntent().getIntExtra("jump", 0);
        if (jump == 1) {
            this.add.setVisibility(View.GONE);
            this.title.setText("代收款委托书");
        } else {
            this.add.setVisibility(View.VISIBLE);
            this.title.setText("收款人管理");
        }
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setLoadMoreListener(this);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        manageAdapter = new SkManageAdapter(this);
        mLRecyclerView.setAdapter(manageAdapter);
        mLRecyclerView.setEmptyView(R.layout.view_empty);
        mLRecyclerView.setDuration(4000);
        // Shown only for the first load; refresh and load-more rely on the list's own indicators.
        loading.show();
        getPayee();
        //添加
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SkPeopleManageActivity.this, PerfectInfoSkPeopleActivity.class);
                intent.putExtra("jump", 0);
                // Request code 2; the new payee shows up through onRestart when this screen
                // returns to the front.
                startActivityForResult(intent, 2);
            }
        });
        //点击查看银行卡信息
        mLRecyclerView.setOnItemClickListener(new LucklyRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Agreement rows open their own url. Payee rows open the card screen only when
                // getCurPayee is 1; otherwise the row's msg is shown as a toast.
                if (jump == 1) {
                    Intent intent = new Intent(SkPeopleManageActivity.this, WebViewActivity.class);
                    intent.putExtra("driverUrl", allDetails.get(position).getUrl());
                    intent.putExtra("title", "代收款委托书");
                    startActivity(intent);
                } else {
                    if (details.get(position).getCurPayee() != 1) {
                        String msg = allDetails.get(position).getMsg();
                        new ToastUtils(SkPeopleManageActivity.this, msg).show();
                    } else {
                        Intent intent1 = new Intent(SkPeopleManageActivity.this, MyCardActivity.class);
                        intent1.putExtra("payeeId", allDetails.get(position).getId());
                        startActivity(intent1);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        // Handles the adapter's extra per-row button, which opens the row's agreementUrl rather
        // than its url.
        manageAdapter.setOnUpClickListener(new SkManageAdapter.OnUpClickListener() {
            @Override
            public void onItemUpClick(int position) {
                Intent intent = new Intent(SkPeopleManageActivity.this, WebViewActivity.class);
                intent.putExtra("driverUrl", allDetails.get(position).getAgreementUrl());
                intent.putExtra("title", "代收款委托书");
                startActivity(intent);
            }
        });
    }

    @Override
    public void setEvents() {

    }

    /**
     * Fetches one batch for the current mode: the agreement endpoint with curPage and pageSize, or
     * the whole payee list. The value saved under "token" in the "sthj" preferences is sent as a
     * header, or an empty string when none is saved.
     */
    private void getPayee() {
        String url;
        if (jump == 1) {
            url = "https://portal.example/driver/dpagreement/list?curPage=" + curPage + "&pageSize=" + pageSize;
        } else {
            url = "https://portal.example/driver/payee/payeeList";
        }
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .header("token", getSharedPreferences("sthj", Context.MODE_PRIVATE).getString("token", ""))
                .build();

        // OkHttp calls back on a worker thread, so results go to uiHandler instead of touching
        // views here.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.what = 10;
                message.obj = "获取列表失败，请重新获取";
                uiHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    JSONArray jsonArray = new JSONArray();
                    JSONObject obj = JSONObject.parseObject(response.body().string());

                    // In agreement mode a missing "result" leaves the empty array created above,
                    // which is delivered as what 1 with no rows; a missing "content" gives null
                    // and therefore what 2.
                    if (jump == 1) {
                        JSONObject result = obj.getJSONObject("result");
                        if (result != null) {
                            jsonArray = result.getJSONArray("content");
                        }
                        if (obj.getJSONObject("result") != null) {
                            total = obj.getJSONObject("result").getInteger("total");
                        }
                    } else {
                        // Payee mode expects "result" to be the array itself; it is null when
                        // absent, which leads to what 2.
                        jsonArray = obj.getJSONArray("result");
                    }

                    // Any code other than 200 is shown as the server's "message", or as the fixed
                    // retry text when none is given.
                    if (obj.getIntValue("code") == 200) {
                        if (jsonArray == null) {
                            Message message = new Message();
                            message.what = 2;
                            uiHandler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.what = 1;
                            message.obj = jsonArray;
                            uiHandler.sendMessage(message);
                        }
                    } else {
                        Message message = new Message();
                        message.what = 10;
                        message.obj = obj.getString("message") != null ? obj.getString("message") : "获取列表失败，请重新获取";
                        uiHandler.sendMessage(message);
                    }
                } else {
                    // A non-2xx status closes the body and reuses onFailure, so the user sees the
                    // same retry toast as for a network error.
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }
        });
    }

    //加载更多
    @Override
    public void onLoadMore() {
        // Only agreement mode loads by page; the payee list arrives whole, so load-more does
        // nothing there.
        if (jump == 1) {
            if (manageAdapter.getItemCount() < total) {
                mLRecyclerView.setLoading();
                getPayee();
            }
        }
    }

    //刷新
    @Override
    public void onRefresh() {
        // Starts again from page 1 with empty lists; the new rows arrive later through uiHandler.
        manageAdapter.clearAll();
        allDetails.clear();
        curPage = 1;
        getPayee();
        mLRecyclerView.setRefreshComplete();
    }

}
