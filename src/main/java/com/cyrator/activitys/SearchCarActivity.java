/*
 * Lets the user look up a truck by plate code during company or driver registration. The search
 * button posts the field text to searchTruck. At most one truck comes back, and uiHandler shows it
 * or shows the empty view. Tapping the row copies the truck's fields into a Company object and
 * opens the next form, chosen by QR_JUMP; the add button opens that form without truck data. When
 * the jump extra is nonzero, closing this screen sends the user back to login.
 */
package com.cyrator.activitys;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.BindView;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;
import com.mrgao.luckrecyclerview.LucklyRecyclerView;
import com.cyrator.R;
import com.cyrator.adapters.SearchCarAdapter;
import com.cyrator.modes.Company;
import com.cyrator.utils.ActivityControl;
import com.cyrator.utils.SystemUtil;
import com.cyrator.utils.ToastUtils;
import com.cyrator.utils.TransInformation;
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

@Layout(R.layout.activity_search_car)
public class SearchCarActivity extends BaseActivity implements LucklyRecyclerView.OnLoadMoreListener, LucklyRecyclerView.OnRefreshListener {
    @BindView(R.id.yRecyclerView)
    private LucklyRecyclerView yRecyclerView;
    @BindView(R.id.search)
    private EditText search;
    @BindView(R.id.searchCar)
    private TextView searchCar;
    @BindView(R.id.addCar)
    private TextView addCar;
    private SearchCarAdapter searchAdapter;
    /**
     * Nonzero turns onDestroy into a redirect to LoginActivity with a broadcast to finish other
     * screens.
     */
    private int jump;
    /**
     * Holds the company id and name from the extras plus any truck fields copied on click; it is
     * passed on whole as a serializable extra.
     */
    private Company company;
    /**
     * Not used here except to pass on to PerfectInfoCompanyActivity.
     */
    private int addCompany;
    /**
     * Both are only passed on; no goes only to the QR_JUMP screens.
     */
    private String name,no;
    /**
     * 0 leads to PerfectInfoCompanyActivity; any other value leads to the QR registration screens
     * and is passed on.
     */
    private int QR_JUMP;
    /**
     * JSON strings of the shown rows; a response adds at most one, so it holds zero or one entry.
     */
    private List<String> list = new ArrayList<>();

    @Override
    public void initViews() {
        SystemUtil.setStatus(this);
        ActivityControl.getInstance().add(this);
        Utils.initFontScale(this);
    }

    @Override
    public void initDatas(JumpParameter jumpParameter) {
        company = (Company) getIntent().getSerializableExtra("company");
        if (company == null){
            company = new Company();
        }
        // These overwrite the id and name even on a company passed in whole; an extra that is
        // absent sets the field to null.
        company.setCompanyId(getIntent().getStringExtra("getCompanyId"));
        company.setCompanyName(getIntent().getStringExtra("getCompanyName"));
        name = getIntent().getStringExtra("name");
        no =getIntent().getStringExtra("no");
        addCompany = getIntent().getIntExtra("addCompany", 0);
        jump = getIntent().getIntExtra("jump", 0);
        QR_JUMP = getIntent().getIntExtra("QR_JUMP", 0);

        yRecyclerView.setOnRefreshListener(this);
        yRecyclerView.setLoadMoreListener(this);
        yRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchAdapter = new SearchCarAdapter();
        yRecyclerView.setAdapter(searchAdapter);
        loadOnLoadComplete();
        // The empty view is created up front but hidden until a search finds nothing.
        yRecyclerView.setEmptyView(R.layout.view_empty);
        yRecyclerView.getEmptyView().setVisibility(View.GONE);
        yRecyclerView.setLoadingNoMore("  ");
        yRecyclerView.setLoadingTextColor(getResources().getColor(R.color.white));
        // The result is set in advance, so leaving this screen by any route gives the caller code
        // 1 with the original intent.
        setResult(1,getIntent());

        // This changes only how the typed text is displayed; getText still returns the raw text
        // that is sent.
        search.setTransformationMethod(new TransInformation());
        searchCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searching happens only on this tap, not while typing, and it sends the raw field
                // text as the plate code.
                loadData(search.getText().toString());
            }
        });
        addCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a picked truck, company carries only what came in with the intent.
                if (QR_JUMP == 0){
                    Intent intent = new Intent(SearchCarActivity.this,PerfectInfoCompanyActivity.class);
                    intent.putExtra("addCompany",addCompany);
                    intent.putExtra("name",name);
                    intent.putExtra("company",company);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(SearchCarActivity.this,DriverRegisterActivity.class);
                    intent.putExtra("name",name);
                    intent.putExtra("company",company);
                    intent.putExtra("QR_JUMP",QR_JUMP);
                    intent.putExtra("no",no);
                    startActivity(intent);
                }

            }
        });
        yRecyclerView.setOnItemClickListener(new LucklyRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The row JSON holds a "truck" object. Each field is copied only when present, so
                // values already in company stay for fields the server leaves out.
                JSONObject jsonObject = JSON.parseObject(list.get(position));
                JSONObject truck = jsonObject.getJSONObject("truck");
                if (truck.getString("dl1") != null){
                    company.setDl1(truck.getString("dl1"));
                }
                if (truck.getString("dl2") != null){
                    company.setDl2(truck.getString("dl2"));
                }
                if (truck.getString("code") != null){
                    company.setTruckCode(truck.getString("code"));
                }
                if (truck.getString("color") != null){
                    company.setTruckColor(truck.getString("color"));
                }
                if (truck.getString("ton") != null){
                    company.setTon(truck.getString("ton"));
                }
                if (truck.getString("tton") != null){
                    company.setTton(truck.getString("tton"));
                }
                if (truck.getString("licenceCode") != null){
                    company.setLicenceCode(truck.getString("licenceCode"));
                }
                if (truck.getString("licence") != null){
                    company.setLicence(truck.getString("licence"));
                }
                if (truck.getString("vet") != null){
                    company.setVet(truck.getString("vet"));
                }
                if (QR_JUMP == 0){
                    Intent intent = new Intent(SearchCarActivity.this,PerfectInfoCompanyActivity.class);
                    // Marks that a truck was picked, unlike the add-car path, which omits it.
                    intent.putExtra("jumpTruckCode",1);
                    intent.putExtra("addCompany",addCompany);
                    intent.putExtra("name",name);
                    intent.putExtra("company",company);
                    startActivity(intent);
                }else {
                    // The QR path goes to PerfectInfoSkPeopleActivity here, while add-car goes to
                    // DriverRegisterActivity.
                    Intent intent = new Intent(SearchCarActivity.this,PerfectInfoSkPeopleActivity.class);
                    intent.putExtra("name",name);
                    intent.putExtra("company",company);
                    intent.putExtra("QR_JUMP",QR_JUMP);
                    intent.putExtra("no",no);
                    startActivity(intent);
                }

            }

            @Override
            public void onItemLongClick(View v, int position) {

            }
        });

    }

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
     * Code 1 clears the rows and shows the empty view; 2 shows the rows in obj and hides the empty
     * view; 10 shows obj as a toast. List and adapter are changed only here, on the main thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    searchAdapter.clearAll();
                    list.clear();
                    yRecyclerView.getEmptyView().setVisibility(View.VISIBLE);
                    yRecyclerView.setLoadingNoMore("  ");
                    yRecyclerView.setLoadingTextColor(getResources().getColor(R.color.white));
                    break;
                case 2:
                    searchAdapter.clearAll();
                    // The adapter and list get the same one-row list so positions match on click.
                    searchAdapter.addAll((List<String>) msg.obj);
                    list.clear();
                    list.addAll((List<String>) msg.obj);
                    yRecyclerView.getEmptyView().setVisibility(View.GONE);
                    yRecyclerView.setLoadingNoMore("  ");
                    yRecyclerView.setLoadingTextColor(getResources().getColor(R.color.white));
                    break;
                case 10:
                    new ToastUtils(SearchCarActivity.this, msg.obj.toString()).show();
                    break;
            }
        }
    };

    //按车牌号查询车辆
    private void loadData(String code){
        // A new client is made on each search tap.
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody =
                new FormBody.Builder()
                        .add("code",code)
                        .build();
        Request request = new Request.Builder()
                .url("https://driver.example/driver/drive/searchTruck")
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
                // A non-2xx HTTP status is taken as a failed call: a toast, and the current row stays.
                if (response.isSuccessful()) {
                    JSONObject object = JSONObject.parseObject(response.body().string());
                    // A body "code" of 200 means success; any other value shows the retry toast
                    // and keeps the current row.
                    if (object.getIntValue("code") == 200) {
                        JSONObject result = null;
                        // "result" is treated as no match when absent or when it is the literal
                        // empty array "[]"; otherwise it is read as one object, not an array.
                        if (object.getString("result") == null || object.getString("result").equals("[]")){
                            result = null;
                        }else {
                            result = object.getJSONObject("result");
                        }
                        // A new list is handed to the main thread, which puts it in the adapter
                        // and in list, read on item click.
                        List<String> rows = new ArrayList<>();
                        if (result == null) {
                            Message message = new Message();
                            message.what = 1;
                            uiHandler.sendMessage(message);
                        }else {
                            // A match gives a single row, stored as the truck record's JSON
                            // string.
                            rows.add(result.toJSONString());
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
                    // Closes the unread body and routes to onFailure, so the user gets the same
                    // "查询失败" toast as for a network error.
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (jump != 0){
            new ToastUtils(this,"尚未认证成功，请重新登录认证").show();
            sendBroadcast(new Intent("receiver_action_finish_a"));
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }
}
