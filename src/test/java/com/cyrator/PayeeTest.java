/*
 * Drives the payee screens in Robolectric against the shared test server from Screens. Payees and
 * signed letters are created with post, the screens are opened with open, and rows are read with
 * row. The activity a tap starts is taken with next and opened in turn. Each test signs in first,
 * and tests that need the driver's fields in prefs also load the home screen. Results from a
 * screen started for result are handed back by hand with receiveResult, because Robolectric does
 * not deliver them between separately opened activities.
 */
package com.cyrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrator.activitys.ListPayeeActivity;
import com.cyrator.activitys.MyCardActivity;
import com.cyrator.activitys.PerfectInfoSkPeopleActivity;
import com.cyrator.activitys.SearchActivity;
import com.cyrator.activitys.SkPeopleManageActivity;
import com.cyrator.activitys.UserXYActivity;
import com.cyrator.activitys.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Payees: the list (SkPeopleManage jump 0), the entrust letters (jump 1), adding one, choosing one (ListPayee). */
@RunWith(RobolectricTestRunner.class)
public class PayeeTest extends Screens {

    /**
     * A second ID number, different from the demo driver's, for a payee who is not the driver;
     * RegistrationTest reuses it for the same purpose.
     */
    static final String OTHER_ID = "130102198503153216";

    @Test
    public void payeesListMarksTheDriverAndOpensHisCards() throws IOException {
        // home runs after signIn so that prefs hold the driver's idNo and bt before the payee list
        // compares rows against them.
        signIn();
        home();
        // The first payee is posted with only the demo mobile and card fields, the second as a
        // separate person without a card; the assertions below expect them as rows 0 and 1 in that
        // order.
        post("/driver/payee/addPayee", "mobile", DEMO, "bankNo", "6222020200000001", "sno", "102100099996", "bt", "1");
        post("/driver/payee/addPayee", "payeeName", "李四", "idNo", OTHER_ID, "mobile", "13900000002");
        SkPeopleManageActivity payees = open(SkPeopleManageActivity.class, new Intent());
        assertEquals("收款人管理", text(payees, R.id.title));
        View own = row(payees, 0);
        View other = row(payees, 1);
        // The phone is shown masked: the first three and last four digits of the demo mobile with
        // four asterisks between them.
        assertEquals("138****0001", ((TextView) own.findViewById(R.id.phone)).getText().toString());
        assertEquals(View.VISIBLE, own.findViewById(R.id.mySelf).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.mySelf).getVisibility());

        // The other payee has not signed the entrust letter, so its tap ends in that toast; only
        // the driver's own row is expected to open the card list.
        other.performClick();
        awaitToast("该收款人尚未签署代收款委托书");
        own.performClick();
        MyCardActivity cards = open(MyCardActivity.class, next(payees));
        // The first card row must carry a bank name resolved from the posted card, which was sent
        // without a bankName field.
        assertEquals("中国工商银行", ((TextView) row(cards, 0).findViewById(R.id.bankName)).getText().toString());
    }

    @Test
    public void entrustLettersComePageByPageAndOpenAsPdf() throws IOException, InterruptedException {
        signIn();
        // Eleven signed payees make the letter list longer than one page; the ID gets 3200+i and
        // the mobile 10+i appended, so i=0 gives …3200 and 13900000010, and i=10 gives …3210 and
        // 13900000020, all distinct.
        for (int i = 0; i < 11; i++) {
            String id = post("/driver/payee/addPayee", "payeeName", "收款人" + i, "idNo", "13010219850315" + (3200 + i),
                    "mobile", "139000000" + (10 + i)).getJSONObject("result").getString("id");
            post("/driver/dpagreement/sign", "payeeIdStr", id);
        }
        UserXYActivity agreements = open(UserXYActivity.class, new Intent());
        click(agreements, R.id.weiTuo);
        // The letters are shown by SkPeopleManageActivity itself, started from the agreements
        // screen with different extras.
        SkPeopleManageActivity letters = open(SkPeopleManageActivity.class, next(agreements));
        assertEquals("代收款委托书", text(letters, R.id.title));
        // In letter mode the add button is hidden.
        assertEquals(View.GONE, letters.findViewById(R.id.add).getVisibility());

        RecyclerView list = rows(letters.findViewById(R.id.yRecyclerView));
        // Reading row 0 first makes sure the first page is in the list before it is scrolled.
        row(letters, 0);
        list.scrollBy(0, 100000); // the end of the first page asks for the next
        list.scrollBy(0, -50); // up and down again before it comes: it is not asked for twice
        list.scrollBy(0, 50);
        // The sleep gives the second page time to arrive before row 10 is read.
        Thread.sleep(500);
        row(letters, 10).performClick(); // the eleventh came with the second page
        // Exactly 11 shows the second page was appended once and nothing was repeated.
        assertEquals(11, list.getAdapter().getItemCount());
        assertPdf(open(WebViewActivity.class, next(letters)), "代收款委托书");
    }

    @Test
    public void addedPayeeIsListedWithItsSignedLetter() throws InterruptedException {
        signIn();
        // Built with a controller rather than open so the same instance can be taken through pause
        // and resume after the form finishes.
        ActivityController<SkPeopleManageActivity> controller = Robolectric.buildActivity(SkPeopleManageActivity.class,
                new Intent(app(), SkPeopleManageActivity.class)).setup();
        SkPeopleManageActivity payees = controller.get();
        // Waiting for row 0 makes sure the list has loaded before add is tapped.
        row(payees, 0);
        click(payees, R.id.add);
        PerfectInfoSkPeopleActivity form = open(PerfectInfoSkPeopleActivity.class,
                shadowOf(payees).getNextStartedActivityForResult().intent);
        assertEquals("添加收款人", text(form, R.id.title));
        type(form, R.id.skName, "李四");
        type(form, R.id.skID, OTHER_ID);
        type(form, R.id.phone, "13900000002");
        commit(form);
        awaitToast("添加成功");
        // A successful add finishes the form.
        assertTrue(form.isFinishing());

        // Going through stop and restart brings the list back through resume, after which the new
        // payee is expected as row 1.
        controller.pause().stop().restart().resume();
        View added = row(payees, 1);
        assertEquals("李四", ((TextView) added.findViewById(R.id.name)).getText().toString());
        // checkXY on a row opens that payee's signed letter in the PDF viewer.
        added.findViewById(R.id.checkXY).performClick();
        assertPdf(open(WebViewActivity.class, next(payees)), "代收款委托书");
    }

    @Test
    public void payeeFormSaysWhatIsMissingAndLetsGo() throws InterruptedException {
        signIn();
        // jump 0 opens the form for adding a payee; the ID field is left empty, so commit must
        // stop at the ID check.
        PerfectInfoSkPeopleActivity form = open(PerfectInfoSkPeopleActivity.class, new Intent().putExtra("jump", 0));
        type(form, R.id.skName, "李四");
        type(form, R.id.phone, "13900000002");
        commit(form);
        awaitToast("请填入身份证号");
        // The latest dialog is not showing, so a failed check leaves no loading dialog over the
        // form.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void chosenPayeeComesBackToTheForm() throws IOException {
        signIn();
        // The payee carries a full card (number, sno, branch address and bt), which the chooser
        // must hand back to the form.
        post("/driver/payee/addPayee", "payeeName", "李四", "idNo", OTHER_ID, "mobile", "13900000002",
                "bankNo", "6222020200000001", "sno", "102100099996", "address", "中国工商银行北京朝阳支行", "bt", "1");
        PerfectInfoSkPeopleActivity form = open(PerfectInfoSkPeopleActivity.class,
                new Intent().putExtra("jump", 3).putExtra("addCompany", 1));
        click(form, R.id.selected);
        IntentForResult chooser = shadowOf(form).getNextStartedActivityForResult();
        ListPayeeActivity list = open(ListPayeeActivity.class, chooser.intent);
        // The bank label is the bank name followed by the card's last four digits:
        // 6222020200000001 gives (0001).
        assertEquals("中国工商银行(0001)", ((TextView) row(list, 0).findViewById(R.id.bankID)).getText().toString());
        row(list, 0).performClick();
        // The row is looked up again on every poll, since the list may rebind it after the tap.
        await(() -> ((CheckBox) row(list, 0).findViewById(R.id.checkbox)).isChecked());
        click(list, R.id.confirm);

        // The chooser answers with result code 3.
        assertEquals(3, shadowOf(list).getResultCode());
        // The result is delivered to the form by hand; the form then fills the name, ID, branch
        // and card number from it.
        shadowOf(form).receiveResult(chooser.intent, 3, shadowOf(list).getResultIntent());
        assertEquals("李四", text(form, R.id.skName));
        assertEquals(OTHER_ID, text(form, R.id.skID));
        assertEquals("中国工商银行北京朝阳支行", text(form, R.id.zhiBank));
        assertEquals("6222020200000001", text(form, R.id.bankID));
    }

    @Test
    public void failingPayeeListsSaySo() {
        signIn();
        // Both list screens are opened while the server is set to fail with 502, and each must
        // show the same failure toast.
        server.fail(502);
        open(SkPeopleManageActivity.class, new Intent());
        awaitToast("获取列表失败，请重新获取");
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog is gone
        // Clearing the toasts keeps the first screen's toast from satisfying the wait for the
        // second.
        ShadowToast.reset();
        open(ListPayeeActivity.class, new Intent());
        awaitToast("获取列表失败，请重新获取");
    }

    // ---- shared with CardTest --------------------------------------------------------------------------------

    /** The home screen, loaded: it keeps the driver (skName, skPhone, idNo) and the account type (bt) in prefs. */
    static void home() {
        open(MainActivity.class, new Intent());
        // The empty-string defaults make a missing key count as not loaded yet, so the wait ends
        // only once both idNo and bt have been stored.
        await(() -> prefs().getString("idNo", "").length() > 0 && prefs().getString("bt", "").length() > 0);
    }

    /**
     * Collects depth-first, the root before its children and the children in order; for a
     * LinearLayout holding two TextViews, asking for TextView returns both, and asking for View
     * returns the layout and then both.
     */
    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Picks the first row the search the screen started finds for the query, and hands it back to the screen. */
    static void pick(Activity from, int jumpType, String query) {
        // The search was started for result, so it is taken from that queue; its jumpType extra
        // must match, and a missing extra reads as 0.
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(jumpType, started.intent.getIntExtra("jumpType", 0));
        SearchActivity search = open(SearchActivity.class, started.intent);
        type(search, R.id.search, query);
        row(search, 0).performClick();
        // The search screen's own result code and intent are handed back to the screen that
        // started it.
        shadowOf(from).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    /** An agreement opened under its title: the PDF is fetched and shown (the stand-in viewer gives its page count). */
    static void assertPdf(WebViewActivity letter, String title) {
        assertEquals(title, text(letter, R.id.title));
        // The viewer must be visible before its contents are polled.
        assertEquals(View.VISIBLE, letter.findViewById(R.id.pdfView).getVisibility());
        // Polls every text view under pdfView until one shows the single-page count.
        await(() -> views(letter.findViewById(R.id.pdfView), TextView.class).stream()
                .anyMatch(t -> t.getText().toString().equals("PDF，共 1 页")));
    }
}
