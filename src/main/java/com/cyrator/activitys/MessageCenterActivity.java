/*
 * Shows the driver's notices as a paged, pull-to-refresh list and marks a notice read when it is
 * tapped. loadData posts the current page number to the notice list endpoint on an OkHttp
 * background thread. Its callback reports back only through uiHandler, with message codes: 1 for a
 * page of items, 2 for an empty result, 3 after markRead succeeds and 10 for an error text. The
 * handler runs on the main thread, appends each page to both the adapter and allDetails, and
 * advances curPage. onRefresh resets the paging state before reloading, and onLoadMore fetches
 * only while fewer rows than total are shown.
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.BindView;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;
import com.mrgao.luckrecyclerview.LucklyRecyclerView;
import com.cyrator.R;
import com.cyrator.adapters.MessageAdapter;
import com.cyrator.modes.MessageDetail;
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
import okhttp3.RequestBody;
import okhttp3.Response;

@Layout(R.layout.activity_withdrawal_record)
public class MessageCenterActivity extends BaseActivity implements LucklyRecyclerView.OnLoadMoreListener, LucklyRecyclerView.OnRefreshListener {

    @BindView(R.id.yRecyclerView)
    private LucklyRecyclerView mLRecyclerView;
    @BindView(R.id.title)
    private TextView title;
    private MessageAdapter dataAdapter;
    private Dialog loading;
    /**
     * Holds only the most recently parsed page; each code-1 message replaces it rather than
     * appending to it.
     */
    private List<MessageDetail> details = new ArrayList<>();
    /**
     * Every row loaded since the last refresh, in adapter order; onItemClick indexes it by list
     * position, so it has to be cleared together with the adapter.
     */
    private List<MessageDetail> allDetails = new ArrayList<>();
    /**
     * 1-based page number sent with the next request; it is incremented only after a page is
     * shown, so a failed request retries the same page.
     */
    private int curPage = 1;
    private int pageSize = 10;
    private int curState = 0;
    /**
     * Row count reported by the server. Starting at 1 lets onLoadMore fetch before the first
     * response arrives; afterwards it holds the real count.
     */
    private int total = 1;
    /**
     * Position of the tapped unread row, kept until the mark-read response arrives so that case 3
     * can pass it to the adapter; -1 until a row is tapped.
     */
    private int curPosition = -1;

    /**
     * Created with the activity on the main thread, so its messages are handled there; the network
     * callbacks use it to reach views and list state.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mLRecyclerView.getEmptyView().setVisibility(View.GONE);
                    loading.dismiss();
                    // allDetails collects every page in the same order as the adapter, so a click
                    // position can be looked up in it.
                    details = JSON.parseArray(msg.obj.toString(), MessageDetail.class);
                    allDetails.addAll(details);
                    dataAdapter.addAll(details);
                    // Example with total 25 and pageSize 10: after pages 1, 2 and 3 the adapter
                    // holds 10, 20 and 25 rows, so the check below first passes on page 3, the
                    // no-more footer is shown and curPage is left at 4.
                    curPage++;
                    if (dataAdapter.getItemCount() >= total) {
                        mLRecyclerView.setLoadingNoMore("到底啦~");
                        mLRecyclerView.setLoadingTextColor(getResources().getColor(R.color.public5C5C5C));
                    }
                    break;
                // The server answered 200 without a content array: the empty view is shown and
                // curPage is not advanced.
                case 2:
                    mLRecyclerView.getEmptyView().setVisibility(View.VISIBLE);
                    loading.dismiss();
                    break;
                case 3:
                    dataAdapter.notify(curPosition);
                    break;
                case 10: // 错误
                    mLRecyclerView.getEmptyView().setVisibility(View.GONE);
                    loading.dismiss();
                    new ToastUtils(MessageCenterActivity.this, msg.obj.toString()).show();
                    break;
                default:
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
    public void setEvents() {

    }

    @Override
    public void initDatas(JumpParameter jump) {
        loading = LoadingDialog.createLoadingDialog(this);

        title.setText("消息中心");
        mLRecyclerView.setLoadMoreListener(this);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        //设置分隔线
        mLRecyclerView.addLinearDivider(1, getResources().getColor(R.color.publicEFEFEF), 1);
        //设置空白页
        mLRecyclerView.setEmptyView(R.layout.view_empty);

        loading.show();
        // This only enqueues the request. Its result reaches uiHandler through the main-thread
        // queue, which cannot run before initDatas returns, so dataAdapter below is already set
        // when case 1 uses it.
        loadData();

        dataAdapter = new MessageAdapter(this);
        mLRecyclerView.setAdapter(dataAdapter);

        mLRecyclerView.setDuration(4000);

        mLRecyclerView.setOnItemClickListener(new LucklyRecyclerView.OnItemClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onItemClick(View view, int position) {

                // The position indexes allDetails, which mirrors the adapter's rows.
                if (!allDetails.get(position).isRead()) {
                    curPosition = position;
                    markRead(allDetails.get(position).getId());
                }

            }
        });

    }

    private void loadData() {
        SharedPreferences preferences = getSharedPreferences("sthj", Context.MODE_PRIVATE);

        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody requestBody = new FormBody.Builder()
                .add("curPage", String.valueOf(curPage))
                .add("pageSize", String.valueOf(pageSize))
                .add("isRead", "")
                .build();
        Request request = new Request.Builder()
                .url("https://driver.service.example/driver/notice/list")
                .header("token", preferences.getString("token", ""))
                .post(requestBody)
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
                if (response.isSuccessful()) {
                    JSONObject jsonObject = JSONObject.parseObject(response.body().string());
                    // An HTTP success can still carry an application error. Only a code field of
                    // 200 counts as success; anything else shows the server's message, or the
                    // default text when there is none.
                    if (jsonObject.getIntValue("code") == 200) {
                        JSONArray lists = jsonObject.getJSONObject("result").getJSONArray("content");
                        details.clear();
                        if (lists == null) {
                            Message message = new Message();
                            message.what = 2;
                            uiHandler.sendMessage(message);
                        } else {
                            // total is written on the OkHttp thread before the message is sent, so
                            // the handler's comparison sees the new value.
                            total = jsonObject.getJSONObject("result").getInteger("total");
                            Message message = new Message();
                            message.what = 1;
                            message.obj = lists;
                            uiHandler.sendMessage(message);
                        }
                    } else {
                        Message message = new Message();
                        message.what = 10;
                        message.obj = jsonObject.getString("message") != null ? jsonObject.getString("message") : "获取消息失败，请重新获取";
                        uiHandler.sendMessage(message);
                    }
                } else {
                    // The body is closed here because this path never reads it.
                    response.close();
                    Message message = new Message();
                    message.what = 10;
                    message.obj = "获取消息失败，请重新获取";
                    uiHandler.sendMessage(message);
                }
            }
        });
    }

    private void markRead(String noticeId) {
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody requestBody = new FormBody.Builder()
                .add("id", noticeId)
                .build();
        Request request = new Request.Builder()
                .url("https://driver.service.example/driver/notice/view")
                .post(requestBody)
                .header("token", getSharedPreferences("sthj", MODE_PRIVATE).getString("token", ""))
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.what = 10;
                message.obj = "";
                uiHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    JSONObject jsonObject = JSONObject.parseObject(response.body().string());
                    if (jsonObject.getIntValue("code") == 200) {
                        Message message = new Message();
                        message.what = 3;
                        uiHandler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 10;
                        message.obj = jsonObject.getString("message") != null ? jsonObject.getString("message") : "";
                        uiHandler.sendMessage(message);
                    }
                } else {
                    response.close();
                    // A non-2xx reply goes through the same failure path as a network error.
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }
        });
    }

    @Override
    public void onRefresh() { //刷新
        // The adapter, allDetails and curPage are reset together, so positions keep matching
        // allDetails and page 1 is requested again.
        dataAdapter.clearAll();
        allDetails.clear();
        curPage = 1;
        loadData();
        // loadData only enqueues the request, so the refresh indicator is cleared right away,
        // before the new page has arrived.
        mLRecyclerView.setRefreshComplete();
    }

    @Override
    public void onLoadMore() { //加载下一页
        // Stops requests once every reported row is shown. setLoading and setLoadingComplete both
        // run immediately, because loadData returns without waiting for the response.
        if (dataAdapter.getItemCount() < total) {
            mLRecyclerView.setLoading();
            loadData();
            mLRecyclerView.setLoadingComplete();
        }
    }
}
