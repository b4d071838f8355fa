/*
 * Lists a driver's vehicles in a pull-to-refresh, load-more list and, when one is tapped, checks
 * that truck with the server before opening the next info screen, offering to switch carrier
 * company first when the companies differ. initDatas reads the person, number and company extras,
 * falling back to saved preferences, and starts the first page fetch. getCarList, getISCarry and
 * changeCompany post OkHttp requests whose callbacks run off the main thread and only send
 * Messages to uiHandler, which does all view work. Paging state (curPage, total) is shared by the
 * callbacks, the handler, onLoadMore and onRefresh, and allDetails mirrors the adapter rows so tap
 * positions map to Yunli items.
 */
package com.cyrator.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.cyrator.adapters.YunLiAdapter;
import com.cyrator.modes.Company;
import com.cyrator.modes.Yunli;
import com.cyrator.utils.ActivityControl;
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

@Layout(R.layout.activity_yunli)
public class CarManagerActivity extends BaseActivity implements LucklyRecyclerView.OnLoadMoreListener, LucklyRecyclerView.OnRefreshListener {

    @BindView(R.id.yRecyclerView)
    private LucklyRecyclerView mLRecyclerView;
    @BindView(R.id.title)
    private TextView title;
    @BindView(R.id.add)
    private TextView add;

    private YunLiAdapter manageAdapter;
    private SharedPreferences sp;
    /**
     * Sent as "sno" to the list endpoint; when it is null no list is requested, either on start or
     * on refresh.
     */
    private String no;
    private Company company;

    /**
     * Passed unchanged to the next info screen; the add button sends 2 instead.
     */
    private int QR_JUMP;
    private String getCompanyName;
    /**
     * Target company id from the intent: compared with company's id when a truck is tapped, and
     * sent to changeCompany if the user agrees to switch.
     */
    private String getCompanyId;
    private int width;
    private int height;

    /**
     * Only the page just parsed in the handler; it is replaced on every page, so it cannot be used
     * to look up a tapped row.
     */
    private List<Yunli> details = new ArrayList<>();
    /**
     * Every row shown since the last refresh, in adapter order, so an item-click position indexes
     * straight into it; cleared only in onRefresh.
     */
    private List<Yunli> allDetails = new ArrayList<>();

    private Dialog loading;
    /**
     * Next page to request, starting at 1; advanced only when a page is delivered in case 1 and
     * reset to 1 on refresh.
     */
    private int curPage = 1;
    /**
     * Row count reported by the server; starting at 1 lets onLoadMore fetch while the adapter is
     * still empty (0 < 1).
     */
    private int total = 1;
    private String name;
    private String pn;
    private Dialog operation;

    /**
     * Message codes: 1 is a loaded page with the JSONArray in obj, 2 is an empty result, 3 is a
     * passed truck check, 4 is a completed company switch, and 10 is an error text in obj.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mLRecyclerView.getEmptyView().setVisibility(View.GONE);
                    // obj is the fastjson array from getCarList; it is turned back into text and
                    // reparsed as typed Yunli items.
                    details = JSON.parseArray(msg.obj.toString(), Yunli.class);
                    for (int i = 0; i < details.size(); i++) {
                        // The person's name and phone from the intent or preferences override the
                        // values on each item before display.
                        if (name != null) {
                            details.get(i).setName(name);
                        }
                        if (pn != null) {
                            details.get(i).setMobile(pn);
                        }
                    }
                    allDetails.addAll(details);
                    manageAdapter.addAll(details);
                    // The page counter moves only after rows arrive, so a failed request retries
                    // the same page; e.g. after page 1 loads, curPage becomes 2.
                    curPage++;
                    mLRecyclerView.setLoadingComplete();
                    // Example: with total 23, after pages 1 to 3 the adapter holds 23 rows, so the
                    // end-of-list footer is shown and onLoadMore stops requesting.
                    if (manageAdapter.getItemCount() >= total) {
                        mLRecyclerView.setLoadingNoMore("到底啦~");
                        mLRecyclerView.setLoadingTextColor(getResources().getColor(R.color.public5C5C5C));
                    }
                    loading.dismiss();
                    break;
                // Reached when the server returns no content array: the empty view is shown and
                // existing rows are cleared.
                case 2:
                    mLRecyclerView.getEmptyView().setVisibility(View.VISIBLE);
                    loading.dismiss();
                    manageAdapter.clearAll();
                    break;
                // If the stored company already matches the target company, the next screen opens
                // directly; otherwise the user is asked to switch first.
                case 3:
                    if (getCompanyId.equals(company.getCompanyId())) {
                        company.setCompanyId(getCompanyId);
                        company.setCompanyName(getCompanyName);
                        Intent intent = new Intent(CarManagerActivity.this, PerfectInfoSkPeopleActivity.class);
                        intent.putExtra("QR_JUMP", QR_JUMP);
                        intent.putExtra("company", company);
                        intent.putExtra("no", no);
                        intent.putExtra("name", name);
                        startActivity(intent);
                    } else {
                        showOperation(getCompanyName);
                    }
                    break;
                // Sent after the server accepts the company switch: the prompt is closed, the new
                // company is stored, and the same screen as in case 3 opens.
                case 4:
                    operation.dismiss();
                    company.setCompanyId(getCompanyId);
                    company.setCompanyName(getCompanyName);
                    Intent intent = new Intent(CarManagerActivity.this, PerfectInfoSkPeopleActivity.class);
                    intent.putExtra("QR_JUMP", QR_JUMP);
                    intent.putExtra("company", company);
                    intent.putExtra("no", no);
                    intent.putExtra("name", name);
                    startActivity(intent);
                    break;
                // Shows the error text and stops both the loading footer and the dialog, so the
                // list can be retried by scrolling or refreshing.
                case 10:
                    new ToastUtils(CarManagerActivity.this, msg.obj.toString()).show();
                    mLRecyclerView.getEmptyView().setVisibility(View.GONE);
                    mLRecyclerView.setLoadingComplete();
                    loading.dismiss();
                    break;
            }
        }
    };

    @Override
    public void initViews() {
        SystemUtil.setStatus(CarManagerActivity.this);
        // Screen size in pixels, kept to size the company-switch dialog in showOperation.
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        loading = LoadingDialog.createLoadingDialog(this);
        Utils.initFontScale(CarManagerActivity.this);
    }


    @Override
    public void initDatas(JumpParameter intentParameter) {
        title.setText("车辆列表");
        ActivityControl.getInstance().add(CarManagerActivity.this);
        // The "sthj" preferences also hold the token that every request in this class sends as a
        // header.
        sp = getSharedPreferences("sthj", MODE_PRIVATE);
        name = getIntent().getStringExtra("name");
        if (name == null) {
            name = sp.getString("skName", "");
        }
        pn = getIntent().getStringExtra("pn");
        if (pn == null) {
            pn = sp.getString("skPhone", "");
        }
        no = getIntent().getStringExtra("no");
        getCompanyName = getIntent().getStringExtra("getCompanyName");
        getCompanyId = getIntent().getStringExtra("getCompanyId");
        QR_JUMP = getIntent().getIntExtra("QR_JUMP", 0);
        company = (Company) getIntent().getSerializableExtra("company");
        if (company == null) {
            company = new Company();
        }
        mLRecyclerView.setOnRefreshListener(CarManagerActivity.this);
        mLRecyclerView.setLoadMoreListener(CarManagerActivity.this);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(CarManagerActivity.this));
        // The first page is requested before the adapter exists; its result reaches uiHandler only
        // after initDatas returns on the main thread, so the adapter is set by then.
        if (no != null) {
            loading.show();
            getCarList();
        }
        manageAdapter = new YunLiAdapter();
        mLRecyclerView.setAdapter(manageAdapter);
        mLRecyclerView.setEmptyView(R.layout.view_empty);
        // The tapped row's id is put on company before the check, so it travels with company in
        // the intent opened by case 3 or 4.
        mLRecyclerView.setOnItemClickListener(new LucklyRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                company.setDriveId(allDetails.get(position).getId());
                getISCarry(allDetails.get(position).getTruckCode());
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        add.setVisibility(View.VISIBLE);
        // Opens the vehicle search screen with the current company, number, target company and
        // name.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CarManagerActivity.this, SearchCarActivity.class);
                intent.putExtra("QR_JUMP", 2);
                intent.putExtra("company", company);
                intent.putExtra("no", no);
                intent.putExtra("getCompanyName", getCompanyName);
                intent.putExtra("getCompanyId", getCompanyId);
                intent.putExtra("name", name);
                startActivity(intent);
            }
        });

    }

    /**
     * Posts the truck code with the stored token; a body code of 200 sends message 3, and any
     * other code sends message 10 with the server's message or a fallback text.
     */
    private void getISCarry(String truckCode) {
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody requestBody = new FormBody.Builder()
                .add("code", truckCode)
                .build();
        Request request = new Request.Builder()
                .url("https://driver.example/driver/qrBill/truckUntake")
                .header("token", getSharedPreferences("sthj", MODE_PRIVATE).getString("token", ""))
                .post(requestBody)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    JSONObject json = JSONObject.parseObject(response.body().string());
                    if (json.getIntValue("code") == 200) {
                        Message msg = new Message();
                        msg.what = 3;
                        uiHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 10;
                        msg.obj = json.getString("message") != null ? json.getString("message") : "切换公司异常，请重新切换";
                        uiHandler.sendMessage(msg);
                    }
                } else {
                    response.close();
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void setEvents() {

    }


    /**
     * Requests page curPage of 10 rows for number no; the body's result.content becomes message 1
     * (or 2 when absent), and result.total updates total.
     */
    private void getCarList() {
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody requestBody = new FormBody.Builder()
                .add("sno", no)
                .add("curPage", String.valueOf(curPage))
                .add("pageSize", "10")
                .build();
        Request request = new Request.Builder()
                .url("https://driver.example/driver/qrBill/getDriveList")
                .post(requestBody)
                .header("token", getSharedPreferences("sthj", MODE_PRIVATE).getString("token", ""))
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
                if (response.isSuccessful()) {
                    JSONObject json = JSONObject.parseObject(response.body().string());
                    if (json.getIntValue("code") == 200) {
                        JSONArray content = json.getJSONObject("result").getJSONArray("content");
                        details.clear();
                        if (content == null) {
                            Message msg = new Message();
                            msg.what = 2;
                            uiHandler.sendMessage(msg);
                        } else {
                            // total is set here, before the message is sent, so the handler
                            // compares the adapter size against the new count.
                            total = json.getJSONObject("result").getInteger("total");
                            Message message = new Message();
                            message.what = 1;
                            message.obj = content;
                            uiHandler.sendMessage(message);
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = 10;
                        msg.obj = json.getString("message") != null ? json.getString("message") : "获取列表失败，请重新获取";
                        uiHandler.sendMessage(msg);
                    }
                } else {
                    response.close();
                    // A non-2xx status goes through the same path as a network error, so the user
                    // sees the generic list-failure text.
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }
        });
    }


    /**
     * Builds the switch prompt from the iscancelpay layout; "yes" calls changeCompany with the
     * field getCompanyId, not with the shown name. The dialog is kept in operation so that case 4
     * and "no" can dismiss it. The local no here shadows the field of the same name.
     */
    public void showOperation(String wlCompanyName) {
        View view = LayoutInflater.from(this).inflate(R.layout.iscancelpay, null);
        TextView message = view.findViewById(R.id.message);
        TextView yes = view.findViewById(R.id.yes);
        TextView no = view.findViewById(R.id.no);
        // The company name is shown in red and underlined inside the prompt text.
        message.setText(Html.fromHtml("切换承运公司到：<font color=\"#FF0000\"><u>" + wlCompanyName + "</u></font>即可进行接单"));
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCompany(getCompanyId);
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operation.dismiss();
            }
        });
        operation = new Dialog(this, R.style.testDialog);
        // Example: on a 1080 x 2340 screen the content is 864 x 585 pixels (4/5 of the width, 1/4
        // of the height).
        operation.addContentView(view, new ViewGroup.LayoutParams(width * 4 / 5, height / 4));
        operation.setCanceledOnTouchOutside(false);
        operation.show();
    }


    /**
     * Asks the server to move the driver to companyId; a body code of 200 sends message 4, while
     * other codes, network errors and non-2xx statuses send message 10.
     */
    private void changeCompany(String companyId) {
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody requestBody = new FormBody.Builder()
                .add("newCompanyId", companyId)
                .build();
        Request request = new Request.Builder()
                .url("https://driver.example/driver/drive/modifyDriverBt")
                .post(requestBody)
                .header("token", getSharedPreferences("sthj", MODE_PRIVATE).getString("token", ""))
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                msg.what = 10;
                msg.obj = "切换公司异常，请重新切换";
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    JSONObject json = JSONObject.parseObject(response.body().string());
                    if (json.getIntValue("code") == 200) {
                        Message msg = new Message();
                        msg.what = 4;
                        uiHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 10;
                        msg.obj = json.getString("message") != null ? json.getString("message") : "切换公司异常，请重新切换";
                        uiHandler.sendMessage(msg);
                    }
                } else {
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }
        });
    }

    /**
     * Example: total 25 and 20 rows loaded, so page 3 is requested; once the rows reach total,
     * only the end-of-list footer is shown.
     */
    @Override
    public void onLoadMore() {
        if (manageAdapter.getItemCount() < total) {
            mLRecyclerView.setLoading();
            getCarList();
        } else {
            mLRecyclerView.setLoadingNoMore("到底啦~");
        }
    }

    /**
     * Clears the adapter and allDetails and resets curPage before fetching page 1, so the new rows
     * line up with item positions; total keeps its old value until the response arrives, and the
     * refresh indicator stops right away.
     */
    @Override
    public void onRefresh() {
        manageAdapter.clearAll();
        curPage = 1;
        allDetails.clear();
        if (no != null) {
            getCarList();
        }
        mLRecyclerView.setRefreshComplete();
    }
}
