/*
 * Shows the list of companies bound to the current driver and lets the driver switch to one, open
 * one, or go add another. getCompany fetches the full list with the stored token, and
 * changeCompany posts the chosen company id. Both report back through uiHandler: what 1 fills the
 * list, what 2 shows the empty view, what 3 confirms a switch, and what 10 toasts an error. The
 * list is reloaded on first load, on pull-to-refresh and whenever the activity restarts. The
 * details field mirrors the adapter rows so that click positions can be turned back into company
 * ids.
 */
package com.cyrator.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.cyrator.adapters.CompanyManageAdapter;
import com.cyrator.modes.Company;
import com.cyrator.modes.ListCompany;
import com.cyrator.utils.LoadingDialog;
import com.cyrator.utils.Logger;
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

@Layout(R.layout.activity_company_manage)
public class CompanyManageActivity extends BaseActivity implements LucklyRecyclerView.OnLoadMoreListener, LucklyRecyclerView.OnRefreshListener {

    @BindView(R.id.yRecyclerView)
    private LucklyRecyclerView mLRecyclerView;
    private CompanyManageAdapter manageAdapter;
    /**
     * Kept in step with the adapter rows, because click handlers index it by position. It is
     * therefore replaced or cleared whenever the adapter is.
     */
    private List<ListCompany> details = new ArrayList<>();
    @BindView(R.id.add)
    private TextView add;
    /**
     * The initial value is overwritten in initDatas by the "company" extra, which is only
     * forwarded to SearchCarActivity.
     */
    private Company company = new Company();
    private Dialog loading;
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    // A list arrived, so the empty view is hidden before the rows are replaced.
                    mLRecyclerView.getEmptyView().setVisibility(View.GONE);
                    loading.dismiss();
                    manageAdapter.clearAll();
                    // msg.obj is the JSONArray from getCompany. Its JSON text is parsed again into
                    // ListCompany objects; for example, a two-element array gives two rows and a
                    // details size of 2. An empty array gives no rows with the empty view still
                    // hidden.
                    details = JSON.parseArray(msg.obj.toString(), ListCompany.class);
                    manageAdapter.addAll(details);
                    // The whole list comes in one response, so the footer is put straight into its
                    // no-more state with a blank label.
                    mLRecyclerView.setLoadingNoMore(" ");
                    mLRecyclerView.setLoadingTextColor(getResources().getColor(R.color.white));
                    break;
                case 2:
                    // No result array arrived. The empty view is shown and both the adapter and
                    // details are cleared, so old positions cannot map to stale ids.
                    mLRecyclerView.getEmptyView().setVisibility(View.VISIBLE);
                    loading.dismiss();
                    manageAdapter.clearAll();
                    details.clear();
                    break;
                case 10:
                    mLRecyclerView.getEmptyView().setVisibility(View.GONE);
                    loading.dismiss();
                    new ToastUtils(CompanyManageActivity.this, msg.obj.toString()).show();
                    break;
                // The switch succeeded. The list is not reloaded, and no loading dialog was shown
                // for this request, so none is dismissed.
                case 3:
                    new ToastUtils(CompanyManageActivity.this, "公司切换成功").show();
                    break;
            }
        }
    };

    @Override
    public void initViews() {
        SystemUtil.setStatus(this);
        // The loading dialog is created here so that it exists before initDatas shows it and
        // before any handler message dismisses it.
        loading = LoadingDialog.createLoadingDialog(this);
        Utils.initFontScale(this);
    }

    @Override
    public void initDatas(JumpParameter jumpParameter) {
        // The "company" extra is passed along when adding a company.
        company = (Company) getIntent().getSerializableExtra("company");
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setLoadMoreListener(this);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The empty view is created here but toggled only by uiHandler, according to the result.
        mLRecyclerView.setEmptyView(R.layout.view_empty);
        manageAdapter = new CompanyManageAdapter();
        mLRecyclerView.setAdapter(manageAdapter);

        // The first fetch shows the loading dialog; refresh and restart fetch without it.
        loading.show();
        getCompany();

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CompanyManageActivity.this,SearchCarActivity.class);
                // The addCompany value 1 and the current company are handed to SearchCarActivity.
                // Returning from there triggers onRestart and a reload.
                intent.putExtra("addCompany",1);
                intent.putExtra("company",company);
                startActivity(intent);
            }
        });
        mLRecyclerView.setOnItemClickListener(new LucklyRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(CompanyManageActivity.this,YunLiActivity.class);
                // Tapping a row opens YunLiActivity for that company's id, taken from details at
                // the tapped position.
                intent.putExtra("companyId", details.get(position).getCompanyId());
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        manageAdapter.setOnUpClickListener(new CompanyManageAdapter.OnUpClickListener() {
            @Override
            public void onItemUpClick(int position) {
                Logger.e("YBB",""+position);
                // The position comes from the adapter's up button. The id is looked up in details,
                // which must match the adapter's current rows.
                changeCompany(details.get(position).getCompanyId());
            }
        });
    }

    /**
     * Posts newCompanyId to modifyDriverBt with the stored token. Success is reported as what 3
     * and everything else as what 10 with a switch-error text.
     */
    private void changeCompany(String companyId){
        OkHttpClient client = new OkHttpClient();
        //构建FormBody.Builder
        FormBody.Builder builder = new FormBody.Builder()
                .add("newCompanyId",companyId);
        //生成表单实体对象
        RequestBody formBody = builder.build();
        SharedPreferences sharedPreferences = getSharedPreferences("sthj", Context.MODE_PRIVATE);
        //创建一个请求对象
        Request request = new Request.Builder()
                .url("https://api.example/driver/drive/modifyDriverBt")
                .post(formBody)
                .header("token", sharedPreferences.getString("token",""))
                .build();
        //发送请求获取响应
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.what = 10;
                message.obj = "切换公司异常，请重新切换";
                uiHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()){
                    JSONObject object = JSONObject.parseObject(response.body().string());
                    if(object.getIntValue("code") == 200){
                        Message message = new Message();
                        message.what = 3;
                        uiHandler.sendMessage(message);
                    }else {
                        Message message = new Message();
                        message.what = 10;
                        // Uses the server message when present, otherwise the fixed switch-error
                        // text.
                        message.obj = object.getString("message") != null ? object.getString("message") : "切换公司异常，请重新切换";
                        uiHandler.sendMessage(message);
                    }
                } else {
                    response.close();
                    // A non-2xx response is closed and routed through onFailure, so it shows the
                    // same text as a network failure.
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }
        });
    }

    @Override
    public void setEvents() {

    }

    @Override
    public void onLoadMore() {
        // There is no paging, so load-more is completed at once.
        mLRecyclerView.setLoadingComplete();
    }

    @Override
    public void onRefresh() {
        // Starts a reload and ends the refresh animation immediately. The rows change later, when
        // uiHandler gets the result.
        getCompany();
        mLRecyclerView.setRefreshComplete();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads whenever this screen comes back into view, such as returning from
        // SearchCarActivity or YunLiActivity. No loading dialog is shown.
        getCompany();
    }

    /**
     * Sends a GET request with only the token header. A missing token sends an empty value.
     */
    private void getCompany() {
        OkHttpClient client = new OkHttpClient();
        SharedPreferences sharedPreferences = getSharedPreferences("sthj", Context.MODE_PRIVATE);
        //创建一个请求对象
        Request request = new Request.Builder()
                .url("https://api.example/driver/drive/getDriverBtList")
                .header("token", sharedPreferences.getString("token",""))
                .build();
        //发送请求获取响应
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

                if (response.isSuccessful()){
                    JSONObject object = JSONObject.parseObject(response.body().string());
                    if(object.getIntValue("code") == 200){
                        // A 200 reply whose result is missing, or not an array, gives null here
                        // and leads to the empty state (what 2).
                        JSONArray result = object.getJSONArray("result");
                        if(result==null){
                            Message message = new Message();
                            message.what = 2;
                            uiHandler.sendMessage(message);
                        }else{
                            Message message = new Message();
                            message.what = 1;
                            message.obj = result;
                            uiHandler.sendMessage(message);
                        }
                    }else {
                        Message message = new Message();
                        message.what = 10;
                        // The server message is used when present; otherwise the fixed
                        // list-failure text is shown.
                        message.obj = object.getString("message") != null ? object.getString("message") : "获取列表失败，请重新获取";
                        uiHandler.sendMessage(message);
                    }
                } else {
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }
        });
    }
}
