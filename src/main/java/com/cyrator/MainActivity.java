/*
 * Builds the home screen from requests started together by loadData: the drive list, then the
 * first drive's details, and the balances of account types 1 and 2. OkHttp answers on a background
 * thread, so each callback only stores data and posts a numbered message to uiHandler, and only
 * uiHandler touches the views. Message 1 chains the detail request, 2 fills name and company and
 * ends the loading dialog, 3 recomputes the shown balance, and 10 ends the dialog with a toast.
 * The detail request always follows the list, while the two balance answers land in either order.
 * onRestart reloads everything.
 */
package com.cyrator;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.BindView;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;
import com.cyrator.activitys.CompanyManageActivity;
import com.cyrator.activitys.ImproveQualificationActivity;
import com.cyrator.activitys.MessageCenterActivity;
import com.cyrator.activitys.MyOrderActivity;
import com.cyrator.activitys.SetActivity;
import com.cyrator.activitys.SkPeopleManageActivity;
import com.cyrator.activitys.UserXYActivity;
import com.cyrator.activitys.WalletManageActivity;
import com.cyrator.activitys.WithdrawalActivity;
import com.cyrator.modes.Company;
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
 * 首页: the driver, the current company and the balance, and the way into the other screens.
 * Loads the driver's drive and its details and the balance of each account type, and keeps in
 * "sthj" what the other screens read: skName, skPhone and idNo (the driver as default payee),
 * balance and zsBalance (account types 1 and 2), bt and companyBt (the account type that holds a
 * balance). Closes on the broadcast "receiver_action_finish_a" (log out, a new login password).
 */
@Layout(R.layout.activity_main)
public class MainActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.name)
    private TextView name;
    @BindView(R.id.companyName)
    private TextView companyName;
    @BindView(R.id.balance)
    private TextView balance;

    /**
     * Shared by all requests. It is shown in loadData and dismissed only by messages 2 and 10, so
     * the balance answers never end it.
     */
    private Dialog loading;
    /**
     * Null until message 1 stores the first drive's id. onClick reads null as "no qualification to
     * show".
     */
    private String driveId;
    /**
     * These are written on OkHttp's thread in getDriveInfo and read on the main thread after
     * message 2. Before that they are null, and onClick passes them on as null extras.
     */
    private String driverName;
    private String driverPhone;
    /**
     * Null when the detail result is missing. It is passed as given to SetActivity and
     * UserXYActivity.
     */
    private String driverUrl;
    /**
     * One instance for the activity's life, filled field by field by getDriveInfo. When a later
     * answer has no company or no driver object, the values from an earlier load stay.
     */
    private Company company = new Company();

    /**
     * Registered in initDatas and unregistered in onDestroy. finish() leads to onDestroy, so the
     * two calls stay paired.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Only the first element is used. This case never sees an empty list, because
                    // getDriveList sends 2 for that. driveId must be stored before getDriveInfo
                    // runs, since the request reads the field.
                    driveId = ((JSONArray) msg.obj).getJSONObject(0).getString("id");
                    getDriveInfo();
                    break;
                case 2:
                    // Ends the loading started in loadData. The shown fields are still null if the
                    // list was empty or the result lacked a driver or company.
                    loading.dismiss();
                    name.setText(Common.shiFouNull(driverName) + "  " + Common.shiFouNull(driverPhone));
                    companyName.setText(Common.shiFouNull(company.getCompanyName()));
                    break;
                case 3:
                    // Whichever balance answered, bt is the type holding one, type 1 first.
                    SharedPreferences sp = getSharedPreferences("sthj", MODE_PRIVATE);
                    // Example: balance "" and zsBalance "8.00" give bt "2" and the text "¥ 8.00".
                    // Both "3.00" give "1", because type 1 is tested first. The prefs persist, so
                    // a value from an earlier load counts until a new answer overwrites it.
                    String bt = sp.getString("balance", "").length() != 0 ? "1"
                            : sp.getString("zsBalance", "").length() != 0 ? "2" : "0";
                    // bt and companyBt always get the same value here. commit writes
                    // synchronously, before the text is set.
                    sp.edit().putString("bt", bt).putString("companyBt", bt).commit();
                    balance.setText("¥ " + sp.getString(bt.equals("2") ? "zsBalance" : "balance", ""));
                    break;
                case 10:
                    // Reached when the drive list or the detail request fails. The toast shows
                    // either the server's message or a fixed text.
                    loading.dismiss();
                    new ToastUtils(MainActivity.this, msg.obj.toString()).show();
                    break;
            }
        }
    };

    @Override
    public void initViews() {
        SystemUtil.setStatus(this);
        Utils.initFontScale(this);
        // loading must exist before initDatas calls loadData, which shows it.
        loading = LoadingDialog.createLoadingDialog(this);
    }

    @Override
    public void initDatas(JumpParameter parameter) {
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out, so only this app can close
        // the screen this way.
        ContextCompat.registerReceiver(this, finishReceiver, new IntentFilter("receiver_action_finish_a"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        // Every listed view goes to onClick. userXy has no case there and falls to default, so any
        // id added here without its own case would also open UserXYActivity.
        int[] ids = {R.id.myOrder, R.id.wallet, R.id.withdrawal, R.id.qualification, R.id.companyManage,
                R.id.messageCenter, R.id.set, R.id.skPeopleManage, R.id.userXy};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
        // Runs once here; onRestart repeats it on each return.
        loadData();
    }

    @Override
    public void setEvents() {

    }

    private void loadData() {
        // Three requests start at once, and only the drive-list chain dismisses the dialog.
        loading.show();
        getDriveList();
        // Each balance call writes its own pref key, so the two answers can arrive in any order.
        getBalance("1");
        getBalance("2");
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.myOrder:
                intent = new Intent(this, MyOrderActivity.class);
                // Extras are read at tap time. A tap before message 2 sends a null name and phone
                // and a company without details.
                intent.putExtra("name", driverName);
                intent.putExtra("pn", driverPhone);
                intent.putExtra("company", company);
                break;
            case R.id.wallet:
                intent = new Intent(this, WalletManageActivity.class);
                break;
            case R.id.withdrawal:
                intent = new Intent(this, WithdrawalActivity.class);
                intent.putExtra("name", driverName);
                break;
            case R.id.qualification:
                // driveId stays null until the drive list answers with at least one entry, so this
                // also covers a screen that is still loading.
                if (driveId == null) {
                    new ToastUtils(this, "暂无资质信息").show();
                    return;
                }
                intent = new Intent(this, ImproveQualificationActivity.class);
                intent.putExtra("driveId", driveId);
                break;
            case R.id.companyManage:
                intent = new Intent(this, CompanyManageActivity.class);
                intent.putExtra("company", company);
                break;
            case R.id.messageCenter:
                intent = new Intent(this, MessageCenterActivity.class);
                break;
            case R.id.set:
                intent = new Intent(this, SetActivity.class);
                intent.putExtra("name", driverName);
                intent.putExtra("phone", driverPhone);
                intent.putExtra("driverUrl", driverUrl);
                break;
            case R.id.skPeopleManage:
                intent = new Intent(this, SkPeopleManageActivity.class);
                break;
            default:
                intent = new Intent(this, UserXYActivity.class);
                intent.putExtra("driverUrl", driverUrl);
                break;
        }
        // Every branch either assigns intent or returns, so intent is always set here.
        startActivity(intent);
    }

    /**
     * The driver's drives under the current company; the first one is the driver's own.
     */
    private void getDriveList() {
        // A new client is built for each request, as in the other two methods.
        OkHttpClient client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("companyId", "")
                .build();
        Request request = new Request.Builder()
                .url("https://app.example/driver/drive/getDriveList")
                .post(formBody)
                .header("token", getSharedPreferences("sthj", MODE_PRIVATE).getString("token", ""))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.what = 10;
                message.obj = "获取信息失败，请重新获取";
                uiHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    JSONObject data = JSONObject.parseObject(response.body().string());
                    // fastjson's getIntValue yields 0 when code is absent, so a body without code
                    // takes the error branch.
                    if (data.getIntValue("code") == 200) {
                        JSONArray list = data.getJSONArray("result");
                        // With no drive, the detail request is skipped and message 2 is sent
                        // directly so the dialog closes.
                        if (list == null || list.size() == 0) {
                            uiHandler.sendEmptyMessage(2);
                        } else {
                            Message message = new Message();
                            message.what = 1;
                            message.obj = list;
                            uiHandler.sendMessage(message);
                        }
                    } else {
                        Message message = new Message();
                        message.what = 10;
                        // Uses the server's message when present, otherwise the fixed text.
                        message.obj = data.getString("message") != null ? data.getString("message") : "获取信息失败，请重新获取";
                        uiHandler.sendMessage(message);
                    }
                } else {
                    // The body is not read in this branch, so it is closed before reporting. The
                    // HTTP code in the IOException is never shown, because onFailure posts its
                    // fixed message.
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }
        });
    }

    /**
     * The drive's driver, company and transport agreement (driverUrl, for Set and UserXY); keeps the driver as
     * default payee (skName, skPhone, idNo).
     */
    private void getDriveInfo() {
        OkHttpClient client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("driveId", driveId)
                .build();
        Request request = new Request.Builder()
                .url("https://api.example/driver/drive/getDriveInfo")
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
                    if (data.getIntValue("code") == 200) {
                        JSONObject result = data.getJSONObject("result");
                        // Refreshed on every 200 answer; a missing result sets driverUrl to null.
                        driverUrl = result == null ? null : result.getString("driverUrl");
                        if (result != null && result.getJSONObject("company") != null) {
                            company.setCompanyName(result.getJSONObject("company").getString("name"));
                            company.setCompanyId(result.getJSONObject("company").getString("id"));
                        }
                        if (result != null && result.getJSONObject("driver") != null) {
                            JSONObject driver = result.getJSONObject("driver");
                            driverName = driver.getString("name");
                            driverPhone = driver.getString("mobile");
                            company.setIdFront(driver.getString("idNoFront"));
                            company.setIdBack(driver.getString("idNoBack"));
                            company.setIdNo(driver.getString("idNo"));
                            company.setDriveName(driverName);
                            company.setDrivePhone(driverPhone);
                            company.setDrivePic(driver.getString("license"));
                            company.setNvq(driver.getString("nvq"));
                            // commit runs on OkHttp's thread and finishes before message 2 is
                            // sent, so the payee prefs are in place when the screen updates.
                            getSharedPreferences("sthj", MODE_PRIVATE).edit()
                                    .putString("skName", Common.shiFouNull(driverName))
                                    .putString("skPhone", Common.shiFouNull(driverPhone))
                                    .putString("idNo", Common.shiFouNull(driver.getString("idNo")))
                                    .commit();
                        }
                        // Sent on every 200 answer, with or without a result, so the dialog always
                        // closes on this path.
                        uiHandler.sendEmptyMessage(2);
                    } else {
                        Message message = new Message();
                        message.what = 10;
                        message.obj = data.getString("message") != null ? data.getString("message") : "获取详情失败，请重新获取";
                        uiHandler.sendMessage(message);
                    }
                } else {
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }
        });
    }

    /**
     * The balance of account type bt ("1" → pref balance, "2" → pref zsBalance; "" when none).
     */
    private void getBalance(final String bt) {
        OkHttpClient client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("bt", bt)
                .build();
        Request request = new Request.Builder()
                .url("https://api.service.example/driver/bank/balance")
                .post(formBody)
                .header("token", getSharedPreferences("sthj", MODE_PRIVATE).getString("token", ""))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    JSONObject data = JSONObject.parseObject(response.body().string());
                    if (data.getIntValue("code") == 200) {
                        JSONObject result = data.getJSONObject("result");
                        getSharedPreferences("sthj", MODE_PRIVATE).edit()
                                .putString(bt.equals("1") ? "balance" : "zsBalance",
                                        result == null ? "" : Common.shiFouNull(result.getString("totalAmount")))
                                .commit();
                        // Sent after each answer, so case 3 may run twice. It reads both keys each
                        // time, and the later run wins.
                        uiHandler.sendEmptyMessage(3);
                    }
                } else {
                    // A non-2xx answer only closes the response: no message is sent and the prefs
                    // are not changed.
                    response.close();
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads everything when the user returns from another screen, showing the dialog again.
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initDatas.
        unregisterReceiver(finishReceiver);
    }
}
