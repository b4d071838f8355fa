/*
 * Shows one tab of the driver's order list and runs the actions a driver can take on an order from
 * that tab. onCreate reads the tab label and shared extras, and iniView maps the label to a state
 * filter and endpoint, then requests page one. Every OkHttp callback runs off the main thread and
 * only posts a Message to uiHandler, which updates views, opens dialogs and chains the next step.
 * The accept, pickup, arrival, receipt-upload and change-payee flows share mutable fields:
 * listOrder, driverId, orderType, hdUrl, the payee fields and the last location. A handler case
 * must therefore run only after the request or dialog that set those fields.
 */
package com.cyrator.fragments;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.ServiceSettings;
import com.bumptech.glide.Glide;
import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.mrgao.luckrecyclerview.LucklyRecyclerView;
import com.mrmo.mimageviewerlib.MImageViewerActivity;
import com.cyrator.R;
import com.cyrator.activitys.CarManagerActivity;
import com.cyrator.activitys.ListPayeeActivity;
import com.cyrator.activitys.MyOrderActivity;
import com.cyrator.activitys.OrderDetailActivity;
import com.cyrator.adapters.OrderAdapter;
import com.cyrator.application.CustomApplication;
import com.cyrator.modes.Company;
import com.cyrator.modes.ListOrder;
import com.cyrator.modes.ListPayee;
import com.cyrator.modes.Yunli;
import com.cyrator.utils.ActivityControl;
import com.cyrator.utils.LoadingDialog;
import com.cyrator.utils.SpaceFilter;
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
 * One instance serves one tab and also acts as the list's refresh and load-more listener and the
 * receiver of the one-shot location fix started by Location().
 */
public class OrderViewPagerFragment extends Fragment implements LucklyRecyclerView.OnLoadMoreListener, LucklyRecyclerView.OnRefreshListener , AMapLocationListener{
    /**
     * Argument key for the tab label; onCreate reads it into mPageNo, and iniView, OrderAdapter
     * and the detail screen all switch on that label.
     */
    public static final String STATUS_TYPE = "pagerType";
    private String mPageNo;
    private View mRootView;
    private LucklyRecyclerView mLRecyclerView;
    /**
     * details holds only the most recent page; allDetails holds every loaded row in display order,
     * so a clicked position can be looked up in it directly.
     */
    private List<ListOrder> details = new ArrayList<>();
    private List<ListOrder> allDetails = new ArrayList<>();
    /**
     * curPage is the next page loadData will request: 1 before the first response, then increased
     * once per page the handler adds.
     */
    private int curPage = 1, pageSize = 10;
    private String typeStr, state, typeStrError;
    private OrderAdapter orderAdapter;
    /**
     * operation is the yes/no confirm dialog, skPeople the payee-change sheet, skPeople1 the
     * driver picker and upHD the receipt-upload dialog; each is rebuilt every time it is shown.
     */
    private Dialog operation, skPeople, skPeople1, upHD;
    /**
     * Screen size read in onCreate, used only to size the dialogs.
     */
    private int width, height;
    private int curState = 0;
    private String[] strMsg;
    private Company company;
    /**
     * Total row count from the last list response; starts at 1 and is compared with the adapter's
     * item count to decide whether to load more.
     */
    private int total = 1;
    private String address, idNo, mobile, name, name1, pn, no;
    private MyOrderActivity myOrderActivity;
    /**
     * payeeId is empty for a manually typed payee; driverId is empty for pickup and arrival and
     * set to a chosen driver for accept; hdUrl is the uploaded receipt image URL and stays null
     * until an upload succeeds.
     */
    private String payeeId, driverId, hdUrl;
    private Dialog loading, dialogCamera;
    /**
     * The order the last row action was taken on; operationOrder, changePayee, upHd and handler
     * cases 11 and 14 all read it.
     */
    private ListOrder listOrder = new ListOrder();
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Coordinates sent with a state change; these defaults stay in place until a location fix is
     * parsed in handler case 21.
     */
    private String longitude = "00.00";
    private String latitude = "0.00";
    /**
     * Set to 1 after the first onCreateView, so the loading dialog is shown only the first time
     * the view is created.
     */
    private int isOne = 0;
    /**
     * Action chosen before the location request: 2 for pickup, 3 for arrival. Handler case 21
     * reads it to pick the confirm prompt.
     */
    private int orderType;
    private ImageView hd;
    /**
     * List endpoint chosen in iniView; it stays empty for an unknown tab label.
     */
    private String url = "";
    private CustomApplication application;

    /**
     * Tab labels. iniView matches them to pick the state filter, and the same texts come back as
     * action titles in onItemUpClick.
     */
    public static final String STATUS_ONE = "待承接";
    public static final String STATUS_TWO = "待提货";
    public static final String STATUS_THREE = "待运抵";
    public static final String STATUS_FOUR = "待收货";
    public static final String STATUS_FIVE = "待审核";
    public static final String STATUS_six = "待支付";
    public static final String STATUS_seven = "已完成";
    public static final String STATUS_Eight = "二维码接单";

    /**
     * Wraps the caller's bundle as arguments. onCreate expects the STATUS_TYPE, "name", "pn" and
     * "company" keys in it.
     */
    public static OrderViewPagerFragment newInstance(Bundle bundle) {
        OrderViewPagerFragment orderViewPagerFragment = new OrderViewPagerFragment();
        orderViewPagerFragment.setArguments(bundle);
        return orderViewPagerFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, so the fragment has to be created through newInstance
        // or with arguments set.
        mPageNo = getArguments().getString(STATUS_TYPE);
        name1 = getArguments().getString("name");
        pn = getArguments().getString("pn");
        // A missing company becomes an empty Company, so it can always be passed on as an extra to
        // the detail and car screens.
        company = (Company) getArguments().getSerializable("company");
        if (company == null) {
            company = new Company();
        }
        // Reads the default display size once; later rotation does not change the stored width and
        // height.
        WindowManager wm = (WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        Utils.initFontScale(getActivity());
        loading = LoadingDialog.createLoadingDialog(getActivity());
        // The host must be a MyOrderActivity, because the handler later calls its adapter's
        // setTitles to refresh the tab titles.
        myOrderActivity = (MyOrderActivity) getActivity();
        application = (CustomApplication) getActivity().getApplication();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list view must exist before iniView, because iniView attaches the listeners and the
        // adapter and starts loading.
        mRootView = inflater.inflate(R.layout.fragment_hall_view_pager, container, false);
        mLRecyclerView = mRootView.findViewById(R.id.yRecyclerView);
        iniView();
        // Runs before the async first-page response arrives, so handler case 1 raises curPage from
        // 1 to 2.
        curPage = 1;
        // The loading dialog is dismissed at the end of every handler message, including the first
        // list response.
        if (isOne == 0) {
            loading.show();
            isOne = 1;
        }
        return mRootView;
    }

    private void iniView() {
        // Maps the tab label to the server state filter and endpoint. For example, STATUS_FIVE
        // sends state "11" and STATUS_six sends "4", so the order of the states does not follow
        // the order of the tabs.
        switch (mPageNo) {
            case STATUS_ONE:
                state = "0";
                url = "https://app.example/driver/order/list";
                break;
            case STATUS_TWO:
                state = "1";
                url = "https://app.example/driver/order/list";
                break;
            case STATUS_THREE:
                state = "2";
                url = "https://app.example/driver/order/list";
                break;
            case STATUS_FOUR:
                state = "3";
                url = "https://app.example/driver/order/list";
                break;
            case STATUS_FIVE:
                state = "11";
                url = "https://app.example/driver/order/list";
                break;
            case STATUS_six:
                state = "4";
                url = "https://app.example/driver/order/list";
                break;
            case STATUS_seven:
                state = "5";
                url = "https://app.example/driver/order/list";
                break;
            // The QR-code tab uses a different list endpoint and sends an empty state.
            case STATUS_Eight:
                state = "";
                url = "https://app.example/driver/qrBill/list";
                break;
            // The change-payee tab has no constant; it sends state "9" to the common order list.
            case "变更收款人":
                state = "9";
                url = "https://app.example/driver/order/list";
                break;
            // An unknown label leaves state null and url empty, and loadData1 still runs with
            // those values.
            default:
        }

        //set load more listener
        mLRecyclerView.setLoadMoreListener(this);

        //set pull refresh listener
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets the tab label, and onItemUpClick receives its action button title
        // together with the row position.
        orderAdapter = new OrderAdapter(mPageNo);
        orderAdapter.setOnUpClickListener(onItemUpClick);
        mLRecyclerView.setAdapter(orderAdapter);
        mLRecyclerView.setDuration(3000);
        mLRecyclerView.setEmptyView(R.layout.view_empty);
        // Loads page one and clears allDetails first, so positions in the adapter and in
        // allDetails start out aligned.
        loadData1();

        // Resets the refresh indicator, and the blank no-more text hides the footer until a page
        // reports that everything is loaded.
        mLRecyclerView.setRefreshComplete();
        mLRecyclerView.setLoadingNoMore("  ");
        mLRecyclerView.setOnItemClickListener(new LucklyRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // For the QR-code tab, the host activity is registered with ActivityControl before
                // the detail screen opens.
                if (STATUS_Eight.equals(mPageNo)) {
                    ActivityControl.getInstance().add(getActivity());
                }
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                // Looks the id up in allDetails by list position, which relies on allDetails
                // growing in the same order as the adapter.
                intent.putExtra("wbId", allDetails.get(position).getId());
                intent.putExtra("mPageNo", mPageNo);
                intent.putExtra("name", name1);
                intent.putExtra("pn", pn);
                intent.putExtra("company", company);
                // Request code 2; onActivityResult refreshes the tab titles when the detail screen
                // returns result 2.
                startActivityForResult(intent, 2);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    /**
     * Starts one low-power location fix. The result arrives in onLocationChanged, which forwards
     * it to handler case 21, where the confirm dialog for orderType is shown.
     */
    public void Location() {
        try {
            // The AMap privacy calls come before the client is created. An exception here or in
            // the constructor is only logged, so no fix and no confirm dialog follow.
            ServiceSettings.updatePrivacyShow(getActivity(), true, true);
            ServiceSettings.updatePrivacyAgree(getActivity(), true);
            locationClient = new AMapLocationClient(getActivity());
            locationOption = new AMapLocationClientOption();
            //设置定位模式为低功耗模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
            //设置定位监听
            locationClient.setLocationListener(this);
            //单次定位
            locationOption.setOnceLocation(true);
            // The option must be set on the client before startLocation, or the single-fix and
            // battery-saving settings do not take effect.
            locationClient.setLocationOption(locationOption);
            //启动定位
            locationClient.startLocation();
            // Message 20 does nothing in its case; it only reaches the common loading.dismiss at
            // the end of handleMessage.
            uiHandler.sendEmptyMessage(20);
        } catch (Exception e) {
            Log.e("YBB", e.getMessage());
        }
    }

    /**
     * Runs on the location client's callback. The fix is posted as message 21 so that parsing and
     * the dialog run on the handler.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            Message message = uiHandler.obtainMessage();
            message.obj = aMapLocation;
            message.what = 21;
            uiHandler.sendMessage(message);
        }
    }

    /**
     * Handles a row's action button. It stores the row as listOrder first, then branches on the
     * button title into the pickup, arrival, view-receipt, upload, accept, QR or payee flow.
     */
    OrderAdapter.OnUpClickListener onItemUpClick = new OrderAdapter.OnUpClickListener() {
        @Override
        public void onItemUpClick(int position, String title) {
            // Every later step of the chosen flow reads listOrder, so it must be set before any
            // branch runs.
            listOrder = allDetails.get(position);
            switch (title) {
                case "待提货":
                    // Pickup needs the device location service on and both location permissions
                    // granted before Location() starts.
                    if (Utils.isLocServiceEnable(getActivity())){
                        XXPermissions.with(getActivity())
                                .permission("android.permission.ACCESS_FINE_LOCATION")
                                .permission("android.permission.ACCESS_COARSE_LOCATION")
                                .request(new OnPermissionCallback() {
                                    @Override
                                    public void onGranted(List<String> permissions, boolean all) {
                                        // driverId is cleared so the state change sends an empty
                                        // driveId; orderType 2 selects the pickup prompt in
                                        // handler case 21.
                                        orderType = 2;
                                        driverId = "";
                                        Location();
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions, boolean never) {
                                        // never is true when the user has denied the permission
                                        // permanently, so only the settings page can grant it.
                                        if (never) {
                                            new ToastUtils(getActivity(), "定位权限被永久拒绝授权，请手动授予权限，否则可能导致无法使用").show();
                                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                            XXPermissions.startPermissionActivity(getActivity(), permissions);
                                        } else {
                                            new ToastUtils(getActivity(), "获取权限失败，无法提货，重新点击获取权限").show();
                                        }
                                    }
                                });
                    }else {
                        new ToastUtils(getActivity(),"定位服务未开启，请去设置中开启定位服务").show();
                    }
                    break;
                case "待运抵":
                    if (Utils.isLocServiceEnable(getActivity())){
                        XXPermissions.with(getActivity())
                                .permission("android.permission.ACCESS_FINE_LOCATION")
                                .permission("android.permission.ACCESS_COARSE_LOCATION")
                                .request(new OnPermissionCallback() {
                                    @Override
                                    public void onGranted(List<String> permissions, boolean all) {
                                        // Same flow as pickup, but orderType 3 makes handler case
                                        // 21 ask for arrival and send state 3.
                                        orderType = 3;
                                        driverId = "";
                                        Location();
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions, boolean never) {
                                        if (never) {
                                            new ToastUtils(getActivity(), "定位权限被永久拒绝授权，请手动授予权限，否则可能导致无法使用").show();
                                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                            XXPermissions.startPermissionActivity(getActivity(), permissions);
                                        } else {
                                            new ToastUtils(getActivity(), "获取权限失败，无法提货，重新点击获取权限").show();
                                        }
                                    }
                                });
                    }else {
                        new ToastUtils(getActivity(),"定位服务未开启，请去设置中开启定位服务").show();
                    }
                    break;
                // Both titles open the order's receipt images in the image viewer, starting at the
                // first one.
                case "待收货":
                case "查看回单":
                    driverId = "";
                    // An order with no receipt URLs does nothing and opens no viewer.
                    if (allDetails.get(position).getReceiptUrls().size() == 0) {
                        return;
                    }
                    ArrayList<String> urlList = new ArrayList<>();
                    for (int i = 0; i < allDetails.get(position).getReceiptUrls().size(); i++) {
                        urlList.add(allDetails.get(position).getReceiptUrls().get(i));
                    }
                    // The extra keys are the ones MImageViewerActivity reads for its image list
                    // and starting index.
                    Intent intent = new Intent(getActivity(), MImageViewerActivity.class);
                    intent.putStringArrayListExtra("param_list_image_data", urlList);
                    intent.putExtra("param_int_image_position", 0);
                    startActivity(intent);
                    break;
                // Opens the receipt dialog; picking and uploading happen inside it before upHd
                // sends the URL.
                case "上传回单":
                    showUpHD();
                    break;
                // Accept first fetches the drivers (fleet). Handler case 5 then either asks for
                // confirmation directly or shows the picker.
                case "待承接":
                    getYunLi();
                    break;
                // Requests the QR details for the order number; handler case 14 then opens the car
                // screen.
                case "二维码接单":
                    getQRInfo(listOrder.getSno());
                    break;
                case "变更收款人":
                    showSkPeople();
                    break;
                default:
            }
        }
    };

    /**
     * Builds the bottom-sheet driver picker from the payee-selection layout, retitled and with its
     * add button hidden. skPeople1 is kept so the back button and handler case 4 can dismiss it.
     */
    public void showYunli(List<Yunli> outList) {
        View skPeopleView = LayoutInflater.from(getActivity()).inflate(R.layout.sk_people_selected, null);
        ImageView back = skPeopleView.findViewById(R.id.back);
        TextView tag = skPeopleView.findViewById(R.id.tv_tag);
        LinearLayout add = skPeopleView.findViewById(R.id.add);
        ListView listView = skPeopleView.findViewById(R.id.lv_list);
        tag.setText("选择运力");
        add.setVisibility(View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skPeople1.dismiss();
            }
        });
        // Each row click in CheckAdapter sets driverId and opens the accept confirmation.
        listView.setAdapter(new CheckAdapter(outList));
        skPeople1 = new Dialog(getActivity(), R.style.bottomDialog);
        // Full screen width, with the height wrapping the list.
        skPeople1.addContentView(skPeopleView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        skPeople1.setCanceledOnTouchOutside(false); // Sets whether this dialog is canceled when touched outside the window's bounds. If setting to true, the dialog is set to be cancelable if not already set.
        Window dialogWindow = skPeople1.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        skPeople1.show();
    }

    /**
     * List adapter for the driver picker; it reuses row views through ViewHolder tags.
     */
    class CheckAdapter extends BaseAdapter {
        List<Yunli> list;

        public CheckAdapter(List<Yunli> list) {
            this.list = list;
        }

        public List<Yunli> getList() {
            return list;
        }

        public void setList(List<Yunli> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Yunli getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is given; otherwise the holder
            // stored in the tag is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_yunli, parent, false);
                holder = new ViewHolder();
                holder.name = convertView.findViewById(R.id.name);
                holder.phone = convertView.findViewById(R.id.phone);
                holder.truckCode = convertView.findViewById(R.id.truckCode);
                holder.item = convertView.findViewById(R.id.item);
                holder.status = convertView.findViewById(R.id.status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The mobile number is masked to its first three and last four digits, so
            // "13812345678" shows as "138****5678". It needs at least seven characters.
            String phone = list.get(position).getMobile();
            holder.name.setText(list.get(position).getName());
            holder.phone.setText(phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4));
            holder.truckCode.setText(list.get(position).getTruckCode());
            // State 3 shows the first label in red (#FF0000); any other state shows the second
            // label in green (#2BB331).
            if (list.get(position).getState() == 3) {
                holder.status.setText("已认证");
                holder.status.setTextColor(Color.parseColor("#FF0000"));
            } else {
                holder.status.setText("未认证");
                holder.status.setTextColor(Color.parseColor("#2BB331"));
            }
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the chosen driver for operationOrder, which sends it as driveId with
                    // state 0.
                    driverId = list.get(position).getId();
                    showOperation("确认承接当前运单？", 0);

                    // Message 4 dismisses the picker on the handler, leaving only the confirm
                    // dialog open.
                    Message message = new Message();
                    message.what = 4;
                    uiHandler.sendMessage(message);
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView name, phone, truckCode, status;
            LinearLayout item;
        }
    }

    /**
     * Posts the order number and, on JSON code 200, passes the "result" object to handler case 14.
     * A network failure or a non-2xx response posts no message.
     */
    private void getQRInfo(String no) {
        OkHttpClient client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("sno", no)
                .build();
        Request request = new Request.Builder()
                .url("https://app.example/driver/qrBill/qrCode")
                .header("token", getActivity().getSharedPreferences("sthj", Context.MODE_PRIVATE).getString("token", ""))
                .post(formBody)
                .build();
        // enqueue runs the callbacks on OkHttp's threads, which is why results go through
        // uiHandler rather than touching views.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A JSON code other than 200 shows the server's message, or a fallback text when
                // the message is null.
                if (response.isSuccessful()) {
                    JSONObject data = JSONObject.parseObject(response.body().string());
                    if (data.getIntValue("code") == 200) {
                        Message message = new Message();
                        message.what = 14;
                        message.obj = data.getJSONObject("result");
                        uiHandler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 10;
                        message.obj = data.getString("message") != null ? data.getString("message") : "获取订单失败，请重新获取";
                        uiHandler.sendMessage(message);
                    }
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * Reloads page one. It is used for the first load and on pull-to-refresh, and it always asks
     * for page 1 with 10 rows whatever curPage holds.
     */
    private void loadData1() {
        // Cleared at once on the calling thread; onRefresh also clears the adapter, so both start
        // empty before the response appends.
        allDetails.clear();
        OkHttpClient client = new OkHttpClient();
        // The fields are sent form-encoded; String.valueOf turns a null state into the text
        // "null".
        FormBody formBody = new FormBody.Builder()
                .add("curPage", "1")
                .add("pageSize", "10")
                .add("state", String.valueOf(state))
                .build();
        Request request = new Request.Builder()
                .url(url)
                .header("token", getActivity().getSharedPreferences("sthj", Context.MODE_PRIVATE).getString("token", ""))
                .post(formBody)
                .build();
        // Every outcome posts one message. Case 1 carries the row array, case 2 means no content,
        // and case 10 carries an error text.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.what = 10;
                message.obj = "获取订单失败，请重新获取";
                uiHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    JSONObject data = JSONObject.parseObject(response.body().string());
                    if (data.getIntValue("code") == 200) {
                        // Rows are read from result.content. A null array shows the empty view
                        // instead of adding rows.
                        JSONArray list = data.getJSONObject("result").getJSONArray("content");
                        details.clear();
                        if (list == null) {
                            Message message = new Message();
                            message.what = 2;
                            uiHandler.sendMessage(message);
                        } else {
                            // total is updated only when rows arrive, and the load-more check
                            // compares it with the adapter count.
                            total = data.getJSONObject("result").getInteger("total");
                            Message message = new Message();
                            message.what = 1;
                            message.obj = list;
                            uiHandler.sendMessage(message);
                        }
                    } else {
                        Message message = new Message();
                        message.what = 10;
                        message.obj = data.getString("message") != null ? data.getString("message") : "获取订单失败，请重新获取";
                        uiHandler.sendMessage(message);
                    }
                } else {
                    // A non-2xx status goes through the same failure path as a network error,
                    // after closing the response.
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }
        });
    }

    /**
     * Loads page curPage for load-more. It works like loadData1 but does not clear allDetails, so
     * the rows are appended.
     */
    private void loadData() {
        OkHttpClient client = new OkHttpClient();
        // With pageSize 10 and curPage 3, the server is asked for rows 21 to 30.
        FormBody formBody = new FormBody.Builder()
                .add("curPage", String.valueOf(curPage))
                .add("pageSize", String.valueOf(pageSize))
                .add("state", String.valueOf(state))
                .build();
        Request request = new Request.Builder()
                .url(url)
                .header("token", getActivity().getSharedPreferences("sthj", Context.MODE_PRIVATE).getString("token", ""))
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.what = 10;
                message.obj = "获取订单失败，请重新获取";
                uiHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    JSONObject data = JSONObject.parseObject(response.body().string());
                    if (data.getIntValue("code") == 200) {
                        JSONArray list = data.getJSONObject("result").getJSONArray("content");
                        details.clear();
                        if (list == null) {
                            // On later pages an empty result posts nothing, so the empty view is
                            // not shown over rows already in the list.
                            if (curPage == 1) {
                                Message message = new Message();
                                message.what = 2;
                                uiHandler.sendMessage(message);
                            }
                        } else {
                            total = data.getJSONObject("result").getInteger("total");
                            Message message = new Message();
                            message.what = 1;
                            message.obj = list;
                            uiHandler.sendMessage(message);
                        }
                    } else {
                        Message message = new Message();
                        message.what = 10;
                        message.obj = data.getString("message") != null ? data.getString("message") : "获取订单失败，请重新获取";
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
     * Fetches the drivers available for accepting an order; the result array sits directly under
     * "result".
     */
    private void getYunLi() {
        OkHttpClient client = new OkHttpClient();
        // The company id is always sent empty.
        FormBody formBody = new FormBody.Builder()
                .add("companyId", "")
                .build();
        Request request = new Request.Builder()
                .url("https://app.example/driver/drive/getDriveList")
                .post(formBody)
                .header("token", getActivity().getSharedPreferences("sthj", Context.MODE_PRIVATE).getString("token", ""))
                .build();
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
                if (response.isSuccessful()) {
                    JSONObject data = JSONObject.parseObject(response.body().string());
                    if (data.getIntValue("code") == 200) {
                        // A null array shows the empty view. Otherwise case 5 decides between
                        // asking for confirmation directly and showing the picker.
                        JSONArray list = data.getJSONArray("result");
                        if (list == null) {
                            Message message = new Message();
                            message.what = 2;
                            uiHandler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.what = 5;
                            message.obj = list;
                            uiHandler.sendMessage(message);
                        }
                    } else {
                        Message message = new Message();
                        message.what = 10;
                        message.obj = data.getString("message") != null ? data.getString("message") : "获取列表失败，请重新获取";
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
     * Sends the state change for accept (0), pickup (2) or arrival (3) along with driverId and the
     * last coordinates. The result text goes to handler case 11.
     */
    private void operationOrder(int type) {
        // typeStr and typeStrError are fields because the async callbacks read them later. Handler
        // case 11 matches the success texts for 2 and 3 exactly, so they must stay in sync.
        switch (type) {
            case 0:
                typeStr = "承接成功";
                typeStrError = "网络异常，承接操作失败，请重新承接";
                break;
            case 2:
                typeStr = "提货成功";
                typeStrError = "网络异常，提货操作失败，请重新提货";
                break;
            case 3:
                typeStr = "运抵成功";
                typeStrError = "网络异常，运抵操作失败，请重新运抵";
                break;
            default:
        }
        OkHttpClient client = new OkHttpClient();
        // For any other type the texts keep their previous values, but the request is still built
        // with that type as the state.
        FormBody formBody = new FormBody.Builder()
                .add("wbId", listOrder.getId())
                .add("driveId", driverId)
                .add("state", String.valueOf(type))
                .add("lon", longitude)
                .add("lat", latitude)
                .build();
        Request request = new Request.Builder()
                .url("https://app.example/driver/order/modifyState")
                .header("token", getActivity().getSharedPreferences("sthj", Context.MODE_PRIVATE).getString("token", ""))
                .post(formBody)
                .build();
        // A successful change posts case 11, which starts or stops location reporting and
        // refreshes the tab titles.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.what = 10;
                message.obj = typeStrError;
                uiHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    JSONObject data = JSONObject.parseObject(response.body().string());
                    if (data.getIntValue("code") == 200) {
                        Message message = new Message();
                        message.what = 11;
                        message.obj = typeStr;
                        uiHandler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 10;
                        message.obj = data.getString("message") != null ? data.getString("message") : typeStrError;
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
     * Submits the payee fields set by either the manual form or the payee list. On success,
     * handler case 9 shows a toast, refreshes the titles and closes the sheet.
     */
    private void changePayee() {
        OkHttpClient client = new OkHttpClient();
        // payeeId is empty for a typed payee and holds the picked payee's id when chosen from the
        // list.
        FormBody formBody = new FormBody.Builder()
                .add("wbId", listOrder.getId())
                .add("payeeId", payeeId)
                .add("name", name)
                .add("idNo", idNo)
                .add("mobile", mobile)
                .build();
        Request request = new Request.Builder()
                .url("https://app.example/driver/order/modifyPayee")
                .header("token", getActivity().getSharedPreferences("sthj", Context.MODE_PRIVATE).getString("token", ""))
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.what = 10;
                message.obj = "变更收款人失败，请重新操作";
                uiHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    JSONObject data = JSONObject.parseObject(response.body().string());
                    if (data.getIntValue("code") == 200) {
                        Message message = new Message();
                        message.what = 9;
                        uiHandler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 10;
                        message.obj = data.getString("message") != null ? data.getString("message") : "变更收款人失败，请重新操作";
                        uiHandler.sendMessage(message);
                    }
                } else {
                    // A non-2xx status is reported directly here instead of going through
                    // onFailure.
                    Message message = new Message();
                    message.what = 10;
                    message.obj = "变更收款人失败，请重新获取";
                    uiHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Shows a yes/no dialog with the given prompt. The parameter typeStr only sets the text;
     * operationOrder sets the field of the same name.
     */
    public void showOperation(String typeStr, int type) {
        View iscancelpayViews = LayoutInflater.from(getActivity()).inflate(R.layout.iscancelpay, null);
        TextView message = iscancelpayViews.findViewById(R.id.message);
        TextView yes = iscancelpayViews.findViewById(R.id.yes);
        TextView no = iscancelpayViews.findViewById(R.id.no);

        message.setText(typeStr);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only types 0, 2 and 3 send a state change; any other type only closes the
                // dialog.
                switch (type) {
                    case 0:
                        operationOrder(type);
                        break;
                    case 2:
                        operationOrder(type);
                        break;
                    case 3:
                        operationOrder(type);
                        break;
                    default:
                }
                operation.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operation.dismiss();
            }
        });
        operation = new Dialog(getActivity(), R.style.testDialog);
        // On a 1080×1920 screen the dialog is 864 wide and 480 tall.
        operation.addContentView(iscancelpayViews, new ViewGroup.LayoutParams(width * 4 / 5, height / 4));
        operation.setCanceledOnTouchOutside(false); // Sets whether this dialog is canceled when touched outside the window's bounds. If setting to true, the dialog is set to be cancelable if not already set.
        operation.show();
    }

    /**
     * Builds the receipt dialog. Tapping the image starts the pick → compress → upload chain, and
     * the confirm button sends hdUrl with upHd.
     */
    public void showUpHD() {
        View upHdViews = LayoutInflater.from(getActivity()).inflate(R.layout.uphd, null);
        hd = upHdViews.findViewById(R.id.hd);
        TextView yes = upHdViews.findViewById(R.id.yes);
        TextView no = upHdViews.findViewById(R.id.no);

        hd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera and storage access must all be granted; partial grants only show a toast.
                XXPermissions.with(getActivity())
                        .permission("android.permission.CAMERA")
                        .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                        .permission("android.permission.READ_EXTERNAL_STORAGE")
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                // Request code 21 returns to onActivityResult. It is unrelated to
                                // handler message 21.
                                if (all) {
                                    PictureSelector.create(OrderViewPagerFragment.this, 21).selectPicture(false);
                                } else {
                                    new ToastUtils(getActivity(), "获取部分权限成功，但部分权限未正常授予").show();
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                if (never) {
                                    new ToastUtils(getActivity(), "被永久拒绝授权，请手动授予权限").show();
                                    // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                    XXPermissions.startPermissionActivity(getActivity(), permissions);
                                } else {
                                    new ToastUtils(getActivity(), "获取权限失败").show();
                                }
                            }
                        });
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent until an image upload has set hdUrl through handler case 7.
                if (hdUrl == null) {
                    new ToastUtils(getActivity(), "回单为空，无法上传").show();
                    return;
                }
                upHd();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing hdUrl on cancel keeps an old image from being submitted the next time
                // the dialog opens.
                hdUrl = null;
                upHD.dismiss();
            }
        });
        upHD = new Dialog(getActivity(), R.style.testDialog);
        upHD.addContentView(upHdViews, new ViewGroup.LayoutParams(width * 4 / 5, height / 2));
        upHD.setCanceledOnTouchOutside(false); // Sets whether this dialog is canceled when touched outside the window's bounds. If setting to true, the dialog is set to be cancelable if not already set.
        upHD.show();
    }

    /**
     * Saves the uploaded image URL as the order's receipt. Handler case 8 then refreshes the
     * titles and closes the dialog.
     */
    private void upHd() {
        OkHttpClient client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("wbId", listOrder.getId())
                .add("url", hdUrl)
                .build();
        Request request = new Request.Builder()
                .url("https://app.example/driver/order/modifyReceiptUrl")
                .header("token", getActivity().getSharedPreferences("sthj", Context.MODE_PRIVATE).getString("token", ""))
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.what = 10;
                message.obj = "上传回单失败，请重新上传";
                uiHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    JSONObject data = JSONObject.parseObject(response.body().string());
                    if (data.getIntValue("code") == 200) {
                        Message message = new Message();
                        message.what = 8;
                        uiHandler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 10;
                        message.obj = data.getString("message") != null ? data.getString("message") : "上传回单失败，请重新上传";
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
     * Builds the full-height payee sheet. The user either picks a saved payee (request code 1) or
     * types name, ID number and phone and confirms.
     */
    public void showSkPeople() {
        View skPeopleView = LayoutInflater.from(getActivity()).inflate(R.layout.sk_people_change, null);
        ImageView back = skPeopleView.findViewById(R.id.back);
        TextView selected = skPeopleView.findViewById(R.id.selected);
        EditText skName = skPeopleView.findViewById(R.id.skName);
        EditText ID = skPeopleView.findViewById(R.id.ID);
        EditText phone = skPeopleView.findViewById(R.id.phone);
        TextView confirm = skPeopleView.findViewById(R.id.confirm);

        // SpaceFilter is applied to all three inputs, and the ID field also gets a
        // TransformationMethod from TransInformation.
        skName.setFilters(new InputFilter[]{new SpaceFilter()});
        phone.setFilters(new InputFilter[]{new SpaceFilter()});
        ID.setFilters(new InputFilter[]{new SpaceFilter()});
        ID.setTransformationMethod(new TransInformation());

        // The sheet closes as the list opens. The chosen payee arrives in onActivityResult, which
        // calls changePayee directly.
        selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ListPayeeActivity.class);
                startActivityForResult(intent, 1);
                skPeople.dismiss();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skPeople.dismiss();
            }
        });
        // Checks that each field is non-empty in order and stops at the first empty one with a
        // toast.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (skName.getText().length() == 0) {
                    new ToastUtils(getActivity(), "收款人姓名不能为空").show();
                    return;
                }
                if (ID.getText().length() == 0) {
                    new ToastUtils(getActivity(), "收款人身份证号不能为空").show();
                    return;
                }
                if (phone.getText().length() == 0) {
                    new ToastUtils(getActivity(), "收款人手机号不能为空").show();
                    return;
                }
                // An empty payeeId marks a typed payee rather than one picked from the list.
                payeeId = "";
                name = skName.getText().toString();
                idNo = ID.getText().toString();
                mobile = phone.getText().toString();
                changePayee();
            }
        });

        // MATCH_PARENT height with bottom gravity makes the sheet fill the screen from the bottom.
        skPeople = new Dialog(getActivity(), R.style.bottomDialog);
        skPeople.addContentView(skPeopleView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        skPeople.setCanceledOnTouchOutside(false); // Sets whether this dialog is canceled when touched outside the window's bounds. If setting to true, the dialog is set to be cancelable if not already set.
        Window dialogWindow = skPeople.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        skPeople.show();
    }

    /**
     * Created on the main thread, so every case runs there. All network and location callbacks
     * report here by the what code, and each message dismisses the loading dialog at the end.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Appends a page to both allDetails and the adapter so positions stay aligned,
                // then advances curPage for the next loadData.
                case 1:
                    mLRecyclerView.getEmptyView().setVisibility(View.GONE);
                    // Rebinds details to the parsed page, replacing the list the background thread
                    // cleared.
                    details = JSON.parseArray(msg.obj.toString(), ListOrder.class);
                    allDetails.addAll(details);
                    orderAdapter.addAll(details);
                    curPage++;
                    mLRecyclerView.setLoadingComplete();
                    // With total 23, pages of 10 bring the count to 10, 20, then 23; at 23 the
                    // no-more text is shown in grey.
                    if (orderAdapter.getItemCount() >= total) {
                        mLRecyclerView.setLoadingNoMore("到底啦~");
                        mLRecyclerView.setLoadingTextColor(getResources().getColor(R.color.public5C5C5C));
                    }
                    break;
                case 2:
                    mLRecyclerView.getEmptyView().setVisibility(View.VISIBLE);
                    break;
                // Closes the driver picker after a row was tapped; the accept confirm opened by
                // that tap stays up.
                case 4:
                    skPeople1.dismiss();
                    break;
                case 5:
                    List<Yunli> yunli = JSON.parseArray(msg.obj.toString(), Yunli.class);
                    // More than one driver shows the picker, none shows a toast, and exactly one
                    // becomes driverId with the confirm shown directly.
                    if (yunli.size() > 1) {
                        showYunli(JSON.parseArray(msg.obj.toString(), Yunli.class));
                    } else if (yunli.isEmpty()) {
                        new ToastUtils(getActivity(), "暂无可用运力，无法承接").show();
                    } else {
                        driverId = yunli.get(0).getId();
                        showOperation("确认承接当前运单？", 0);
                    }
                    break;
                // Carries the compressed file path from Luban's callback and starts the multipart
                // upload.
                case 6:
                    upload(new File(msg.obj.toString()));
                    break;
                case 7:
                    // Stores the returned image URL for upHd and shows it in the dialog's image
                    // view with Glide.
                    hdUrl = msg.obj.toString();
                    Glide.with(getActivity()).load(msg.obj.toString()).into(hd);
                    new ToastUtils(getActivity(), "上传成功").show();
                    break;
                case 8:
                    myOrderActivity.adapter.setTitles();
                    upHD.dismiss();
                    break;
                case 9:
                    new ToastUtils(getActivity(), "修改成功").show();
                    myOrderActivity.adapter.setTitles();
                    skPeople.dismiss();
                    break;
                // Any failure shows its text and ends a load-more spinner that may be running.
                case 10:
                    new ToastUtils(getActivity(), msg.obj.toString()).show();
                    mLRecyclerView.setLoadingComplete();
                    break;
                // After a state change succeeds, this registers the waybill with LocationOpenApi
                // when both start and end locations exist, then refreshes titles and toasts the
                // result text.
                case 11:
                    // Without both locations no ShippingNoteInfo is built, but the titles and the
                    // toast still run.
                    if (listOrder.getStartLoc() != null && listOrder.getEndLoc() != null) {
                        ShippingNoteInfo shippingNoteInfo = new ShippingNoteInfo();
                        shippingNoteInfo.setShippingNoteNumber(listOrder.getSno());
                        // The serial number is fixed at "0000".
                        shippingNoteInfo.setSerialNumber("0000");
                        // Prefers stcsc and falls back to stcc, and likewise destcsc then destcc
                        // for the end code.
                        if (listOrder.getStcsc() != null) {
                            shippingNoteInfo.setStartCountrySubdivisionCode(listOrder.getStcsc());
                        } else {
                            shippingNoteInfo.setStartCountrySubdivisionCode(listOrder.getStcc());
                        }
                        if (listOrder.getDestcsc() != null) {
                            shippingNoteInfo.setEndCountrySubdivisionCode(listOrder.getDestcsc());
                        } else {
                            shippingNoteInfo.setEndCountrySubdivisionCode(listOrder.getDestcc());
                        }
                        if (listOrder.getStartLoc().getAddr() != null && listOrder.getStartLoc().getAddr().length() != 0) {
                            // Drops the first and last characters of the stored address, so
                            // "xABCy" is reported as "ABC".
                            shippingNoteInfo.setStartLocationText(listOrder.getStartLoc().getAddr().substring(1, listOrder.getStartLoc().getAddr().length() - 1));
                        }
                        if (listOrder.getEndLoc().getAddr() != null && listOrder.getEndLoc().getAddr().length() != 0) {
                            shippingNoteInfo.setEndLocationText(listOrder.getEndLoc().getAddr().substring(1, listOrder.getEndLoc().getAddr().length() - 1));
                        }
                        shippingNoteInfo.setStartLatitude(listOrder.getStartLoc().getLat());
                        shippingNoteInfo.setStartLongitude(listOrder.getStartLoc().getLon());
                        shippingNoteInfo.setEndLatitude(listOrder.getEndLoc().getLat());
                        shippingNoteInfo.setEndLongitude(listOrder.getEndLoc().getLon());
                        // Only the pickup and arrival success texts set in operationOrder match
                        // here; accept changes nothing in location reporting.
                        switch (msg.obj.toString()) {
                            case "提货成功":
                                // The application's list is replaced with this single waybill
                                // before start, so only the current order is passed.
                                application.shippingNoteInfos.clear();
                                application.shippingNoteInfos.add(shippingNoteInfo);
                                LocationOpenApi.start(getActivity(), listOrder.getTruckCode(), listOrder.getDriverName(), "运单", application.shippingNoteInfos.toArray(new ShippingNoteInfo[application.shippingNoteInfos.size()]), new OnResultListener() {
                                    @Override
                                    public void onSuccess(List<ShippingNoteInfo> pendingShippingNoteList) {
                                        Log.e("YBB", pendingShippingNoteList.toString());
                                        application.shippingNoteInfos = (ArrayList<ShippingNoteInfo>) pendingShippingNoteList;
                                        // The returned pending list replaces the stored one, and
                                        // the timer runs at the interval of its first entry.
                                        application.startTimer(getActivity(),pendingShippingNoteList.get(0).getInterval());
                                    }
                                    @Override
                                    public void onFailure(String code, String message) {
                                        Log.e("YBB", code);
                                    }
                                });
                                break;
                            case "运抵成功":
                                application.shippingNoteInfos.clear();
                                application.shippingNoteInfos.add(shippingNoteInfo);
                                LocationOpenApi.stop(getActivity(), listOrder.getTruckCode(), listOrder.getDriverName(), "运单", application.shippingNoteInfos.toArray(new ShippingNoteInfo[application.shippingNoteInfos.size()]), new OnResultListener() {
                                    @Override
                                    public void onSuccess(List<ShippingNoteInfo> pendingShippingNoteList) {
                                        Log.e("YBB", pendingShippingNoteList.toString());
                                        // An empty pending list after stop means nothing is left
                                        // to report, so the timer stops; otherwise it restarts
                                        // with the remaining waybills.
                                        if (pendingShippingNoteList.size() == 0){
                                            application.stopTimer();
                                        }else {
                                            application.shippingNoteInfos = (ArrayList<ShippingNoteInfo>) pendingShippingNoteList;
                                            application.startTimer(getActivity(),pendingShippingNoteList.get(0).getInterval());
                                        }
                                    }
                                    @Override
                                    public void onFailure(String code, String message) {
                                        Log.e("YBB", code);
                                    }
                                });
                                break;
                            default:
                        }
                    }
                    myOrderActivity.adapter.setTitles();
                    new ToastUtils(getActivity(), msg.obj.toString()).show();
                    break;
                // Opens the car screen with the order number and the company from the QR result.
                // QR_JUMP 1 is passed along, and the host is registered with ActivityControl
                // before leaving.
                case 14:
                    if (msg.obj != null && !msg.obj.toString().equals("")) {
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        String companyName = jsonObject.getString("companyName");
                        String companyId = jsonObject.getString("companyId");
                        ActivityControl.getInstance().add(getActivity());
                        Intent intent = new Intent(getActivity(), CarManagerActivity.class);
                        intent.putExtra("name", name1);
                        intent.putExtra("pn", pn);
                        intent.putExtra("no", listOrder.getSno());
                        intent.putExtra("getCompanyName", companyName);
                        intent.putExtra("getCompanyId", companyId);
                        intent.putExtra("company", company);
                        intent.putExtra("QR_JUMP", 1);
                        startActivity(intent);
                    }
                    break;
                case 20:
                    break;
                // Parses the single fix from getLocationStr as comma-separated address, longitude
                // and latitude, then shows the confirm for orderType.
                case 21:
                    try {
                        String locationStr = Utils.getLocationStr((AMapLocation) msg.obj, 1);
                        strMsg = locationStr.split(",");
                        address = strMsg[0];
                        longitude = strMsg[1];
                        latitude = strMsg[2];

                        locationOption.clone();
                        // The client is destroyed after its one fix; Location() creates a new one
                        // on the next request.
                        locationClient.onDestroy();
                    } catch (Exception e) {
                        // Any parse error, such as fewer than three comma parts, sends "0.0"
                        // coordinates, and the confirm still appears.
                        longitude = "0.0";
                        latitude = "0.0";
                    }

                    // orderType is still 2 or 3 from the permission callback that called
                    // Location().
                    if (orderType == 2) {
                        showOperation("确认提货？", orderType);
                    } else if (orderType == 3) {
                        showOperation("确认该运单已运抵到目的地？", orderType);
                    }
                    break;
                default:
                    break;
            }
            // Runs after every case, so every message closes the loading dialog, whether it was
            // showing or not.
            loading.dismiss();
        }
    };

    /**
     * Called by the list at the bottom. It requests page curPage only while fewer rows than total
     * are shown.
     */
    @Override
    public void onLoadMore() {
        if (orderAdapter.getItemCount() < total) {
            mLRecyclerView.setLoading();
            //load more data
            loadData();
        } else {
            mLRecyclerView.setLoadingNoMore("到底啦~");
        }
    }

    @Override
    public void onRefresh() {
        // Clears the adapter so it matches allDetails, which loadData1 clears as well.
        orderAdapter.clearAll();
        curPage = 1;
        loadData1();
        // Marks the refresh done right away; the rows arrive later through handler case 1.
        mLRecyclerView.setRefreshComplete();
    }

    /**
     * Sdk>=Android Q
     *
     * @param uri
     * @param context
     * @return
     */
    public static File uriToFileApiQ(Uri uri, Context context) {
        // Returns a File for a picked image URI: file URIs map to their path, and content URIs are
        // copied into the external cache. Other schemes, and copy failures, return null.
        File file = null;
        if (uri == null) {
            return file;
        }
        //android10以上转换
        if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            file = new File(uri.getPath());
        } else if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            //把文件复制到沙盒目录
            ContentResolver contentResolver = context.getContentResolver();
            // Adds a random 1000 to 2000 to the time before concatenation, for example
            // 1700000000000 + 1500 gives the name "1700000001500.jpg" for an image/jpeg URI.
            String displayName = System.currentTimeMillis() + Math.round((Math.random() + 1) * 1000)
                    + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri));
            try {
                InputStream is = contentResolver.openInputStream(uri);
                File cache = new File(context.getExternalCacheDir().getAbsolutePath(), displayName);
                FileOutputStream fos = new FileOutputStream(cache);
                // android.os.FileUtils.copy exists only from Android Q, which is why
                // onActivityResult calls this method only on Q and later.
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
     * Routes three results: 21 is a picked receipt image, 1 with result 1 is a payee chosen from
     * the list, and 2 with result 2 is the detail screen asking for a title refresh.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 21 && data != null) {
            PictureBean pictureBean = data.getParcelableExtra("picture_result");
            // Only uncropped picks are handled. Android Q and later resolve the URI to a file, and
            // older versions use the raw path.
            if (!pictureBean.isCut()) {
                File file;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    file = uriToFileApiQ(pictureBean.getUri(), getActivity());
                } else {
                    file = new File(pictureBean.getPath());
                }
                lubanMethod(file);
            }
        }
        // Reads the payee from the "result" extra and submits the change at once, without
        // returning to the sheet.
        if (requestCode == 1 && resultCode == 1) {
            ListPayee listPayee = (ListPayee) data.getSerializableExtra("result");
            name = listPayee.getPayee().getName();
            payeeId = listPayee.getPayee().getId();
            idNo = listPayee.getPayee().getIdNo();
            mobile = listPayee.getPayee().getPhone();
            changePayee();
        }
        if (requestCode == 2 && resultCode == 2) {
            myOrderActivity.adapter.setTitles();
        }
    }

    /**
     * Compresses the picked image and posts the output path as message 6. A compression error
     * posts nothing.
     */
    private void lubanMethod(File file) {
        // ignoreBy(60) passes files below Luban's size threshold through without compressing them.
        Luban.with(getActivity())
                .load(file)
                .ignoreBy(60)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        Message message = new Message();
                        message.what = 6;
                        message.obj = file.getAbsolutePath();
                        uiHandler.sendMessage(message);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }).launch();
    }

    /**
     * Uploads the compressed image as multipart form data with the fixed category "7". On JSON
     * code 200, the returned "result" URL goes to handler case 7.
     */
    private void upload(File imgFile) {
        OkHttpClient client = new OkHttpClient.Builder().build();
        MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");

        // The part is always labelled image/jpeg, whatever the file's actual format.
        RequestBody fileBody = RequestBody.create(MEDIA_TYPE_JPEG, imgFile);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", imgFile.getName(), fileBody)
                .addFormDataPart("category", "7")
                .build();
        Request request = new Request.Builder()
                .url("https://app.example/driver/upload/img")
                .header("token", getActivity().getSharedPreferences("sthj", Context.MODE_PRIVATE).getString("token", ""))
                .post(requestBody)
                .build();
        // A non-2xx status closes the response and reuses onFailure, so the user sees the same
        // upload-failed toast.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    JSONObject data = JSONObject.parseObject(response.body().string());
                    if (data.getIntValue("code") == 200) {
                        String bodyStr = data.getString("result");
                        Message message = new Message();
                        message.what = 7;
                        message.obj = bodyStr;
                        uiHandler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 10;
                        message.obj = data.getString("message") != null ? data.getString("message") : "上传失败，请重新上传";
                        uiHandler.sendMessage(message);
                    }
                } else {
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.what = 10;
                message.obj = "上传失败，请重新上传";
                uiHandler.sendMessage(message);
            }
        });
    }
}
