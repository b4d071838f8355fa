/*
 * Shows the payee list fetched from the server and returns the payee the user picks to the
 * activity that opened this one. initDatas sets up the recycler view and adapter, then getPayee
 * sends an HTTP request with the stored token. The OkHttp callback runs off the main thread and
 * posts a Message to uiHandler, whose what code (1 list, 2 empty, 10 error text) decides how the
 * list is updated. Tapping an item only records its position, and the confirm button uses that
 * position to read from details. The request callback clears details and the handler refills it.
 */
package com.cyrator.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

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
import com.cyrator.adapters.ListPayeeAdapter;
import com.cyrator.modes.ListPayee;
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

@Layout(R.layout.activity_list_payee)
public class ListPayeeActivity extends BaseActivity implements LucklyRecyclerView.OnRefreshListener,
        LucklyRecyclerView.OnLoadMoreListener {

    @BindView(R.id.yRecyclerView)
    private LucklyRecyclerView mLRecyclerView;

    @BindView(R.id.confirm)
    private Button confirm;

    private ListPayeeAdapter manageAdapter;
    private List<ListPayee> payees = new ArrayList<>();
    private List<ListPayee> details = new ArrayList<>();

    private int curPosition = -1;
    private int jump = 0;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * messages from the network thread are handled where views may be touched.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    manageAdapter.clearAll();
                    // msg.obj holds the JSONArray; toString serializes it back to text so
                    // parseArray can map each object to ListPayee.
                    payees = JSON.parseArray(msg.obj.toString(), ListPayee.class);
                    // 只保留带有收款人的条目
                    for (int i=0;i<payees.size();i++) {
                        if(payees.get(i).getPayee() != null){
                            // The adapter is filled from details, not payees, so adapter positions
                            // index details. For example, if three entries arrive and the second
                            // has no payee, position 1 means the third entry.
                            details.add(payees.get(i));
                        }
                    }

                    manageAdapter.addAll(details);
                    // The whole list arrives in one request, so the no-more footer is set at once,
                    // with a single-space label.
                    mLRecyclerView.setLoadingNoMore(" ");
                    mLRecyclerView.setLoadingTextColor(getResources().getColor(R.color.white));
                    break;
                }
                // The server sent no result array, so the list is emptied. details was already
                // cleared in the callback.
                case 2: {
                    manageAdapter.clearAll();
                    break;
                }
                case 3: {
                    new ToastUtils(ListPayeeActivity.this,"公司切换成功").show();
                    break;
                }
                case 10: {//数据加载失败
                    new ToastUtils(ListPayeeActivity.this, msg.obj.toString()).show();
                    break;
                }
            }
        }
    };

    @Override
        public void initViews() {
            SystemUtil.setStatus(ListPayeeActivity.this);
            Utils.initFontScale(ListPayeeActivity.this);
        }

        @Override
        public void setEvents() {

        }

        @Override
        public void initDatas(JumpParameter jumpParameter) {

            // The jump extra defaults to 0 and decides which result code confirm sends back.
            jump = getIntent().getIntExtra("jump",0);

            mLRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mLRecyclerView.setOnRefreshListener(this);
            mLRecyclerView.setLoadMoreListener(this);

            manageAdapter = new ListPayeeAdapter();

            mLRecyclerView.setAdapter(manageAdapter);
            getPayee();

            manageAdapter.setOnUpClickListener(new ListPayeeAdapter.OnUpClickListener() {
                @Override
                public void onItemUpClick(int position) {
                    // The position is kept until confirm; a later tap replaces it.
                    curPosition = position;
                }
            });

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 未选择收款人时不返回结果
                    if (curPosition < 0 || curPosition >= details.size()) {
                        return;
                    }
                    // The launching intent is reused, so its own extras go back along with the
                    // result. putExtra needs ListPayee to be Serializable or Parcelable.
                    Intent intent  = getIntent();
                    intent.putExtra("result",details.get(curPosition));
                    // jump 0 gives result code 1; any other value gives 3.
                    if(jump==0){
                        setResult(1,intent);
                    }else{
                        setResult(3,intent);
                    }
                    finish();
                }
            });
        }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private void getPayee() {
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url("https://api.example/driver/payee/payeeBankList")
                .header("token",getSharedPreferences("sthj", Context.MODE_PRIVATE).getString("token",""))
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                msg.what = 10;
                msg.obj = "获取列表失败，请重新获取";
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // isSuccessful covers HTTP 2xx only; the body's own code field is checked
                // separately.
                if (response.isSuccessful()) {
                    JSONObject content = JSONObject.parseObject(response.body().string());
                    int code = content.getIntValue("code");
                    if (code == 200) {
                        JSONArray resultArray = content.getJSONArray("result");
                        // Cleared before the handler refills it; without this, a repeated fetch
                        // would append duplicate entries.
                        details.clear();
                        if (resultArray == null) {
                            Message msg = new Message();
                            msg.what = 2;
                            uiHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = resultArray;
                            uiHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = 10;
                        // Falls back to the generic failure text when the body has no message.
                        msg.obj = content.getString("message") != null ? content.getString("message") : "获取列表失败，请重新获取";
                        uiHandler.sendMessage(msg);
                    }
                } else {
                    // On a non-2xx status the response is closed and routed through onFailure, so
                    // the user sees the same toast as for a network error.
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }

        });
    }

        @Override
        public void onLoadMore() {
            // No further pages exist, so load-more only stops the indicator.
            mLRecyclerView.setLoadingComplete();
        }

        @Override
        public void onRefresh() {
            // Refresh stops the indicator without fetching the list again.
            mLRecyclerView.setRefreshComplete();
        }
    }
