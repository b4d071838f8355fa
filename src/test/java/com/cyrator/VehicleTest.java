/*
 * Robolectric tests of the vehicle and carrier-company screens: searching a plate after a first
 * login, choosing a company by typing, scanning or searching, viewing qualifications read-only,
 * switching and adding companies, and listing a company's vehicles. Tests prepare the StubServer
 * with addAccount or addDrive, sign in, and then step from screen to screen by reopening each
 * started intent. Screens opened for a result have their result fed back with receiveResult.
 * server.fail makes the server answer with an error code so failure toasts and finishing screens
 * can be checked, and fail(0) lets the following calls succeed again.
 */
package com.cyrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyrator.activitys.CompanyManageActivity;
import com.cyrator.activitys.DriverRegisterActivity;
import com.cyrator.activitys.ImproveQualificationActivity;
import com.cyrator.activitys.LoginActivity;
import com.cyrator.activitys.PerfectInfoCompanyActivity;
import com.cyrator.activitys.PerfectInfoSkPeopleActivity;
import com.cyrator.activitys.SearchActivity;
import com.cyrator.activitys.SearchCarActivity;
import com.cyrator.activitys.YunLiActivity;
import com.cyrator.modes.Company;
import com.king.zxing.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Trucks and carrier companies: find a truck, choose the company, view the qualifications, switch companies, list a
 * company's vehicles.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleTest extends Screens {

    @Test
    public void searchCarFindsAPlateAndPicksItOrAddsOne() {
        // a driver without a vehicle logs in and lands here
        server.addAccount("13900000002", "12345678", "李师傅", "110101198505051237");
        // No session is written, only the flag, so the driver must sign in through the login form.
        prefs().edit().putInt("seeXy", 1).commit();
        LoginActivity login = open(LoginActivity.class, new Intent());
        // loginStyle is tapped before the fields, so the phone and password fields are the ones
        // filled.
        click(login, R.id.loginStyle);
        type(login, R.id.pswPhone, "13900000002");
        type(login, R.id.accountPsw, "12345678");
        click(login, R.id.seeXy);
        click(login, R.id.login);
        // A driver with no vehicle is sent straight to the plate search after login.
        Intent landed = next(login);
        assertEquals(SearchCarActivity.class.getName(), landed.getComponent().getClassName());
        SearchCarActivity search = open(SearchCarActivity.class, landed);
        // Typed in lower case. The found row shows the plate in capitals.
        type(search, R.id.search, "京b67890");
        click(search, R.id.searchCar);
        View row = row(search, 0);
        assertEquals("京B67890", text(row, R.id.truckCode));
        assertEquals("已注册", text(row, R.id.status));
        // the plate is shown in capitals as typed in small letters (the field's laid-out text)
        assertEquals("京B67890", ((TextView) search.findViewById(R.id.search)).getLayout().getText().toString());

        row.performClick();
        Intent picked = next(search);
        assertEquals(PerfectInfoCompanyActivity.class.getName(), picked.getComponent().getClassName());
        // jumpTruckCode 1 marks a truck picked from the results and carries its Company; adding a
        // new truck below passes 0.
        assertEquals(1, picked.getIntExtra("jumpTruckCode", 0));
        Company truck = (Company) picked.getSerializableExtra("company");
        assertEquals("京B67890", truck.getTruckCode());
        // The picked truck's values come from the server's record, including its load.
        assertEquals("18000", truck.getTon());

        click(search, R.id.addCar);
        Intent added = next(search);
        assertEquals(PerfectInfoCompanyActivity.class.getName(), added.getComponent().getClassName());
        assertEquals(0, added.getIntExtra("jumpTruckCode", 0));

        search.onBackPressed(); // leaving the search hands back its result
        // Result code 1 is the result that leaving by back hands to the caller.
        assertEquals(1, shadowOf(search).getResultCode());
    }

    @Test
    public void companyIsTypedScannedOrSearched() {
        signIn();
        PerfectInfoCompanyActivity choose = open(PerfectInfoCompanyActivity.class,
                new Intent().putExtra("name", "张师傅").putExtra("company", new Company()));
        click(choose, R.id.next);
        // With both company fields empty, next stops at the toast and starts nothing.
        assertEquals("归属公司和企业数字码都要填写", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With the camera permission granted, the QR button starts the scanner for a result.
        click(choose, R.id.qrCodeImage);
        Intent scan = shadowOf(choose).getNextStartedActivityForResult().intent;
        CaptureActivity camera = open(CaptureActivity.class, scan);
        // The scanner's content column holds a text field and a button. The test writes the scan
        // text there and taps to return it.
        ViewGroup column = (ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
        ((TextView) column.getChildAt(0)).setText("顺达运输有限公司_91002");
        column.getChildAt(1).performClick();
        // Results are delivered by hand, since the two activities were built separately. The text
        // before the underscore fills the name, and 91002 fills the code.
        shadowOf(choose).receiveResult(scan, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals("顺达运输有限公司", text(choose, R.id.companyName));
        assertEquals("91002", text(choose, R.id.companyCode));

        click(choose, R.id.selectedCompany);
        Intent find = shadowOf(choose).getNextStartedActivityForResult().intent;
        SearchActivity search = open(SearchActivity.class, find);
        // Typing alone starts the search. Its first row is the company with id 91003.
        type(search, R.id.search, "长江");
        View row = row(search, 0);
        assertEquals("91003", text(row, R.id.id));
        row.performClick();
        // The search result is delivered to the chooser the same way as the scan result.
        shadowOf(choose).receiveResult(find, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());

        click(choose, R.id.next);
        Intent register = next(choose);
        assertEquals(DriverRegisterActivity.class.getName(), register.getComponent().getClassName());
        Company company = (Company) register.getSerializableExtra("company");
        // The searched company replaced the scanned one, so the register intent carries 91003, not
        // 91002.
        assertEquals("长江货运有限公司", company.getCompanyName());
        assertEquals("91003", company.getCompanyId());
    }

    @Test
    public void qualificationsAreShownReadOnly() {
        signIn();
        MainActivity home = open(MainActivity.class, new Intent());
        await(() -> text(home, R.id.companyName).length() > 0);
        click(home, R.id.qualification);
        ImproveQualificationActivity view = open(ImproveQualificationActivity.class, next(home));
        // The fields fill only after the detail answer arrives.
        await(() -> text(view, R.id.carCode).length() > 0);
        assertEquals("冀A12345", text(view, R.id.carCode));
        assertEquals("华北物流有限公司", text(view, R.id.guiCompany));
        assertEquals("黄色", text(view, R.id.carCodeColor));
        assertEquals("柴油", text(view, R.id.carEnergy));
        assertEquals("张师傅", text(view, R.id.skName));
        // Fields such as total weight are disabled, since the view is read-only.
        assertFalse(view.findViewById(R.id.carTotalWeight).isEnabled());

        click(view, R.id.certificatesNextStep);
        // The next step shows the second section, and commit there finishes the screen.
        assertEquals(View.VISIBLE, view.findViewById(R.id.include3).getVisibility());
        click(view, R.id.commit);
        assertTrue(view.isFinishing());
    }

    @Test
    public void companiesAreListedAndTheCurrentOneSwitched() {
        // A second company with a truck for the demo driver, so the list has two rows.
        server.addDrive(DEMO, "91002", "京B67890");
        signIn();
        CompanyManageActivity manage = open(CompanyManageActivity.class, new Intent().putExtra("company", new Company()));
        assertEquals("华北物流有限公司", text(row(manage, 0), R.id.name));
        // The current company is the first row and is checked.
        assertTrue(((CheckBox) row(manage, 0).findViewById(R.id.checkbox)).isChecked());
        assertEquals("顺达运输有限公司", text(row(manage, 1), R.id.name));

        // Checking the second row switches the current company on the server and unchecks the
        // first row.
        row(manage, 1).findViewById(R.id.checkbox).performClick();
        awaitToast("公司切换成功");
        assertEquals("91002", server.account(DEMO).getString("company"));
        assertFalse(((CheckBox) row(manage, 0).findViewById(R.id.checkbox)).isChecked());

        row(manage, 1).performClick();
        Intent vehicles = next(manage);
        assertEquals(YunLiActivity.class.getName(), vehicles.getComponent().getClassName());
        // Tapping the row itself opens that company's vehicle list with its id.
        assertEquals("91002", vehicles.getStringExtra("companyId"));
    }

    @Test
    public void aFailingBackendIsReported() throws Exception {
        server.addDrive(DEMO, "91002", "京B67890");
        signIn();
        // Read directly before failures start: the id of the first vehicle in the list fetched
        // with an empty companyId.
        String drive = post("/driver/drive/getDriveList", "companyId", "").getJSONArray("result").getJSONObject(0).getString("id");
        // From here every call gets 502, so the detail load fails and the screen finishes after
        // its toast.
        server.fail(502);
        ImproveQualificationActivity view = open(ImproveQualificationActivity.class, new Intent().putExtra("driveId", drive));
        awaitToast("获取详情失败，请重新获取");
        assertTrue(view.isFinishing());

        // Built through a controller so that its lifecycle can be stepped again later.
        ActivityController<CompanyManageActivity> manage = Robolectric.buildActivity(CompanyManageActivity.class,
                new Intent().putExtra("company", new Company())).setup();
        awaitToast("获取列表失败，请重新获取");
        // The loading dialog is closed once the list call has failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        server.fail(0);
        // With failures off, returning to the list reloads it, so the second row appears.
        manage.pause().stop().restart().resume(); // back on the list, reloaded
        View other = row(manage.get(), 1);
        // Failures are turned back on after the rows are shown, so only the switch call fails.
        server.fail(502);
        other.findViewById(R.id.checkbox).performClick();
        awaitToast("切换公司异常，请重新切换");
    }

    @Test
    public void aCompanyIsAddedWithATruckAlreadyRegistered() throws Exception {
        signIn();
        MainActivity home = open(MainActivity.class, new Intent());
        await(() -> text(home, R.id.companyName).length() > 0);
        click(home, R.id.companyManage);
        ActivityController<CompanyManageActivity> manage = Robolectric.buildActivity(CompanyManageActivity.class,
                next(home)).setup();
        click(manage.get(), R.id.add);
        // The add button starts the plate search, which is reopened here from its intent.
        SearchCarActivity search = open(SearchCarActivity.class, next(manage.get()));
        type(search, R.id.search, "京B67890");
        click(search, R.id.searchCar);
        row(search, 0).performClick();

        PerfectInfoCompanyActivity choose = open(PerfectInfoCompanyActivity.class, next(search));
        assertEquals("添加承运公司", text(choose, R.id.title));
        type(choose, R.id.companyName, "顺达运输有限公司");
        type(choose, R.id.companyCode, "91002");
        click(choose, R.id.next);
        Intent found = next(choose); // the truck is known: straight on to the payee
        assertEquals(PerfectInfoSkPeopleActivity.class.getName(), found.getComponent().getClassName());
        // jump 3 tells the payee screen it comes from adding a company.
        assertEquals(3, found.getIntExtra("jump", 0));
        PerfectInfoSkPeopleActivity payee = open(PerfectInfoSkPeopleActivity.class, found);
        type(payee, R.id.skName, "李四");
        type(payee, R.id.skID, "110101198001011232");
        type(payee, R.id.phone, "13900000009");
        // commit spaces the tap after the one-second guard on the form's button.
        commit(payee);
        awaitToast("添加成功"); // the other payee's entrust letter is signed
        // Success finishes every screen of the add flow at once.
        assertTrue(search.isFinishing() && choose.isFinishing() && payee.isFinishing());
        // The server now lists the truck under the newly added company.
        JSONObject drive = post("/driver/drive/getDriveList", "companyId", "91002").getJSONArray("result").getJSONObject(0);
        assertEquals("京B67890", drive.getString("truckCode"));

        manage.pause().stop().restart().resume(); // back on the company list, reloaded
        // The reloaded list shows the new company as the second row.
        assertEquals("顺达运输有限公司", text(row(manage.get(), 1), R.id.name));
    }

    @Test
    public void aCompanysVehiclesAreListed() {
        signIn();
        YunLiActivity list = open(YunLiActivity.class, new Intent().putExtra("companyId", "91001"));
        View row = row(list, 0);
        assertEquals("张师傅", text(row, R.id.name));
        // The phone is shown with its middle four digits masked.
        assertEquals("138****0001", text(row, R.id.phone));
        assertEquals("冀A12345", text(row, R.id.truckCode));
        assertEquals("已认证", text(row, R.id.status));

        row.performClick();
        Intent edit = next(list);
        assertEquals(DriverRegisterActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("jump", 0));
        // Tapping the row opens the vehicle's edit form with jump 1 and a non-empty driveId.
        assertTrue(edit.getStringExtra("driveId").length() > 0);
    }

    @Test
    public void aFailingVehicleListSaysSo() {
        signIn();
        // Failing before the screen opens, so its first list call fails and it finishes after the
        // toast.
        server.fail(502);
        YunLiActivity list = open(YunLiActivity.class, new Intent().putExtra("companyId", "91001"));
        awaitToast("获取列表失败，请重新获取");
        assertTrue(list.isFinishing());
    }

    @Test
    public void rowTappedWhileANewerSearchAnswersIsTheRowShown() throws InterruptedException {
        signIn();
        SearchActivity search = open(SearchActivity.class, new Intent().putExtra("jumpType", 1));
        type(search, R.id.search, "长江");
        View row = row(search, 0);
        type(search, R.id.search, "无此公司");
        // The sleep covers the second search's network time without running the main thread.
        Thread.sleep(1500); // its answer comes meanwhile; the main thread has not run since
        row.performClick();
        assertTrue(shadowOf(search).getResultIntent().getStringExtra("result").contains("91003"));
    }
}
