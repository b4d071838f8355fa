/*
 * Lets the user search companies, banks or bank branches by name and hands the chosen row back to
 * the screen that opened it. The jumpType extra picks the title, the server path and the result
 * code. Each edit of the search field posts the current text on an OkHttp background thread. The
 * JSON rows reach uiHandler on the main thread, which refills both list and the adapter. Tapping a
 * row puts that row's JSON string in the "result" extra and finishes with resultCode.
 */
package com.cyrator.activitys;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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
import com.cyrator.adapters.SearchAdapter;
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

//选择公司、银行、支行
@Layout(R.layout.activity_search)
public class SearchActivity extends BaseActivity implements LucklyRecyclerView.OnLoadMoreListener, LucklyRecyclerView.OnRefreshListener {
    @BindView(R.id.title)
    private TextView title;
    @BindView(R.id.yRecyclerView)
    private LucklyRecyclerView yRecyclerView;
    @BindView(R.id.search)
    private EditText search;
    /**
     * Built with jumpType and always given the same rows as list, so a clicked position maps to
     * the same entry in both.
     */
    private SearchAdapter searchAdapter;
    /**
     * Taken from the intent in initDatas; only 1 to 5 set a title and url, and 3 and 5 also switch
     * loadData to the branch request.
     */
    private int jumpType;
    /**
     * Server path only; loadData joins it to the fixed host for every request.
     */
    private String url;
    /**
     * One JSON string per shown row, in adapter order. It is changed only inside uiHandler, and
     * item clicks read it by position.
     */
    private List<String> list = new ArrayList<>();
    /**
     * Passed to setResult on item click. It stays 2 unless jumpType is 2, where it becomes 1, so
     * the caller can tell a bank-name pick from the other picks.
     */
    public int resultCode =2;
    /**
     * Filled only for jumpType 3; in every other case the empty string is still sent as the "code"
     * field of a branch request.
     */
    private String code ="";
    /**
     * Filled only for jumpType 5 and sent as "bnkCode"; jumpType 3 leaves it empty.
     */
    private String bnkCode ="";

    @Override
    public void initViews() {
        SystemUtil.setStatus(this);
        Utils.initFontScale(this);
    }

    @Override
    public void initDatas(JumpParameter jumpParameter) {
        // A missing extra gives 0, which matches no case, so title and url keep their defaults.
        jumpType = getIntent().getIntExtra("jumpType",0);
        switch (jumpType){
            //选择公司
            case 1:
                title.setText("选择公司");
                url = "/driver/company/getList";
                break;
                //选择银行卡银行
            case 2:
                title.setText("选择银行");
                url = "/driver/bank/bankName";
                resultCode = 1;
                break;
                //选择支行
            case 3:
                title.setText("选择支行");
                url = "/driver/bank/bankInfo";
                // Case 3 and case 5 read the same "code" extra but store it in different fields,
                // so it is sent under a different form key.
                code = getIntent().getStringExtra("code");
                resultCode = 2;
                break;
            case 4:
                title.setText("选择银行");
                url = "/driver/bank/bankList";
                resultCode = 2;
                break;
            case 5:
                title.setText("选择支行");
                url = "/driver/bank/bankInfo";
                bnkCode = getIntent().getStringExtra("code");
                resultCode = 2;
                break;
        }
        // Refresh and load more only stop the spinners (see onRefresh and onLoadMore); the rows
        // come only from typing.
        yRecyclerView.setOnRefreshListener(this);
        yRecyclerView.setLoadMoreListener(this);
        yRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchAdapter = new SearchAdapter(jumpType);
        yRecyclerView.setAdapter(searchAdapter);
        // Nothing loads when the screen opens, so the loading state is ended at once.
        loadOnLoadComplete();
        // The no-more footer gets only blanks in white, so the end of the list shows no visible
        // text.
        yRecyclerView.setLoadingNoMore("  ");
        yRecyclerView.setLoadingTextColor(getResources().getColor(R.color.white));

        // Only onTextChanged does work; the other two callbacks are left empty.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change sends a request with the whole current text, deletions included.
                // For example, typing "ab" sends "a" and then "ab"; clearing the field sends "".
                loadData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        yRecyclerView.setOnItemClickListener(new LucklyRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Reuses the launching intent, so the extras it came with (jumpType, code) go back
                // together with "result".
                Intent intent = getIntent();
                // The value is the row's full JSON object as a string, as built in onResponse, not
                // a display label.
                intent.putExtra("result",list.get(position));
                setResult(resultCode,intent);
                finish();
            }

            @Override
            public void onItemLongClick(View v, int position) {

            }
        });

    }

    /**
     * All listeners are set in initDatas, so nothing is left to do here.
     */
    @Override
    public void setEvents() {

    }


    @Override
    public void onLoadMore() {
        loadOnLoadComplete();
    }

    @Override
    public void onRefresh() {
        onRefreshComple();
    }

    /**
     * 加载更多完成事件
     */
    private void loadOnLoadComplete() {
        yRecyclerView.setLoadingComplete();
    }

    /**
     * 刷新完成事件 前面已经刷新过啦 这边 就直接显示完成了
     */
    private void onRefreshComple() {
        yRecyclerView.setRefreshComplete();
    }

    /**
     * Message codes: 1 means an empty result and clears the rows; 2 replaces the rows with the
     * List<String> in obj; 10 shows the text in obj as a toast. Because callbacks post here, list
     * and the adapter change only on the main thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    list.clear();
                    searchAdapter.clearAll();
                    yRecyclerView.setLoadingNoMore(" ");
                    yRecyclerView.setLoadingTextColor(getResources().getColor(R.color.white));
                    break;
                case 2:
                    list.clear();
                    // The same received list is copied into both list and the adapter, keeping
                    // them aligned by index.
                    list.addAll((List<String>) msg.obj);
                    searchAdapter.clearAll();
                    searchAdapter.addAll((List<String>) msg.obj);
                    yRecyclerView.setLoadingNoMore("  ");
                    yRecyclerView.setLoadingTextColor(getResources().getColor(R.color.white));
                    break;
                case 10:
                    new ToastUtils(SearchActivity.this, msg.obj.toString()).show();
                    break;
            }
        }
    };

    //按名称查询列表
    private void loadData(String name){
        // A new client is built for each call.
        OkHttpClient client = new OkHttpClient();
        // Branch searches (3 and 5) send code, name and bnkCode; all other types send only name.
        if (jumpType == 3 || jumpType == 5){
            RequestBody requestBody =
                    new FormBody.Builder()
                            .add("code", code)
                            .add("name",name)
                            .add("bnkCode", bnkCode)
                            .build();
            Request request = new Request.Builder()
                    .url("https://driver.example" + url)
                    .header("token", getSharedPreferences("sthj", MODE_PRIVATE).getString("token", ""))//token 存储在SP中
                    .post(requestBody)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Message message = new Message();
                    message.what = 10;
                    message.obj = "查询失败";
                    uiHandler.sendMessage(message);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A non-2xx HTTP status goes to onFailure, so the previous rows stay and
                    // "查询失败" appears.
                    if (response.isSuccessful()) {
                        JSONObject object = JSONObject.parseObject(response.body().string());
                        // Success depends on the body's "code" field being 200, in addition to the
                        // HTTP status checked above.
                        if (object.getIntValue("code") == 200) {
                            JSONArray jsonArray = object.getJSONArray("result");
                            // The rows are collected in a new list here and replace the shown
                            // list on the main thread, where item clicks read it.
                            List<String> rows = new ArrayList<>();
                            // A missing or empty "result" array sends message 1, which clears the
                            // rows already shown.
                            if (jsonArray == null || jsonArray.size() == 0) {
                                Message message = new Message();
                                message.what = 1;
                                uiHandler.sendMessage(message);
                            }else {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    // Each element is turned back into a JSON string; item clicks
                                    // return exactly this string.
                                    rows.add(jsonArray.getJSONObject(i).toJSONString());
                                }
                                Message message = new Message();
                                message.what = 2;
                                message.obj = rows;
                                uiHandler.sendMessage(message);
                            }
                        } else {
                            // A business error shows a toast and leaves the current rows as they
                            // are.
                            Message message = new Message();
                            message.what = 10;
                            message.obj = "获取消息失败，请重新获取";
                            uiHandler.sendMessage(message);
                        }
                    } else {
                        // The body was never read, so the response is closed here before the call
                        // is treated as failed.
                        response.close();
                        onFailure(call, new IOException("HTTP " + response.code()));
                    }
                }
            });
        }else {
            // Non-branch searches post only the name; the response is handled the same way as in
            // the branch path.
            RequestBody requestBody =
                    new FormBody.Builder()
                            .add("name",name)
                            .build();
            Request request = new Request.Builder()
                    .url("https://driver.example" + url)
                    .header("token", getSharedPreferences("sthj", MODE_PRIVATE).getString("token", ""))//token 存储在SP中
                    .post(requestBody)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Message message = new Message();
                    message.what = 10;
                    message.obj = "查询失败";
                    uiHandler.sendMessage(message);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        JSONObject object = JSONObject.parseObject(response.body().string());
                        if (object.getIntValue("code") == 200) {
                            JSONArray jsonArray = object.getJSONArray("result");
                            List<String> rows = new ArrayList<>();
                            // Same empty-result rule as the branch path: a null or empty array
                            // clears the list through message 1.
                            if (jsonArray == null || jsonArray.size() == 0) {
                                Message message = new Message();
                                message.what = 1;
                                uiHandler.sendMessage(message);
                            }else {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    rows.add(jsonArray.getJSONObject(i).toJSONString());
                                }
                                Message message = new Message();
                                message.what = 2;
                                message.obj = rows;
                                uiHandler.sendMessage(message);
                            }
                        } else {
                            Message message = new Message();
                            message.what = 10;
                            message.obj = "获取消息失败，请重新获取";
                            uiHandler.sendMessage(message);
                        }
                    } else {
                        // Closes the unread response and then reuses onFailure, so the user sees
                        // the same "查询失败" toast as for a network error.
                        response.close();
                        onFailure(call, new IOException("HTTP " + response.code()));
                    }
                }
            });
        }
    }
}
