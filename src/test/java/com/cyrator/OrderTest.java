/*
 * Exercises the driver's waybill flow on MyOrderActivity's tabbed lists. It covers browsing and
 * paging each state, accepting with a chosen vehicle, and picking up and arriving with location
 * fixes that start and stop tracking. It also covers uploading and viewing receipts, changing the
 * payee, accepting QR-code waybills and opening a waybill's detail. Setup steps a test is not
 * about are posted straight to the server endpoints, as accept does, and results are checked on
 * the server's waybill and account records. The helpers find a tab's RecyclerView through the
 * fragment whose "pagerType" argument equals the tab title, then wait for an exact row count.
 */
package com.cyrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrator.activitys.CarManagerActivity;
import com.cyrator.activitys.ListPayeeActivity;
import com.cyrator.activitys.MyOrderActivity;
import com.cyrator.activitys.OrderDetailActivity;
import com.cyrator.activitys.PerfectInfoSkPeopleActivity;
import com.google.android.material.tabs.TabLayout;
import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.mrmo.mimageviewerlib.MImageViewerActivity;
import com.wildma.pictureselector.PictureSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.List;

/**
 * The orders: browse by state, accept, pick up, arrive, receipts, payee, QR-code waybills, detail.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest extends Screens {

    // ---- browse the waybills by state ---------------------------------------------------------------------------

    @Test
    public void browseByStateWithRefreshAndNextPage() throws Exception {
        signIn();
        MyOrderActivity orders = orders(1);
        TabLayout tabs = orders.findViewById(R.id.tab_layout);
        // By default there are eight tabs with the QR-code tab first, so currentId 1 is the "待承接"
        // tab.
        assertEquals(8, tabs.getTabCount());
        assertEquals("二维码接单", tabs.getTabAt(0).getText());
        assertEquals("运单号 YD20240001", text(row(list(orders, "待承接", 2), 0), R.id.orderId));

        // Ten more waybills make twelve, and a pull-down reloads the first page of ten.
        server.postWaybills("W0002", 10);
        pullDown(orders, "待承接");
        RecyclerView list = list(orders, "待承接", 10);
        toTheEndTwice(list); // the next page is asked for once
        // Settling at twelve and not more shows that the second page was asked for only once, even
        // though the end was reached twice.
        settlesAt(list, 12);

        // With companyBt "3" the QR-code tab is left out, leaving seven tabs that start at "待承接".
        prefs().edit().putString("companyBt", "3").commit();
        tabs = open(MyOrderActivity.class, new Intent()).findViewById(R.id.tab_layout);
        assertEquals(7, tabs.getTabCount());
        assertEquals("待承接", tabs.getTabAt(0).getText());

        // a driver name of four characters is shown whole on the 已完成 tab
        server.addAccount("13900000009", "12345678", "欧阳建国", "110101198001011253");
        server.addDrive("13900000009", "91001", "冀A12345");
        // The token is swapped to the new driver's, so the following posts act as that driver.
        prefs().edit().putString("token", server.login("13900000009")).commit();
        post("/driver/drive/modifyDriverBt", "newCompanyId", "91001");
        accept("W0001");
        // States "2" and "3" are posted with longitude and latitude, the same steps the pick-up
        // and arrival buttons take further down.
        post("/driver/order/modifyState", "wbId", "W0001", "driveId", "", "state", "2", "lon", "114.5", "lat", "38.0");
        post("/driver/order/modifyState", "wbId", "W0001", "driveId", "", "state", "3", "lon", "116.4", "lat", "39.9");
        post("/driver/order/modifyReceiptUrl", "wbId", "W0001", "url", "https://api.example/receipt.png");
        // Three advances bring the waybill to the 已完成 tab, opened as currentId 6.
        for (int i = 0; i < 3; i++)
            server.advanceWaybill("W0001");
        assertEquals("欧阳建国 冀A12345", text(row(list(orders(6), "已完成", 1), 0), R.id.driver));
    }

    @Test
    public void aListOpenedFreshLoadsItsNextPageAtTheEnd() {
        signIn();
        // Eleven more waybills make thirteen, of which the first page shows ten.
        server.postWaybills("W0002", 11);
        MainActivity home = open(MainActivity.class, new Intent());
        await(() -> text(home, R.id.companyName).length() > 0);
        click(home, R.id.myOrder);
        MyOrderActivity orders = open(MyOrderActivity.class, next(home));
        // Scrolling to the tenth row, the last one shown, must make a list opened from home ask
        // for the remaining three.
        list(orders, "待承接", 10).scrollToPosition(9);
        list(orders, "待承接", 13);
    }

    @Test
    public void aVehicleUnderReviewAgainIsShownUnverified() throws Exception {
        signIn();
        accept("W0001");
        MyOrderActivity orders = orders(2);
        // Right after accepting, the row's driverStatus view is hidden.
        assertEquals(View.GONE, row(list(orders, "待提货", 1), 0).findViewById(R.id.driverStatus).getVisibility());
        // the vehicle is edited: it is certified again only after a review
        post("/driver/drive/updateDrive", "driveId", server.waybill("W0001").getString("driveId"), "truckCode", "冀A12345");
        pullDown(orders, "待提货");
        await(() -> row(list(orders, "待提货", 1), 0).findViewById(R.id.driverStatus).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFailingBackendIsReported() {
        signIn();
        // With the server failing, each list screen must toast its error and leave no dialog
        // showing.
        server.fail(502);
        orders(1);
        awaitToast("获取订单失败，请重新获取");
        await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

        open(CarManagerActivity.class, new Intent().putExtra("no", "EWM20240001"));
        awaitToast("获取列表失败，请重新获取");
        await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    // ---- accept a waybill, choosing the vehicle ------------------------------------------------------------------

    @Test
    public void acceptChoosingTheVehicle() throws Exception {
        signIn();
        // A second vehicle is added so there is a real choice; drive is the id listed first.
        post("/driver/drive/addDriverBt", "companyId", "91001", "truckCode", "京B67890");
        String drive = post("/driver/drive/getDriveList", "companyId", "").getJSONArray("result").getJSONObject(0).getString("id");
        MyOrderActivity orders = orders(1);
        row(list(orders, "待承接", 2), 0).findViewById(R.id.status).performClick();

        ListView vehicles = dialogWith(R.id.lv_list).findViewById(R.id.lv_list);
        assertEquals(2, vehicles.getAdapter().getCount());
        // The row view is built through the adapter, and clicking its item chooses the first
        // vehicle.
        vehicles.getAdapter().getView(0, null, vehicles).findViewById(R.id.item).performClick();
        dialogWith(R.id.yes).findViewById(R.id.yes).performClick();
        awaitToast("承接成功");
        assertEquals("1", server.waybill("W0001").getString("state"));
        // Accepting leaves state "1", with the chosen vehicle's id stored on the waybill.
        assertEquals(drive, server.waybill("W0001").getString("driveId"));
    }

    @Test
    public void acceptWithNoVehicleInTheCompanySaysSo() throws Exception {
        signIn();
        // Company 91002 has no vehicle, so accepting the one waybill listed is refused and its
        // state stays "0".
        post("/driver/drive/modifyDriverBt", "newCompanyId", "91002");
        row(list(orders(1), "待承接", 1), 0).findViewById(R.id.status).performClick();
        awaitToast("暂无可用运力，无法承接");
        assertEquals("0", server.waybill("W0003").getString("state"));
    }

    // ---- picked up (tracking starts), arrived (tracking stops) ---------------------------------------------------

    @Test
    public void pickUpStartsTrackingArrivalStopsIt() throws Exception {
        signIn();
        accept("W0001");
        MyOrderActivity orders = orders(2);
        ShadowLocationManager gps = shadowOf(orders.getSystemService(LocationManager.class));
        // With both providers off, the button only toasts about location services, before any
        // permission is granted.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        row(list(orders, "待提货", 1), 0).findViewById(R.id.status44).performClick();
        awaitToast("定位服务未开启，请去设置中开启定位服务");

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fix is given as longitude then latitude, and the server stores it the same way:
        // "114.52,38.05".
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(114.52, 38.05));
        row(list(orders, "待提货", 1), 0).findViewById(R.id.status44).performClick();
        dialogWith(R.id.yes).findViewById(R.id.yes).performClick();
        awaitToast("提货成功");
        assertEquals("2", server.waybill("W0001").getString("state"));
        assertEquals("114.52,38.05", server.waybill("W0001").getString("gpsStart"));
        assertTrue(tracked("YD20240001"));

        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(116.46, 39.91));
        row(list(orders, "待运抵", 1), 0).findViewById(R.id.status44).performClick();
        dialogWith(R.id.yes).findViewById(R.id.yes).performClick();
        awaitToast("运抵成功");
        assertEquals("3", server.waybill("W0001").getString("state"));
        assertEquals("116.46,39.91", server.waybill("W0001").getString("gpsEnd"));
        assertFalse(tracked("YD20240001"));
        // Ten minutes of main-looper time run any delayed task, and none of them may resume
        // tracking a waybill that has arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertFalse("tracking came back after arrival", tracked("YD20240001"));
    }

    // ---- receipt photo: upload, then view -------------------------------------------------------------------------

    @Test
    public void uploadReceiptThenViewIt() throws Exception {
        signIn();
        accept("W0001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");
        MyOrderActivity orders = orders(2);
        row(list(orders, "待提货", 1), 0).findViewById(R.id.status22).performClick();
        Dialog upload = dialogWith(R.id.hd);
        upload.findViewById(R.id.hd).performClick();

        // The upload dialog starts PictureSelectActivity for a result, and that screen's own
        // request is answered with the written file's Uri.
        Intent pick = shadowOf(orders).getNextStartedActivityForResult().intent;
        Activity picker = open(PictureSelectActivity.class, pick);
        File photo = new File(app().getCacheDir(), "receipt.png");
        // The PNG constant's bytes become receipt.png, the file that result points at.
        Files.write(photo.toPath(), Base64.getDecoder().decode(PNG));
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // The picker's result is passed back to the order screen under the same request intent,
        // which leads to the upload.
        shadowOf(orders).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        awaitToast("上传成功");
        upload.findViewById(R.id.yes).performClick();
        await(() -> !upload.isShowing());
        // Exactly one receipt URL is stored, and the viewer must receive that same list.
        List<String> urls = server.waybill("W0001").getJSONArray("receiptUrls").toJavaList(String.class);
        assertEquals(1, urls.size());

        row(list(orders, "待提货", 1), 0).findViewById(R.id.status33).performClick();
        Intent viewer = next(orders);
        assertEquals(MImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(urls, viewer.getStringArrayListExtra("param_list_image_data"));
    }

    // ---- change the payee: typed in, or chosen from the list -----------------------------------------------------

    @Test
    public void changePayeeTypedOrChosen() throws Exception {
        signIn();
        // chosen is the id of a payee created up front for the list step.
        String chosen = post("/driver/payee/addPayee", "payeeName", "李四", "idNo", "110101198001011237", "mobile", "13900000002",
                "bankName", "中国工商银行", "bankNo", "6222020200001234567", "bt", "1").getJSONObject("result").getString("id");
        accept("W0001");
        post("/driver/order/modifyState", "wbId", "W0001", "driveId", "", "state", "2", "lon", "114.5", "lat", "38.0");
        // self is the payee the waybill had before any change.
        String self = server.waybill("W0001").getString("payeeId");
        MyOrderActivity orders = orders(3);

        row(list(orders, "待运抵", 1), 0).findViewById(R.id.status11).performClick();
        Dialog change = dialogWith(R.id.confirm);
        change.findViewById(R.id.confirm).performClick();
        // Confirming the empty form is refused with the name message, so the same dialog is filled
        // in next.
        awaitToast("收款人姓名不能为空");
        ((TextView) change.findViewById(R.id.skName)).setText("王五");
        ((TextView) change.findViewById(R.id.ID)).setText("11010119850202123X");
        ((TextView) change.findViewById(R.id.phone)).setText("13900000003");
        change.findViewById(R.id.confirm).performClick();
        awaitToast("修改成功");
        String typed = server.waybill("W0001").getString("payeeId");
        // Typing a payee creates a new one: its id matches neither the original payee nor the
        // listed one.
        assertFalse(typed.equals(self) || typed.equals(chosen));
        assertTrue(text(row(list(orders, "待运抵", 1), 0), R.id.payee).startsWith("王五"));

        row(list(orders, "待运抵", 1), 0).findViewById(R.id.status11).performClick();
        dialogWith(R.id.selected).findViewById(R.id.selected).performClick();
        Intent pick = next(orders);
        ListPayeeActivity payees = open(ListPayeeActivity.class, pick);
        // The payee list shows one row; choosing it and confirming returns a result that is handed
        // back by hand.
        row(recycler(payees.findViewById(R.id.yRecyclerView), 1), 0).findViewById(R.id.item).performClick();
        click(payees, R.id.confirm);
        shadowOf(orders).receiveResult(pick, shadowOf(payees).getResultCode(), shadowOf(payees).getResultIntent());
        // The change reaches the server only after the order screen handles the result, so it is
        // awaited.
        await(() -> chosen.equals(server.waybill("W0001").getString("payeeId")));
    }

    // ---- accept a QR-code waybill --------------------------------------------------------------------------------

    @Test
    public void acceptQrWaybillSwitchingCompany() throws Exception {
        signIn();
        MainActivity home = open(MainActivity.class, new Intent());
        await(() -> text(home, R.id.companyName).length() > 0);
        click(home, R.id.myOrder);
        MyOrderActivity orders = open(MyOrderActivity.class, next(home));
        View bill = row(list(orders, "二维码接单", 2), 1);
        // Row 1 of the QR-code tab is a QR waybill whose text starts with its count of three
        // waybills.
        assertTrue(text(bill, R.id.orderId).startsWith("运单数：3条"));
        bill.findViewById(R.id.status).performClick();

        CarManagerActivity cars = open(CarManagerActivity.class, next(orders));
        row(recycler(cars.findViewById(R.id.yRecyclerView), 1), 0).performClick();
        dialogWith(R.id.yes).findViewById(R.id.yes).performClick();
        PerfectInfoSkPeopleActivity payee = open(PerfectInfoSkPeopleActivity.class, next(cars));
        assertEquals("张师傅", text(payee, R.id.skName));
        commit(payee);
        awaitToast("承接成功");
        // Accepting switched the account to company 91003 and finished all three screens.
        assertEquals("91003", server.account(DEMO).getString("company"));
        assertTrue(orders.isFinishing() && cars.isFinishing() && payee.isFinishing());

        Intent back = next(payee);
        // The intent started after the form reopens the orders on currentId 2, the 待提货 tab, where
        // the accepted waybill shows as EWM20240002-1.
        assertEquals(2, back.getIntExtra("currentId", 0));
        MyOrderActivity again = open(MyOrderActivity.class, back);
        assertEquals("运单号 EWM20240002-1", text(row(list(again, "待提货", 1), 0), R.id.orderId));
    }

    @Test
    public void aQrWaybillsVehiclesComePageByPage() throws Exception {
        signIn();
        for (int i = 0; i < 10; i++) {
            // Ten more vehicles on 91001 make eleven with the existing one, one more than the
            // first page of ten.
            server.addDrive(DEMO, "91001", "冀A12345");
        }
        CarManagerActivity cars = open(CarManagerActivity.class,
                new Intent().putExtra("no", "EWM20240001").putExtra("name", "张师傅").putExtra("pn", DEMO));
        RecyclerView list = recycler(cars.findViewById(R.id.yRecyclerView), 10);
        toTheEndTwice(list); // the second page is asked for once
        // Settling at eleven and not more shows the second page was asked for only once.
        settlesAt(list, 11);

        // opened without a waybill number, the list has nothing to refresh
        pullDown(open(CarManagerActivity.class, new Intent()).findViewById(R.id.yRecyclerView));
    }

    // ---- a waybill's detail --------------------------------------------------------------------------------------

    @Test
    public void openWaybillDetail() {
        signIn();
        MyOrderActivity orders = orders(1);
        row(list(orders, "待承接", 2), 0).performClick();
        OrderDetailActivity detail = open(OrderDetailActivity.class, next(orders));
        // The detail loads after the screen opens, so the number is awaited before the other
        // fields are read.
        await(() -> text(detail, R.id.sno).equals("YD20240001"));
        assertEquals("待承接", text(detail, R.id.state));
        assertEquals("钢材 30吨", text(detail, R.id.goods));
        assertEquals("华北物流有限公司", text(detail, R.id.company));
    }

    // ---- helpers -------------------------------------------------------------------------------------------------

    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";

    private static MyOrderActivity orders(int tab) {
        // currentId picks the opening tab: with the QR-code tab first, 1 is "待承接", 2 "待提货", 3
        // "待运抵" and 6 "已完成".
        return open(MyOrderActivity.class, new Intent().putExtra("currentId", tab));
    }

    private void accept(String wbId) throws Exception {
        // Takes the first vehicle of the current company (empty companyId) and posts state "0",
        // which puts the waybill on the 待提货 tab where the tests then find it.
        String drive = post("/driver/drive/getDriveList", "companyId", "").getJSONArray("result").getJSONObject(0).getString("id");
        post("/driver/order/modifyState", "wbId", wbId, "driveId", drive, "state", "0", "lon", "", "lat", "");
    }

    /**
     * Longitude comes first, matching the "lon,lat" order the server stores.
     */
    private static Location fix(double lon, double lat) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(lon);
        fix.setLatitude(lat);
        return fix;
    }

    private static boolean tracked(String sno) {
        // True when any waybill tracked by LocationOpenApi has this shipping note number.
        return LocationOpenApi.getTracked().stream().map(ShippingNoteInfo::getShippingNoteNumber).anyMatch(sno::equals);
    }

    private static RecyclerView recycler(View lucky, int rows) {
        RecyclerView list = rows(lucky);
        // Waits for an exact count, so a list still loading a page is not returned early.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    private static View tab(MyOrderActivity orders, String title) {
        // A one-element array lets the lambda hand the found view out.
        View[] view = new View[1];
        await(() -> {
            for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
                // The fragments are checked again on every try, because a tab's fragment and its
                // view exist only once created; the match is the "pagerType" argument equal to the
                // title.
                if (title.equals(f.getArguments().getString("pagerType")) && f.getView() != null) {
                    view[0] = f.getView().findViewById(R.id.yRecyclerView);
                }
            }
            return view[0] != null;
        });
        return view[0];
    }

    /** The order list of a tab, once it shows this many rows. */
    private static RecyclerView list(MyOrderActivity orders, String title, int rows) {
        RecyclerView[] list = new RecyclerView[1];
        // The tab's list is looked up again on each try, so a replaced fragment view is picked up.
        await(() -> (list[0] = rows(tab(orders, title))).getAdapter() != null && list[0].getAdapter().getItemCount() == rows);
        return list[0];
    }

    private static void pullDown(MyOrderActivity orders, String title) {
        pullDown(tab(orders, title));
    }

    /** Scrolls to the end of the list, where it asks for its next page, and there once more before that page comes. */
    private static void toTheEndTwice(RecyclerView list) {
        // Waiting for row 0 makes sure the list is laid out before it is scrolled.
        row(list, 0);
        // 100000 pixels overshoots the lists here and lands on the last row; the -10/+10 pair then
        // reaches the end a second time.
        list.scrollBy(0, 100000);
        list.scrollBy(0, -10);
        list.scrollBy(0, 10);
    }

    /** The list still shows this many rows once every page asked for has come. */
    private static void settlesAt(RecyclerView list, int rows) throws InterruptedException {
        // The sleep gives a duplicate page request time to come back, and idling the main looper
        // applies it, so the exact count below would catch it.
        await(() -> list.getAdapter().getItemCount() >= rows);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    /** The dialog on top once it shows a view with this id. */
    private static Dialog dialogWith(int id) {
        // Dialogs appear one after another, so the wanted one is recognised by holding a view with
        // this id.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }
}
