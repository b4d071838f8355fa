/*
 * Drives a withdrawal screen. It loads the balance, the first-withdrawal status and the bank cards
 * from a remote API, prices a tiered fee while the amount is typed, requests an SMS code and then
 * submits the cash-out. Every OkHttp request runs in the background and reports back only by
 * posting a numbered Message to uiHandler, so the views are changed on the main thread. Shared
 * fields tie the steps together: bt must be resolved before any request is posted, bankId must be
 * set before a code can be requested, and isWithdrawal blocks a second submit until the first one
 * settles. Two non-cancelable agreement dialogs open when the server reports agreements that still
 * need signing.
 */
package com.cyrator.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.BindView;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;
import com.cyrator.R;
import com.cyrator.modes.Bank;
import com.cyrator.utils.LoadingDialog;
import com.cyrator.utils.SystemUtil;
import com.cyrator.utils.ToastUtils;
import com.cyrator.utils.Utils;
import com.cyrator.view.PassWordLayout;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@Layout(R.layout.activity_withdrawal)
public class WithdrawalActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.back)
    private ImageView back;
    @BindView(R.id.totalBalance)
    private TextView totalBalance;
    @BindView(R.id.selectedBank)
    private View selectedBank;
    @BindView(R.id.bank)
    private EditText bank;
    @BindView(R.id.tips)
    private TextView tips;
    @BindView(R.id.transactionPsw)
    private PassWordLayout transactionPsw;
    @BindView(R.id.forgotPsw)
    private TextView forgotPsw;
    @BindView(R.id.withdrawalMoney)
    private EditText withdrawalMoney;
    @BindView(R.id.procedures)
    private TextView procedures;
    @BindView(R.id.name)
    private EditText name;
    @BindView(R.id.withdrawalAll)
    private TextView withdrawalAll;
    @BindView(R.id.code)
    private EditText code;
    @BindView(R.id.getCode)
    private TextView getCode;
    @BindView(R.id.withdrawalRecord)
    private TextView withdrawalRecord;
    @BindView(R.id.ll)
    private LinearLayout ll;
    /**
     * Assigned only when selectedBank builds the picker dialog, so handler case 4 depends on that
     * dialog having been opened before the card list arrives.
     */
    private ListView list;

    /**
     * Bottom-sheet bank picker, rebuilt on every selectedBank call; it is dismissed by its back
     * button, its add button, the noBind dialog's button or a successful card selection.
     */
    private Dialog operation;
    private Dialog dialog;
    private Dialog cyXY;
    private Dialog withdrawalXY;
    private Dialog noBInd;
    /**
     * details holds only the latest parsed response, while allDetails backs the adapter and is
     * what a card click reads by position; selectedBank clears both before each fetch so a
     * reopened picker does not show cards twice.
     */
    private List<Bank> details = new ArrayList<>();
    private List<Bank> allDetails = new ArrayList<>();
    /**
     * Screen size in pixels, read once and used to size each dialog as a fraction; on a 1080x1920
     * display the agreement dialogs come out at 1080*7/8 = 945 by 1920*2/3 = 1280.
     */
    private int width;
    private int height;
    /**
     * Stays null until a card whose isBind is neither 0 nor 2 is tapped in CheckAdapter; both the
     * SMS request and the submit refuse to run while it is null.
     */
    private String bankId = null;
    /**
     * Resolved to "1" or "2" in initDatas and posted with the balance, card list, SMS and cash
     * requests; the fee branches skip re-tiering only when it parses to 22.
     */
    private String bt = "";
    /**
     * Starts true and is overwritten by getLimit's reply, so any fee computed before that reply
     * uses the first-withdrawal table.
     */
    private boolean isFristCash = true;
    /**
     * One-shot flag set by the focus handler just before it rewrites the amount, so the
     * onTextChanged call triggered by that rewrite skips its own pricing and keeps the fee chosen
     * for the whole balance.
     */
    private boolean isPassMoney = false;
    /**
     * Submit guard: onWithdrawal clears it when a request starts, and it is set again by handler
     * case 10 on an error or by the success dialog's button.
     */
    private boolean isWithdrawal = true;
    private Dialog loading;
    /**
     * Taken from the balance reply; decides whether forgotPsw opens the reset screen or the
     * set-password screen.
     */
    private boolean isPwd;
    private String payeeId;
    private String nameStr;

    @Override
    public void initViews() {
        // Caches the screen size for dialog sizing and creates the loading dialog, which must
        // exist before getBalance shows it.
        SystemUtil.setStatus(this);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        Utils.initFontScale(this);
        loading = LoadingDialog.createLoadingDialog(this);
    }

    @Override
    public void setEvents() {

    }

    @Override
    public void initDatas(JumpParameter jumpParameter) {
        // Resolves bt. A nonzero defBt wins, with 1 giving "1" and any other nonzero value giving
        // "2". Otherwise the bt preference decides, with 2 giving "2" and anything else, including
        // the default "0", giving "1". For example, defBt "0" with bt "2" yields "2". Both values
        // go through Integer.parseInt, so a non-numeric stored string throws here.
        SharedPreferences share = getSharedPreferences("sthj", MODE_PRIVATE);
        if (Integer.parseInt(share.getString("defBt", "0")) != 0) {
            if (Integer.parseInt(share.getString("defBt", "0")) == 1) {
                bt = "1";
                tips.setText("1.申请提现后，由银行发送短信通知，请回填验证码验证；\n" +
                        "2.提现手续费：\n当天首次提现：2万以内（不包含2万）免手续费; \n再次提现按以下标准收取： 1千以下按0.5元/笔收取；1千-5万按3元/笔收取；5万以上按10元/笔收取；费用由银行方收取");
            } else {
                bt = "2";
                tips.setText("1.申请提现后，由银行发送短信通知，请回填验证码验证");
            }
        } else {
            if (Integer.parseInt(share.getString("bt", "0")) == 1) {
                bt = "1";
                tips.setText("1.申请提现后，由银行发送短信通知，请回填验证码验证；\n" +
                        "2.提现手续费：\n当天首次提现：2万以内（不包含2万）免手续费; \n再次提现按以下标准收取： 1千以下按0.5元/笔收取；1千-5万按3元/笔收取；5万以上按10元/笔收取；费用由银行方收取");
            } else if (Integer.parseInt(share.getString("bt", "0")) == 2) {
                bt = "2";
                tips.setText("1.申请提现后，由银行发送短信通知，请回填验证码验证");
            } else {
                bt = "1";
                tips.setText("1.申请提现后，由银行发送短信通知，请回填验证码验证；\n" +
                        "2.提现手续费：\n当天首次提现：2万以内（不包含2万）免手续费; \n再次提现按以下标准收取： 1千以下按0.5元/笔收取；1千-5万按3元/笔收取；5万以上按10元/笔收取；费用由银行方收取");
            }
        }
        // Whichever branch ran above, this line leaves the full fee explanation showing in tips.
        tips.setText("1.申请提现后，由银行发送短信通知，请回填验证码验证；\n" +
                "2.提现手续费：\n当天首次提现：2万以内（不包含2万）免手续费; \n再次提现按以下标准收取： 1千以下按0.5元/笔收取；1千-5万按3元/笔收取；5万以上按10元/笔收取；费用由银行方收取");
        // Listeners are attached before any reply can arrive. bt is already resolved at this
        // point, which getBalance needs because it posts bt in its body.
        clickView();
        getBalance();
        getLimit();
        getAgreement();
        getCYList();
        back.setVisibility(View.VISIBLE);
        // The payee name comes from the launching Intent and is only displayed; the requests in
        // this class never send it.
        nameStr = getIntent().getStringExtra("name");
        name.setText(nameStr);
    }

    /**
     * Makes this activity the click handler for the buttons and installs three listeners on the
     * form: the amount watcher that prices the fee, the container touch listener that drops the
     * keyboard, and the amount focus handler that clamps the amount to what the balance can cover.
     */
    private void clickView() {
        withdrawalRecord.setOnClickListener(this);
        selectedBank.setOnClickListener(this);
        getCode.setOnClickListener(this);
        forgotPsw.setOnClickListener(this);
        withdrawalRecord.setOnClickListener(this);
        withdrawalAll.setOnClickListener(this);
        withdrawalMoney.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Consumes the flag the focus handler set, so exactly one text change goes
                // unpriced.
                if (isPassMoney) {
                    isPassMoney = false;
                } else {
                    String string = s.toString();
                    if (string.isEmpty()) {
                        procedures.setText("0元");
                    } else {
                        // Keeps at most two decimals. For "12.345", ind is 2 and 2 + 3 = 5 < 6, so
                        // the text becomes "12.34" and the cursor moves to the end; setText
                        // re-enters this watcher with the shortened text. A leading dot clears the
                        // field instead, and the re-entry with an empty string shows a zero fee.
                        if (string.contains(".")) {
                            int ind = string.indexOf(".");
                            if (ind == 0) {
                                withdrawalMoney.setText("");
                                return;
                            }
                            if (ind + 3 < string.length()) {
                                string = string.substring(0, ind + 3);
                                withdrawalMoney.setText(string);
                                withdrawalMoney.setSelection(string.length());
                            }
                        }
                        // Prices the typed amount with the same tiers the tips text lists. On a
                        // first withdrawal, below 20000 is free, below 50000 costs 3 and anything
                        // higher costs 10. Otherwise, below 1000 costs 0.5, 1000 up to 50000 costs
                        // 3 and the rest costs 10. For example, typing 1500 when it is not a first
                        // withdrawal shows "3元".
                        if (Integer.parseInt(bt) != 22) {
                            if (isFristCash) {
                                if (Double.parseDouble(string) < 20000) {
                                    procedures.setText("0元");
                                } else if (Double.parseDouble(s.toString()) < 50000) {
                                    procedures.setText("3元");
                                } else {
                                    procedures.setText("10元");
                                }
                            } else {
                                if (Double.parseDouble(string) < 1000) {
                                    procedures.setText("0.5元");
                                } else if (Double.parseDouble(s.toString()) >= 1000 && Double.parseDouble(s.toString()) < 50000) {
                                    procedures.setText("3元");
                                } else {
                                    procedures.setText("10元");
                                }
                            }
                        }
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Tapping the container hides the soft keyboard and pulls focus onto the container. That
        // takes focus from the amount field and fires its focus handler; returning false lets the
        // touch still reach other listeners.
        ll.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                ll.setFocusable(true);
                ll.setFocusableInTouchMode(true);
                ll.requestFocus();
                return false;
            }
        });
        withdrawalMoney.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs only when the amount field loses focus with text in it. The balance text
                // loses its leading currency sign and the fee text loses its trailing unit
                // character, so "￥30000" becomes 30000 and "3元" becomes 3.
                if (withdrawalMoney.length() != 0) {
                    if (!hasFocus) {
                        Double letfMoney = Double.parseDouble(totalBalance.getText().toString().substring(1));
                        Double ser = Double.parseDouble(procedures.getText().toString().substring(0, (procedures.getText().toString().length() - 1)));
                        Double max = Double.parseDouble(withdrawalMoney.getText().toString());
                        // With bt 22 the fee is not re-tiered: if balance minus fee does not
                        // exceed the amount, the amount becomes balance minus the fee already
                        // shown.
                        if (Integer.parseInt(bt) == 22) {
                            if (!((letfMoney - ser) > max)) {
                                Double money;
                                money = Double.parseDouble(procedures.getText().toString().substring(0, (procedures.getText().toString().length() - 1)));
                                withdrawalMoney.setText(BigDecimal.valueOf(letfMoney).subtract(BigDecimal.valueOf(money)).toPlainString());
                            }
                        } else {
                            // If balance minus fee does not exceed the amount, the fee is
                            // re-tiered for the whole balance and the amount becomes balance minus
                            // that fee. Example: on a first withdrawal with a balance of 30000 and
                            // 29999 typed, the fee is 3 and 29997 is not above 29999, so the fee
                            // for 30000 (3) is taken and the field becomes 29997. BigDecimal keeps
                            // this subtraction exact in decimal.
                            if (!((letfMoney - ser) > max)) {
                                isPassMoney = true;
                                Double money;
                                if (isFristCash) {
                                    if (letfMoney < 20000) {
                                        procedures.setText("0元");
                                    } else if (letfMoney < 50000) {
                                        procedures.setText("3元");
                                    } else {
                                        procedures.setText("10元");
                                    }
                                } else {
                                    if (letfMoney < 1000) {
                                        procedures.setText("0.5元");
                                    } else if (letfMoney >= 1000 && letfMoney < 50000) {
                                        procedures.setText("3元");
                                    } else {
                                        procedures.setText("10元");
                                    }
                                }
                                money = Double.parseDouble(procedures.getText().toString().substring(0, (procedures.getText().toString().length() - 1)));
                                withdrawalMoney.setText(BigDecimal.valueOf(letfMoney).subtract(BigDecimal.valueOf(money)).toPlainString());
                            }
                        }
                    }

                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id. Each validation chain stops at its first failure with its own
        // toast, so only one message is ever shown per tap.
        switch (v.getId()) {
            case R.id.withdrawalRecord:
                startActivity(new Intent(this, WithdrawalRecordActivity.class));
                break;
            case R.id.commit:
                if (bankId == null || bank.getText().length() == 0) {
                    new ToastUtils(this, "请选择银行").show();
                } else if (transactionPsw.getPassString().length() == 0) {
                    new ToastUtils(this, "请输入交易密码").show();
                } else if (withdrawalMoney.getText().length() == 0) {
                    new ToastUtils(this, "提现金额不能为空").show();
                } else if (code.getText().length() == 0) {
                    new ToastUtils(this, "请输入验证码").show();
                } else if (Double.parseDouble(withdrawalMoney.getText().toString()) > Double.parseDouble(totalBalance.getText().toString().substring(1))) {
                    new ToastUtils(this, "提现超额").show();
                } else {
                    // While a submit is in flight, further taps do nothing and show no toast.
                    if (isWithdrawal) {
                        onWithdrawal();
                    }
                }
                break;
            case R.id.forgotPsw:
                // isPwd reflects the last balance reply. The set-password screen is started for a
                // result, and a result code of 1 makes onActivityResult reload the balance, which
                // also refreshes isPwd.
                if (isPwd) {
                    startActivity(new Intent(this, ForgotActivity.class));
                } else {
                    startActivityForResult(new Intent(this, SetTransactionActivity.class), 1);
                }
                break;
            case R.id.getCode:
                // The SMS request sends the same card, password and amount that the submit uses,
                // so these three are checked first; the code field is not required yet.
                if (bankId == null || bank.getText().length() == 0) {
                    new ToastUtils(this, "请选择银行").show();
                    return;
                } else if (transactionPsw.getPassString().length() == 0) {
                    new ToastUtils(this, "请输入交易密码").show();
                } else if (withdrawalMoney.getText().length() == 0) {
                    new ToastUtils(this, "提现金额不能为空").show();
                } else {
                    getCode();
                }
                break;

            case R.id.selectedBank:
                selectedBank();
                break;
            case R.id.withdrawalAll:
                // Fills in the most that can be withdrawn after the fee, choosing the tier from
                // the whole balance. A first withdrawal of 150 keeps 150, written through Double
                // as "150.0". On a first withdrawal, 30000 becomes 29997. When it is not a first
                // withdrawal, 800 becomes 799.5, and a balance of 0.5 or less only shows a toast
                // and leaves the field unchanged. Each setText here also runs the amount watcher
                // on the new text.
                String monney = totalBalance.getText().toString().substring(1);
                if (Integer.parseInt(bt) == 22) {
                    withdrawalMoney.setText((Double.parseDouble(monney)) + "");
                } else {
                    if (isFristCash) {
                        if (Double.parseDouble(monney) < 20000) {
                            withdrawalMoney.setText((Double.parseDouble(monney)) + "");
                            procedures.setText("0元");
                        } else if (Double.parseDouble(monney) < 50000) {
                            withdrawalMoney.setText(new BigDecimal(monney).subtract(new BigDecimal("3")).toPlainString());
                            procedures.setText("3元");
                        } else {
                            procedures.setText("10元");
                            withdrawalMoney.setText(new BigDecimal(monney).subtract(new BigDecimal("10")).toPlainString());
                        }
                    } else {
                        if (Double.parseDouble(monney) <= 0.5) {
                            new ToastUtils(this, "余额低于手续费，无法提现").show();

                        } else if ((Double.parseDouble(monney)) > 0.5 && (Double.parseDouble(monney)) < 1000) {
                            withdrawalMoney.setText(new BigDecimal(monney).subtract(new BigDecimal("0.5")).toPlainString());
                            procedures.setText("0.5元");
                        } else if (Double.parseDouble(monney) >= 1000 && Double.parseDouble(monney) < 50000) {
                            withdrawalMoney.setText(new BigDecimal(monney).subtract(new BigDecimal("3")).toPlainString());
                            procedures.setText("3元");
                        } else {
                            withdrawalMoney.setText(new BigDecimal(monney).subtract(new BigDecimal("10")).toPlainString());
                            procedures.setText("10元");
                        }
                    }
                }
                break;
        }
    }

    /**
     * Main-thread handler created with the activity; the background callbacks post numbered codes
     * here. 1 means success, 2 balance, 3 start the countdown, 4 card list, 5 withdrawal agreement
     * count and 6 that agreement signed. 10 shows an error toast and re-arms submit, 11 shows an
     * error toast and closes the screen. 102 opens the second agreement, and 1021 and 1024 carry
     * its sign result.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A completed withdrawal shows the success dialog and refreshes the balance
                    // and the first-withdrawal status, since the withdrawal can change both.
                    showSuccess();
                    getBalance();
                    getLimit();
                    break;
                case 2:
                    // Hides the loading dialog that getBalance opened. A reply without result only
                    // zeroes the fee. A result with totalAmount also writes the balance behind a
                    // currency sign, which later parsing strips with substring(1), updates isPwd
                    // and the password link text, and clears the amount.
                    loading.dismiss();
                    JSONObject result = ((JSONObject) msg.obj).getJSONObject("result");
                    if (result == null) {
                        procedures.setText("0元");
                    } else {
                        if (result.getString("totalAmount") != null) {
                            totalBalance.setText("￥" + result.getString("totalAmount"));
                            isPwd = result.getBoolean("isPwd");
                            if (isPwd) {
                                forgotPsw.setText("忘记密码");
                            } else {
                                forgotPsw.setText("设置密码");
                            }
                            withdrawalMoney.setText("");
                            procedures.setText("0元");
                        }
                    }
                    break;
                case 3:
                    // Starts the 60-second countdown that disables the code button.
                    timer.start();
                    break;
                case 4:
                    // allDetails was cleared when the picker opened, so after addAll it holds
                    // exactly this reply. An empty array shows a toast asking the user to bind a
                    // card, and no adapter is set.
                    details = JSON.parseArray(msg.obj.toString(), Bank.class);
                    allDetails.addAll(details);
                    if (allDetails.size() > 0) {
                        CheckAdapter cd = new CheckAdapter(allDetails);
                        list.setAdapter(cd);
                    } else {
                        new ToastUtils(WithdrawalActivity.this, "尚未绑定银行卡，请前往银行卡列表绑定").show();
                    }
                    break;
                case 10:
                    // Every failure routed to code 10 re-arms the submit guard and hides the
                    // loading dialog, including failures of the card list, SMS and agreement
                    // calls.
                    isWithdrawal = true;
                    loading.dismiss();
                    new ToastUtils(WithdrawalActivity.this, msg.obj.toString()).show();
                    break;
                case 11:
                    // Failures of the balance, first-withdrawal and withdrawal-agreement checks
                    // come here and close the screen after the toast.
                    loading.dismiss();
                    new ToastUtils(WithdrawalActivity.this, msg.obj.toString()).show();
                    finish();
                    break;
                case 5:
                    // The withdrawal agreement dialog opens only when the server's count is
                    // positive.
                    if (Integer.parseInt(msg.obj.toString()) > 0) {
                        showUpHD();
                    }
                    break;
                case 6:
                    new ToastUtils(WithdrawalActivity.this, "签署成功").show();
                    withdrawalXY.dismiss();
                    break;
                case 1024:
                    // A rejected sign reply still closes the second agreement dialog when its
                    // message says the agreement is already signed or that nothing needs signing.
                    // Any other message is only toasted, and the dialog stays because it cannot be
                    // cancelled.
                    if (msg.obj.toString().contains("已签署") || msg.obj.toString().contains("暂无协议需要签署")) {
                        cyXY.dismiss();
                    } else {
                        new ToastUtils(WithdrawalActivity.this, msg.obj.toString()).show();
                    }
                    break;
                case 1021:
                    cyXY.dismiss();
                    break;
                case 102:
                    showCYHD();
                    break;
                default:
                    break;

            }
        }
    };

    //获取签约接口
    private void getAgreement() {
        // Asks, with an empty POST body, how many withdrawal agreements remain to be signed, and
        // posts the count as code 5. Any failure posts code 11 and closes the screen.
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody body = new FormBody.Builder()
                .build();
        // Every request reads the token from the same preferences and sends it as a header,
        // sending an empty string when none is stored.
        Request request = new Request.Builder().url("https://api.service.example/driver/agreement/payeeHas")
                .header("token", getSharedPreferences("sthj", MODE_PRIVATE).getString("token", ""))
                .post(body)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Message msg = new Message();
                msg.what = 11;
                msg.obj = "获取失败，请重新获取";
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    final JSONObject jsonObject = JSONObject.parseObject(result);
                    if (jsonObject.getIntValue("code") == 200) {
                        Message msg = new Message();
                        msg.what = 5;
                        msg.obj = jsonObject.getIntValue("result");
                        uiHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 11;
                        msg.obj = jsonObject.getString("message") != null ? jsonObject.getString("message") : "获取失败，请重新获取";
                        uiHandler.sendMessage(msg);
                    }
                } else {
                    // A non-2xx reply is closed and handed to onFailure, so it takes the same
                    // error path as a network failure.
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }
        });
    }

    /**
     * Signs the withdrawal agreement with a GET that carries the token. Success posts code 6,
     * which closes that agreement's dialog; a network failure or rejection posts code 10, which
     * only toasts and re-arms submit.
     */
    private void sign() {
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url("https://api.service.example/driver/agreement/payee/sign")
                .header("token", getSharedPreferences("sthj", MODE_PRIVATE).getString("token", ""))
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Message msg = new Message();
                msg.what = 10;
                msg.obj = "签署失败，请重新签署";
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    final JSONObject jsonObject = JSONObject.parseObject(result);
                    if (jsonObject.getIntValue("code") == 200) {
                        Message msg = new Message();
                        msg.what = 6;
                        uiHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 10;
                        msg.obj = jsonObject.getString("message") != null ? jsonObject.getString("message") : "签署失败，请重新签署";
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
     * Checks whether the second set of agreements needs signing. Only a 200 reply whose result is
     * positive opens its dialog through code 102. A 200 reply with a zero or missing result posts
     * nothing, and a non-2xx reply posts code 10.
     */
    private void getCYList() {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url("https://api.service.example/driver/agreement/sp/payee/has")
                .header("token", getSharedPreferences("sthj", MODE_PRIVATE).getString("token", ""))
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Message msg = new Message();
                msg.what = 10;
                msg.obj = "获取消息失败，请重新获取";
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    final JSONObject jsonObject = JSONObject.parseObject(result);
                    if (jsonObject.getIntValue("code") == 200) {
                        if (jsonObject.getString("result") != null) {
                            if (jsonObject.getIntValue("result") > 0) {
                                Message msg = new Message();
                                msg.what = 102;
                                uiHandler.sendMessage(msg);
                            }
                        }
                    }
                } else {
                    Message msg = new Message();
                    msg.what = 10;
                    msg.obj = "获取消息失败，请重新获取";
                    uiHandler.sendMessage(msg);
                }

            }
        });
    }

    public void showCYHD() {
        // The token is put in a header map so the WebView can send it with the agreement page
        // request.
        final Map<String, String> map = new HashMap<>();//把请求头信息封装到map
        map.put("token", getSharedPreferences("sthj", MODE_PRIVATE).getString("token", ""));
        View contentView = LayoutInflater.from(this).inflate(R.layout.user_xy, null);
        final WebView webView = contentView.findViewById(R.id.webView);
        //设置webView属性
        WebSettings settings = webView.getSettings();
        //support javaScript
        settings.setJavaScriptEnabled(true);
        //设置支持缩放
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setTextZoom(140);
        TextView yes = contentView.findViewById(R.id.yes);
        webView.setVerticalScrollbarOverlay(true);
        webView.loadUrl("https://api.service.example/driver/agreement/sp/payee/agreement", map);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView rather than an external browser, and
                // returning true tells the WebView the load has been handled. The token map is
                // passed only for URLs that start with the API host; all other URLs get an empty
                // header map.
                webView.loadUrl(url, url.startsWith("https://api.service.example/") ? map : new HashMap<String, String>());//此处是要让网页在当前webView中加载，令牌只给本站
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signCYXY();
            }
        });
        cyXY = new Dialog(this, R.style.testDialog);
        // Sized to 7/8 of the screen width and 2/3 of its height.
        cyXY.addContentView(contentView, new ViewGroup.LayoutParams(width * 7 / 8, height * 2 / 3));
        cyXY.setCanceledOnTouchOutside(false);
        // Neither outside taps nor the back button close it, so a sign reply routed through code
        // 1021 or a matching 1024 is the only way it goes away.
        cyXY.setCancelable(false);
        cyXY.show();
    }

    /**
     * Signs the second agreement. A 200 reply posts code 1021, which closes the dialog. A
     * rejection posts code 1024 with the server's message, and a network failure posts code 10,
     * which only toasts and leaves the dialog open.
     */
    private void signCYXY() {
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url("https://api.service.example/driver/agreement/sp/payee/sign")
                .header("token", getSharedPreferences("sthj", MODE_PRIVATE).getString("token", ""))
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Message msg = new Message();
                msg.what = 10;
                msg.obj = "签署失败，请重新签署";
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    final JSONObject jsonObject = JSONObject.parseObject(result);
                    if (jsonObject.getIntValue("code") == 200) {
                        final Message msg = new Message();
                        msg.what = 1021;
                        msg.obj = jsonObject.getString("message");
                        uiHandler.sendMessage(msg);
                    } else {
                        final Message msg = new Message();
                        msg.what = 1024;
                        msg.obj = jsonObject.getString("message") != null ? jsonObject.getString("message") : "签署失败，请重新签署";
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
     * Shows the withdrawal agreement the same way showCYHD shows the second one, with the token
     * passed only to the API host. Its button calls sign, and code 6 closes it. Unlike showCYHD,
     * zoom support is not switched on, and a default WebChromeClient is installed.
     */
    public void showUpHD() {
        final Map<String, String> map = new HashMap<>();//把请求头信息封装到map
        map.put("token", getSharedPreferences("sthj", MODE_PRIVATE).getString("token", ""));
        View contentView = LayoutInflater.from(this).inflate(R.layout.user_xy, null);
        final WebView webView = contentView.findViewById(R.id.webView);
        //设置webView属性
        WebSettings settings = webView.getSettings();
        //support javaScript
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setTextZoom(140);
        TextView yes = contentView.findViewById(R.id.yes);
        webView.setVerticalScrollbarOverlay(true);
        webView.loadUrl("https://api.service.example/driver/agreement/payee/agreement", map);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url, url.startsWith("https://api.service.example/") ? map : new HashMap<String, String>());//此处是要让网页在当前webView中加载，令牌只给本站
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sign();
            }
        });
        // Same size and the same non-cancelable settings as the other agreement dialog, so only a
        // successful sign reply closes it.
        withdrawalXY = new Dialog(this, R.style.testDialog);
        withdrawalXY.addContentView(contentView, new ViewGroup.LayoutParams(width * 7 / 8, height * 2 / 3));
        withdrawalXY.setCanceledOnTouchOutside(false);
        withdrawalXY.setCancelable(false);
        withdrawalXY.show();
    }

    //选择银行卡
    public void selectedBank() {
        // Builds the bottom-sheet card picker and stores its ListView in the list field, which
        // handler case 4 fills when the fetch returns.
        View contentView = LayoutInflater.from(WithdrawalActivity.this).inflate(R.layout.sk_people_selected, null);
        ImageView back = contentView.findViewById(R.id.back);
        LinearLayout add = contentView.findViewById(R.id.add);
        list = contentView.findViewById(R.id.lv_list);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operation.dismiss();
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WithdrawalActivity.this, MyCardActivity.class);
                // The add button opens the card screen for a result; a result code of 2 makes
                // onActivityResult reopen this picker with a fresh list.
                startActivityForResult(intent, 2);
                operation.dismiss();
            }
        });

        // Both lists are cleared before the fetch starts, so the reply in case 4 replaces the
        // earlier cards instead of adding to them.
        details.clear();
        allDetails.clear();
        getBankCard();
        operation = new Dialog(this, R.style.bottomDialog);
        // Full screen width with wrapped height, pinned to the bottom edge.
        operation.addContentView(contentView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        operation.setCanceledOnTouchOutside(false);
        operation.getWindow().setGravity(Gravity.BOTTOM);
        operation.show();
    }

    private void getBankCard() {
        OkHttpClient okHttpClient = new OkHttpClient();
        // Posts bt with an empty payeeId. Success hands the raw JSONArray to case 4, which parses
        // it into Bank objects; a missing result array or a non-200 code posts code 10.
        FormBody body = new FormBody
                .Builder()
                .add("payeeId", "")
                .add("bt", bt)
                .build();
        Request request = new Request
                .Builder()
                .url("https://api.service.example/driver/bank/bankList")
                .header("token", getSharedPreferences("sthj", MODE_PRIVATE).getString("token", ""))
                .post(body)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Message message = new Message();
                message.what = 10;
                message.obj = "获取列表失败，请重新获取";
                uiHandler.sendMessage(message);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    final JSONObject jsonObject = JSONObject.parseObject(response.body().string());
                    if (jsonObject.getIntValue("code") == 200) {
                        final JSONArray jsonArray = jsonObject.getJSONArray("result");
                        if (jsonArray == null) {
                            Message message = new Message();
                            message.what = 10;
                            message.obj = "获取列表失败，请重新获取";
                            uiHandler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.what = 4;
                            message.obj = jsonArray;
                            uiHandler.sendMessage(message);
                        }
                    } else {
                        Message message = new Message();
                        message.what = 10;
                        message.obj = jsonObject.getString("message") != null ? jsonObject.getString("message") : "获取列表失败，请重新获取";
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
     * Shown when a card whose isBind is 0 or 2 is tapped. Its button opens the card screen with
     * request code 2 and closes both this dialog and the picker. Only outside taps are blocked, so
     * back can still dismiss it. It takes 7/8 of the width and 1/5 of the height.
     */
    public void noBind() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.no_bind, null);
        TextView yes = contentView.findViewById(R.id.yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WithdrawalActivity.this, MyCardActivity.class);
                startActivityForResult(intent, 2);
                noBInd.dismiss();
                operation.dismiss();
            }
        });
        noBInd = new Dialog(this, R.style.testDialog);
        noBInd.addContentView(contentView, new ViewGroup.LayoutParams(width * 7 / 8, height * 1 / 5));
        noBInd.setCanceledOnTouchOutside(false);
        noBInd.show();
    }

    //获取余额
    private void getBalance() {
        // Shows the loading dialog before the request; it is hidden only by handler codes 2, 10 or
        // 11. Posts bt. A 200 reply sends the whole JSON to case 2, and anything else posts code
        // 11, which closes the screen.
        loading.show();
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody body = new FormBody
                .Builder()
                .add("bt", bt)
                .build();
        Request request = new Request
                .Builder()
                .url("https://api.service.example/driver/bank/balance")
                .header("token", getSharedPreferences("sthj", MODE_PRIVATE).getString("token", ""))
                .post(body)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Message message = new Message();
                message.what = 11;
                message.obj = "获取失败，请重新获取";
                uiHandler.sendMessage(message);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    final JSONObject jsonObject = JSONObject.parseObject(result);
                    if (jsonObject.getIntValue("code") == 200) {
                        Message message = new Message();
                        message.what = 2;
                        message.obj = jsonObject;
                        uiHandler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 11;
                        message.obj = jsonObject.getString("message") != null ? jsonObject.getString("message") : "获取失败，请重新获取";
                        uiHandler.sendMessage(message);
                    }
                } else {
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }
        });
    }

    private void getLimit() {
        // Asks whether the next withdrawal is the day's first. A 200 reply assigns isFristCash
        // directly on OkHttp's callback thread rather than through uiHandler, and nothing is
        // repriced when it lands.
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody body = new FormBody
                .Builder()
                .build();
        Request request = new Request
                .Builder()
                .url("https://api.service.example/driver/bank/firstCash")
                .header("token", getSharedPreferences("sthj", MODE_PRIVATE).getString("token", ""))
                .post(body)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Message message = new Message();
                message.what = 11;
                message.obj = "获取失败，请重新获取";
                uiHandler.sendMessage(message);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    final JSONObject jsonObject = JSONObject.parseObject(result);
                    if (jsonObject.getIntValue("code") == 200) {
                        isFristCash = jsonObject.getBooleanValue("result");
                    } else {
                        Message message = new Message();
                        message.what = 11;
                        message.obj = jsonObject.getString("message") != null ? jsonObject.getString("message") : "获取失败，请重新获取";
                        uiHandler.sendMessage(message);
                    }
                } else {
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }
        });
    }

    private void getCode() {
        OkHttpClient okHttpClient = new OkHttpClient();
        // Sends the card id, the transaction password, the amount and bt to request the SMS code.
        // Success posts code 3 to start the countdown; a failure posts code 10 with the server's
        // message when it has one.
        FormBody body = new FormBody
                .Builder()
                .add("bankId", bankId)
                .add("pwd", transactionPsw.getPassString())
                .add("money", withdrawalMoney.getText().toString())
                .add("bt", bt)
                .build();
        Request request = new Request
                .Builder()
                .url("https://api.service.example/driver/bank/cashSms")
                .header("token", getSharedPreferences("sthj", MODE_PRIVATE).getString("token", ""))
                .post(body)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Message message = new Message();
                message.what = 10;
                message.obj = "获取验证码失败，请重新获取验证码";
                uiHandler.sendMessage(message);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    final JSONObject jsonObject = JSONObject.parseObject(result);
                    if (jsonObject.getIntValue("code") == 200) {
                        Message message = new Message();
                        message.what = 3;
                        uiHandler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 10;
                        message.obj = jsonObject.getString("message") != null ? jsonObject.getString("message") : "获取验证码失败，请重新获取验证码";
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
     * Runs 60 seconds with one-second ticks. The label shows the milliseconds left divided by
     * 1000, so 59999 ms shows 59. onFinish re-enables the button and restores its text and
     * background.
     */
    CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            getCode.setEnabled(false);
            getCode.setText(millisUntilFinished / 1000 + "秒");
            getCode.setBackgroundResource(R.drawable.button_yellow3);
        }

        @Override
        public void onFinish() {
            getCode.setEnabled(true);
            getCode.setText("发送验证码");
            getCode.setBackgroundResource(R.drawable.button_yellow2);
        }
    };

    private void onWithdrawal() {
        // Cleared before the request is built so repeated taps are ignored. It stays cleared after
        // success until the success dialog's button is pressed, and code 10 restores it on
        // failure.
        isWithdrawal = false;
        OkHttpClient okHttpClient = new OkHttpClient();
        // Posts the card id, password, SMS code, amount and bt. A 200 reply posts code 1; any
        // other outcome posts code 10.
        FormBody body = new FormBody
                .Builder()
                .add("bankId", bankId)
                .add("pwd", transactionPsw.getPassString())
                .add("smsCode", code.getText().toString())
                .add("money", withdrawalMoney.getText().toString())
                .add("bt", bt)
                .build();
        Request request = new Request
                .Builder()
                .url("https://api.service.example/driver/bank/cash")
                .header("token", getSharedPreferences("sthj", MODE_PRIVATE).getString("token", ""))
                .post(body)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Message message = new Message();
                message.what = 10;
                message.obj = "提现失败，请重新提现";
                uiHandler.sendMessage(message);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    if (jsonObject.getIntValue("code") == 200) {
                        Message message = new Message();
                        message.what = 1;
                        uiHandler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 10;
                        message.obj = jsonObject.getString("message") != null ? jsonObject.getString("message") : "提现失败，请重新提现";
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
     * Non-cancelable confirmation dialog at 4/5 of the width and 1/4 of the height. Its button is
     * what re-arms isWithdrawal after a successful withdrawal.
     */
    public void showSuccess() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_withdrawal, null);
        TextView yes = view.findViewById(R.id.yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isWithdrawal = true;
                dialog.dismiss();
            }
        });
        dialog = new Dialog(this, R.style.testDialog);
        dialog.addContentView(view, new ViewGroup.LayoutParams(width * 4 / 5, height / 4));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode, so whichever screen returns, a result of 1
        // reloads the balance and a result of 2 reopens the picker.
        switch (resultCode) {
            case 1:
                getBalance();
                break;
            case 2:
                selectedBank();
                break;
        }
    }

    /**
     * Adapter over the list passed in; here that is allDetails, so row positions match the indices
     * the click handler reads from allDetails.
     */
    class CheckAdapter extends BaseAdapter {
        List<Bank> list;

        public CheckAdapter(List<Bank> list) {
            this.list = list;
        }

        public List<Bank> getList() {
            return list;
        }

        public void setList(List<Bank> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Bank getItem(int position) {
            return this.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and does not reuse convertView.
            View rootView = LayoutInflater.from(WithdrawalActivity.this).inflate(R.layout.item_company_manage, parent, false);
            TextView name = rootView.findViewById(R.id.name);
            TextView status = rootView.findViewById(R.id.status);
            CheckBox checkbox = rootView.findViewById(R.id.checkbox);
            ImageView in = rootView.findViewById(R.id.in);
            LinearLayout item = rootView.findViewById(R.id.item);
            // The label is the bank name plus the last four characters of the card code, so a code
            // ending in 1234 shows "Name(1234)"; the code must have at least four characters.
            String code = list.get(position).getCode();
            name.setText(list.get(position).getBankName() + "(" + code.substring(code.length() - 4) + ")");
            checkbox.setVisibility(View.GONE);
            in.setVisibility(View.GONE);
            // Rows whose isBind is 0 or 2 show the status label, and tapping them opens noBind
            // instead of selecting the card.
            if (list.get(position).getIsBind() == 0 || list.get(position).getIsBind() == 2) {
                status.setVisibility(View.VISIBLE);
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (list.get(position).getIsBind() == 0 || list.get(position).getIsBind() == 2) {
                        noBind();
                    } else {
                        // A selection writes the bank name and last four digits into the bank
                        // field using full-width parentheses, stores the card id in bankId and
                        // closes the picker.
                        bank.setText(allDetails.get(position).getBankName() + "（" + allDetails.get(position).getCode().substring(allDetails.get(position).getCode().length() - 4) + "）");
                        bankId = allDetails.get(position).getId();
                        operation.dismiss();
                    }
                }
            });
            return rootView;
        }
    }
}
