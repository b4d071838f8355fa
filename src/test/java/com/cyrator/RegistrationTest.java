/*
 * Walks a driver through registering a vehicle in Robolectric against the shared test server.
 * driver() creates an account and stores its token, and papers() fills a Company with what the
 * papers screen would pass on, so the payee form can be tested without the photo screen. Each
 * photo slot is answered with a freshly written JPEG, either through PictureSelectActivity or
 * directly with an imagesList extra, depending on which picker the slot starts. editVehicle chains
 * the company's vehicle list, the register screen and the payee form for the demo driver. The
 * tests check toasts, the intents each screen starts and the server's stored trucks.
 */
package com.cyrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyrator.activitys.DriverRegisterActivity;
import com.cyrator.activitys.MyCardActivity;
import com.cyrator.activitys.MyOrderActivity;
import com.cyrator.activitys.PerfectInfoSkPeopleActivity;
import com.cyrator.activitys.SkPeopleManageActivity;
import com.cyrator.activitys.YunLiActivity;
import com.cyrator.modes.Company;
import com.wildma.pictureselector.PictureSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * A driver's vehicle registration: the papers and the vehicle (DriverRegisterActivity), the payee and the submission
 * (PerfectInfoSkPeopleActivity), and the edit of a registered vehicle.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends Screens {

    private static final String MOBILE = "13900000002";
    private static final String ID_NO = "110101198505051237";
    /**
     * Every photo slot on the register screen: pick checks that only the tapped slot stays
     * enabled, and the failure test checks that all of them are enabled again.
     */
    private static final int[] SLOTS = {R.id.zID, R.id.fID, R.id.carZID, R.id.carFID, R.id.jiaID, R.id.yunID,
            R.id.driverID, R.id.xyPhoto};

    /**
     * The shadow application grants runtime permissions and exposes the latest popup window for
     * choose.
     */
    private final ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());

    /** A driver without a vehicle, logged in, and the company as the login and company screens hand it on. */
    private Company driver() {
        server.addAccount(MOBILE, "12345678", "李师傅", ID_NO);
        // commit rather than apply, so the phone and token are written before the next screen
        // reads them.
        prefs().edit().putString("phone", MOBILE).putString("token", server.login(MOBILE)).commit();
        // The company id 91001 is the one editVehicle later opens the vehicle list with.
        Company company = new Company();
        company.setIdNo(ID_NO);
        company.setDriveName("李师傅");
        company.setCompanyName("华北物流有限公司");
        company.setCompanyId("91001");
        return company;
    }

    /** What DriverRegisterActivity hands on for a new vehicle: the papers uploaded, the vehicle entered. */
    private static Intent papers(Company c) {
        // The file-name prefixes 2- and 5- are what the papers test later expects in the Company
        // handed on from the register screen.
        c.setIdFront("https://app.example/files/2-a.jpg");
        c.setIdBack("https://app.example/files/2-b.jpg");
        c.setDl1("https://app.example/files/6-c.jpg");
        c.setDl2("https://app.example/files/6-d.jpg");
        c.setDrivePic("https://app.example/files/6-e.jpg");
        c.setLicence("https://app.example/files/5-f.jpg");
        c.setTruckCode("冀C54321");
        c.setTruckColor("1");
        c.setVet("E");
        c.setTon("25000");
        // jump 3 and type 0 match what the register screen was seen to hand on in the papers test.
        return new Intent().putExtra("name", "李师傅").putExtra("jump", 3).putExtra("company", c).putExtra("type", 0);
    }

    /** Taps a photo slot and answers the picker it opens with a new JPEG; waits until the upload shows in the slot. */
    private static void photo(Activity screen, int slot) throws Exception {
        int toasts = pick(screen, slot);
        // The count taken before the result was delivered keeps an upload toast from an earlier
        // slot from satisfying this wait.
        await(() -> ShadowToast.shownToastCount() > toasts && "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> ((ImageView) screen.findViewById(slot)).getDrawable() != null);
    }

    /** Taps a photo slot and answers the picker it opens with a new JPEG: the number of toasts shown before. */
    private static int pick(Activity screen, int slot) throws Exception {
        click(screen, slot);
        for (int other : SLOTS) {
            // one pick at a time: the other slots wait until this photo is uploaded
            assertEquals(other == slot, screen.findViewById(other).isEnabled());
        }
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        // A new 40×30 RGB image is written as a JPEG into the app's cache directory for every
        // pick.
        File jpeg = File.createTempFile("photo", ".jpg", app().getCacheDir());
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        Intent picked;
        // PictureSelectActivity in turn asks the system for an image and is answered with the
        // file's URI, and its own result is passed on; any other picker is answered directly with
        // the path in an imagesList extra.
        if (picker.getComponent().getClassName().equals(PictureSelectActivity.class.getName())) {
            PictureSelectActivity selector = open(PictureSelectActivity.class, picker);
            Intent system = shadowOf(selector).getNextStartedActivityForResult().intent;
            shadowOf(selector).receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
            picked = shadowOf(selector).getResultIntent();
        } else {
            picked = new Intent().putExtra("imagesList", new ArrayList<>(List.of(jpeg.getPath())));
        }
        // Read just before the result is delivered, so every toast from the upload comes after
        // this count.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, picked);
        return toasts;
    }

    /** Picks an item of a PopupWindowCheckChoose list. */
    private void choose(Activity screen, int field, String item) {
        click(screen, field);
        // The list of items is the popup content's second child, and the item is clicked at the
        // position its text has in the adapter.
        ListView items = (ListView) ((ViewGroup) shadowApp.getLatestPopupWindow().getContentView()).getChildAt(1);
        items.performItemClick(null, ((ArrayAdapter<String>) items.getAdapter()).getPosition(item), 0);
    }

    /** Taps "next step" once the screen has waited for its images to load (2.5 s). */
    private static void nextStep(Activity register) {
        // Each try clears the toasts and taps again, so only that tap's toast is checked; the wait
        // ends when the tap no longer says the images are still loading, including when it shows
        // no toast at all.
        await(() -> {
            ShadowToast.reset();
            click(register, R.id.certificatesNextStep);
            return !"加载图片中，请稍等".equals(ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void papersAreUploadedAndTheVehicleEntered() throws Exception {
        Company driver = driver();
        driver.setIdFront("https://app.example/files/2-old.jpg"); // an ID photo of an earlier try, gone since
        DriverRegisterActivity register;
        // The screen is opened and tapped while the test holds the server's lock, and the drawable
        // is still null after 2.6 s, so next step has to refuse for the missing front ID photo.
        synchronized (server) { // the server is slow: the photo is still loading when the 2.5 s are over
            register = open(DriverRegisterActivity.class, new Intent().putExtra("name", "李师傅").putExtra("company", driver));
            Thread.sleep(2600);
            assertNull(((ImageView) register.findViewById(R.id.zID)).getDrawable());
            click(register, R.id.certificatesNextStep);
        }
        assertEquals("请上传身份证正面图片", ShadowToast.getTextOfLatestToast());

        // Storage permissions alone are granted first, so the zID slot starts the picker that is
        // answered with imagesList.
        shadowApp.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        photo(register, R.id.zID); // without the camera: the image picker
        shadowApp.grantPermissions(Manifest.permission.CAMERA);
        for (int slot : new int[]{R.id.fID, R.id.carZID, R.id.carFID, R.id.jiaID, R.id.yunID}) {
            photo(register, slot); // PictureSelector
        }
        // With all six photos uploaded, next step reaches the plate check.
        click(register, R.id.certificatesNextStep);
        assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());

        type(register, R.id.carCode, "冀C54321");
        type(register, R.id.carTotalWeight, "25000");
        // The handed-on Company below shows the chosen color as "1" and the energy as "E".
        choose(register, R.id.selectColor, "蓝色");
        choose(register, R.id.selectType, "天然气");
        assertEquals("天然气", text(register, R.id.carEnergy));
        click(register, R.id.certificatesNextStep);
        Intent payee = next(register);
        assertEquals(PerfectInfoSkPeopleActivity.class.getName(), payee.getComponent().getClassName());
        // type 0 is carried to the payee form unchanged.
        assertEquals(0, payee.getIntExtra("type", -1));
        Company company = (Company) payee.getSerializableExtra("company");
        assertEquals("冀C54321", company.getTruckCode());
        assertEquals("1", company.getTruckColor());
        assertEquals("E", company.getVet());
        assertTrue(company.getIdFront().startsWith("https://app.example/files/2-"));
        assertTrue(company.getLicence().startsWith("https://app.example/files/5-"));
    }

    @Test
    public void payeeIsEnteredAndTheRegistrationSubmitted() throws Exception {
        PerfectInfoSkPeopleActivity payee = open(PerfectInfoSkPeopleActivity.class, papers(driver()));
        // The form is prefilled from the Company: the driver's name, the ID number and the
        // logged-in mobile.
        assertEquals("李师傅", text(payee, R.id.skName));
        assertEquals(ID_NO, text(payee, R.id.skID));
        assertEquals(MOBILE, text(payee, R.id.phone));
        commit(payee);

        // Submitting for the driver as his own payee goes straight on to MainActivity.
        Intent home = next(payee);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MainActivity main = open(MainActivity.class, home);
        // The home screen shows the company once it has loaded the registration, and the server
        // stores the entered tonnage.
        await(() -> text(main, R.id.companyName).equals("华北物流有限公司"));
        assertEquals("25000", server.truck("冀C54321").getString("ton"));
    }

    @Test
    public void aRegistrationWithAnotherPayeeSignsHisLetter() throws Exception {
        PerfectInfoSkPeopleActivity payee = open(PerfectInfoSkPeopleActivity.class, papers(driver()));
        // receiver switches the form to another person as payee, whose letter must be signed,
        // hence the add toast.
        click(payee, R.id.receiver);
        type(payee, R.id.skName, "王五");
        type(payee, R.id.skID, PayeeTest.OTHER_ID);
        type(payee, R.id.phone, "13900000003");
        commit(payee);
        assertEquals(MainActivity.class.getName(), next(payee).getComponent().getClassName());
        awaitToast("添加成功");

        SkPeopleManageActivity payees = open(SkPeopleManageActivity.class, new Intent());
        // The two payees' order in the list is not fixed, so the other payee's row is found by
        // name.
        View other = "王五".equals(text(row(payees, 0), R.id.name)) ? row(payees, 0) : row(payees, 1);
        other.performClick();
        // With his letter signed, tapping the other payee opens the card list instead of the
        // unsigned-letter toast.
        assertEquals(MyCardActivity.class.getName(), next(payees).getComponent().getClassName());
    }

    @Test
    public void aRegistrationForAQrWaybillTakesTheWaybill() throws Exception {
        // QR_JUMP 2 with a waybill number makes the submission take that waybill and go on to the
        // orders screen.
        PerfectInfoSkPeopleActivity payee = open(PerfectInfoSkPeopleActivity.class,
                papers(driver()).putExtra("QR_JUMP", 2).putExtra("no", "EWM20240001"));
        // An empty name is rejected first, even though the ID and mobile are valid.
        type(payee, R.id.skName, "");
        type(payee, R.id.skID, ID_NO);
        type(payee, R.id.phone, MOBILE);
        commit(payee);
        assertEquals("请填入收款人姓名", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no spinner left over the form
        type(payee, R.id.skName, "李师傅");
        commit(payee);
        awaitToast("承接成功");
        Intent orders = next(payee);
        assertEquals(MyOrderActivity.class.getName(), orders.getComponent().getClassName());
        // The orders screen is opened on currentId 2.
        assertEquals(2, orders.getIntExtra("currentId", 0));
    }

    @Test
    public void payeeMistakesShowTheirMessages() throws Exception {
        PerfectInfoSkPeopleActivity payee = open(PerfectInfoSkPeopleActivity.class, papers(driver()));
        click(payee, R.id.receiver); // another person receives the freight: the fields are cleared
        // A seven-digit mobile fails the length check before the name is looked at.
        type(payee, R.id.phone, "1390000");
        commit(payee);
        assertEquals("手机号位数不够", ShadowToast.getTextOfLatestToast());

        type(payee, R.id.phone, "13900000003");
        commit(payee);
        assertEquals("请填入收款人姓名", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no spinner left over the form

        type(payee, R.id.skName, "王五");
        // A 14-digit ID passes the empty check but fails the format check.
        type(payee, R.id.skID, "11010119900101");
        commit(payee);
        awaitToast("身份证号格式不正确");
    }

    @Test
    public void failuresAreReportedAndFreeThePhotoSlots() throws Exception {
        signIn();
        // The first drive of the signed-in driver, listed with an empty companyId, supplies a real
        // driveId for the detail request.
        String drive = post("/driver/drive/getDriveList", "companyId", "").getJSONArray("result").getJSONObject(0).getString("id");
        server.fail(502);
        // jump 1 with a driveId makes the register screen fetch that drive's details, which fail
        // here.
        DriverRegisterActivity register = open(DriverRegisterActivity.class, new Intent().putExtra("jump", 1).putExtra("driveId", drive));
        awaitToast("获取详情失败，请重新获取");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // fail(0) lets the server answer again, so the upload reaches it and is refused only for
        // the lapsed token.
        server.fail(0);
        prefs().edit().putString("token", "lapsed").commit(); // the session has run out: the upload is refused
        shadowApp.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        // pick is used instead of photo because the upload fails; the slots must all be enabled
        // again afterwards.
        pick(register, R.id.zID);
        awaitToast("登录已失效，请重新登录");
        for (int slot : SLOTS) {
            assertTrue(register.findViewById(slot).isEnabled());
        }
    }

    /** The demo driver's vehicle opened for editing from the company's vehicle list, its papers completed: the payee form. */
    private PerfectInfoSkPeopleActivity editVehicle() throws Exception {
        // Row 0 of company 91001's vehicle list is the demo driver's vehicle.
        YunLiActivity list = open(YunLiActivity.class, new Intent().putExtra("companyId", "91001"));
        row(list, 0).performClick();
        DriverRegisterActivity register = open(DriverRegisterActivity.class, next(list));
        // The plate appearing shows the vehicle's details have loaded into the form.
        await(() -> text(register, R.id.carCode).equals("冀A12345"));
        shadowApp.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        for (int slot : new int[]{R.id.zID, R.id.fID, R.id.jiaID}) {
            photo(register, slot); // the demo driver's own papers were never uploaded
        }
        // The new tonnage is checked on the server after the payee form is committed.
        type(register, R.id.carTotalWeight, "48000");
        nextStep(register);

        return open(PerfectInfoSkPeopleActivity.class, next(register));
    }

    @Test
    public void aRegisteredVehicleIsEdited() throws Exception {
        signIn();
        PerfectInfoSkPeopleActivity payee = editVehicle();
        assertEquals("张师傅", text(payee, R.id.skName));
        type(payee, R.id.skName, "李四");
        type(payee, R.id.skID, "110101198001011232");
        type(payee, R.id.phone, "13900000009");
        commit(payee);
        // The assertion then reads the tonnage entered on the register screen back from the
        // server.
        awaitToast("添加成功"); // the changed drive's new payee signs the entrust letter
        assertEquals("48000", server.truck("冀A12345").getString("ton"));
    }

    @Test
    public void anEditedVehicleKeepsItsRenewedCard() throws Exception {
        signIn();
        // The demo driver gets a payee card with bank name, branch address and bank codes, which
        // the edit form is expected to prefill.
        post("/driver/payee/addPayee", "mobile", DEMO, "bankName", "中国工商银行", "bankNo", "6222020100000001",
                "sno", "102100099996", "address", "中国工商银行石家庄中山路支行", "bnkcode", "102121000101", "bt", "1");
        PerfectInfoSkPeopleActivity payee = editVehicle();
        assertEquals("6222020100000001", text(payee, R.id.bankID));
        // Only the card number changes; the bank name and branch stay as prefilled.
        type(payee, R.id.bankID, "6222020100000002"); // a new card of the same branch: the form sends it by its codes
        commit(payee);
        // The form finishes once the edit is saved, before the vehicle is opened again.
        await(payee::isFinishing);

        payee = editVehicle();
        // Reopening the edit shows the new card number together with the unchanged bank name and
        // branch.
        assertEquals("6222020100000002", text(payee, R.id.bankID));
        assertEquals("中国工商银行", text(payee, R.id.bankName));
        assertEquals("中国工商银行石家庄中山路支行", text(payee, R.id.zhiBank));
    }
}
