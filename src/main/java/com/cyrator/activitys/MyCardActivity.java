/*
 * Shows the signed-in driver's bank cards, whose data comes from a token-authenticated server, and
 * lets the driver add, delete, edit, re-authenticate and bind them. Every request is an
 * asynchronous OkHttp call whose callback only posts a numbered Message to uiHandler, so all
 * dialog, toast and list work happens in MyMsg on the main thread. The edit dialog, the
 * SearchActivity picker results and the countdown timer share the fields khBank, zhiBankName,
 * geiCode, bankPhone, hc, sno and codeStr. Each new dialog overwrites those fields, and so do
 * returns from the picker. The list must be loaded into details before a row's dialog can be
 * opened, because the dialog reads the row's card by adapter position.
 */
package com.cyrator.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.cyrator.adapters.CradAdapter;
import com.cyrator.modes.Bank;
import com.cyrator.utils.Common;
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

@Layout(R.layout.activity_my_card)
public class MyCardActivity extends BaseActivity {
    @BindView(R.id.addCard)
    private Button addCard;
    @BindView(R.id.yRecyclerView)
    private LucklyRecyclerView mLRecyclerView;
    /**
     * Filled only from MyMsg case 1, which clears it and re-adds the freshly parsed list, so its
     * row order matches details.
     */
    private com.cyrator.adapters.CradAdapter cradAdapter;
    /**
     * Replaced with a new list on each successful load, and emptied when the server returns no
     * array; showoperation indexes it by adapter position.
     */
    private List<Bank> details = new ArrayList<>();
    /**
     * Created in initViews on the main thread, so handleMessage runs there even though every
     * OkHttp callback posts to it from a background thread.
     */
    private Handler uiHandler;
    private Dialog loading;
    /**
     * Holds whichever dialog was opened last, either the delete confirmation or the card editor;
     * dismiss calls in MyMsg and the buttons act on that latest one.
     */
    private Dialog operation;
    /**
     * Bank-name and branch-name inputs of the current edit dialog; onActivityResult writes picker
     * results into them, so they must come from a dialog created by showoperation.
     */
    private EditText khBank, zhiBankName;
    @BindView(R.id.telephone)
    private TextView telephone;
    @BindView(R.id.phone)
    private TextView phone;
    @BindView(R.id.phone1)
    private TextView phone1;
    @BindView(R.id.phone2)
    private TextView phone2;
    /**
     * Screen size in pixels, read once and used only to size the two dialogs.
     */
    private int width;
    private int height;
    /**
     * Three-character prefix of sno that the branch picker needs; it is null when the current
     * card's sno is missing or shorter than three characters.
     */
    private String hc;
    private String sno = "";
    private String payeeId;
    /**
     * Sent with every list request as "1" or "2", and handed to the adapter; initDatas always sets
     * one of those two values.
     */
    private String bt = "";
    /**
     * Code of the chosen branch: it is taken from the card when the dialog opens, set by a branch
     * pick (resultCode 2), and cleared to an empty string when a new bank is picked.
     */
    private String codeStr;
    private TextView bankPhone;
    /**
     * Send-code button of the latest edit dialog; the shared timer below updates whichever button
     * was assigned last.
     */
    private TextView geiCode;
    /**
     * Set to 1 once a new bank is picked in the current dialog, which switches the branch picker
     * from jumpType 5 to 3; it is reset on cancel and after a successful edit save.
     */
    private int isClickKh = 0;
    /**
     * Set to 1 when the last loaded list holds a card with auth 6; while it is 1, the "重新鉴权" label
     * click is refused with a toast.
     */
    private int isBinding = 0;

    @Override
    public void initViews() {
        // The handler must exist before any request starts, because every network callback posts
        // into it.
        uiHandler = new MyMsg();
        SystemUtil.setStatus(this);
        loading = LoadingDialog.createLoadingDialog(MyCardActivity.this);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();//宽
        height = wm.getDefaultDisplay().getHeight();//高
        Utils.initFontScale(this);
    }

    /**
     * Chooses the bt value, configures the list, requests the cards and wires the add, per-row and
     * hotline clicks.
     */
    @Override
    public void initDatas(JumpParameter parameter) {
        // A nonzero "defBt" wins and maps 1 to "1", anything else to "2". Otherwise "bt" maps 2 to
        // "2" and every other value to "1". For example, defBt "0" with bt "3" gives "1", and
        // defBt "5" gives "2".
        SharedPreferences sharedPreferences = getSharedPreferences("sthj", Context.MODE_PRIVATE);
        if (Integer.parseInt(sharedPreferences.getString("defBt", "0")) != 0) {
            if (Integer.parseInt(sharedPreferences.getString("defBt", "0")) == 1) {
                bt = "1";
            } else {
                bt = "2";
            }
        } else {
            if (Integer.parseInt(sharedPreferences.getString("bt", "0")) == 1) {
                bt = "1";
            } else if (Integer.parseInt(sharedPreferences.getString("bt", "0")) == 2) {
                bt = "2";
            } else {
                bt = "1";
            }
        }
        mLRecyclerView.setNoRefreshEnable();
        mLRecyclerView.setLoadingNoMore(" ");
        mLRecyclerView.setLoadingTextColor(getResources().getColor(R.color.white));
        payeeId = getIntent().getStringExtra("payeeId");
        // Result code 2 is reported to the caller however this screen is left, and later setResult
        // calls would override it.
        setResult(2);//提现页返回后重新打开银行卡选择
        // The request is asynchronous and its reply is handled in MyMsg only after this method
        // returns, so the adapter created just below exists when case 1 or case 2 uses it.
        getBankCard();

        mLRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        cradAdapter = new CradAdapter(bt);
        cradAdapter.setOnBindClickListener(onItemUpClick);
        cradAdapter.setOnAuthClickListener(onAuthClickLister);
        cradAdapter.setOnDelClickListener(onDelClickLister);
        mLRecyclerView.setAdapter(cradAdapter);
        // Opens the add-card screen; onRestart reloads the list when the driver comes back,
        // whatever result that screen returns.
        addCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyCardActivity.this, PerfectInfoSkPeopleActivity.class);
                intent.putExtra("jump", 1);
                startActivityForResult(intent, 2);
            }
        });


        // Each hotline label opens the dialer with its own number prefilled.
        telephone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callphne("0000-0000001");
            }
        });
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callphne("10000000001");
            }
        });
        phone1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callphne("10000000002");
            }
        });
        phone2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callphne("10000000003");
            }
        });
    }

    /**
     * Builds and shows a confirmation dialog for deleting the card with this id, sized to 4/5 of
     * the screen width and 1/4 of its height (1080×1920 gives 864×480 px).
     */
    public void showOperation(final String id) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View operationView = inflater.inflate(R.layout.iscancelpay, null);


        TextView yes = operationView.findViewById(R.id.yes);
        TextView no = operationView.findViewById(R.id.no);
        TextView message = operationView.findViewById(R.id.message);
        message.setText("确认删除该银行卡？");
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is started before the dialog closes; its result arrives later as
                // message 6 or an error message.
                delCard(id);
                operation.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operation.dismiss();

            }
        });

        // Stored in the shared operation field, replacing any earlier dialog reference.
        operation = new Dialog(MyCardActivity.this, R.style.testDialog);
        operation.addContentView(operationView, new ViewGroup.LayoutParams(width * 4 / 5, height / 4));
        operation.setCanceledOnTouchOutside(false);
        operation.show();
    }

    /**
     * Dispatches on the status label the adapter passes for the row. "去绑定" opens the editor in
     * mode 0, where the driver saves changes and then confirms with an SMS code. "重新鉴权" opens it
     * in mode 1, re-authentication, unless a card is under review. "已绑定", "审核中" and any other
     * label do nothing.
     */
    CradAdapter.OnBindClickLister onItemUpClick = new CradAdapter.OnBindClickLister() {
        @Override
        public void onBindClick(String id, int position, String isBind) {
            switch (isBind) {
                case "已绑定":
                    break;
                case "去绑定":
                    showoperation(id, position, 0);
                    break;
                case "重新鉴权":
                    if (isBinding == 1) {
                        new ToastUtils(MyCardActivity.this, "当前有正在审核中的银行卡!").show();
                    } else {
                        showoperation(id, position, 1);
                    }
                    break;
                case "审核中":
                    break;
            }

        }
    };
    /**
     * Always opens the editor in mode 1; unlike the label click, this path does not check
     * isBinding.
     */
    CradAdapter.OnAuthClickLister onAuthClickLister = new CradAdapter.OnAuthClickLister() {
        @Override
        public void onAuthClick(String id, int position) {
            showoperation(id, position, 1);
        }
    };
    /**
     * Deleting always goes through the confirmation dialog first.
     */
    CradAdapter.OnDelClickLister onDelClickLister = new CradAdapter.OnDelClickLister() {

        @Override
        public void onDelClick(String id) {
            showOperation(id);
        }
    };

    /**
     * Turns network outcomes into UI changes by message code: 10 means an error toast, 8 a server
     * refusal that closes the screen, 1 and 2 a loaded or empty list, 3 and 33 an SMS code that
     * was sent, 4 a finished bind, 5 a saved edit and 6 a finished delete.
     */
    private class MyMsg extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    loading.dismiss();
                    new ToastUtils(MyCardActivity.this, msg.obj.toString()).show();
                    break;
                // Sent when the list or delete endpoint answers with a code other than 200; this
                // case leaves the loading dialog open and closes the screen.
                case 8:
                    new ToastUtils(MyCardActivity.this, msg.obj.toString()).show();
                    finish();
                    break;
                // msg.obj is the result JSONArray, so its toString turns it back into JSON text,
                // which is then parsed into Bank objects.
                case 1:
                    loading.dismiss();
                    cradAdapter.clearAll();
                    isBinding = 0; //是否有审核中的银行卡   判断是否当前有审核中的银行卡
                    details = JSON.parseArray(msg.obj.toString(), Bank.class);
                    // If any card has isBind 1 or auth 6, the adapter receives setBind(1, bt). A
                    // card with auth 6 also has its isBind rewritten to 2 before display, and it
                    // sets isBinding, which blocks re-authentication.
                    for (int i = 0; i < details.size(); i++) {
                        if (details.get(i).getIsBind() == 1) {
                            cradAdapter.setBind(1, bt);
                        }
                        if(details.get(i).getAuth() == 6){
                            isBinding = 1;
                            cradAdapter.setBind(1, bt);
                            details.get(i).setIsBind(2);
                        }
                    }
                    cradAdapter.addAll(details);
                    mLRecyclerView.setLoadingNoMore(" ");
                    mLRecyclerView.setLoadingTextColor(getResources().getColor(R.color.white));
                    break;

                // The server returned code 200 with no result array, so the list is shown empty.
                case 2:
                    loading.dismiss();
                    details.clear();
                    cradAdapter.clearAll();
                    break;
                // Sent by both bind endpoints; it closes the editor, stops the countdown and
                // reloads the list.
                case 4:
                    operation.dismiss();
                    timer.cancel();
                    new ToastUtils(MyCardActivity.this, "操作成功").show();
                    getBankCard();
                    break;
                // Codes 3 (auditSms, from getBankCode in mode 0) and 33 (sendZSCode) both start
                // the 60-second lock on the send button.
                case 3:
                    timer.start();
                    new ToastUtils(MyCardActivity.this, "验证码发送成功").show();
                    break;
                case 33:
                    timer.start();
                    new ToastUtils(MyCardActivity.this, "验证码发送成功").show();
                    break;
                // The edit was saved: the list is reloaded and an SMS code is requested right away
                // for the same card, so a single send-code click in mode 0 does both steps.
                case 5:
                    isClickKh = 0;
                    final String id = msg.obj.toString();
                    //重新获取银行卡列表
                    getBankCard();
                    //获取验证码信息
                    getBankCode(id, 0);
                    break;
                case 6:
                    new ToastUtils(MyCardActivity.this, "删除成功").show();
                    getBankCard();
                    break;
            }

        }
    }


    /**
     * A 60-second countdown with 1-second ticks that disables the send-code button. Integer
     * division shows whole seconds, so 42,300 ms left displays "42秒".
     */
    CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            geiCode.setEnabled(false);
            geiCode.setText((millisUntilFinished / 1000) + "秒");
            geiCode.setBackgroundResource(R.drawable.button_yellow3);
        }

        @Override
        public void onFinish() {
            geiCode.setEnabled(true);
            geiCode.setText("发送验证码");
            geiCode.setBackgroundResource(R.drawable.button_yellow2);
        }
    };

    @Override
    public void setEvents() {

    }

    /**
     * Runs whenever the screen returns to the foreground, for example from the add-card or picker
     * screens, so the list reflects server changes.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        getBankCard();
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the driver still places the
     * call.
     */
    private void callphne(String phoneNumber) {
        String url = "tel:" + phoneNumber;
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));

        intent.setAction(Intent.ACTION_DIAL);
        startActivity(intent);
    }

    /**
     * Only resultCode is checked, not requestCode. The values are written into fields of the
     * current edit dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new bank was picked: its prefix and sno replace the card's own values, and the branch
        // name and codeStr are cleared because the old branch belongs to the old bank.
        if (resultCode == 1) {
            String json = data.getStringExtra("result");
            String bankname = JSON.parseObject(json).getString("name");
            hc = JSON.parseObject(json).getString("hc");
            sno = JSON.parseObject(json).getString("sno");
            khBank.setText(bankname);
            zhiBankName.setText("");
            codeStr = "";
            isClickKh = 1;
        } else if (resultCode == 2) {
            String json = data.getStringExtra("result");
            String bankname = JSON.parseObject(json).getString("name");
            codeStr = JSON.parseObject(json).getString("sno");
            zhiBankName.setText(bankname);
        }
    }

    /**
     * Opens the card editor filled from details at this position. reAuth 1 sends a code through
     * sendZSCode and binds through bindZSBank with every field. reAuth 0 saves the edits through
     * changeBank, which requests the code, and then binds with only the id and the code.
     */
    public void showoperation(final String id, int position, int reAuth) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View operationView = inflater.inflate(R.layout.bind_card1, null);
        final EditText bankCradNo = operationView.findViewById(R.id.bankCradNo);
        khBank = operationView.findViewById(R.id.khBank);
        zhiBankName = operationView.findViewById(R.id.zhiBankName);
        final EditText code = operationView.findViewById(R.id.code);
        geiCode = operationView.findViewById(R.id.geiCode);
        ImageView khBankView = operationView.findViewById(R.id.khBankView);
        ImageView selectedBank = operationView.findViewById(R.id.selectedBank);
        LinearLayout btLL2 = operationView.findViewById(R.id.btLL2);
        TextView khStar = operationView.findViewById(R.id.khStar);
        final Intent intent = new Intent(this, SearchActivity.class);
        bankPhone = operationView.findViewById(R.id.phone);
        TextView yes = operationView.findViewById(R.id.yes);
        TextView no = operationView.findViewById(R.id.no);
        // Spaces are stripped from the stored card number before it is shown for editing.
        bankCradNo.setText(details.get(position).getCode().replaceAll(" ", ""));
        sno = details.get(position).getSno();
        // For example, sno "1234567" gives hc "123", and sno "12" gives null.
        hc = sno == null || sno.length() < 3 ? null : sno.substring(0, 3); // a bank's number begins with its code
        khBank.setText(details.get(position).getBankName());
        zhiBankName.setText(details.get(position).getAddress());
        codeStr = details.get(position).getBnkcode();
        btLL2.setVisibility(View.VISIBLE);
        bankPhone.setText(details.get(position).getPhone());
        // The same intent object serves both pickers, so each click overwrites "jumpType" before
        // launching it.
        khBankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.putExtra("jumpType", 2);
                startActivityForResult(intent, 1);
            }
        });
        // The branch picker is filtered by hc: jumpType 3 after a new bank is picked in this
        // dialog, otherwise 5. Without a prefix it only asks the driver to pick a bank again.
        selectedBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hc != null) {
                    if (isClickKh == 1) {
                        intent.putExtra("jumpType", 3);
                    }else {
                        intent.putExtra("jumpType", 5);
                    }
                    intent.putExtra("code", hc);
                    startActivityForResult(intent, 1);
                } else {
                    new ToastUtils(MyCardActivity.this, "请重新选择银行").show();
                }
            }
        });

        // Checks run in this order: card number, bank, phone. Only the first empty field is
        // reported.
        geiCode.setOnClickListener(new View.OnClickListener() { //获取验证码
            @Override
            public void onClick(View v) {
                if (reAuth == 1) {
                    if (bankCradNo.length() == 0) {
                        new ToastUtils(MyCardActivity.this, "银行卡号不能为空").show();
                    } else if (khBank.getText().length() == 0) {
                        new ToastUtils(MyCardActivity.this, "请选择银行").show();
                    } else if (bankPhone.getText().length() == 0) {
                        new ToastUtils(MyCardActivity.this, "请输入手机号").show();
                    } else {
                        sendZSCode(id, bankCradNo.getText().toString(),
                                khBank.getText().toString(), zhiBankName.getText().toString(), bankPhone.getText().toString());
                    }
                } else {
                    if (bankCradNo.length() == 0) {
                        new ToastUtils(MyCardActivity.this, "银行卡号不能为空").show();
                    } else if (khBank.getText().length() == 0) {
                        new ToastUtils(MyCardActivity.this, "请选择银行").show();
                        loading.dismiss();
                    } else if (bankPhone.getText().length() == 0) {
                        new ToastUtils(MyCardActivity.this, "请输入手机号").show();
                    } else {
                        // Saving sends codeStr and sno, which may have come from a picker; on
                        // success, message 5 then requests the SMS code through getBankCode.
                        changeBank(id, bankCradNo.getText().toString(),
                                khBank.getText().toString(), zhiBankName.getText().toString(), codeStr, bankPhone.getText().toString(), sno);
                    }
                }

            }
        });

        // The SMS code is checked first in both modes; mode 0 skips the card checks because the
        // card was already saved when its code was requested.
        yes.setOnClickListener(new View.OnClickListener() { //绑定
            @Override
            public void onClick(View v) {
                if (reAuth == 1) {
                    if (code.getText().length() == 0) {
                        new ToastUtils(MyCardActivity.this, "请输入验证码").show();
                    } else if (bankCradNo.length() == 0) {
                        new ToastUtils(MyCardActivity.this, "银行卡号不能为空").show();
                    } else if (khBank.getText().length() == 0) {
                        new ToastUtils(MyCardActivity.this, "请选择银行").show();
                    } else if (bankPhone.getText().length() == 0) {
                        new ToastUtils(MyCardActivity.this, "请输入手机号").show();
                    } else {
                        bindZSBank(id, bankCradNo.getText().toString(),
                                khBank.getText().toString(), zhiBankName.getText().toString(), codeStr, sno, bankPhone.getText().toString(), code.getText().toString());
                    }
                } else {
                    if (code.getText().length() == 0) {
                        new ToastUtils(MyCardActivity.this, "请输入验证码").show();
                    } else if (bankPhone.getText().length() == 0) {
                        new ToastUtils(MyCardActivity.this, "请输入手机号").show();
                    } else {
                        // Sends only the card id and the SMS code to the audit endpoint; success
                        // arrives as message 4.
                        bindOrChangeBank(id, code.getText().toString());
                    }
                }


            }
        });
        // Cancelling resets the bank-pick flag and stops the countdown, so the next dialog starts
        // with an enabled button.
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClickKh = 0;
                operation.dismiss();
                timer.cancel();
            }
        });

        // Uses 9/10 of the screen width and wraps its height, so a 1080 px screen gives 972 px; a
        // tap outside does not close it.
        operation = new Dialog(MyCardActivity.this, R.style.testDialog);
        operation.addContentView(operationView, new ViewGroup.LayoutParams(width * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT));
        operation.setCanceledOnTouchOutside(false);
        operation.show();
    }


    /**
     * Posts the edited card fields for this id. A 200 reply sends message 5 with the id; any other
     * outcome sends message 10 with the server message or a default text.
     */
    private void changeBank(final String id, String code, String bankName, String address, String codeNum, String phone, String sno) {

        // Every request method builds its own client and reads the saved "token" value into the
        // "token" header; an empty string is sent when none is saved.
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody requestBody = new FormBody.Builder()
                .add("id", id)
                .add("code", code)
                .add("bankName", bankName)
                .add("address", address)
                .add("bnkcode", codeNum)
                .add("phone", phone)
                .add("sno", sno)
                .build();
        final Request request = new Request.Builder().
                url("https://driver.example/driver/bank/modify")
                .header("token", getSharedPreferences("sthj", Context.MODE_PRIVATE).getString("token", ""))
                .post(requestBody)
                .build();
        final Call call = okHttpClient.newCall(request);

        // The callbacks run off the main thread, so they only build and post messages.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                msg.what = 10;
                msg.obj = "修改信息失败，请重新操作";
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String json = response.body().string();
                    JSONObject object = JSONObject.parseObject(json);
                    // A successful HTTP status is not enough: the JSON "code" must be 200, and
                    // otherwise the server's "message" text, when present, is shown.
                    if (object.getIntValue("code") == 200) {
                        Message msg = new Message();
                        msg.what = 5;
                        msg.obj = id;
                        uiHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 10;
                        msg.obj = object.getString("message") != null ? object.getString("message") : "修改信息失败，请重新操作";
                        uiHandler.sendMessage(msg);
                    }
                } else {
                    // A non-2xx status closes the body and is handled exactly like a network
                    // failure, through this callback's own onFailure.
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                }

            }
        });
    }

    /**
     * Confirms a mode-0 bind with the SMS code; success sends message 4 and failure sends message
     * 10.
     */
    private void bindOrChangeBank(String id, String code) {

        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody requestBody = new FormBody.Builder()
                .add("id", id)
                .add("code", code)
                .build();
        final Request request = new Request.Builder().
                url("https://driver.example/driver/bank/audit")
                .header("token", getSharedPreferences("sthj", Context.MODE_PRIVATE).getString("token", ""))
                .post(requestBody)
                .build();
        final Call call = okHttpClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                msg.what = 10;
                msg.obj = "绑定银行卡失败，请重新绑定";
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String json = response.body().string();
                    JSONObject object = JSONObject.parseObject(json);
                    if (object.getIntValue("code") == 200) {
                        Message msg = new Message();
                        msg.what = 4;
                        uiHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 10;
                        msg.obj = object.getString("message") != null ? object.getString("message") : "绑定银行卡失败，请重新绑定";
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
     * Submits a re-authentication with every card field plus the SMS code as "dxyzm"; success
     * sends message 4 and any failure sends message 10.
     */
    private void bindZSBank(final String id, String code, String bankName, String address, String codes, String sno, String phone, String dxyzm) {
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody requestBody = new FormBody.Builder()
                .add("id", id)
                .add("code", code)
                .add("bankName", bankName)
                .add("address", address)
                .add("bnkcode", codes)
                .add("sno", sno)
                .add("phone", phone)
                .add("dxyzm", dxyzm)
                .build();
        final Request request = new Request.Builder().
                url("https://driver.example/driver/bank/preChangeZh")
                .header("token", getSharedPreferences("sthj", Context.MODE_PRIVATE).getString("token", ""))
                .post(requestBody)
                .build();
        final Call call = okHttpClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                msg.what = 10;
                msg.obj = "绑定银行卡失败，请重新绑定";
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String json = response.body().string();
                    JSONObject object = JSONObject.parseObject(json);
                    if (object.getIntValue("code") == 200) {
                        Message msg = new Message();
                        msg.what = 4;
                        uiHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 10;
                        msg.obj = object.getString("message") != null ? object.getString("message") : "绑定银行卡失败，请重新绑定";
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
     * Requests the re-authentication SMS with the card details; success sends 33, which starts the
     * countdown.
     */
    private void sendZSCode(final String id, String code, String bankName, String address, String phone) {

        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody requestBody = new FormBody.Builder()
                .add("id", id)
                .add("code", code)
                .add("bankName", bankName)
                .add("address", address)
                .add("phone", phone)
                .build();
        final Request request = new Request.Builder().
                url("https://driver.example/driver/bank/sendZsSmsPreChangeZh")
                .header("token", getSharedPreferences("sthj", Context.MODE_PRIVATE).getString("token", ""))
                .post(requestBody)
                .build();
        final Call call = okHttpClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                msg.what = 10;
                msg.obj = "绑定银行卡失败，请重新绑定";
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String json = response.body().string();
                    JSONObject object = JSONObject.parseObject(json);
                    if (object.getIntValue("code") == 200) {
                        Message msg = new Message();
                        msg.what = 33;
                        uiHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 10;
                        msg.obj = object.getString("message") != null ? object.getString("message") : "绑定银行卡失败，请重新绑定";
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
     * Loads the card list for bt and payeeId. The reply ends in message 1 (cards), 2 (no array), 8
     * (server refusal, which closes the screen) or 10 (network or HTTP failure).
     */
    private void getBankCard() {
        // The loading dialog is shown before the request; cases 1, 2 and 10 dismiss it.
        loading.show();
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody requestBody = new FormBody.Builder()
                .add("bt", bt)
                .add("payeeId", Common.shiFouNull(payeeId))
                .build();
        final Request request = new Request.Builder().
                url("https://driver.example/driver/bank/bankList")
                .header("token", getSharedPreferences("sthj", Context.MODE_PRIVATE).getString("token", ""))
                .post(requestBody)
                .build();
        final Call call = okHttpClient.newCall(request);

        call.enqueue(new Callback() {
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
                    String json = response.body().string();
                    JSONObject object = JSONObject.parseObject(json);
                    // Only a null "result" counts as empty; an empty array still goes to case 1
                    // and clears the list there.
                    if (object.getIntValue("code") == 200) {
                        JSONArray jsonArray = object.getJSONArray("result");
                        if (jsonArray == null) {
                            Message msg = new Message();
                            msg.what = 2;
                            uiHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = jsonArray;
                            uiHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = 8;
                        msg.obj = object.getString("message") != null ? object.getString("message") : "获取列表失败，请重新获取";
                        uiHandler.sendMessage(msg);
                    }
                } else {
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                }

            }
        });
    }

    //删除银行卡
    private void delCard(String id) {

        // Deletes the card with this id. Success sends 6, which reloads the list; a non-200 reply
        // sends 8, which closes the screen.
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody requestBody = new FormBody.Builder()
                .add("id", id)
                .build();
        final Request request = new Request.Builder().
                url("https://driver.example/driver/bank/del")
                .header("token", getSharedPreferences("sthj", Context.MODE_PRIVATE).getString("token", ""))
                .post(requestBody)
                .build();
        final Call call = okHttpClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                msg.what = 10;
                msg.obj = "删除失败";
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String json = response.body().string();
                    JSONObject object = JSONObject.parseObject(json);
                    if (object.getIntValue("code") == 200) {
                        Message msg = new Message();
                        msg.what = 6;
                        uiHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 8;
                        msg.obj = object.getString("message") != null ? object.getString("message") : "删除失败";
                        uiHandler.sendMessage(msg);
                    }
                } else {
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                }

            }
        });
    }

    //鉴权
    private void getBankCode(String id, int reAuth) {
        // Mode 1 posts to the same endpoint sendZSCode uses, but with only the id and phone.
        String url = "";
        if (reAuth == 1) {
            url = "https://driver.example/driver/bank/sendZsSmsPreChangeZh";
        } else {
            url = "https://driver.example/driver/bank/auditSms";
        }
        // The loading dialog stays open on success because no case 3 or 33 dismisses it; only an
        // error or the next list result closes it.
        loading.show();
        OkHttpClient okHttpClient = new OkHttpClient();
        // The phone is read from the latest edit dialog's field at the moment the call is built.
        RequestBody requestBody = new FormBody.Builder()
                .add("id", id)
                .add("phone", bankPhone.getText().toString())
                .build();
        final Request request = new Request.Builder().
                url(url)
                .header("token", getSharedPreferences("sthj", Context.MODE_PRIVATE).getString("token", ""))
                .post(requestBody)
                .build();
        final Call call = okHttpClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                msg.what = 10;
                msg.obj = "获取验证码失败，请重新获取验证码";
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String  json = response.body().string();
                    JSONObject object = JSONObject.parseObject(json);
                    if (object.getIntValue("code") == 200) {
                        Message msg = new Message();
                        // Mode 0 replies with message 3; mode 1 replies with 33 and the id, and
                        // both start the countdown.
                        if (reAuth == 0) {
                            msg.what = 3;
                        } else {
                            msg.what = 33;
                            msg.obj = id;
                        }
                        uiHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 10;
                        msg.obj = object.getString("message") != null ? object.getString("message") : "获取验证码失败，请重新获取验证码";
                        uiHandler.sendMessage(msg);
                    }
                } else {
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                }

            }
        });

    }
}
