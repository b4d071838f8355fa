/*
 * Tests the bank-card screens. A card is added through PerfectInfoSkPeopleActivity with a searched
 * bank and branch. Cards are then bound, re-authenticated and deleted in MyCardActivity's dialogs
 * with SMS codes. Most cards are created by posting straight to the payee endpoint, and the card
 * list is reloaded by cycling its ActivityController through pause, stop, restart and resume.
 */
package com.cyrator;

import static com.cyrator.PayeeTest.home;
import static com.cyrator.PayeeTest.pick;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.cyrator.activitys.MyCardActivity;
import com.cyrator.activitys.PerfectInfoSkPeopleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** Bank cards: adding one (PerfectInfoSkPeople jump 1, bank and branch by search) and managing them (MyCard). */
@RunWith(RobolectricTestRunner.class)
public class CardTest extends Screens {

    /**
     * Returns the controller rather than the activity, so a test can later run it through a
     * restart to make the list load again.
     */
    private static ActivityController<MyCardActivity> myCards() {
        return Robolectric.buildActivity(MyCardActivity.class, new Intent(app(), MyCardActivity.class)).setup();
    }

    private static String cell(MyCardActivity cards, int position, int id) {
        return ((TextView) row(cards, position).findViewById(id)).getText().toString();
    }

    /**
     * Dialogs are not activities, so their fields are set directly instead of through the type
     * helper.
     */
    private static void fill(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void addedCardHasTheChosenBankAndBranch() throws InterruptedException {
        signIn();
        home();
        ActivityController<MyCardActivity> controller = myCards();
        MyCardActivity cards = controller.get();
        click(cards, R.id.addCard);
        PerfectInfoSkPeopleActivity form = open(PerfectInfoSkPeopleActivity.class,
                shadowOf(cards).getNextStartedActivityForResult().intent);
        // The add button starts the form for a result; the form opens with "张师傅" already in
        // skName.
        assertEquals("添加银行卡", text(form, R.id.title));
        assertEquals("张师傅", text(form, R.id.skName));

        click(form, R.id.selectedBank);
        pick(form, 2, "招商");
        assertEquals("招商银行", text(form, R.id.bankName));
        click(form, R.id.selectedZhiBank);
        pick(form, 3, "北京");
        assertEquals("招商银行北京分行营业部", text(form, R.id.zhiBank));
        // Without a card number the form refuses with a toast and stays open for the retry below.
        commit(form);
        awaitToast("请填入银行卡号");

        type(form, R.id.bankID, "6225880112345678");
        commit(form);
        awaitToast("添加成功");
        // The restart makes the list load again, with the new card first and still unbound.
        controller.pause().stop().restart().resume();
        assertEquals("6225880112345678", cell(cards, 0, R.id.cardId));
        assertEquals("招商银行", cell(cards, 0, R.id.bankName));
        assertEquals("去绑定", cell(cards, 0, R.id.bind));
    }

    @Test
    public void eachCardsBranchSearchIsOfItsOwnBank() throws IOException {
        signIn();
        // Both cards use bt "1" but differ in bank, so the branch search in the second dialog has
        // to follow the second card's bank.
        post("/driver/payee/addPayee", "mobile", DEMO, "bankName", "中国工商银行", "bankNo", "6222020100000001", "sno", "102100099996", "bt", "1");
        post("/driver/payee/addPayee", "mobile", DEMO, "bankName", "中国建设银行", "bankNo", "6217000100000002", "sno", "105100000017", "bt", "1");
        MyCardActivity cards = myCards().get();
        row(cards, 0).findViewById(R.id.bind).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.khBankView).performClick();
        pick(cards, 2, "工商");
        // The first dialog is dismissed with no, after a bank pick that must not carry into the
        // next dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();

        row(cards, 1).findViewById(R.id.bind).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.selectedBank).performClick();
        pick(cards, 5, "支行");
        // Searching "支行" from the second card's dialog must give a branch of 中国建设银行, the second
        // card's bank.
        assertEquals("中国建设银行武汉江汉支行", ((TextView) second.findViewById(R.id.zhiBankName)).getText().toString());
    }

    @Test
    public void cardsAreBoundReauthenticatedAndDeletedWithSmsCodes() throws IOException {
        signIn();
        prefs().edit().putString("defBt", "2").commit(); // the China Merchants wallet chosen (WalletManage)
        for (String no : new String[]{"6225880100000001", "6225880100000002"}) {
            post("/driver/payee/addPayee", "mobile", DEMO, "bankName", "招商银行", "bankNo", no, "sno", "308584000013", "bt", "2");
        }
        ActivityController<MyCardActivity> controller = myCards();
        MyCardActivity cards = controller.get();
        assertEquals("去绑定", cell(cards, 1, R.id.bind));

        // bind the first, its bank and branch chosen again, with the code sent to its phone
        row(cards, 0).findViewById(R.id.bind).performClick();
        Dialog bind = ShadowDialog.getLatestDialog();
        bind.findViewById(R.id.khBankView).performClick();
        pick(cards, 2, "招商");
        bind.findViewById(R.id.selectedBank).performClick();
        pick(cards, 3, "北京");
        bind.findViewById(R.id.geiCode).performClick();
        awaitToast("验证码发送成功");
        String code = server.lastSms(DEMO);
        // Adds one to the first digit, wrapping 9 to 0, so "482913" becomes "582913": a code that
        // is wrong only in its first character.
        fill(bind, R.id.code, (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1));
        bind.findViewById(R.id.yes).performClick();
        awaitToast("验证码错误");
        fill(bind, R.id.code, code);
        bind.findViewById(R.id.yes).performClick();
        awaitToast("操作成功");
        // Binding one card turns the other card's button to "重新鉴权".
        await(() -> cell(cards, 0, R.id.bind).equals("已绑定") && cell(cards, 1, R.id.bind).equals("重新鉴权"));

        // move the account to the second: a new branch, a code, then the bank's review
        row(cards, 1).findViewById(R.id.bind).performClick();
        Dialog reauth = ShadowDialog.getLatestDialog();
        reauth.findViewById(R.id.selectedBank).performClick();
        pick(cards, 5, "石家庄");
        // The same toast already appeared while binding, so clearing the toasts makes the wait
        // need a fresh one.
        ShadowToast.reset();
        reauth.findViewById(R.id.geiCode).performClick();
        awaitToast("验证码发送成功");
        fill(reauth, R.id.code, server.lastSms(DEMO));
        // Cleared again for the same reason, before waiting on "操作成功".
        ShadowToast.reset();
        reauth.findViewById(R.id.yes).performClick();
        awaitToast("操作成功");
        await(() -> cell(cards, 1, R.id.bind).equals("审核中") && cell(cards, 0, R.id.bind).equals("重新鉴权"));
        row(cards, 0).findViewById(R.id.bind).performClick();
        // While one card is under review, the other card's button only answers with a toast.
        awaitToast("当前有正在审核中的银行卡!");

        // delete the released first card
        row(cards, 0).findViewById(R.id.del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        awaitToast("删除成功");
        // After the delete, the second card moves up to row 0.
        await(() -> cell(cards, 0, R.id.cardId).equals("6225880100000002"));
        // After server.settleAll and a reload, the reviewed card shows as bound.
        server.settleAll();
        controller.pause().stop().restart().resume();
        await(() -> cell(cards, 0, R.id.bind).equals("已绑定"));
    }
}
