/*
 * Robolectric tests that drive the wallet screens against the `server` object, using the helpers
 * this class inherits from Screens (signIn, open, click, type, await, post, next). Each test signs
 * in as DEMO and sets up server state with direct posts: a pay password, a bound card, earlier
 * withdrawals. It then opens an activity and polls its views, because balances and lists arrive
 * asynchronously. A screen opened from another is given the intent that screen started (next), and
 * activity results are handed back with receiveResult. `server.fail(code)` makes requests fail
 * until it is set back with `fail(0)`.
 */
package com.cyrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrator.activitys.ForgotActivity;
import com.cyrator.activitys.MyCardActivity;
import com.cyrator.activitys.SetTransactionActivity;
import com.cyrator.activitys.WalletManageActivity;
import com.cyrator.activitys.WithdrawalActivity;
import com.cyrator.activitys.WithdrawalRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The wallet: balances and the default account, withdrawing to a bound card, the pay password, the history.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest extends Screens {

    /**
     * Card number bound by bindCard; its last four digits, 1234, are what the bank labels show in
     * brackets.
     */
    private static final String CARD = "6222020200001234";

    // ---- the wallet's balances and the default account ----

    @Test
    public void walletShowsTheHomeBalancesAndKeepsTheDefaultAccount() {
        signIn();
        MainActivity home = open(MainActivity.class, new Intent());
        SharedPreferences sp = prefs();
        // bt, the account type the wallet falls back on, is written on the main thread after a balance comes
        await(() -> sp.getString("zsBalance", "").length() > 0 && sp.getString("bt", "").equals("1"));
        // Both preferences must be written before the wallet opens, or it would read an empty
        // balance or account type.
        click(home, R.id.wallet);
        WalletManageActivity wallet = open(WalletManageActivity.class, next(home));
        // The wallet shows 1000.00 for the first account and 0.00 for the second; with no choice
        // made yet, the first box is the checked one.
        assertEquals("¥ 1000.00", text(wallet, R.id.money1));
        assertEquals("¥ 0.00", text(wallet, R.id.money2));
        assertTrue(((CheckBox) wallet.findViewById(R.id.checkbox1)).isChecked());

        // Tapping the second box stores "2" under defBt and unchecks the first, so the boxes act
        // as a single choice.
        click(wallet, R.id.checkbox2);
        assertEquals("2", sp.getString("defBt", ""));
        assertTrue(!((CheckBox) wallet.findViewById(R.id.checkbox1)).isChecked());
        // the withdrawal screen now draws on the chosen account
        WithdrawalActivity w = open(WithdrawalActivity.class, new Intent());
        // ￥0.00 is the second account's balance, which shows that the withdrawal screen reads
        // defBt rather than bt.
        await(() -> text(w, R.id.totalBalance).equals("￥0.00"));
    }

    // ---- withdraw to a bound card ----

    @Test
    public void withdrawToABoundCard() throws IOException {
        signIn();
        // Setting the pay password and card on the server first means the screen finds both
        // already in place.
        post("/driver/addPayPwd", "pwd", "123456");
        bindCard();
        WithdrawalActivity w = open(WithdrawalActivity.class, new Intent().putExtra("name", "张师傅"));
        // the server asks for both agreements: each is signed from its page
        await(() -> agreements().size() == 2);
        for (Dialog agreement : agreements()) {
            // a link in the page: the token goes with it only to the agreements' own site
            WebView page = agreement.findViewById(R.id.webView);
            // A host other than the agreements' must not get the stored token as an extra header.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://elsewhere.example/");
            assertFalse(shadowOf(page).getLastAdditionalHttpHeaders().containsKey("token"));
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://api.service.example/driver/agreement/payee/agreement");
            assertEquals(prefs().getString("token", ""), shadowOf(page).getLastAdditionalHttpHeaders().get("token"));
            // Tapping yes signs that page; once both are signed, no web-view dialog is left and
            // the server records both flags.
            agreement.findViewById(R.id.yes).performClick();
        }
        await(() -> agreements().isEmpty());
        assertTrue(server.account(DEMO).getBooleanValue("payeeSigned") && server.account(DEMO).getBooleanValue("spSigned"));
        // The balance is awaited only after signing.
        await(() -> text(w, R.id.totalBalance).equals("￥1000.00"));

        click(w, R.id.selectedBank);
        pickCard();
        // The picker's first card shows its bank name with CARD's last four digits.
        assertEquals("中国工商银行（1234）", text(w, R.id.bank));
        type(w, R.id.withdrawalMoney, "100");
        assertEquals("0元", text(w, R.id.procedures));   // the first withdrawal of the day is free
        // Writes straight into the password widget instead of typing digit by digit.
        payPassword(w, "123456");
        // The code left from binding is remembered so the wait can tell when a fresh code has been
        // sent.
        String bindCode = server.lastSms(DEMO);
        click(w, R.id.getCode);
        await(() -> !bindCode.equals(server.lastSms(DEMO)));
        type(w, R.id.code, server.lastSms(DEMO));
        // Every request now answers 502, so the first commit fails.
        server.fail(502);
        click(w, R.id.commit);
        awaitToast("提现失败，请重新提现"); // a failing gateway is told, and the next tap is taken
        server.fail(0);
        click(w, R.id.commit);
        // 1000 − 100 = 900, and a dialog with a yes button confirms the withdrawal.
        await(() -> text(w, R.id.totalBalance).equals("￥900.00") && shown(R.id.yes) != null);

        // the next one that day pays the bank's fee
        await(() -> {
            type(w, R.id.withdrawalMoney, "100");
            return text(w, R.id.procedures).equals("0.5元");
        });
        click(w, R.id.withdrawalRecord);
        WithdrawalRecordActivity record = open(WithdrawalRecordActivity.class, next(w));
        // One row only: the attempt that got a 502 left no record.
        await(() -> rows(record.findViewById(R.id.yRecyclerView)).getAdapter().getItemCount() == 1);
    }

    // ---- set a pay password from the withdrawal screen, then reach the forgot-password screen ----

    @Test
    public void setThePayPasswordThenOpenForgot() {
        signIn();
        WithdrawalActivity w = open(WithdrawalActivity.class, new Intent());
        // The label reads "设置密码" while the account has no pay password.
        await(() -> text(w, R.id.forgotPsw).equals("设置密码"));
        click(w, R.id.forgotPsw);
        // The set-password screen is started for a result with request code 1.
        IntentForResult set = shadowOf(w).getNextStartedActivityForResult();
        assertEquals(1, set.requestCode);
        SetTransactionActivity s = open(SetTransactionActivity.class, set.intent);
        type(s, R.id.changePsw, "654321");
        type(s, R.id.oncePsw, "654321");
        click(s, R.id.button);
        // The screen finishes only after the server has stored the new password.
        await(s::isFinishing);
        assertEquals("654321", server.account(DEMO).getString("payPwd"));

        // Robolectric does not route results between activities opened separately, so the result
        // is delivered by hand.
        shadowOf(w).receiveResult(set.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        // With a password now set, the same view reads "忘记密码" and opens ForgotActivity instead.
        await(() -> text(w, R.id.forgotPsw).equals("忘记密码"));
        click(w, R.id.forgotPsw);
        ForgotActivity forgot = open(ForgotActivity.class, next(w));
        // The forgot screen starts with the signed-in phone number filled in.
        assertEquals(DEMO, text(forgot, R.id.phone));
    }

    // ---- the withdrawal history, page by page ----

    @Test
    public void historyLoadsPageByPage() throws IOException, InterruptedException {
        signIn();
        post("/driver/addPayPwd", "pwd", "123456");
        String card = bindCard();
        // Eleven withdrawals of 10 each; every cash request uses the fresh code that cashSms has
        // just sent.
        for (int i = 0; i < 11; i++) {
            post("/driver/bank/cashSms", "bankId", card, "pwd", "123456", "money", "10", "bt", "1");
            post("/driver/bank/cash", "bankId", card, "pwd", "123456", "money", "10", "bt", "1", "smsCode", server.lastSms(DEMO));
        }
        WithdrawalRecordActivity record = open(WithdrawalRecordActivity.class, new Intent());
        RecyclerView list = rows(record.findViewById(R.id.yRecyclerView));
        // The first page holds 10 rows, so the eleventh record needs a second page.
        await(() -> list.getAdapter().getItemCount() == 10);
        // a refresh while the next page is on its way: both answers are listed, each once
        list.scrollBy(0, 100000);
        list.scrollBy(0, -100000);
        pullDown(record.findViewById(R.id.yRecyclerView));
        // The requests run in real time, so the test pauses before polling.
        Thread.sleep(500);
        // 10 rows from the refresh plus 1 from page two makes 11, not 12 or 21.
        await(() -> list.getAdapter().getItemCount() == 11);

        // up and down at the end again before the next page comes: that page is asked for once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        pullDown(record.findViewById(R.id.yRecyclerView));
        // A new pull brings the list back to the first 10 rows.
        await(() -> list.getAdapter().getItemCount() == 10);
        // Reaching the end, leaving it by 50 pixels and coming back touches the end twice before
        // page two answers.
        list.scrollBy(0, 100000);
        list.scrollBy(0, -50);
        list.scrollBy(0, 50);
        Thread.sleep(500);
        // Eleven rows: page two was appended once.
        await(() -> list.getAdapter().getItemCount() == 11);
        // Position 9 is the tenth row; every withdrawal here looks alike.
        View row = list.getLayoutManager().findViewByPosition(9);
        assertEquals("中国工商银行(1234)", ((TextView) row.findViewById(R.id.bank)).getText().toString());
        assertEquals("+￥10.00", ((TextView) row.findViewById(R.id.money)).getText().toString());
    }

    // ---- mistakes the withdrawal screen checks for ----

    @Test
    public void withdrawalMistakesShowTheirMessages() throws IOException {
        signIn();
        post("/driver/addPayPwd", "pwd", "123456");
        WithdrawalActivity w = open(WithdrawalActivity.class, new Intent());
        // The screen is usable only once the balance has loaded.
        await(() -> text(w, R.id.totalBalance).equals("￥1000.00"));
        click(w, R.id.selectedBank);
        // With no card bound, tapping the bank gives this toast; the picker still opens, and its
        // add button is used next.
        awaitToast("尚未绑定银行卡，请前往银行卡列表绑定");

        // the picker's "add" opens the cards; back from them, the picker opens again (result 2)
        shown(R.id.lv_list).findViewById(R.id.add).performClick();
        IntentForResult cards = shadowOf(w).getNextStartedActivityForResult();
        // The card list is started with request code 2.
        assertEquals(2, cards.requestCode);
        // The card is bound on the server before the card screen opens, so the picker will list
        // it.
        bindCard();
        MyCardActivity m = open(MyCardActivity.class, cards.intent);
        m.finish();
        // Passing the card screen's result back makes the withdrawal screen open the picker again,
        // which pickCard waits for.
        shadowOf(w).receiveResult(cards.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
        pickCard();

        payPassword(w, "123456");
        // 5000 is over the 1000 balance.
        type(w, R.id.withdrawalMoney, "5000");
        click(w, R.id.commit);
        // The toast is read at once after the click, so these checks happen on the screen before
        // any request; the missing code is caught first.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(w, R.id.code, "000000");
        click(w, R.id.commit);
        // With any code filled in, the amount check reports the excess.
        assertEquals("提现超额", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailingBalanceClosesTheScreen() {
        signIn();
        // The balance request fails too, so the screen toasts and finishes itself.
        server.fail(502);
        WithdrawalActivity w = open(WithdrawalActivity.class, new Intent());
        await(() -> ShadowToast.showedToast("获取失败，请重新获取") && w.isFinishing());
    }

    @Test
    public void amountsOverTheBalanceAreCutToItInCents() throws IOException {
        signIn();
        post("/driver/addPayPwd", "pwd", "123456");
        String card = bindCard();
        // Withdrawing 998.87 from 1000 leaves 1.13.
        post("/driver/bank/cashSms", "bankId", card, "pwd", "123456", "money", "998.87", "bt", "1");
        post("/driver/bank/cash", "bankId", card, "pwd", "123456", "money", "998.87", "bt", "1", "smsCode", server.lastSms(DEMO));
        WithdrawalActivity w = open(WithdrawalActivity.class, new Intent());
        await(() -> text(w, R.id.totalBalance).equals("￥1.13"));
        await(() -> {
            type(w, R.id.withdrawalMoney, "5");
            return text(w, R.id.procedures).equals("0.5元"); // not the day's first: the fee is 0.5
        });
        // Moving focus from the amount field to the code field cuts the amount of 5 down to 0.63,
        // which is 1.13 minus the 0.50 fee.
        w.findViewById(R.id.withdrawalMoney).requestFocus();
        w.findViewById(R.id.code).requestFocus();
        assertEquals("0.63", text(w, R.id.withdrawalMoney));
        // Withdraw-all gives the same 0.63: the balance less the fee.
        click(w, R.id.withdrawalAll);
        assertEquals("0.63", text(w, R.id.withdrawalMoney));
    }

    // ---- helpers ----

    /** A card of the driver's own for wallet "1", bound with its SMS code as the card screens do; its id. */
    private String bindCard() throws IOException {
        post("/driver/payee/addPayee", "bankNo", CARD, "sno", "102100099996", "bt", "1");
        // The first entry of the list is taken; each test here binds at most one card.
        String id = post("/driver/bank/bankList", "payeeId", "", "bt", "1").getJSONArray("result").getJSONObject(0).getString("id");
        post("/driver/bank/auditSms", "id", id);
        // The audit is confirmed with the SMS code that auditSms just sent.
        post("/driver/bank/audit", "id", id, "code", server.lastSms(DEMO));
        return id;
    }

    /** The newest showing dialog that holds the view. */
    private static Dialog shown(int id) {
        // Walking backwards returns the most recent match; dismissed dialogs can stay in the list,
        // hence the isShowing check; null when none matches.
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).isShowing() && all.get(i).findViewById(id) != null) {
                return all.get(i);
            }
        }
        return null;
    }

    /**
     * Showing dialogs that hold a web view, which are the agreement pages; empty once every one is
     * signed.
     */
    private static List<Dialog> agreements() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.webView) != null)
                .collect(Collectors.toList());
    }

    /** Waits for the card picker's list and taps its first card. */
    private static void pickCard() {
        // The list's adapter is set only after the cards load, so wait for both the dialog and the
        // adapter.
        await(() -> shown(R.id.lv_list) != null && ((ListView) shown(R.id.lv_list).findViewById(R.id.lv_list)).getAdapter() != null);
        ListView list = shown(R.id.lv_list).findViewById(R.id.lv_list);
        // Row 0 is built through the adapter, and its item view is clicked so the row's own
        // listener handles the tap.
        list.getAdapter().getView(0, null, list).findViewById(R.id.item).performClick();
    }

    /**
     * The first child of transactionPsw is the input inside the password widget.
     */
    private static void payPassword(WithdrawalActivity w, String pwd) {
        ((TextView) ((ViewGroup) w.findViewById(R.id.transactionPsw)).getChildAt(0)).setText(pwd);
    }
}
