/*
 * Shows one driver's stored qualification details as a read-only form split across three tabbed
 * sections. initDatas builds the tabs, shows a loading dialog and starts getDriveInfo, which posts
 * the intent's driveId to the server on OkHttp's background thread. The response's nested company,
 * driver, truck, payee and bank objects are copied into the shared company field, and only then is
 * message 1 sent to uiHandler, which fills and disables every field and loads each photo with
 * Glide on the main thread. Every failure path sends message 10 instead, which dismisses the
 * dialog, closes the screen and shows a toast.
 */
package com.cyrator.activitys;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.BindView;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;
import com.cyrator.R;
import com.cyrator.modes.Company;
import com.cyrator.modes.VehicleColor;
import com.cyrator.modes.VehicleEnergyType;
import com.cyrator.utils.Common;
import com.cyrator.utils.LoadingDialog;
import com.cyrator.utils.SystemUtil;
import com.cyrator.utils.ToastUtils;
import com.cyrator.utils.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@Layout(R.layout.activity_improve_qualification)
public class ImproveQualificationActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.tab_layout)
    private TabLayout mLayoutTab;
    /**
     * Sections for tab positions 0, 1 and 2; every select method leaves exactly one of the three
     * VISIBLE and the other two GONE.
     */
    @BindView(R.id.include1)
    private View include1;
    @BindView(R.id.include2)
    private View include2;
    @BindView(R.id.include3)
    private View include3;

    @BindView(R.id.certificatesNextStep)
    private Button certificatesNextStep;
    /**
     * Hidden in initDatas, as is view below, so neither appears on this read-only screen.
     */
    @BindView(R.id.clear)
    private ImageView clear;
    /**
     * On this screen commit only closes the activity (see onClick).
     */
    @BindView(R.id.commit)
    private Button commit;
    @BindView(R.id.view)
    private View view;

    @BindView(R.id.driverName)
    private EditText driverName;
    @BindView(R.id.driverPhone)
    private EditText driverPhone;
    @BindView(R.id.guiCompany)
    private EditText guiCompany;

    @BindView(R.id.zID)
    private ImageView zID;
    @BindView(R.id.fID)
    private ImageView fID;
    @BindView(R.id.idCode)
    private EditText idCode;

    @BindView(R.id.carZID)
    private ImageView carZID;
    @BindView(R.id.carFID)
    private ImageView carFID;
    @BindView(R.id.carCode)
    private EditText carCode;
    @BindView(R.id.carCodeColor)
    private TextView carCodeColor;
    @BindView(R.id.carEnergy)
    private TextView carEnergy;
    @BindView(R.id.carTotalWeight)
    private EditText carTotalWeight;
    @BindView(R.id.carHeWeight)
    private EditText carHeWeight;

    @BindView(R.id.jiaID)
    private ImageView jiaID;
    @BindView(R.id.licenceCode)
    private EditText licenceCode;
    @BindView(R.id.yunID)
    private ImageView yunID;
    @BindView(R.id.driverID)
    private ImageView driverID;
    @BindView(R.id.xyPhoto)
    private ImageView xyPhoto;

    @BindView(R.id.skName)
    private EditText skName;
    @BindView(R.id.skID)
    private EditText skID;
    @BindView(R.id.phone)
    private EditText phone;

    @BindView(R.id.bankName)
    private EditText bankName;
    @BindView(R.id.zhiBank)
    private EditText zhiBank;
    @BindView(R.id.bankID)
    private EditText bankID;
    @BindView(R.id.bankImage)
    private ImageView bankImage;

    @BindView(R.id.title)
    private TextView title;

    /**
     * Created and shown in initDatas before the request starts; both handler branches dismiss it,
     * so every outcome of getDriveInfo ends by sending one of the two messages.
     */
    private Dialog loading;

    /**
     * Written by the OkHttp callback thread in onResponse and read on the main thread in handler
     * case 1; the reads are safe in order only because message 1 is sent after every setter has
     * run.
     */
    private Company company = new Company();
    private String IdNo = "";

    @Override
    public void initViews() {
        SystemUtil.setStatus(this);
        Utils.initFontScale(this);
    }

    /**
     * Array index equals tab position, and positions 0 to 2 are the cases handled by the tab
     * listener and by the next-step buttons in onClick.
     */
    private String[] tabTitles = new String[]{"基本信息", "证件信息", "收款人信息"};

    @Override
    public void initDatas(JumpParameter jumpParameter) {
        initViewPage();
        // The dialog must be assigned before the request is enqueued, because the handler
        // dismisses it as soon as a reply or failure arrives.
        loading = LoadingDialog.createLoadingDialog(ImproveQualificationActivity.this);
        loading.show();
        // The driver id comes from the launching intent's extra named "driveId".
        getDriveInfo(getIntent().getStringExtra("driveId"));
        commit.setText("确 定");
        clear.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
    }

    /**
     * Adds one tab per title in array order, then selects tab 0 before the listener is registered,
     * so that first selection runs no select method and the initial section visibility comes from
     * the layout itself.
     */
    private void initViewPage() {
        for (int i = 0; i < tabTitles.length; i++) {
            mLayoutTab.addTab(mLayoutTab.newTab().setText(tabTitles[i]));
        }
        TabLayout.Tab tab = mLayoutTab.getTabAt(0);
        tab.select();
        mLayoutTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions outside 0 to 2 match no case and leave visibility unchanged.
                int position = tab.getPosition();
                switch (position) {
                    case 0:
                        selectZero();
                        break;
                    case 1:
                        selectOne();
                        break;
                    case 2:
                        selectTwo();
                        break;
                }
            }

            // Unselect and reselect do nothing, so tapping the current tab again keeps the current
            // section.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void selectZero() {
        include1.setVisibility(View.VISIBLE);
        include2.setVisibility(View.GONE);
        include3.setVisibility(View.GONE);
    }

    private void selectOne() {
        include1.setVisibility(View.GONE);
        include2.setVisibility(View.VISIBLE);
        include3.setVisibility(View.GONE);
    }

    private void selectTwo() {
        include1.setVisibility(View.GONE);
        include2.setVisibility(View.GONE);
        include3.setVisibility(View.VISIBLE);
    }

    @Override
    public void setEvents() {

    }

    /**
     * Selecting a tab here also fires onTabSelected, which calls the same select method, so the
     * section switch is applied twice to the same end state.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.basicNextStep:
                mLayoutTab.getTabAt(1).select();
                selectOne();
                break;
            case R.id.certificatesNextStep:
                mLayoutTab.getTabAt(2).select();
                selectTwo();
                break;
            case R.id.commit:
                finish();
                break;
        }
    }

    /**
     * Created with the no-argument constructor while the activity is built, this handler runs on
     * the main thread, which lets the network callback update views only by posting messages: what
     * 1 means company is filled, what 10 means failure with the text to show in obj.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loading.dismiss();
                    // Each value passes through Common.shiFouNull before display, and each field
                    // is then disabled so nothing on the screen can be edited.
                    driverName.setText(Common.shiFouNull(company.getDriveName()));
                    driverName.setEnabled(false);
                    driverPhone.setText(Common.shiFouNull(company.getDrivePhone()));
                    driverPhone.setEnabled(false);
                    guiCompany.setText(Common.shiFouNull(company.getCompanyName()));
                    guiCompany.setEnabled(false);

                    // Glide loads the stored image address into the view and shows the given
                    // drawable instead when the load fails.
                    Glide.with(ImproveQualificationActivity.this)
                            .load(Common.shiFouNull(company.getIdFront()))
                            .error(R.drawable.id_zheng)
                            .into(zID);
                    Glide.with(ImproveQualificationActivity.this)
                            .load(Common.shiFouNull(company.getIdBack()))
                            .error(R.drawable.id_fan)
                            .into(fID);
                    idCode.setText(Common.shiFouNull(company.getIdNo()));
                    idCode.setEnabled(false);

                    Glide.with(ImproveQualificationActivity.this)
                            .load(Common.shiFouNull(company.getDl1()))
                            .error(R.drawable.xing_zheng)
                            .into(carZID);
                    Glide.with(ImproveQualificationActivity.this)
                            .load(Common.shiFouNull(company.getDl2()))
                            .error(R.drawable.xing_fu)
                            .into(carFID);
                    carCode.setText(Common.shiFouNull(company.getTruckCode()));
                    carCode.setEnabled(false);
                    // An empty color string is skipped so parseInt never receives ""; otherwise
                    // the text must be an integer, for example "2" becomes 2 and is shown as
                    // VehicleColor.getDesc(2), while non-numeric text makes parseInt throw
                    // NumberFormatException.
                    if (!company.getTruckColor().isEmpty()) {
                        carCodeColor.setText(VehicleColor.getDesc(Integer.parseInt(Common.shiFouNull(company.getTruckColor()))));
                    }
                    carCodeColor.setEnabled(false);
                    // The energy-type code is looked up with VehicleEnergyType.verifyCode and the
                    // name of the result is shown; an empty code leaves the view's existing text.
                    if (!company.getVet().isEmpty()) {
                        carEnergy.setText(VehicleEnergyType.verifyCode(Common.shiFouNull(company.getVet())).getName());
                    }
                    carEnergy.setEnabled(false);
                    carTotalWeight.setText(Common.shiFouNull(company.getTon()));
                    carTotalWeight.setEnabled(false);
                    carHeWeight.setText(Common.shiFouNull(company.getTton()));
                    carHeWeight.setEnabled(false);

                    Glide.with(ImproveQualificationActivity.this)
                            .load(Common.shiFouNull(company.getDrivePic()))
                            .error(R.drawable.jia_zhao)
                            .into(jiaID);
                    licenceCode.setText(Common.shiFouNull(company.getLicenceCode()));
                    licenceCode.setEnabled(false);
                    Glide.with(ImproveQualificationActivity.this)
                            .load(Common.shiFouNull(company.getLicence()))
                            .error(R.drawable.dao_yun)
                            .into(yunID);
                    Glide.with(ImproveQualificationActivity.this)
                            .load(Common.shiFouNull(company.getNvq()))
                            .error(R.drawable.si_cong)
                            .into(driverID);
                    Glide.with(ImproveQualificationActivity.this)
                            .load(Common.shiFouNull(company.getProtocol()))
                            .error(R.drawable.certificates_def)
                            .into(xyPhoto);

                    // Payee fields on the third tab.
                    skName.setText(Common.shiFouNull(company.getPayeeName()));
                    skName.setEnabled(false);
                    skID.setText(Common.shiFouNull(company.getPayeeNo()));
                    skID.setEnabled(false);
                    phone.setText(Common.shiFouNull(company.getPayeeMobile()));
                    phone.setEnabled(false);

                    // The branch field shows the bank address and the account field shows the bank
                    // code.
                    bankName.setText(Common.shiFouNull(company.getBankName()));
                    bankName.setEnabled(false);
                    zhiBank.setText(Common.shiFouNull(company.getAddress()));
                    zhiBank.setEnabled(false);
                    bankID.setText(Common.shiFouNull(company.getCode()));
                    bankID.setEnabled(false);
                    Glide.with(ImproveQualificationActivity.this)
                            .load(Common.shiFouNull(company.getBankPic()))
                            .error(R.drawable.add_card)
                            .into(bankImage);
                    break;
                // Any failure closes the screen and then shows the message carried in obj.
                case 10:
                    loading.dismiss();
                    finish();
                    new ToastUtils(ImproveQualificationActivity.this, msg.obj.toString()).show();
                    break;
            }
        }
    };

    /**
     * Builds a new client per call and posts a form with the single field driveId, adding a token
     * header read from the "sthj" preferences, or an empty string when no token is saved. The
     * request runs asynchronously, so this method returns before any reply arrives.
     */
    private void getDriveInfo(String driveId) {
        OkHttpClient client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("driveId", driveId)
                .build();

        Request request = new Request.Builder()
                .url("https://api.example/driver/drive/getDriveInfo")
                .post(formBody)
                .header("token", getSharedPreferences("sthj", MODE_PRIVATE).getString("token", ""))
                .build();
        Call call = client.newCall(request);

        // Both callbacks run off the main thread, so they reach the views only through uiHandler.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network-level failure shows a fixed failure text.
                Message message = new Message();
                message.what = 10;
                message.obj = "获取详情失败，请重新获取";
                uiHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status skips parsing and goes to the else branch below.
                if (response.isSuccessful()) {
                    // The body can be read only once.
                    JSONObject jsonObject = JSONObject.parseObject(response.body().string());
                    // A 200 in the body's code field is the server's own success flag; getIntValue
                    // gives 0 when the field is missing, so such a body is treated as a failure.
                    if (jsonObject.getIntValue("code") == 200) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        // A successful reply without a result object is reported through the
                        // failure message with its own text.
                        if (result == null) {
                            Message message = new Message();
                            message.what = 10;
                            message.obj = "暂无数据";
                            uiHandler.sendMessage(message);
                            return;
                        }
                        // Each section is optional; when one is absent its setters are skipped and
                        // the matching fields keep whatever value company already held.
                        if (result.getJSONObject("company") != null) {
                            company.setCompanyName(result.getJSONObject("company").getString("name"));
                            company.setCompanyId(result.getJSONObject("company").getString("id"));
                        }
                        if (result.getJSONObject("driver") != null) {
                            company.setIdFront(result.getJSONObject("driver").getString("idNoFront"));
                            company.setIdBack(result.getJSONObject("driver").getString("idNoBack"));
                            company.setIdNo(result.getJSONObject("driver").getString("idNo"));
                            company.setDriveName(result.getJSONObject("driver").getString("name"));
                            company.setDrivePhone(result.getJSONObject("driver").getString("mobile"));
                            company.setDrivePic(result.getJSONObject("driver").getString("license"));
                            company.setProtocol(result.getJSONObject("driver").getString("protocol"));
                            company.setNvq(result.getJSONObject("driver").getString("nvq"));
                        }
                        // Besides the vehicle data, the truck section carries licenceCode and
                        // licence, which the handler shows on the certificate tab.
                        if (result.getJSONObject("truck") != null) {
                            company.setDl1(result.getJSONObject("truck").getString("dl1"));
                            company.setDl2(result.getJSONObject("truck").getString("dl2"));
                            company.setTruckCode(result.getJSONObject("truck").getString("code"));
                            company.setTruckColor(result.getJSONObject("truck").getString("color"));
                            company.setVet(result.getJSONObject("truck").getString("vet"));
                            company.setTon(result.getJSONObject("truck").getString("ton"));
                            company.setTton(result.getJSONObject("truck").getString("tton"));
                            company.setLicenceCode(result.getJSONObject("truck").getString("licenceCode"));
                            company.setLicence(result.getJSONObject("truck").getString("licence"));
                        }
                        if (result.getJSONObject("payee") != null) {
                            company.setPayeeName(result.getJSONObject("payee").getString("name"));
                            company.setPayeeName(result.getJSONObject("payee").getString("name"));
                            company.setPayeeNo(result.getJSONObject("payee").getString("idNo"));
                            company.setPayeeMobile(result.getJSONObject("payee").getString("phone"));
                        }
                        if (result.getJSONObject("bank") != null) {
                            company.setBankName(result.getJSONObject("bank").getString("bankName"));
                            company.setAddress(result.getJSONObject("bank").getString("address"));
                            company.setCode(result.getJSONObject("bank").getString("code"));
                            company.setBankPic(result.getJSONObject("bank").getString("url"));
                            company.setBnkcode(result.getJSONObject("bank").getString("bnkcode"));
                        }
                        // Sent only after all five sections are copied, so the handler reads a
                        // fully filled company.
                        Message message = new Message();
                        message.what = 1;
                        uiHandler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 10;
                        // The server's message text is shown when present; otherwise the fixed
                        // failure text is used.
                        message.obj = jsonObject.getString("message") != null ? jsonObject.getString("message") : "获取详情失败，请重新获取";
                        uiHandler.sendMessage(message);
                    }
                } else {
                    // The response is closed because its body is never read on this path, then
                    // onFailure is reused so HTTP errors share the failure message; the status,
                    // for example "HTTP 500", goes only into the exception, which onFailure does
                    // not read.
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }
        });
    }
}
