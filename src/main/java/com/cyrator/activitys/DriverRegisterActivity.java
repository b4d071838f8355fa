/*
 * Collects a driver's identity, licence and vehicle documents as photos plus typed fields, stores
 * each uploaded image URL in a shared Company object, and passes that object on to
 * PerfectInfoSkPeopleActivity. initViews either fills the form from a Company passed in the intent
 * (jump 0) or fetches it from the server by driveId, whose callback fills the views through
 * uiHandler code 4. Tapping an image sets picType, asks for permissions and opens a picker;
 * onActivityResult hands the file to lubanMethod, whose compressed output reaches upload through
 * uiHandler code 1, and upload's result is shown through code 2. picType is the one piece of state
 * tying a pick, its upload and its display together, so the other image views are disabled while a
 * pick is in flight. The next-step button validates only after a 2.5-second timer has set isLoad.
 */
package com.cyrator.activitys;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.zalnonex.imagepicker.ImagePicker;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.BindView;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;
import com.cyrator.R;
import com.cyrator.modes.Company;
import com.cyrator.modes.VehicleColor;
import com.cyrator.modes.VehicleEnergyType;
import com.cyrator.utils.ActivityControl;
import com.cyrator.utils.Common;
import com.cyrator.utils.LoadingDialog;
import com.cyrator.utils.SpaceFilter;
import com.cyrator.utils.SystemUtil;
import com.cyrator.utils.ToastUtils;
import com.cyrator.utils.TransInformation;
import com.cyrator.utils.Utils;
import com.cyrator.view.PopupWindowCheckChoose;
import com.wildma.pictureselector.PictureBean;
import com.wildma.pictureselector.PictureSelector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Views are injected from activity_driver_register through the BindView annotations; initViews
 * dereferences them directly, so injection has to happen before it runs. Network and compression
 * callbacks never touch views themselves; they only post messages to uiHandler.
 */
@Layout(R.layout.activity_driver_register)
public class DriverRegisterActivity extends BaseActivity {

    /**
     * Screen title; initViews replaces it with the upload label when jump is not 0, or when
     * addCompany is 1 on the intent path without truck data.
     */
    @BindView(R.id.title)
    private TextView title;

    /**
     * Image slot 8: uploaded with category "4", URL stored as the Company protocol, placeholder
     * certificates_def when loaded from the server.
     */
    @BindView(R.id.xyPhoto)
    private ImageView xyPhoto;

    /**
     * Image slot 1: uploaded with category "2", URL stored as idFront; its placeholder is
     * id_zheng.
     */
    @BindView(R.id.zID)
    private ImageView zID;

    /**
     * Image slot 2: uploaded with category "2", URL stored as idBack; its placeholder is id_fan.
     */
    @BindView(R.id.fID)
    private ImageView fID;

    /**
     * ID number input with SpaceFilter and TransInformation applied in initViews. Its text is
     * copied into Company idNo only when the next step passes validation.
     */
    @BindView(R.id.idCode)
    private EditText idCode;

    /**
     * Anchor view passed to showPop for both the color and the energy popups.
     */
    @BindView(R.id.pop)
    private RelativeLayout pop;

    /**
     * Image slot 3: uploaded with category "6", URL stored as dl1; its placeholder is xing_zheng.
     */
    @BindView(R.id.carZID)
    private ImageView carZID;

    /**
     * Image slot 4: uploaded with category "6", URL stored as dl2; its placeholder is xing_fu.
     */
    @BindView(R.id.carFID)
    private ImageView carFID;

    /**
     * Plate number input, set up like idCode; copied into Company truckCode on the next step.
     */
    @BindView(R.id.carCode)
    private EditText carCode;

    /**
     * Shows the plate color label, while Company truckColor holds the matching code; the popup
     * handler sets both together.
     */
    @BindView(R.id.carCodeColor)
    private TextView carCodeColor;

    /**
     * Row that opens the color popup.
     */
    @BindView(R.id.selectColor)
    private RelativeLayout selectColor;

    /**
     * Shows the energy type label, while Company vet holds the matching letter code.
     */
    @BindView(R.id.carEnergy)
    private TextView carEnergy;

    /**
     * Row that opens the energy type popup.
     */
    @BindView(R.id.selectType)
    private RelativeLayout selectType;

    /**
     * Copied into Company ton on the next step; it is not validated, so it may be empty.
     */
    @BindView(R.id.carTotalWeight)
    private EditText carTotalWeight;

    /**
     * Copied into Company tton on the next step; not validated.
     */
    @BindView(R.id.carHeWeight)
    private EditText carHeWeight;

    /**
     * Image slot 5: uploaded with category "6", URL stored as drivePic; its placeholder is
     * jia_zhao.
     */
    @BindView(R.id.jiaID)
    private ImageView jiaID;

    /**
     * Copied into Company licenceCode on the next step; not validated.
     */
    @BindView(R.id.licenceCode)
    private EditText licenceCode;

    /**
     * Image slot 6: uploaded with category "5", URL stored as licence; its placeholder is dao_yun.
     */
    @BindView(R.id.yunID)
    private ImageView yunID;

    /**
     * Image slot 7: uploaded with category "8", URL stored as nvq; its placeholder is si_cong. The
     * next step does not require this image.
     */
    @BindView(R.id.driverID)
    private ImageView driverID;

    /**
     * Validates the form and moves on; its listener is attached in initDatas.
     */
    @BindView(R.id.certificatesNextStep)
    private Button certificatesNextStep;

    /**
     * Built once in setPopup from colorNames; its item listener is reassigned each time
     * selectColor is tapped.
     */
    private PopupWindowCheckChoose colorPopup;

    /**
     * Built once in setPopup from energyNames; its item listener is reassigned each time
     * selectType is tapped.
     */
    private PopupWindowCheckChoose energyPopup;

    /**
     * Popup labels in display order. setPopup appends to these lists, so it must run only once per
     * activity or each popup would list every label twice.
     */
    ArrayList<String> colorNames = new ArrayList<>();
    ArrayList<String> energyNames = new ArrayList<>();

    private File file;
    private String paths;
    /**
     * Image slot 1 to 8 chosen by the last tapped image view; 0 until the first tap. It is read
     * when an upload starts, again when its response arrives, and by uiHandler code 2 to pick the
     * view to load into.
     */
    private int picType = 0;
    /**
     * Last code picked from the color popup, copied straight into Company truckColor.
     */
    private String colorType;
    /**
     * Last letter code picked from the energy popup, copied straight into Company vet.
     */
    private String energyType;

    /**
     * Screen width in pixels, read once in initViews.
     */
    private int width;

    /**
     * Accumulates every value the form gathers and is handed on as an intent extra. It is replaced
     * by the intent's Company when jump is 0, filled by getDriveInfo otherwise, and updated field
     * by field as uploads succeed.
     */
    private Company company = new Company();

    /**
     * 0 means the Company arrives in the intent; any other value loads it from the server by
     * driveId. It also decides the type extra sent on: 0 for jump 0, 1 otherwise.
     */
    private int jump = 0;
    /**
     * Forwarded unchanged to the next screen; on the intent path without truck data a value of 1
     * switches the title.
     */
    private int addCompany;

    /**
     * 1 means the Company passed in already carries vehicle data, which initViews then shows.
     */
    private int jumpTruckCode;

    /**
     * ID number saved in preferences under the key IdNo, empty when absent.
     */
    private String IdNo = "";

    /**
     * Forwarded as the name extra; read only on the jump 0 path, so it stays null when the data
     * come from the server.
     */
    private String name;
    /**
     * Forwarded to the next screen only when QR_JUMP is 2.
     */
    private String no;

    /**
     * Shown while getDriveInfo runs and dismissed by uiHandler codes 4 and 10.
     */
    private Dialog loading;

    /**
     * Keeps the partial-grant path of showCameraPicture from starting the image picker more than
     * once per request; reset at the start of each request.
     */
    private Boolean isOne = true;

    /**
     * Stays false for the first 2500 ms after initViews, during which the next step only shows a
     * wait toast; set by task.
     */
    private Boolean isLoad = false;

    /**
     * A value of 2 makes the next step also forward QR_JUMP and no.
     */
    private int QR_JUMP;

    /**
     * Runs task once; created and scheduled in initViews.
     */
    private Timer timer;
    /**
     * A TimerTask can be scheduled only once, which matches the single schedule call in initViews.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // Runs on the Timer's background thread, not the main thread.
            isLoad = true;
        }
    };

    /**
     * Reads intent extras, prefills the form and builds the popups. With jump 0 the views are
     * filled synchronously from the intent's Company; otherwise getDriveInfo fetches the record
     * and uiHandler code 4 fills the same views later, after the loading dialog has been shown.
     */
    @Override
    public void initViews() {
        SystemUtil.setStatus(this);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // getWidth on the default display gives the width in pixels.
        width = wm.getDefaultDisplay().getWidth();
        idCode.setFilters(new InputFilter[]{new SpaceFilter()});
        idCode.setTransformationMethod(new TransInformation());
        carCode.setFilters(new InputFilter[]{new SpaceFilter()});
        carCode.setTransformationMethod(new TransInformation());
        Utils.initFontScale(this);
        // Adds this activity to the shared instance returned by ActivityControl.getInstance.
        ActivityControl.getInstance().add(this);
        // Created here and reused by getDriveInfo and uiHandler.
        loading = LoadingDialog.createLoadingDialog(this);
        // Integer extras default to 0 when absent, which selects the intent-based path and no QR
        // forwarding; no stays null when its extra is absent.
        jump = getIntent().getIntExtra("jump", 0);
        addCompany = getIntent().getIntExtra("addCompany", 0);
        jumpTruckCode = getIntent().getIntExtra("jumpTruckCode", 0);
        no = getIntent().getStringExtra("no");
        QR_JUMP = getIntent().getIntExtra("QR_JUMP", 0);
        timer = new Timer();
        // Until this fires, the next step answers with a wait toast instead of validating, so
        // images still loading into their views are not judged empty by isImageEmpty.
        timer.schedule(task, 2500);
        SharedPreferences sp = getSharedPreferences("sthj", Context.MODE_PRIVATE);
        // On the jump 0 path this prefill is overwritten a few lines below by the Company's idNo,
        // passed through Common.shiFouNull.
        IdNo = sp.getString("IdNo", "");
        if (IdNo != "") {
            idCode.setText(IdNo);
        }
        if (jump == 0) {
            // The extra may be absent; an empty Company is then used so the getters below have an
            // object to call on.
            company = (Company) getIntent().getSerializableExtra("company");
            if (company == null) {
                company = new Company();
            }
            // When a URL fails to load, Glide shows the placeholder through error, which
            // isImageEmpty later recognises as an unfilled slot.
            Glide.with(this)
                    .load(Common.shiFouNull(company.getIdFront()))
                    .error(R.drawable.id_zheng)
                    .into(zID);
            Glide.with(this)
                    .load(Common.shiFouNull(company.getIdBack()))
                    .error(R.drawable.id_fan)
                    .into(fID);
            idCode.setText(Common.shiFouNull(company.getIdNo()));
            Glide.with(this)
                    .load(Common.shiFouNull(company.getDrivePic()))
                    .error(R.drawable.jia_zhao)
                    .into(jiaID);
            Glide.with(this)
                    .load(Common.shiFouNull(company.getNvq()))
                    .error(R.drawable.si_cong)
                    .into(driverID);
            // Only with jumpTruckCode 1 are the vehicle images, licence and weights taken from the
            // passed Company.
            if (jumpTruckCode == 1) {
                Glide.with(this)
                        .load(Common.shiFouNull(company.getDl1()))
                        .error(R.drawable.xing_zheng)
                        .into(carZID);
                Glide.with(this)
                        .load(Common.shiFouNull(company.getDl2()))
                        .error(R.drawable.xing_fu)
                        .into(carFID);
                Glide.with(this)
                        .load(Common.shiFouNull(company.getLicence()))
                        .error(R.drawable.dao_yun)
                        .into(yunID);
                licenceCode.setText(Common.shiFouNull(company.getLicenceCode()));
                carTotalWeight.setText(Common.shiFouNull(company.getTon()));
                carHeWeight.setText(Common.shiFouNull(company.getTton()));
                carCode.setText(Common.shiFouNull(company.getTruckCode()));
                // An empty stored color falls back to code "2" with its label, the same pair the
                // color popup assigns; a non-numeric stored code would make Integer.valueOf throw.
                if (!company.getTruckColor().isEmpty()) {
                    carCodeColor.setText(VehicleColor.getDesc(Integer.valueOf(Common.shiFouNull(company.getTruckColor()))));
                } else {
                    company.setTruckColor("2");
                    carCodeColor.setText("黄色");
                }
                // An empty vet falls back to "B" with its label, matching the energy popup's
                // mapping; otherwise VehicleEnergyType.verifyCode turns the stored code into its
                // label.
                if (!company.getVet().isEmpty()) {
                    carEnergy.setText(VehicleEnergyType.verifyCode(Common.shiFouNull(company.getVet())).getName());
                } else {
                    company.setVet("B");
                    carEnergy.setText("柴油");
                }
                name = getIntent().getStringExtra("name");
            } else {
                // No vehicle data are passed in, so color and energy get the same defaults as
                // above; that keeps both labels non-empty for the next-step checks even if neither
                // popup is opened.
                if (addCompany == 1) {
                    title.setText("证件上传");
                }
                name = getIntent().getStringExtra("name");
                company.setTruckColor("2");
                carCodeColor.setText("黄色");
                company.setVet("B");
                carEnergy.setText("柴油");
            }
        } else {
            // The views are filled later by uiHandler code 4; name is not read on this path.
            title.setText("证件上传");
            // A missing driveId extra passes null here.
            getDriveInfo(getIntent().getStringExtra("driveId"));
        }
        // Popups are built after both branches; they are needed only once a select row is tapped.
        setPopup();
    }


    /**
     * Fetches a saved driver record and copies it into company. The request runs on OkHttp's
     * thread, so the callback only writes company fields and posts to uiHandler: code 4 after a
     * filled record, code 10 with a message for a network error, a non-2xx status, a non-200 body
     * code or an empty result. Each of those messages dismisses the loading dialog shown here.
     */
    private void getDriveInfo(String driveId) {
        loading.show();
        SharedPreferences sp = getSharedPreferences("sthj", Context.MODE_PRIVATE);
        // A new client is built for each call.
        OkHttpClient okhttp = new OkHttpClient();
        RequestBody infoBody = new FormBody.Builder()
                .add("driveId", driveId)
                .build();
        // The stored token goes in a header; an empty string is sent when none is stored.
        Request info = new Request.Builder()
                .url("https://app.example/driver/drive/getDriveInfo")
                .post(infoBody)
                .header("token", sp.getString("token", ""))
                .build();
        okhttp.newCall(info).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                msg.what = 10;
                msg.obj = "获取详情失败，请重新获取";
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // string() reads the whole body and closes it.
                    JSONObject obj = JSONObject.parseObject(response.body().string());
                    // Success is judged by the code field of the JSON body, separately from the
                    // HTTP status checked above.
                    if (obj.getIntValue("code") == 200) {
                        JSONObject info = obj.getJSONObject("result");
                        // An empty result leaves company untouched.
                        if (info == null) {
                            Message msg = new Message();
                            msg.what = 10;
                            msg.obj = "暂无数据";
                            uiHandler.sendMessage(msg);
                            return;
                        }
                        // Every nested object is optional; one that is missing leaves the matching
                        // Company fields as they were.
                        if (info.getJSONObject("company") != null) {
                            company.setCompanyName(info.getJSONObject("company").getString("name"));
                        }
                        // The record's own id goes into companyId.
                        company.setCompanyId(info.getString("id"));
                        if (info.getJSONObject("driver") != null) {
                            // The driver object's license field becomes drivePic, which is shown
                            // in jiaID.
                            company.setDrivePic(info.getJSONObject("driver").getString("license"));
                            company.setProtocol(info.getJSONObject("driver").getString("protocol"));
                            company.setNvq(info.getJSONObject("driver").getString("nvq"));
                            company.setIdFront(info.getJSONObject("driver").getString("idNoFront"));
                            company.setIdBack(info.getJSONObject("driver").getString("idNoBack"));
                            company.setIdNo(info.getJSONObject("driver").getString("idNo"));
                        }
                        if (info.getJSONObject("truck") != null) {
                            // Vehicle color and vet arrive as codes; uiHandler code 4 turns them
                            // into labels.
                            company.setDl1(info.getJSONObject("truck").getString("dl1"));
                            company.setDl2(info.getJSONObject("truck").getString("dl2"));
                            company.setTruckCode(info.getJSONObject("truck").getString("code"));
                            company.setTruckColor(info.getJSONObject("truck").getString("color"));
                            company.setVet(info.getJSONObject("truck").getString("vet"));
                            company.setTon(info.getJSONObject("truck").getString("ton"));
                            company.setTton(info.getJSONObject("truck").getString("tton"));
                            company.setLicenceCode(info.getJSONObject("truck").getString("licenceCode"));
                            company.setLicence(info.getJSONObject("truck").getString("licence"));
                        }
                        // Payee and bank data are not shown here but travel in company to the next
                        // screen.
                        if (info.getJSONObject("payee") != null) {
                            company.setPayeeName(info.getJSONObject("payee").getString("name"));
                            company.setPayeeName(info.getJSONObject("payee").getString("name"));
                            company.setPayeeNo(info.getJSONObject("payee").getString("idNo"));
                            company.setPayeeMobile(info.getJSONObject("payee").getString("phone"));
                        }
                        if (info.getJSONObject("bank") != null) {
                            company.setBankName(info.getJSONObject("bank").getString("bankName"));
                            company.setAddress(info.getJSONObject("bank").getString("address"));
                            company.setCode(info.getJSONObject("bank").getString("code"));
                            company.setBankPic(info.getJSONObject("bank").getString("url"));
                            company.setBnkcode(info.getJSONObject("bank").getString("bnkcode"));
                        }
                        // Code 4 fills the views and dismisses the loading dialog on the main
                        // thread.
                        Message msg = new Message();
                        msg.what = 4;
                        uiHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 10;
                        // The server's message is shown when present, else a generic retry text.
                        msg.obj = obj.getString("message") != null ? obj.getString("message") : "获取详情失败，请重新获取";
                        uiHandler.sendMessage(msg);
                    }
                } else {
                    // Closing first releases the connection; onFailure then reports the same
                    // message as a network error. Example: an HTTP 500 ends in code 10 with the
                    // fetch-failure text.
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }
        });
    }

    /**
     * Fills both label lists and builds the two popups. The label strings must stay identical to
     * the case labels in initDatas, because a picked label is matched by text, not by position;
     * reordering the lists is harmless.
     */
    private void setPopup() {
        colorNames.add("蓝色");
        colorNames.add("黄色");
        colorNames.add("黑色");
        colorNames.add("白色");
        colorNames.add("绿色");
        colorNames.add("农黄色");
        colorNames.add("农绿色");
        colorNames.add("黄绿色");
        colorNames.add("渐变绿");
        colorNames.add("其他");
        // setTagTxt returns the popup, so its heading is set in the same expression.
        colorPopup = new PopupWindowCheckChoose(this, colorNames).setTagTxt("车牌颜色");
        energyNames.add("汽油");
        energyNames.add("柴油");
        energyNames.add("电以电能驱动的汽车");
        energyNames.add("混合油");
        energyNames.add("天然气");
        energyNames.add("液化石油气");
        energyNames.add("甲醇");
        energyNames.add("乙醇");
        energyNames.add("太阳能");
        energyNames.add("混合动力");
        energyNames.add("无仅限全挂车等无动力的");
        energyNames.add("其他");
        // Same pattern for energy types: 12 labels, each with a letter code assigned in initDatas.
        energyPopup
                = new PopupWindowCheckChoose(this, energyNames).setTagTxt("车辆能源类型");
    }

    /**
     * Attaches every click listener: the two popup rows, the next-step button and the eight image
     * slots.
     */
    @Override
    public void initDatas(JumpParameter parameter) {
        selectColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item listener is replaced on every open, so only the newest one runs.
                colorPopup.setOnEventLisenter(new PopupWindowCheckChoose.onEventLisenter() {
                    @Override
                    public void onItemClick(String text) {
                        // Maps the picked label to its code; for example the sixth label in
                        // colorNames maps to "91". All 10 labels have a case, so a pick from this
                        // popup always sets colorType.
                        switch (text) {
                            case "蓝色":
                                colorType = "1";
                                break;
                            case "黄色":
                                colorType = "2";
                                break;
                            case "黑色":
                                colorType = "3";
                                break;
                            case "白色":
                                colorType = "4";
                                break;
                            case "绿色":
                                colorType = "5";
                                break;
                            case "其他":
                                colorType = "6";
                                break;
                            case "农黄色":
                                colorType = "91";
                                break;
                            case "农绿色":
                                colorType = "92";
                                break;
                            case "黄绿色":
                                colorType = "93";
                                break;
                            case "渐变绿":
                                colorType = "94";
                                break;
                        }
                        // The code goes to company and the label to the view, keeping the two in
                        // step.
                        company.setTruckColor(colorType);
                        carCodeColor.setText(text);
                    }
                });
                colorPopup.showPop(pop);
            }
        });

        selectType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                energyPopup.setOnEventLisenter(new PopupWindowCheckChoose.onEventLisenter() {
                    @Override
                    public void onItemClick(String text) {
                        // Each of the 12 labels has a case; for example the label at index 6 of
                        // energyNames maps to "L".
                        switch (text) {
                            case "汽油":
                                energyType = "A";
                                break;
                            case "柴油":
                                energyType = "B";
                                break;
                            case "电以电能驱动的汽车":
                                energyType = "C";
                                break;
                            case "混合油":
                                energyType = "D";
                                break;
                            case "天然气":
                                energyType = "E";
                                break;
                            case "液化石油气":
                                energyType = "F";
                                break;
                            case "甲醇":
                                energyType = "L";
                                break;
                            case "乙醇":
                                energyType = "M";
                                break;
                            case "太阳能":
                                energyType = "N";
                                break;
                            case "混合动力":
                                energyType = "O";
                                break;
                            case "无仅限全挂车等无动力的":
                                energyType = "Y";
                                break;
                            case "其他":
                                energyType = "Z";
                                break;
                        }
                        company.setVet(energyType);
                        carEnergy.setText(text);
                    }
                });
                energyPopup.showPop(pop);
            }
        });

        // Validation runs only after isLoad is set and stops at the first failing check with a
        // toast; nothing is sent when a check fails.
        certificatesNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoad) {
                    // An image counts as uploaded only if its view no longer shows the placeholder
                    // and its URL was set on company. Example: a passed-in Company without idFront
                    // gets the id_zheng placeholder through Glide's error, so this check fails.
                    if (isImageEmpty(zID, R.drawable.id_zheng) || company.getIdFront() == null) {
                        new ToastUtils(DriverRegisterActivity.this, "请上传身份证正面图片").show();
                        return;
                    }
                    if (isImageEmpty(fID, R.drawable.id_fan) || company.getIdBack() == null) {
                        new ToastUtils(DriverRegisterActivity.this, "请上传身份证反面图片").show();
                        return;
                    }
                    if (isImageEmpty(carZID, R.drawable.xing_zheng) || company.getDl1() == null) {
                        new ToastUtils(DriverRegisterActivity.this, "请上传行驶证正面图片").show();
                        return;
                    }
                    if (isImageEmpty(carFID, R.drawable.xing_fu) || company.getDl2() == null) {
                        new ToastUtils(DriverRegisterActivity.this, "请上传行驶证反面图片").show();
                        return;
                    }
                    // driverID and xyPhoto are not checked, so nvq and protocol may be null when
                    // the next screen opens.
                    if (isImageEmpty(jiaID, R.drawable.jia_zhao) || company.getDrivePic() == null) {
                        new ToastUtils(DriverRegisterActivity.this, "请上传驾驶证").show();
                        return;
                    }
                    // The licence check requires a non-empty URL string rather than a non-null
                    // one.
                    if (isImageEmpty(yunID, R.drawable.dao_yun) || company.getLicence().length() == 0) {
                        new ToastUtils(DriverRegisterActivity.this, "请上传道路运输许可证").show();
                        return;
                    }
                    // Only emptiness is checked here.
                    if (idCode.getText().length() == 0) {
                        new ToastUtils(DriverRegisterActivity.this, "请输入18位身份证号").show();
                        return;
                    }
                    if (carCode.getText().length() == 0) {
                        new ToastUtils(DriverRegisterActivity.this, "请输入车牌号").show();
                        return;
                    }
                    // Labels, not codes, are checked; the defaults set in initViews already
                    // satisfy them on the intent path.
                    if (carCodeColor.getText().length() == 0) {
                        new ToastUtils(DriverRegisterActivity.this, "请选择车辆颜色").show();
                        return;
                    }
                    if (carEnergy.getText().length() == 0) {
                        new ToastUtils(DriverRegisterActivity.this, "请选择车辆能源类型").show();
                        return;
                    }
                    // 0 when the data came from the intent, 1 when they were loaded by driveId.
                    int type;
                    if (jump == 0) {
                        type = 0;
                    } else {
                        type = 1;
                    }
                    // Typed fields are copied into company only here, just before it is handed on,
                    // so it carries the final text; weights and licence code may be empty.
                    company.setIdNo(idCode.getText().toString());
                    company.setTruckCode(carCode.getText().toString());
                    company.setTon(carTotalWeight.getText().toString());
                    company.setTton(carHeWeight.getText().toString());
                    company.setLicenceCode(licenceCode.getText().toString());
                    // Both branches start PerfectInfoSkPeopleActivity with jump 3; only QR_JUMP 2
                    // also forwards QR_JUMP and no.
                    if(QR_JUMP == 2){
                        Intent intent = new Intent(DriverRegisterActivity.this, PerfectInfoSkPeopleActivity.class);
                        intent.putExtra("name", name);
                        intent.putExtra("jump", 3);
                        // Passed as a Serializable extra, the same form initViews reads back with
                        // getSerializableExtra.
                        intent.putExtra("company", company);
                        intent.putExtra("type", type);
                        intent.putExtra("addCompany", addCompany);
                        intent.putExtra("QR_JUMP", QR_JUMP);
                        intent.putExtra("no", no);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(DriverRegisterActivity.this, PerfectInfoSkPeopleActivity.class);
                        intent.putExtra("name", name);
                        intent.putExtra("jump", 3);
                        intent.putExtra("company", company);
                        intent.putExtra("type", type);
                        intent.putExtra("addCompany", addCompany);
                        startActivity(intent);
                    }
                } else {
                    new ToastUtils(DriverRegisterActivity.this, "加载图片中，请稍等").show();
                }
            }
        });

        // Each image handler sets its slot and then disables the other image views, so only one
        // pick runs at a time. All views are re-enabled when the pick is cancelled or an upload
        // succeeds or fails.
        zID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the pick starts: upload reads it to choose the category and the
                // Company field, and uiHandler code 2 reads it to choose the view.
                picType = 1;
                showCameraPicture();
                zID.setEnabled(true);
                fID.setEnabled(false);
                carZID.setEnabled(false);
                carFID.setEnabled(false);
                jiaID.setEnabled(false);
                yunID.setEnabled(false);
                driverID.setEnabled(false);
                xyPhoto.setEnabled(false);
            }
        });

        fID.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                picType = 2;
                showCameraPicture();
                zID.setEnabled(false);
                fID.setEnabled(true);
                carZID.setEnabled(false);
                carFID.setEnabled(false);
                jiaID.setEnabled(false);
                yunID.setEnabled(false);
                driverID.setEnabled(false);
                xyPhoto.setEnabled(false);
            }
        });

        carZID.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Slots 3 to 5 all upload with category "6" but store their URLs in different
                // Company fields.
                picType = 3;
                showCameraPicture();
                zID.setEnabled(false);
                fID.setEnabled(false);
                carZID.setEnabled(true);
                carFID.setEnabled(false);
                jiaID.setEnabled(false);
                yunID.setEnabled(false);
                driverID.setEnabled(false);
                xyPhoto.setEnabled(false);
            }
        });

        carFID.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                picType = 4;
                showCameraPicture();
                zID.setEnabled(false);
                fID.setEnabled(false);
                carZID.setEnabled(false);
                carFID.setEnabled(true);
                jiaID.setEnabled(false);
                yunID.setEnabled(false);
                driverID.setEnabled(false);
                xyPhoto.setEnabled(false);
            }
        });

        jiaID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picType = 5;
                showCameraPicture();
                zID.setEnabled(false);
                fID.setEnabled(false);
                carZID.setEnabled(false);
                carFID.setEnabled(false);
                jiaID.setEnabled(true);
                yunID.setEnabled(false);
                driverID.setEnabled(false);
                xyPhoto.setEnabled(false);
            }
        });

        yunID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slot 6's URL is the one the next step checks by string length.
                picType = 6;
                showCameraPicture();
                zID.setEnabled(false);
                fID.setEnabled(false);
                carZID.setEnabled(false);
                carFID.setEnabled(false);
                jiaID.setEnabled(false);
                yunID.setEnabled(true);
                driverID.setEnabled(false);
                xyPhoto.setEnabled(false);

            }
        });

        driverID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slot 7 is uploaded like the others but is not required by the next step.
                picType = 7;
                showCameraPicture();
                zID.setEnabled(false);
                fID.setEnabled(false);
                carZID.setEnabled(false);
                carFID.setEnabled(false);
                jiaID.setEnabled(false);
                yunID.setEnabled(false);
                driverID.setEnabled(true);
                xyPhoto.setEnabled(false);
            }
        });

        xyPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slot 8 stores the Company protocol, which getDriveInfo also fills from the
                // driver record.
                picType = 8;
                showCameraPicture();
                zID.setEnabled(false);
                fID.setEnabled(false);
                carZID.setEnabled(false);
                carFID.setEnabled(false);
                jiaID.setEnabled(false);
                yunID.setEnabled(false);
                driverID.setEnabled(false);
                xyPhoto.setEnabled(true);
            }
        });
    }

    /**
     * Requests camera and both storage permissions, then opens a picker whose result arrives in
     * onActivityResult. With everything granted PictureSelector opens under request code 21; with
     * only some granted, a granted storage permission opens ImagePicker for one gallery image
     * under request code 1000. Denials are handled by scanning the denied list.
     */
    public void showCameraPicture() {
        // Reset here so each request may start ImagePicker once.
        isOne = true;
        XXPermissions.with(this).permission(Permission.CAMERA)
                .permission(Permission.WRITE_EXTERNAL_STORAGE)
                .permission(Permission.READ_EXTERNAL_STORAGE)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            // Request code 21 routes the result to the PictureBean branch of
                            // onActivityResult.
                            PictureSelector.create(DriverRegisterActivity.this, 21)
                                    .selectPicture(false);
                        } else {
                            // READ and WRITE storage can both appear in the granted list; isOne
                            // lets only the first match start the picker.
                            for (int i = 0; i < permissions.size(); i++) {
                                if (permissions.get(i).equals(Permission.WRITE_EXTERNAL_STORAGE) || permissions.get(i).equals(Permission.READ_EXTERNAL_STORAGE)) {
                                    if (isOne) {
                                        // One image, four columns, no camera tile; request code
                                        // 1000 routes the result to the imagesList branch of
                                        // onActivityResult.
                                        ImagePicker.from(DriverRegisterActivity.this)
                                                .setMaxCount(1)
                                                .setSpanCount(4)
                                                .setUseCamera(false)
                                                .start(1000);
                                        isOne = false;
                                    }
                                }
                            }
                            // Shown on every partial grant, whether or not the picker was started.
                            new ToastUtils(DriverRegisterActivity.this, "获取部分权限成功，但部分权限未正常授予").show();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // Walks the denied list in order: a camera entry ends the scan with only a
                        // log line, while each other entry met before it shows a toast and opens
                        // the permission settings. Example: [CAMERA, READ] logs and returns;
                        // [READ, CAMERA] shows the toast and opens settings once, then returns.
                        // The never flag is not consulted.
                        for (int i = 0; i < permissions.size(); i++) {
                            if (permissions.get(i).equals(Permission.CAMERA)) {
                                Log.e("YBB", "");
                                return;
                            } else {
                                new ToastUtils(DriverRegisterActivity.this, "被永久拒绝授权，请手动授予权限").show();
                                XXPermissions.startPermissionActivity(DriverRegisterActivity.this, permissions);
                            }
                        }
                    }
                });

    }

    /**
     * Turns a picker Uri into a File that Luban can read. A file Uri maps straight to its path; a
     * content Uri is copied into the external cache dir; any other scheme, a null Uri or a failed
     * copy gives null.
     */
    public static File uriToFileApiQ(Uri uri, Context context) {
        File file = null;
        if (uri == null) return file;
        if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            file = new File(uri.getPath());
        } else if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver contentResolver = context.getContentResolver();
            // Millis and the rounded random value are both numbers, so they are added before the
            // string join: Math.round((r + 1) * 1000) lies in 1000..2000, so millis 5000 with r
            // 0.5 gives 6500 and, for MIME image/jpeg, the name "6500.jpg". An unknown MIME type
            // gives a null extension, appended as "null".
            String displayName = System.currentTimeMillis() + Math.round((Math.random() + 1) * 1000)
                    + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri));
            try {
                InputStream is = contentResolver.openInputStream(uri);
                File cache = new File(context.getExternalCacheDir().getAbsolutePath(), displayName);
                FileOutputStream fos = new FileOutputStream(cache);
                // android.os.FileUtils.copy exists from API 29, which matches this method being
                // called only on Android Q and above.
                FileUtils.copy(is, fos);
                file = cache;
                fos.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Receives the picked image from either picker, turns it into a File and starts compression.
     * Request 21 carries a PictureBean; request 1000 carries a list of paths, of which only the
     * first is used, matching the max count of 1 set in showCameraPicture.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 21) {
            // A null data intent means the pick was cancelled, so all eight image views are
            // enabled again.
            if (data != null) {
                PictureBean pictureBean = data.getParcelableExtra("picture_result");
                if (!pictureBean.isCut()) {
                    // From Android Q the bean's Uri is copied into a readable cache file first; on
                    // older versions its path is opened directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        lubanMethod(uriToFileApiQ(pictureBean.getUri(), DriverRegisterActivity.this));
                    } else {
                        lubanMethod(new File(pictureBean.getPath()));
                    }
                }
            } else {
                zID.setEnabled(true);
                fID.setEnabled(true);
                carZID.setEnabled(true);
                carFID.setEnabled(true);
                jiaID.setEnabled(true);
                yunID.setEnabled(true);
                driverID.setEnabled(true);
                xyPhoto.setEnabled(true);
            }
        }
        if (requestCode == 1000 && data != null) {
            List<String> imagePaths = (ArrayList<String>) data.getSerializableExtra("imagesList");
            lubanMethod(new File(imagePaths.get(0)));
        }
    }

    /**
     * Compresses the picked image with Luban before upload; ignoreBy(50) sets the 50 KB size under
     * which a file is passed through uncompressed. The result is posted as uiHandler code 1 rather
     * than uploaded from the callback.
     */
    private void lubanMethod(File file) {
        Luban.with(this)
                .load(file)
                .ignoreBy(50)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // Code 1 hands the output file to upload through the main-thread handler.
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = file;
                        uiHandler.sendMessage(msg);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                }).launch();
    }

    /**
     * Sends one image to the upload endpoint as multipart form data and records the returned URL.
     * The category comes from picType as listed on the image fields; for example picType 6 sends
     * category "5". On body code 200 the URL is stored in the slot's Company field on OkHttp's
     * thread and posted as code 2; every failure posts code 10, which re-enables the image views.
     */
    private void upload(File file) {
        String type = null;
        switch (picType) {
            case 1:
                type = "2";
                break;
            case 2:
                type = "2";
                break;
            case 3:
                type = "6";
            case 4:
                type = "6";
            case 5:
                type = "6";
                break;
            case 6:
                type = "5";
                break;
            case 7:
                type = "8";
                break;
            case 8:
                type = "4";
                break;
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .build();
        // The part is labelled image/jpeg and carries the file's own name.
        RequestBody imagebody = RequestBody.create(MediaType.parse("image/jpeg"), file);
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), imagebody)
                .addFormDataPart("category", type)
                .build();
        // Same token header as getDriveInfo.
        SharedPreferences sp = getSharedPreferences("sthj", Context.MODE_PRIVATE);
        Request request = new Request.Builder()
                .url("https://app.example/driver/upload/img")
                .header("token", sp.getString("token", ""))
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                msg.what = 10;
                msg.obj = "上传失败，请重新上传";
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    JSONObject obj = JSONObject.parseObject(response.body().string());
                    if (obj.getIntValue("code") == 200) {
                        // The body's result field is the stored image URL.
                        String url = obj.getString("result");
                        // picType is read again here, when the response arrives; the disabled
                        // image views keep another tap from changing it in between.
                        switch (picType) {
                            case 1:
                                company.setIdFront(url);
                                break;
                            case 2:
                                company.setIdBack(url);
                                break;
                            case 3:
                                company.setDl1(url);
                                break;
                            case 4:
                                company.setDl2(url);
                                break;
                            case 5:
                                company.setDrivePic(url);
                                break;
                            case 6:
                                company.setLicence(url);
                                break;
                            case 7:
                                company.setNvq(url);
                                break;
                            case 8:
                                company.setProtocol(url);
                                break;
                        }
                        Message msg = new Message();
                        // Code 2 loads the URL into the slot's view and re-enables all image
                        // views.
                        msg.what = 2;
                        msg.obj = url;
                        uiHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 10;
                        msg.obj = obj.getString("message") != null ? obj.getString("message") : "上传失败，请重新上传";
                        uiHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = new Message();
                    msg.what = 10;
                    msg.obj = "上传失败，请重新上传";
                    uiHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * @param imageView         判断的控件
     * @param drawableResources 判断的图片资源
     * @return 控件是否仍显示该占位图片
     */
    private boolean isImageEmpty(ImageView imageView, int drawableResources) {
        // Drawables loaded from the same resource share one ConstantState. A view that still shows
        // the placeholder, including one set through Glide's error fallback, therefore compares
        // equal. A view that holds no drawable yet, while its image is still loading, counts as
        // empty too.
        Drawable hintDrawable = getResources().getDrawable(drawableResources);
        return imageView.getDrawable() == null || hintDrawable.getConstantState().equals(imageView.getDrawable().getConstantState());
    }

    /**
     * Created with no looper argument on the main thread as an activity field, so it handles
     * messages on the main looper. This is the only path by which network and compression
     * callbacks touch views. Codes: 1 is a compressed file to upload, 2 is an uploaded URL to
     * show, 3 shows an upload-failure toast, 4 means company was filled from the server, and 10
     * dismisses loading, re-enables the image views and shows msg.obj as text.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 1 comes from lubanMethod; upload enqueues its request, so the main thread
                // does not wait on the network.
                case 1:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        upload((File) msg.obj);
                    } else {
                        upload((File) msg.obj);
                    }
                    break;
                case 2:
                // Loads the new URL into the view for the current slot, without an error
                // placeholder.
                switch (picType) {
                    case 1:
                        Glide.with(DriverRegisterActivity.this)
                                .load(msg.obj.toString())
                                .into(zID);
                        break;
                    case 2:
                        Glide.with(DriverRegisterActivity.this)
                                .load(msg.obj.toString())
                                .into(fID);
                        break;
                    case 3:
                        Glide.with(DriverRegisterActivity.this)
                                .load(msg.obj.toString())
                                .into(carZID);
                        break;
                    case 4:
                        Glide.with(DriverRegisterActivity.this)
                                .load(msg.obj.toString())
                                .into(carFID);
                        break;
                    case 5:
                        Glide.with(DriverRegisterActivity.this)
                                .load(msg.obj.toString())
                                .into(jiaID);
                        break;
                    case 6:
                        Glide.with(DriverRegisterActivity.this)
                                .load(msg.obj.toString())
                                .into(yunID);
                        break;
                    case 7:
                        Glide.with(DriverRegisterActivity.this)
                                .load(msg.obj.toString())
                                .into(driverID);
                        break;
                    case 8:
                        Glide.with(DriverRegisterActivity.this)
                                .load(msg.obj.toString())
                                .into(xyPhoto);
                        break;
                }
                // Only now are the other image views re-enabled, so a second pick cannot start
                // before this one has finished.
                zID.setEnabled(true);
                fID.setEnabled(true);
                carZID.setEnabled(true);
                carFID.setEnabled(true);
                jiaID.setEnabled(true);
                yunID.setEnabled(true);
                driverID.setEnabled(true);
                xyPhoto.setEnabled(true);
                new ToastUtils(DriverRegisterActivity.this, "上传成功").show();
               break;
                case 3:
                    new ToastUtils(DriverRegisterActivity.this, "图片上传失败，请重新上传").show();
                    break;
                case 4:
                    // Null URLs are skipped, so those views keep their current image.
                    if (company.getIdFront() != null) {
                        Glide.with(DriverRegisterActivity.this)
                                .load(company.getIdFront())
                                .error(R.drawable.id_zheng)
                                .into(zID);
                    }
                    if (company.getIdBack() != null) {
                        Glide.with(DriverRegisterActivity.this)
                                .load(company.getIdBack())
                                .error(R.drawable.id_fan)
                                .into(fID);
                    }
                    // The record's idNo replaces the IdNo preference prefill set in initViews.
                    idCode.setText(Common.shiFouNull(company.getIdNo()));
                    if (company.getDl1() != null) {
                        Glide.with(DriverRegisterActivity.this)
                                .load(company.getDl1())
                                .error(R.drawable.xing_zheng)
                                .into(carZID);
                    }
                    if (company.getDl2() != null) {
                        Glide.with(DriverRegisterActivity.this)
                                .load(company.getDl2())
                                .error(R.drawable.xing_fu)
                                .into(carFID);
                    }
                    carCode.setText(Common.shiFouNull(company.getTruckCode()));
                    if (company.getTruckColor() != null) {
                        // The stored color code is parsed with Integer.parseInt; a non-numeric
                        // code would throw here.
                        carCodeColor.setText(VehicleColor.getDesc(Integer.parseInt(Common.shiFouNull(company.getTruckColor()))));
                    }
                    if (company.getVet() != null) {
                        carEnergy.setText(VehicleEnergyType.verifyCode(Common.shiFouNull(company.getVet())).getName());
                    }
                    carTotalWeight.setText(Common.shiFouNull(company.getTon()));
                    carHeWeight.setText(Common.shiFouNull(company.getTton()));
                    // Unlike its neighbours, jiaID is loaded through Common.shiFouNull even when
                    // drivePic is null, with jia_zhao as its error image.
                    Glide.with(DriverRegisterActivity.this)
                            .load(Common.shiFouNull(company.getDrivePic()))
                            .error(R.drawable.jia_zhao)
                            .into(jiaID);
                    licenceCode.setText(Common.shiFouNull(company.getLicenceCode()));
                    if (company.getLicence() != null) {
                        Glide.with(DriverRegisterActivity.this)
                                .load(company.getLicence())
                                .error(R.drawable.dao_yun)
                                .into(yunID);
                    }
                    if (company.getNvq() != null) {
                        Glide.with(DriverRegisterActivity.this)
                                .load(company.getNvq())
                                .error(R.drawable.si_cong)
                                .into(driverID);
                    }
                    if (company.getProtocol() != null) {
                        Glide.with(DriverRegisterActivity.this)
                                .load(company.getProtocol())
                                .error(R.drawable.certificates_def)
                                .into(xyPhoto);
                    }
                    // Dismissed last, after every view has been given its data.
                    loading.dismiss();
                    break;
                // Also used for upload failures, when no loading dialog is showing; dismissing a
                // dialog that is not showing has no effect. A failed upload frees the other image
                // views for the next pick.
                case 10:{
                     loading.dismiss();
                      zID.setEnabled(true);
                      fID.setEnabled(true);
                      carZID.setEnabled(true);
                      carFID.setEnabled(true);
                      jiaID.setEnabled(true);
                      yunID.setEnabled(true);
                      driverID.setEnabled(true);
                      xyPhoto.setEnabled(true);
                      // Every sender of code 10 sets obj to a String, so obj is never null here.
                      new ToastUtils(DriverRegisterActivity.this, msg.obj.toString()).show();
                      break;
                             }

            }
        }
    };

    /**
     * Left empty; all listeners are attached in initDatas.
     */
    @Override
    public void setEvents() {

    }
}
