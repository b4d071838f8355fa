/*
 * Runs one form screen that adds or completes a payee and bank card, with its layout, wording and
 * prefilled values chosen in initDatas from the intent extras QR_JUMP, jump, type and addCompany.
 * The picker rows start SearchActivity or ListPayeeActivity for a result, and onActivityResult
 * writes the chosen bank, branch or payee into both the visible fields and the shared company
 * object. On submit, onClick runs the checks for the current mode and then calls commitQR,
 * addPayee or commit, each of which posts a form with OkHttp. Network callbacks never touch views:
 * each reports back by sending a numbered Message to uiHandler, which updates the screen, starts
 * the next request in the chain (signPayeeXY, commitQR(1) or upload) and finishes the activity. A
 * bank photo goes through a permission request, PictureSelector, Luban compression and upload, in
 * that order.
 */
package com.cyrator.activitys;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.BindView;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;
import com.cyrator.MainActivity;
import com.cyrator.R;
import com.cyrator.modes.Bank;
import com.cyrator.modes.Company;
import com.cyrator.modes.ListPayee;
import com.cyrator.utils.ActivityControl;
import com.cyrator.utils.Common;
import com.cyrator.utils.LoadingDialog;
import com.cyrator.utils.SpaceFilter;
import com.cyrator.utils.SystemUtil;
import com.cyrator.utils.ToastUtils;
import com.cyrator.utils.TransInformation;
import com.cyrator.utils.Utils;
import com.wildma.pictureselector.PictureBean;
import com.wildma.pictureselector.PictureSelector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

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
 * The Layout annotation names the content layout, and each BindView field below is expected to be
 * filled from that layout. The fields are used only from initViews onward, never from field
 * initializers.
 */
@Layout(R.layout.activity_perfect_info_sk_people)
public class PerfectInfoSkPeopleActivity extends BaseActivity implements View.OnClickListener {
    private static int IMAGE_REQUEST_CODE = 4;
    private static int REQUEST_CAMERA = 3;

    @BindView(R.id.back)
    private ImageView back;
    @BindView(R.id.title)
    private TextView title;
    @BindView(R.id.bankID_star)
    private TextView bankID_star;
    @BindView(R.id.payeeName_ll)
    private LinearLayout payeeName_ll;
    @BindView(R.id.skID_ll)
    private LinearLayout skID_ll;
    @BindView(R.id.bankName_ll)
    private LinearLayout bankName_ll;

    @BindView(R.id.tipTv)
    private TextView tipTv;
    @BindView(R.id.skSj)
    private TextView skSj;
    @BindView(R.id.receiver)
    private TextView receiver;
    @BindView(R.id.selected)
    private TextView selected;
    @BindView(R.id.statusRL)
    private RelativeLayout statusRL;
    @BindView(R.id.view)
    private View view;
    @BindView(R.id.matchView)
    private View matchView;
    @BindView(R.id.skName)
    private EditText skName;
    @BindView(R.id.skID)
    private EditText skID;
    @BindView(R.id.phone)
    private EditText phone;
    @BindView(R.id.clear)
    private ImageView clear;

    @BindView(R.id.showXY)
    private TextView showXY;
    @BindView(R.id.seeXy)
    private CheckBox seeXy;
    @BindView(R.id.selectedZhiBank)
    private View selectedZhiBank;
    @BindView(R.id.zhiVis)
    private TextView zhiVis;
    @BindView(R.id.zhiBank)
    private EditText zhiBank;
    @BindView(R.id.selectedBank)
    private View selectedBank;
    @BindView(R.id.bankName)
    private EditText bankName;
    @BindView(R.id.bankID)
    private EditText bankID;
    @BindView(R.id.bankImage_ll)
    private LinearLayout bankImage_ll;
    @BindView(R.id.bankImage)
    private ImageView bankImage;
    @BindView(R.id.ll_xy)
    private LinearLayout ll_xy;


    @BindView(R.id.commit)
    private Button commit;

    /**
     * Screen mode when QR_JUMP is 0. A value of 0 adds a new payee, 1 adds a bank card to the
     * payee stored in preferences, and 3 completes or edits the driver's payee data. The same
     * value picks the request body in addPayee and decides whether a message 5 goes on to signing
     * or finishes the screen.
     */
    private int jump;
    /**
     * A value of 0 makes commit post to addDriverBt and any other value makes it post to
     * updateDrive. With addCompany it also sets the title and decides what happens after message
     * 4.
     */
    private int type;//1修改
    private String name;
    /**
     * Holds every value that is not typed into the form. In QR mode and in jump 3 it is the
     * intent's Company. It is then changed by onActivityResult (bank, branch, payee) and by upload
     * (bankPic) before the request methods read it. initDatas replaces a missing extra, so it is
     * never null after that.
     */
    private Company company = new Company();
    /**
     * Nonzero when the screen was opened from a QR code. A value of 1 sends the order directly
     * through commitQR(0). A value of 2 first runs commit and then, from message 4, runs
     * commitQR(1).
     */
    private int QR_JUMP;
    /**
     * Shown once submit passes the phone and agreement checks. Every later way out must dismiss
     * it: a validation toast, or a handler message 4, 6, 8, 10, or 5 when jump is not 0.
     */
    private Dialog loading;
    /**
     * Read only when jump is 3 and type is 0. A value of 1 selects the add-another-payee layout
     * with the payee list picker, instead of the first-time completion form, and after message 4
     * it shows a toast rather than opening MainActivity.
     */
    private int addCompany;
    /**
     * Order number taken from the intent and sent as the "no" field by both bodies in commitQR. It
     * stays null when the extra is absent.
     */
    private String no;
    private int width;
    /**
     * Sent as the "bt" field by both addPayee bodies. initDatas always sets it to "1" or "2"
     * before any submit can happen.
     */
    private String bt = "";
    private int height;
    private List<Bank> details = new ArrayList<>();
    private File file;
    private String paths;
    private Dialog skPeople;

    @Override
    public void initViews() {
        SystemUtil.setStatus(this);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        loading = LoadingDialog.createLoadingDialog(this);

        Utils.initFontScale(this);
        skName.setFilters(new InputFilter[]{new SpaceFilter()});
        bankID.setFilters(new InputFilter[]{new SpaceFilter()});
        // Phone is capped at 11 characters, so the commit check that rejects any length other than
        // 11 can only catch shorter input. skID is capped at 18.
        phone.setFilters(new InputFilter[]{new SpaceFilter(), new InputFilter.LengthFilter(11)});
        skID.setFilters(new InputFilter[]{new SpaceFilter(), new InputFilter.LengthFilter(18)});
        // A transformation method changes only how skID is displayed, not its text. skID.getText()
        // therefore still returns the full number that commit, commitQR and addPayee send.
        skID.setTransformationMethod(new TransInformation());
    }


    @Override
    public void setEvents() {


    }

    @Override
    public void initDatas(JumpParameter jumpParameter) {
        // Every request reads its "token" header from the "sthj" preferences. This method also
        // reads the stored payee phone, name and ID from the same file to prefill the form.
        SharedPreferences preferences = getSharedPreferences("sthj", Context.MODE_PRIVATE);

// The stored value is parsed as an int. For example, "2" gives bt "2", while "0", "1" or a missing
// key all give bt "1". A non-numeric stored value would make parseInt throw NumberFormatException.
if (Integer.parseInt(preferences.getString("companyBt", "0"))==2){
    bt = "2";
}else {
    bt = "1";
}

        // A missing extra reads as 0. A plain start of this screen with no extras is therefore the
        // jump 0 add-payee mode.
        QR_JUMP = getIntent().getIntExtra("QR_JUMP", 0);
        jump = getIntent().getIntExtra("jump", 0);
        type = getIntent().getIntExtra("type", 0);
        addCompany = getIntent().getIntExtra("addCompany", 0);
        no = getIntent().getStringExtra("no");
        // The agreement box starts checked. The bank picture container is hidden here and no
        // branch below shows it again.
        seeXy.setChecked(true);
        bankImage_ll.setVisibility(View.GONE);
        // QR mode takes priority over jump. When QR_JUMP is nonzero the jump value is never
        // consulted, either here or on submit.
        if (QR_JUMP != 0) {
            //从二维码进来
            if (QR_JUMP == 1 || QR_JUMP == 2) {
                commit.setText("提 交");
                company = (Company) getIntent().getSerializableExtra("company");
                // A missing company extra is replaced with an empty Company, so later getters and
                // setters never run on null.
                if (company == null) {
                    company = new Company();
                }
                name = getIntent().getStringExtra("name");
                skName.setText(name);
                // In QR mode the payee name comes from the intent, while the phone and ID come
                // from the values stored under "skPhone" and "idNo".
                phone.setText(getSharedPreferences("sthj",Context.MODE_PRIVATE).getString("skPhone",""));
                skID.setText(getSharedPreferences("sthj",Context.MODE_PRIVATE).getString("idNo",""));
                selected.setVisibility(View.VISIBLE);
                title.setText("添加收款人");
                statusRL.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
                matchView.setVisibility(View.GONE);
            }
        } else {
            // Plain add-payee form. The hidden status row removes the self/other tabs, and the
            // agreement row stays visible because jump 0 signs the agreement after adding.
            if (jump == 0) {
                title.setText("添加收款人");
                selected.setVisibility(View.GONE);
                statusRL.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
                matchView.setVisibility(View.GONE);
                ll_xy.setVisibility(View.VISIBLE);
                commit.setText("添 加");

            } else if (jump == 1) {
                // bt is chosen from "defBt" when it is nonzero, otherwise from "bt". For example,
                // defBt "0" with bt "2" gives "2"; defBt "1" gives "1"; any other nonzero defBt
                // such as "3" gives "2". Every path hides zhiVis.
                if (Integer.parseInt(preferences.getString("defBt","0")) ==0){
                    if (Integer.parseInt(preferences.getString("bt","0"))==1){
                        bt = "1";
                        zhiVis.setVisibility(View.INVISIBLE);
                    }else if (Integer.parseInt(preferences.getString("bt","0"))==2){
                        bt = "2";
                        zhiVis.setVisibility(View.INVISIBLE);
                    }else{
                        bt = "1";
                        zhiVis.setVisibility(View.INVISIBLE);
                    }
                }else {
                    if (Integer.parseInt(preferences.getString("defBt","0"))==1){
                        bt = "1";
                        zhiVis.setVisibility(View.INVISIBLE);
                    }else{
                        bt = "2";
                        zhiVis.setVisibility(View.INVISIBLE);
                    }
                }
                // The name and ID rows are hidden because the jump 1 body in addPayee sends no
                // payeeName or idNo. The card is added for the payee already stored in
                // preferences, and only the bank rows stay visible.
                payeeName_ll.setVisibility(View.GONE);
                skID_ll.setVisibility(View.GONE);
                bankName_ll.setVisibility(View.VISIBLE);
                bankID_star.setVisibility(View.VISIBLE);
                ll_xy.setVisibility(View.INVISIBLE);
                title.setText("添加银行卡");
                commit.setText("提 交");

                // The stored name and ID are shown read-only. Phone stays editable because it is
                // the only payee field the jump 1 body still sends as "mobile".
                skName.setText(getSharedPreferences("sthj",Context.MODE_PRIVATE).getString("skName",""));
                skName.setEnabled(false);
                phone.setText(getSharedPreferences("sthj",Context.MODE_PRIVATE).getString("skPhone",""));
                phone.setEnabled(true);
                skID.setText(getSharedPreferences("sthj",Context.MODE_PRIVATE).getString("idNo",""));
                skID.setEnabled(false);

                selected.setVisibility(View.GONE);
                statusRL.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
                matchView.setVisibility(View.GONE);
                clear.setVisibility(View.GONE);
            } else if (jump == 3) {
                commit.setText("提 交");
                // Same fallback as the QR branch. commit later reads the driver fields from this
                // object, so a missing extra sends those fields from an empty Company.
                company = (Company) getIntent().getSerializableExtra("company");
                if (company == null) {
                    company = new Company();
                }
                name = getIntent().getStringExtra("name");
                if (type == 0) {
                    // addCompany 1 offers the payee list picker and hides the status tabs. Any
                    // other value shows the self/other tabs with the driver's own data
                    // preselected.
                    if (addCompany == 1) {
                        selected.setVisibility(View.VISIBLE);
                        title.setText("添加收款人");
                        statusRL.setVisibility(View.GONE);
                    } else {
                        selected.setVisibility(View.GONE);
                        title.setText("完善信息—收款人");
                        statusRL.setVisibility(View.VISIBLE);
                        tipTv.setVisibility(View.VISIBLE);
                        // For a first completion the payee defaults to the driver: ID from
                        // company.getIdNo, name from the "name" extra, and phone from the stored
                        // "phone". The skSj tab refills the same values.
                        skID.setText(Common.shiFouNull(company.getIdNo()));
                        skName.setText(Common.shiFouNull(name));
                        phone.setText(getSharedPreferences("sthj",Context.MODE_PRIVATE).getString("phone",""));
                    }

                    view.setVisibility(View.GONE);
                    matchView.setVisibility(View.GONE);
                } else {
                    // Editing (type not 0) shows the payee already saved on company, including the
                    // bank picture. Glide shows add_card when the URL is empty or fails to load.
                    selected.setVisibility(View.VISIBLE);
                    title.setText("收款人");
                    commit.setText("提 交");
                    statusRL.setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);
                    matchView.setVisibility(View.GONE);
                    skName.setText(Common.shiFouNull(company.getPayeeName()));
                    skID.setText(Common.shiFouNull(company.getPayeeNo()));
                    phone.setText(Common.shiFouNull(company.getPayeeMobile()));
                    bankName.setText(Common.shiFouNull(company.getBankName()));
                    zhiBank.setText(Common.shiFouNull(company.getAddress()));
                    bankID.setText(Common.shiFouNull(company.getCode()));
                    Glide.with(this).load(Common.shiFouNull(company.getBankPic())).error(R.drawable.add_card).into(bankImage);
                }
            }
        }

        // Listeners are attached only after the mode branches have run. The same handler serves
        // every view and dispatches on the view id.
        back.setOnClickListener(this);
        selected.setOnClickListener(this);
        skSj.setOnClickListener(this);
        receiver.setOnClickListener(this);
        selectedBank.setOnClickListener(this);
        selectedZhiBank.setOnClickListener(this);
        bankImage.setOnClickListener(this);
        clear.setOnClickListener(this);
        showXY.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        Intent search = new Intent(PerfectInfoSkPeopleActivity.this, SearchActivity.class);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.skSj:
                // "Self" tab: restyles both tabs and refills name, phone and ID from the same
                // sources initDatas uses for jump 3 with type 0.
                skSj.setBackgroundResource(R.drawable.text_bule_ban_zuo);
                skSj.setTextColor(getResources().getColor(R.color.white));
                receiver.setTextColor(getResources().getColor(R.color.publicBlue));
                receiver.setBackgroundResource(R.drawable.text_bule_ban_line_you);
                skName.setText(name);
                phone.setText(getSharedPreferences("sthj",Context.MODE_PRIVATE).getString("phone",""));
                skID.setText(company.getIdNo());
                tipTv.setVisibility(View.VISIBLE);

                break;
            case R.id.receiver:
                // "Other person" tab: clears name, phone and ID so none of the driver's own data
                // is submitted as someone else's, and hides the tip.
                skSj.setBackgroundResource(R.drawable.text_bule_ban_line_zuo);
                receiver.setTextColor(getResources().getColor(R.color.white));

                skSj.setTextColor(getResources().getColor(R.color.publicBlue));
                receiver.setBackgroundResource(R.drawable.text_bule_ban_you);
                skName.setText("");
                phone.setText("");
                skID.setText("");
                tipTv.setVisibility(View.GONE);
                break;

            case R.id.clear:
                skID.setText("");
                break;
            case R.id.selected:
                // ListPayeeActivity is opened with jump 1 and returns the chosen entry with result
                // code 3. onActivityResult copies it into the fields and into company.
                Intent intent = new Intent(PerfectInfoSkPeopleActivity.this, ListPayeeActivity.class);
                intent.putExtra("jump", 1);
                startActivityForResult(intent, 1);
                break;
            case R.id.showXY:
                // Opens the agreement text in WebViewActivity with type 1. The seeXy box is not
                // changed by viewing it.
                Intent xy = new Intent(PerfectInfoSkPeopleActivity.this, WebViewActivity.class);
                xy.putExtra("url","https://api.example/driver/dpagreement/agreement?payeeIdStr=");
                xy.putExtra("type",1);
               startActivity(xy);
                break;
            case R.id.selectedBank:
                // Bank search, jumpType 2. It comes back with result code 1, which sets the bank
                // name, hc and sno and clears any branch.
                search.putExtra("jumpType", 2);
                startActivityForResult(search, 1);
                break;
            case R.id.selectedZhiBank:
                // Branch search needs company.hc, which only a bank pick on this screen or the
                // incoming company sets, and it passes hc as "code". Without hc a toast is shown
                // and the method returns. Jump 3 asks the user to re-pick the bank, since an
                // edited record may carry a bank name but no hc.
                if (company.getHc() != null) {
                    search.putExtra("jumpType", 3);
                    search.putExtra("code", (company.getHc()));
                    startActivityForResult(search, 1);
                }else{
                  if (jump == 3){
                      new ToastUtils(this, "请重新选择银行").show();
                  }else{
                      new ToastUtils(this, "银行不能为空").show();
                  }
                    return;
                }

                break;
            case R.id.bankImage:
                // All three permissions must be granted before the picker opens. Request code 21
                // is the value onActivityResult matches to start compression and upload.
                XXPermissions.with(this).permission("android.permission.CAMERA")
                        .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                        .permission("android.permission.READ_EXTERNAL_STORAGE").request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            PictureSelector
                                    .create(PerfectInfoSkPeopleActivity.this, 21)
                                    .selectPicture(false);
                        } else {
                            new ToastUtils(PerfectInfoSkPeopleActivity.this, "获取部分权限成功，但部分权限未正常授予").show();
                        }

                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // When a denial is permanent, the permission settings page is opened for
                        // the denied permissions, because a new request would not show a prompt.
                        if (never) {
                            new ToastUtils(PerfectInfoSkPeopleActivity.this, "被永久拒绝授权，请手动授予权限").show();
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(PerfectInfoSkPeopleActivity.this, permissions);
                        } else {
                            new ToastUtils(PerfectInfoSkPeopleActivity.this, "获取权限失败").show();
                        }
                    }
                });
                break;

            case R.id.commit: {
                // Checks run in this order: fast-click guard, non-empty phone, exact 11-digit
                // phone, agreement accepted. Only after these does the loading dialog appear, so
                // these early returns have nothing to dismiss.
                if (Utils.isFastClick()) return;
                if (phone.getText().length() == 0) {
                    new ToastUtils(PerfectInfoSkPeopleActivity.this, "请填入手机号").show();
                    return;
                }
                if (phone.getText().length() != 11) {
                    new ToastUtils(PerfectInfoSkPeopleActivity.this, "手机号位数不够").show();
                    return;
                }
                if (!seeXy.isChecked()) {
                    new ToastUtils(PerfectInfoSkPeopleActivity.this, "请先阅读或同意协议").show();
                    loading.dismiss();
                    return;
                }
                // From here on, every validation failure dismisses the dialog before returning.
                // Every request path ends in a handler message that dismisses it.
                loading.show();
                if (QR_JUMP != 0) {
                    // QR_JUMP 1 skips the name and ID checks and sends the order directly with
                    // commitQR(0), whose success is message 6.
                    if (QR_JUMP == 1) {
                        commitQR(0);
                    } else if (QR_JUMP == 2) {
                        // QR_JUMP 2 needs a name and ID, then runs commit. Message 4 later stores
                        // the returned id as driveId and calls commitQR(1).
                        if (skName.getText().length() == 0) {
                            new ToastUtils(PerfectInfoSkPeopleActivity.this, "请填入收款人姓名").show();
                            loading.dismiss();
                            return;
                        }
                        if (skID.getText().length() == 0) {
                            new ToastUtils(PerfectInfoSkPeopleActivity.this, "请填入身份证号").show();
                            loading.dismiss();
                            return;
                        }
                        commit();
                    }
                } else {
                    // Add-payee chain: addPayee, then message 5 with the new payee JSON, then
                    // signPayeeXY with its id, then message 8, which finishes the screen.
                    if (jump == 0) {
                        if (skName.getText().length() == 0) {
                            new ToastUtils(PerfectInfoSkPeopleActivity.this, "请填入收款人姓名").show();
                            loading.dismiss();
                            return;
                        }
                        if (skID.getText().length() == 0) {
                            new ToastUtils(PerfectInfoSkPeopleActivity.this, "请填入身份证号").show();
                            loading.dismiss();
                            return;
                        }
                        if (bt == "22"){
                            if (zhiBank.getText().length()==0){
                                new ToastUtils(PerfectInfoSkPeopleActivity.this, "请选择支行").show();
                                loading.dismiss();
                                return;
                            }
                            if (seeXy.isChecked()){
                                addPayee();
                            }else {
                                new ToastUtils(PerfectInfoSkPeopleActivity.this, "请先阅读或同意协议").show();
                                loading.dismiss();
                            }
                        }else {
                            if (seeXy.isChecked()){
                                addPayee();
                            }else {
                                new ToastUtils(PerfectInfoSkPeopleActivity.this, "请先阅读或同意协议").show();
                                loading.dismiss();
                            }
                        }

                    } else if (jump == 1) {
                        // Add-card path: bank name and card number are required, then addPayee
                        // runs. Because jump is 1, message 5 finishes the screen without signing.
                        if (bt == "22") {
                            if (zhiBank.getText().length() == 0) {
                                new ToastUtils(PerfectInfoSkPeopleActivity.this, "请选择支行").show();
                                loading.dismiss();
                                return;
                            }
                            if (bankName.getText().length() == 0) {
                                new ToastUtils(PerfectInfoSkPeopleActivity.this, "请选择银行").show();
                                loading.dismiss();
                                return;
                            }
                            if (bankID.getText().length() == 0) {
                                new ToastUtils(PerfectInfoSkPeopleActivity.this, "请填入银行卡号").show();
                                loading.dismiss();
                                return;
                            }
                            addPayee();
                        } else {
                            if (bankName.getText().length() == 0) {
                                new ToastUtils(PerfectInfoSkPeopleActivity.this, "请选择银行").show();
                                loading.dismiss();
                                return;
                            }
                            if (bankID.getText().length() == 0) {
                                new ToastUtils(PerfectInfoSkPeopleActivity.this, "请填入银行卡号").show();
                                loading.dismiss();
                                return;
                            }
                            addPayee();
                        }

                    } else if (jump == 3) {
                        // Completion path: name and ID are required, then commit posts the driver
                        // and payee data and reports success as message 4.
                        if (skName.getText().length() == 0) {
                            new ToastUtils(PerfectInfoSkPeopleActivity.this, "请填入收款人姓名").show();
                            loading.dismiss();
                            return;
                        }
                        if (skID.getText().length() == 0) {
                            new ToastUtils(PerfectInfoSkPeopleActivity.this, "请填入身份证号").show();
                            loading.dismiss();
                            return;
                        }
                        commit();

                    }
                }
            }
            break;
        }
    }

    private boolean isImageEmpty(ImageView image, int resId) {
        return getResources().getDrawable(resId).getConstantState().equals(image.getDrawable().getConstantState());
    }

    /**
     * 适配 Android 10
     *
     * @param uri     选择文件后返回的Uri
     * @param context 上下文
     * @return File
     */
    public static File uriToFileApiQ(Uri uri, Context context) {
        File file = null;
        // Returns null when uri is null, when the scheme is neither file nor content, or when the
        // copy throws IOException. The caller passes the result straight to Luban.
        if (uri == null) {
            return file;
        }
        //android10以上转换
        if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            // A file URI already points at a readable path, so it is used without copying.
            file = new File(uri.getPath());
        } else if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            //把文件复制到沙盒目录
            ContentResolver contentResolver = context.getContentResolver();
            // The long sum is computed before the string join. For example, time 1000000 and
            // random 0.25 give 1000000 + round(1.25 × 1000) = 1001250. With a MIME type mapping to
            // "jpg", the name is "1001250.jpg". The random part always falls between 1000 and
            // 2000.
            String displayName = System.currentTimeMillis() + Math.round((Math.random() + 1) * 1000)
                    + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri));
            try {
                InputStream is = contentResolver.openInputStream(uri);
                // Content URIs are copied into the app's external cache directory so the rest of
                // the flow can work with a plain File.
                File cache = new File(context.getExternalCacheDir().getAbsolutePath(), displayName);
                FileOutputStream fos = new FileOutputStream(cache);
                // This is android.os.FileUtils.copy, added in API 29. That is why the only caller
                // uses this method under the Build.VERSION_CODES.Q check.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker results are matched on resultCode (1, 2, 3) and the photo result separately
        // on requestCode 21. Both blocks are evaluated for every returned result.
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            case 1: {
                // Bank search result: a JSON string with name, hc and sno, all stored on company.
                // The branch is cleared because one picked earlier belongs to the old bank. For
                // example, picking bank B after a branch of bank A leaves zhiBank, address and
                // bnkcode empty until a branch of B is chosen.
                String result = data.getStringExtra("result");
                String name = JSON.parseObject(result).getString("name");
                String hc = JSON.parseObject(result).getString("hc");
                company.setSno(JSON.parseObject(result).getString("sno"));
                bankName.setText(name);
                company.setBankName(name);
                company.setHc(hc);
                zhiBank.setText("");
                company.setAddress("");
                company.setBnkcode("");
                break;
            }
            case 2: {
                // Branch search result: the branch name becomes company.address and its sno
                // becomes company.bnkcode. Those two values are what the request bodies send as
                // "address" and "bnkcode".
                String result = data.getStringExtra("result");
                String name = JSON.parseObject(result).getString("name");
                String sno = JSON.parseObject(result).getString("sno");
                zhiBank.setText(name);
                company.setAddress(name);
                company.setBnkcode(sno);
                break;
            }
            case 3: {
                // Payee list result: fills the visible fields and company from the same values.
                // Whichever request method runs next reads both sources consistently, including
                // bankPic for the picture.
                ListPayee listPayee = (ListPayee) data.getSerializableExtra("result");
                skName.setText(Common.shiFouNull(listPayee.getPayee().getName()));
                skID.setText(Common.shiFouNull(listPayee.getPayee().getIdNo()));
                phone.setText(Common.shiFouNull(listPayee.getPayee().getPhone()));
                bankName.setText(Common.shiFouNull(listPayee.getBank().getBankName()));
                zhiBank.setText(Common.shiFouNull(listPayee.getBank().getAddress()));
                bankID.setText(Common.shiFouNull(listPayee.getBank().getCode()));
                Glide.with(this).load(Common.shiFouNull(listPayee.getBank().getUrl())).error(R.drawable.add_card).into(bankImage);

                company.setPayeeName(Common.shiFouNull(listPayee.getPayee().getName()));
                company.setPayeeNo(Common.shiFouNull(listPayee.getPayee().getIdNo()));
                company.setPayeeMobile(Common.shiFouNull(listPayee.getPayee().getPhone()));
                company.setBankName(Common.shiFouNull(listPayee.getBank().getBankName()));
                company.setAddress(Common.shiFouNull(listPayee.getBank().getAddress()));
                company.setBnkcode(Common.shiFouNull(listPayee.getBank().getBnkcode()));
                company.setCode(Common.shiFouNull(listPayee.getBank().getCode()));
                company.setBankPic(Common.shiFouNull(listPayee.getBank().getUrl()));
                break;
            }

        }
        if (requestCode == 21) {
            if (data != null) {
                PictureBean pictureBean = data.getParcelableExtra("picture_result");
                // Only uncropped picks are processed. A cropped result leaves the picture
                // unchanged and starts no upload.
                if (!pictureBean.isCut()) {
                    // From Android 10 on, the picker returns a URI that is copied into the cache
                    // first. Older versions use the returned file path directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        lubanMethod(uriToFileApiQ(pictureBean.getUri(), this));
                    } else {
                        lubanMethod(new File(pictureBean.getPath()));
                    }
                }


            }

        }
    }

    private void lubanMethod(File file) {
        // Compresses the picked image and hands the output path to uiHandler as message 1, which
        // starts upload. Luban's ignoreBy(60) leaves files below 60 KB uncompressed. onError is
        // empty, so a failed compression shows nothing and uploads nothing.
        Luban.with(this)
                .load(file)
                .ignoreBy(60)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = file.getAbsolutePath();
                        uiHandler.sendMessage(msg);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                }).launch();
    }


    private void upload(File file) {
        // Sends the image as multipart part "file" with category "3" and the stored token header.
        // A body code of 200 returns the image URL in "result". That URL is saved as
        // company.bankPic so the next commit or commitQR(0) body carries it, and message 2 shows
        // it.
        OkHttpClient client = new OkHttpClient.Builder().build();
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
        RequestBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), requestBody)
                .addFormDataPart("category", "3")
                .build();
        Request request = new Request.Builder()
                .url("https://api.example/driver/upload/img")
                .header("token", getSharedPreferences("sthj", Context.MODE_PRIVATE).getString("token", ""))
                .post(multipartBody)
                .build();
        // OkHttp runs these callbacks on a background thread, so each outcome is sent to uiHandler
        // instead of touching views here.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                msg.what = 3;
                uiHandler.sendMessage(msg);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // A network failure or a non-2xx status gives message 3. A 2xx response whose body
                // code is not 200 sends no message at all.
                if (response.isSuccessful()) {
                    JSONObject jsonObject = JSONObject.parseObject(response.body().string());
                    if (jsonObject.getIntValue("code") == 200) {
                        String url = jsonObject.getString("result");
                        company.setBankPic(url);
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = url;
                        uiHandler.sendMessage(msg);

                    }
                } else {
                    Message msg = new Message();
                    msg.what = 3;
                    uiHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Main-thread dispatcher for every asynchronous result. The codes are: 1 compressed file
     * ready, 2 picture uploaded, 3 upload failed, 4 commit done, 5 addPayee done, 6 QR order done,
     * 8 agreement signed, 10 any failure, with text in obj.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // obj holds the absolute path of the compressed file, as sent by lubanMethod.
                    File file = new File(msg.obj.toString());
                    upload(file);
                    break;

                case 2:
                    // obj is the uploaded URL. company.bankPic was already set in the network
                    // callback, so this step only refreshes the image and confirms.
                    Glide.with(PerfectInfoSkPeopleActivity.this).load(
                            msg.obj.toString()
                    ).into(bankImage);
                    new ToastUtils(PerfectInfoSkPeopleActivity.this, "上传成功").show();

                    break;
                // Failure text from any request. If the text reports the agreement as already
                // signed, or says no agreement needs signing, the screen finishes instead of
                // showing a toast. Any other text, including the local retry messages, is shown as
                // a toast.
                case 10:
                    loading.dismiss();
                    if (msg.obj.toString().contains("已签署") || msg.obj.toString().contains("暂无协议需要签署")) {
                        finish();
                    } else {
                        new ToastUtils(PerfectInfoSkPeopleActivity.this, msg.obj.toString()).show();
                    }
                    break;
                case 3:
                    new ToastUtils(PerfectInfoSkPeopleActivity.this, "图片上传失败，请重新上传").show();

                    break;
                case 8:
                    loading.dismiss();
                    new ToastUtils(PerfectInfoSkPeopleActivity.this, "添加成功").show();
                    finish();
                    break;
                case 5:
                    // For jump 0, obj is the result JSON from addPayee, and its "id" is passed to
                    // signPayeeXY. The dialog stays up until that call sends 8 or 10. If the
                    // result was absent, nothing further is sent. Other modes finish immediately.
                    if (jump == 0) {
                        if (msg.obj != null) {
                            JSONObject jsonObject = JSONObject.parseObject(msg.obj.toString());
                            signPayeeXY(jsonObject.getString("id"));
                        }

                    } else {
                        loading.dismiss();
                        new ToastUtils(PerfectInfoSkPeopleActivity.this, "添加成功").show();
                        finish();
                    }

                    break;
                case 6: {
                    loading.dismiss();
                    // The new Company carries only the driver and company identity fields to
                    // MyOrderActivity. All tracked activities are closed before the order list
                    // opens on currentId 2.
                    Company company1 = new Company();
                    company1.setIdFront(company.getIdFront());
                    company1.setIdBack(company.getIdBack());
                    company1.setIdNo(company.getIdNo());
                    company1.setDriveName(company.getDriveName());
                    company1.setDrivePhone(company.getDrivePhone());
                    company1.setDrivePic(company.getDrivePic());
                    company1.setNvq(company.getNvq());
                    company1.setCompanyName(company.getCompanyName());
                    company1.setCompanyId(company.getCompanyId());
                    ActivityControl.getInstance().closeAll();
                    new ToastUtils(PerfectInfoSkPeopleActivity.this, "承接成功").show();
                    Intent intent = new Intent(PerfectInfoSkPeopleActivity.this, MyOrderActivity.class);
                    intent.putExtra("currentId", 2);
                    intent.putExtra("company", company1);
                    startActivity(intent);
                    finish();
                }
                break;
                case 4:
                    loading.dismiss();
                    // Non-QR completion: every tracked activity is closed, then the agreement is
                    // signed with the payeeId from commit. That request is already enqueued when
                    // finish runs, and its reply still arrives here as 8 or 10.
                    if (QR_JUMP == 0) {
                        ActivityControl.getInstance().closeAll();
                        if (msg.obj != null) {
                            signPayeeXY(msg.obj.toString());
                        }

                        // A first completion (type 0, addCompany not 1) opens MainActivity. Adding
                        // a company shows a review toast. An edit shows a success toast. All three
                        // finish this screen.
                        if (type == 0) {
                            if (addCompany == 1) {
                                new ToastUtils(PerfectInfoSkPeopleActivity.this, "已成功提交审核").show();

                            } else {
                                Intent intent1 = new Intent(PerfectInfoSkPeopleActivity.this, MainActivity.class);

                                startActivity(intent1);
                            }

                        } else {
                            new ToastUtils(PerfectInfoSkPeopleActivity.this, "修改成功").show();
                        }
                        finish();
                    } else {
                        // QR_JUMP 2: obj holds the "id" returned by commit, stored as driveId.
                        // commitQR(1) then sends only the order number and that id.
                        if (msg.obj != null) {
                            company.setDriveId(msg.obj.toString());
                            commitQR(1);
                        }
                    }

                    break;
            }
        }
    };


    /**
     * The jump parameter shadows the field. A value of 0 is the QR_JUMP 1 submit with full payee
     * and bank data from the form and company. Any other value is the follow-up to commit and
     * sends only "no" and "driveId". Both end as message 6 on success.
     */
    private void commitQR(int jump) {
        OkHttpClient client = new OkHttpClient();

        RequestBody body;
        if (jump == 0) {
            body = new FormBody.Builder()
                    .add("no", Common.shiFouNull(no))
                    .add("driveId", Common.shiFouNull(company.getDriveId()))
                    .add("payeeName", Common.shiFouNull(skName.getText().toString()))
                    .add("idNo", Common.shiFouNull(skID.getText().toString()))
                    .add("mobile", Common.shiFouNull(phone.getText().toString()))
                    .add("bankName", Common.shiFouNull(company.getBankName()))
                    .add("address", Common.shiFouNull(company.getAddress()))
                    .add("bankNo", Common.shiFouNull(bankID.getText().toString()))
                    .add("bankPic", Common.shiFouNull(company.getBankPic()))
                    .add("bnkcode", Common.shiFouNull(company.getBnkcode()))
                    .add("sno", Common.shiFouNull(company.getSno()))
                    .build();
        } else {
            body = new FormBody.Builder()
                    .add("no", Common.shiFouNull(no))
                    .add("driveId", Common.shiFouNull(company.getDriveId()))
                    .build();
        }

        Request request = new Request.Builder()
                .url("https://api.example/driver/qrBill/qrOrder")
                .post(body)
                .header("token", getSharedPreferences("sthj", Context.MODE_PRIVATE).getString("token", ""))
                .build();
        // A body code of 200 gives message 6. Anything else gives message 10, using the server's
        // "message" when present and the local retry text otherwise.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                msg.what = 10;
                msg.obj = "添加异常，请重试";
                uiHandler.sendMessage(msg);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    JSONObject jsonObject = JSONObject.parseObject(response.body().string());
                    if (jsonObject.getIntValue("code") == 200) {
                        Message msg = new Message();
                        msg.what = 6;
                        uiHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 10;
                        msg.obj = jsonObject.getString("message") != null ? jsonObject.getString("message") : "添加异常，请重试";
                        uiHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = new Message();
                    msg.what = 10;
                    msg.obj = "添加异常，请重试";
                    uiHandler.sendMessage(msg);
                }
            }
        });
    }

    private void addPayee() {
        // Both request bodies use 30-second connect, read and write timeouts, the same as commit
        // and signPayeeXY.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        RequestBody body;
        // The jump 1 body adds a card for the stored payee: it sends the bank name but no
        // payeeName or idNo. The other body sends payee identity with bank number and branch
        // codes, but no bankName.
        if (jump == 1) {
            body = new FormBody.Builder()
                    .add("mobile", Common.shiFouNull(phone.getText().toString()))
                    .add("bankName", Common.shiFouNull(company.getBankName()))
                    .add("address", Common.shiFouNull(company.getAddress()))
                    .add("bankNo", Common.shiFouNull(bankID.getText().toString()))
                    .add("bnkcode", Common.shiFouNull(company.getBnkcode()))
                    .add("sno", Common.shiFouNull(company.getSno()))
                    .add("bt",bt)
                    .build();
        } else {
            body = new FormBody.Builder()
                    .add("payeeName", Common.shiFouNull(skName.getText().toString()))
                    .add("idNo", Common.shiFouNull(skID.getText().toString()))
                    .add("mobile", Common.shiFouNull(phone.getText().toString()))
                    .add("address", Common.shiFouNull(company.getAddress()))
                    .add("bankNo", Common.shiFouNull(bankID.getText().toString()))
                    .add("bnkcode", Common.shiFouNull(company.getBnkcode()))
                    .add("sno", Common.shiFouNull(company.getSno()))
                    .add("bt",bt)
                    .build();
        }
        Request request = new Request.Builder()
                .url("https://api.example/driver/payee/addPayee")
                .post(body)
                .header("token", getSharedPreferences("sthj", Context.MODE_PRIVATE).getString("token", ""))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                msg.what = 10;
                msg.obj = "添加异常，请重试";
                uiHandler.sendMessage(msg);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    JSONObject jsonObject = JSONObject.parseObject(response.body().string());
                    if (jsonObject.getIntValue("code") == 200) {
                        Message msg = new Message();
                        msg.what = 5;
                        // The raw "result" string travels as obj. Message 5 parses it as JSON and
                        // uses its "id" only when jump is 0.
                        if (jsonObject.getString("result") != null) {
                            msg.obj = jsonObject.getString("result");
                        }
                        uiHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 10;
                        msg.obj = jsonObject.getString("message") != null ? jsonObject.getString("message") : "添加异常，请重试";
                        uiHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = new Message();
                    msg.what = 10;
                    msg.obj = "添加异常，请重试";
                    uiHandler.sendMessage(msg);
                }
            }
        });
    }

    private void commit() {
        // type 0 creates the driver record through addDriverBt. Any other type updates it through
        // updateDrive. Both combine driver fields from company with payee and card fields from the
        // form.
        if (type == 0) {
            //司机提交营业执照信息
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
            RequestBody body = new FormBody.Builder()
                    .add("companyName", Common.shiFouNull(company.getCompanyName()))
                    .add("companyId", Common.shiFouNull(company.getCompanyId()))
                    .add("idFront", Common.shiFouNull(company.getIdFront()))
                    .add("idBack", Common.shiFouNull(company.getIdBack()))
                    .add("idNo", Common.shiFouNull(company.getIdNo()))
                    .add("dl1", Common.shiFouNull(company.getDl1()))
                    .add("dl2", Common.shiFouNull(company.getDl2()))
                    .add("truckCode", Common.shiFouNull(company.getTruckCode()))
                    .add("truckColor", Common.shiFouNull(company.getTruckColor()))
                    .add("vet", Common.shiFouNull(company.getVet()))
                    .add("ton", Common.shiFouNull(company.getTon()))
                    .add("tton", Common.shiFouNull(company.getTton()))
                    .add("drivePic", Common.shiFouNull(company.getDrivePic()))
                    .add("licenceCode", Common.shiFouNull(company.getLicenceCode()))
                    .add("licence", Common.shiFouNull(company.getLicence()))
                    .add("nvq", Common.shiFouNull(company.getNvq()))
                    .add("protocol", Common.shiFouNull(company.getProtocol()))
                    .add("payeeName", Common.shiFouNull(skName.getText().toString()))
                    .add("payeeNo", Common.shiFouNull(skID.getText().toString()))
                    .add("payeeMobile", Common.shiFouNull(phone.getText().toString()))
                    .add("bankName", Common.shiFouNull(company.getBankName()))
                    .add("address", Common.shiFouNull(company.getAddress()))
                    .add("code", Common.shiFouNull(bankID.getText().toString()))
                    .add("bankPic", Common.shiFouNull(company.getBankPic()))
                    .add("bnkcode", Common.shiFouNull(company.getBnkcode()))
                    .add("sno", Common.shiFouNull(company.getSno()))

                    .build();

            Request request = new Request.Builder()
                    .url("https://api.example" + "/driver/drive/addDriverBt")
                    .post(body)
                    .header("token", getSharedPreferences("sthj", Context.MODE_PRIVATE).getString("token", ""))
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Message msg = new Message();
                    msg.what = 10;
                    msg.obj = "提交异常，请重试";
                    uiHandler.sendMessage(msg);

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        JSONObject jsonObject = JSONObject.parseObject(response.body().string());
                        if (jsonObject.getIntValue("code") == 200) {
                            Message msg = new Message();

                            // The id read from "result" depends on the caller. Non-QR flows take
                            // "payeeId" for signing in message 4, and QR flows take "id", which
                            // message 4 stores as driveId.
                            if (QR_JUMP == 0) {
                                // The null check on "result" keeps getJSONObject from being called
                                // when the field is missing. obj then stays null and message 4
                                // skips the signing or commitQR(1) step.
                                if (jsonObject.getString("result") != null) {
                                    msg.obj = jsonObject.getJSONObject("result").getString("payeeId");
                                }
                            } else {
                                if (jsonObject.getString("result") != null) {
                                    msg.obj = jsonObject.getJSONObject("result").getString("id");
                                }
                            }
                            msg.what = 4;
                            uiHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = 10;
                            msg.obj = jsonObject.getString("message") != null ? jsonObject.getString("message") : "提交异常，请重试";
                            uiHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = 10;
                        msg.obj = "提交异常，请重试";
                        uiHandler.sendMessage(msg);
                    }
                }
            });
        } else {
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
            // The update body sends company.getCompanyId as "driveId" and leaves out companyName,
            // companyId, bankName and bankPic, which the create body includes.
            RequestBody body = new FormBody.Builder()
                    .add("driveId", Common.shiFouNull(company.getCompanyId()))
                    .add("idFront", Common.shiFouNull(company.getIdFront()))
                    .add("idBack", Common.shiFouNull(company.getIdBack()))
                    .add("idNo", Common.shiFouNull(company.getIdNo()))
                    .add("dl1", Common.shiFouNull(company.getDl1()))
                    .add("dl2", Common.shiFouNull(company.getDl2()))
                    .add("truckCode", Common.shiFouNull(company.getTruckCode()))
                    .add("truckColor", Common.shiFouNull(company.getTruckColor()))
                    .add("vet", Common.shiFouNull(company.getVet()))
                    .add("ton", Common.shiFouNull(company.getTon()))
                    .add("tton", Common.shiFouNull(company.getTton()))
                    .add("drivePic", Common.shiFouNull(company.getDrivePic()))
                    .add("licenceCode", Common.shiFouNull(company.getLicenceCode()))
                    .add("licence", Common.shiFouNull(company.getLicence()))
                    .add("nvq", Common.shiFouNull(company.getNvq()))
                    .add("protocol", Common.shiFouNull(company.getProtocol()))
                    .add("payeeName", Common.shiFouNull(skName.getText().toString()))
                    .add("payeeNo", Common.shiFouNull(skID.getText().toString()))
                    .add("payeeMobile", Common.shiFouNull(phone.getText().toString()))
                    .add("address", Common.shiFouNull(company.getAddress()))
                    .add("code", Common.shiFouNull(bankID.getText().toString()))
                    .add("bnkcode", Common.shiFouNull(company.getBnkcode()))
                    .add("sno", Common.shiFouNull(company.getSno()))

                    .build();

            Request request = new Request.Builder()
                    .url("https://api.example" + "/driver/drive/updateDrive")
                    .post(body)
                    .header("token", getSharedPreferences("sthj", Context.MODE_PRIVATE).getString("token", ""))
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Message msg = new Message();
                    msg.what = 10;
                    msg.obj = "提交异常，请重试";
                    uiHandler.sendMessage(msg);

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        JSONObject jsonObject = JSONObject.parseObject(response.body().string());
                        if (jsonObject.getIntValue("code") == 200) {
                            Message msg = new Message();
                            // payeeId from the update becomes obj for message 4, which signs the
                            // agreement for it when QR_JUMP is 0.
                            if (jsonObject.getString("result") != null) {
                                msg.obj = jsonObject.getJSONObject("result").getString("payeeId");
                            }
                            msg.what = 4;
                            uiHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = 10;
                            msg.obj = jsonObject.getString("message") != null ? jsonObject.getString("message") : "提交异常，请重试";
                            uiHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = 10;
                        msg.obj = "提交异常，请重试";
                        uiHandler.sendMessage(msg);
                    }
                }
            });
        }
    }


    private void signPayeeXY(String id) {
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        // id is the payee id from addPayee's result or commit's payeeId, sent as "payeeIdStr".
        RequestBody body = new FormBody.Builder()
                .add("payeeIdStr", id)
                .build();
        Request request = new Request.Builder()
                .url("https://api.example/driver/dpagreement/sign")
                .header("token", getSharedPreferences("sthj", Context.MODE_PRIVATE).getString("token", ""))
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                msg.what = 10;
                msg.obj = "网络异常，签署失败，请重新签署";
                uiHandler.sendMessage(msg);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    JSONObject jsonObject = JSONObject.parseObject(response.body().string());
                    // Signing success is message 8, which shows a toast and finishes. A body code
                    // other than 200 gives message 10 with the server text. Message 10 also
                    // finishes the screen when that text reports the agreement already signed.
                    if (jsonObject.getIntValue("code") == 200) {
                        Message msg = new Message();
                        msg.what = 8;
                        uiHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 10;
                        msg.obj = jsonObject.getString("message") != null ? jsonObject.getString("message") : "网络异常，签署失败，请重新签署";
                        uiHandler.sendMessage(msg);
                    }
                } else {
                    // A non-2xx response is closed and passed to onFailure, so it produces the
                    // same network-failure message 10 as a failed connection.
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }
        });
    }

}
