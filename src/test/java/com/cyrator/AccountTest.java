/*
 * Drives the login, registration, password-reset and pay-password screens the way a user would. It
 * then checks the screen started next, the stored preferences and the server's account records.
 * Every test starts with the agreement flag "seeXy" set, so the first-run agreement dialog stays
 * away. Screens that return a result get it handed back by hand through receiveResult, because
 * each screen is opened on its own.
 */
package com.cyrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.cyrator.activitys.ChangeActivity;
import com.cyrator.activitys.ChangeLoginActivity;
import com.cyrator.activitys.ForgotActivity;
import com.cyrator.activitys.ForgotLoginActivity;
import com.cyrator.activitys.LoginActivity;
import com.cyrator.activitys.RegisterActivity;
import com.cyrator.activitys.SearchCarActivity;
import com.cyrator.activitys.SetActivity;
import com.cyrator.activitys.SetTransactionActivity;
import com.cyrator.activitys.WithdrawalActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in, registering and the login and pay passwords, through the screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends Screens {

    /**
     * A phone number the tests give to a new account, through server.addAccount or the
     * registration screen.
     */
    private static final String NEW = "13900000002";

    @Before
    public void agreementSeen() {
        // commit writes synchronously, so the flag is stored before any screen reads it.
        prefs().edit().putInt("seeXy", 1).commit();
    }

    /**
     * Screens are compared by the class name of the intent's explicit component.
     */
    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** The screen started for a result; it leaves the queue of started screens too. */
    private static ShadowActivity.IntentForResult forResult(Activity activity) {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // startActivityForResult also lands in the plain started-activity queue. Popping it here
        // keeps a later started-screen check on the same activity from seeing this intent first.
        shadowOf(activity).getNextStartedActivity();
        return asked;
    }

    /** Asks for an SMS code on a screen with a 60 s countdown and types the code the server sent. */
    private void smsCode(Activity screen, int getCode, int code, String phone) {
        click(screen, getCode);
        // The button text ending in "秒" shows the countdown has begun after the request. Only then
        // is the server's last SMS for that phone read.
        await(() -> text(screen, getCode).endsWith("秒"));
        type(screen, code, server.lastSms(phone));
    }

    /**
     * Ticks the agreement, types the phone into the quick-login field, fetches a code and returns
     * the intent started after logging in.
     */
    private Intent smsLogin(String phone) {
        LoginActivity login = open(LoginActivity.class, new Intent());
        click(login, R.id.seeXy);
        type(login, R.id.quickPhone, phone);
        smsCode(login, R.id.geiCode, R.id.code, phone);
        click(login, R.id.login);
        return next(login);
    }

    /** The login screen switched to password mode, agreement ticked, phone and password typed. */
    private static LoginActivity passwordLogin(String phone, String pwd) {
        LoginActivity login = open(LoginActivity.class, new Intent());
        click(login, R.id.loginStyle);
        click(login, R.id.seeXy);
        type(login, R.id.pswPhone, phone);
        type(login, R.id.accountPsw, pwd);
        // Login is not pressed here, so callers can tick rememberPsw first or expect an error.
        return login;
    }

    @Test
    public void smsLoginLeadsHomeOrToFindingATruck() {
        // The demo account lands on MainActivity. An account just added on the server is sent to
        // SearchCarActivity instead, with its name as the "name" extra.
        assertEquals(MainActivity.class.getName(), started(smsLogin(DEMO)));

        server.addAccount(NEW, "abcd1234", "李师傅", "110101199202020021");
        Intent next = smsLogin(NEW);
        assertEquals(SearchCarActivity.class.getName(), started(next));
        assertEquals("李师傅", next.getStringExtra("name"));
    }

    @Test
    public void rememberedPasswordIsKeptOnlyWhileTicked() {
        LoginActivity login = passwordLogin(DEMO, "12345678");
        // Ticking rememberPsw before login makes a freshly opened login screen come back with the
        // box ticked and the password filled.
        click(login, R.id.rememberPsw);
        click(login, R.id.login);
        assertEquals(MainActivity.class.getName(), started(next(login)));
        login = open(LoginActivity.class, new Intent());
        assertTrue(((CheckBox) login.findViewById(R.id.rememberPsw)).isChecked());
        assertEquals("12345678", text(login, R.id.accountPsw));

        click(login, R.id.loginStyle);
        click(login, R.id.seeXy);
        // The box comes back ticked, so this click unticks it; after that login, the password
        // field reopens empty.
        click(login, R.id.rememberPsw);
        click(login, R.id.login);
        next(login);
        login = open(LoginActivity.class, new Intent());
        assertFalse(((CheckBox) login.findViewById(R.id.rememberPsw)).isChecked());
        assertEquals("", text(login, R.id.accountPsw));
    }

    @Test
    public void registeredAccountLogsIn() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        click(login, R.id.register);
        // The request intent both opens RegisterActivity and is passed back with its result, so
        // the login screen can match the two.
        ShadowActivity.IntentForResult asked = forResult(login);
        RegisterActivity register = open(RegisterActivity.class, asked.intent);
        click(register, R.id.seeXy);
        type(register, R.id.name, "李师傅");
        type(register, R.id.phone, NEW);
        type(register, R.id.idCode, "110101199202020021");
        type(register, R.id.password, "abcd1234");
        smsCode(register, R.id.getCode, R.id.code, NEW);
        click(register, R.id.register);
        awaitToast("注册成功");
        assertTrue(register.isFinishing());

        // The result carries the new phone and password, which the login screen copies into its
        // password-mode fields.
        shadowOf(login).receiveResult(asked.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals(NEW, text(login, R.id.pswPhone));
        assertEquals("abcd1234", text(login, R.id.accountPsw));
        click(login, R.id.seeXy);
        click(login, R.id.login);
        assertEquals(SearchCarActivity.class.getName(), started(next(login)));
    }

    @Test
    public void forgottenLoginPasswordIsReset() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        click(login, R.id.forgotPsw);
        ForgotLoginActivity forgot = open(ForgotLoginActivity.class, next(login));
        type(forgot, R.id.phone, DEMO);
        smsCode(forgot, R.id.getCode, R.id.code, DEMO);
        type(forgot, R.id.password, "87654321");
        type(forgot, R.id.oncePassword, "87654321");
        click(forgot, R.id.button);
        // The screen finishes only after the reset is answered, so the wait must come before
        // logging in with the new password.
        await(forgot::isFinishing);

        login = passwordLogin(DEMO, "87654321");
        click(login, R.id.login);
        assertEquals(MainActivity.class.getName(), started(next(login)));
    }

    @Test
    public void changedLoginPasswordForcesANewLogin() {
        signIn();
        MainActivity home = open(MainActivity.class, new Intent());
        click(home, R.id.set);
        SetActivity set = open(SetActivity.class, next(home));
        click(set, R.id.changeLoginPsw);
        ChangeLoginActivity change = open(ChangeLoginActivity.class, forResult(set).intent);
        type(change, R.id.changePsw, "12345678");
        type(change, R.id.newPsw, "abcdefgh");
        type(change, R.id.oncePsw, "abcdefgh");
        click(change, R.id.button);
        // Changing the login password starts the login screen and finishes both settings and home.
        assertEquals(LoginActivity.class.getName(), started(next(change)));
        assertTrue(set.isFinishing() && home.isFinishing());
        // The token is kept as an empty string; had the key been removed, getString would return
        // the null default instead.
        assertEquals("", prefs().getString("token", null));

        LoginActivity login = passwordLogin(DEMO, "12345678");
        click(login, R.id.login);
        // The old password is now refused with a toast, and the same screen accepts the new one
        // without reopening.
        awaitToast("密码错误");
        type(login, R.id.accountPsw, "abcdefgh");
        click(login, R.id.login);
        assertEquals(MainActivity.class.getName(), started(next(login)));
    }

    @Test
    public void payPasswordIsSetChangedAndReset() {
        signIn();
        WithdrawalActivity withdrawal = open(WithdrawalActivity.class, new Intent());
        // The button reads "设置密码" while no pay password exists. It reads "忘记密码" once the set
        // screen's result has been handed back.
        await(() -> text(withdrawal, R.id.forgotPsw).equals("设置密码"));
        click(withdrawal, R.id.forgotPsw);
        ShadowActivity.IntentForResult asked = forResult(withdrawal);
        SetTransactionActivity first = open(SetTransactionActivity.class, asked.intent);
        type(first, R.id.changePsw, "135790");
        type(first, R.id.oncePsw, "135790");
        click(first, R.id.button);
        awaitToast("设置成功");
        assertEquals("135790", server.account(DEMO).getString("payPwd"));
        shadowOf(withdrawal).receiveResult(asked.intent, shadowOf(first).getResultCode(), shadowOf(first).getResultIntent());
        await(() -> text(withdrawal, R.id.forgotPsw).equals("忘记密码"));

        SetActivity set = open(SetActivity.class, new Intent());
        click(set, R.id.changeTransactionPsw);
        // Changing goes through ChangeActivity, started plainly rather than for a result, and
        // needs the current pay password.
        ChangeActivity change = open(ChangeActivity.class, next(set));
        type(change, R.id.changePsw, "135790");
        type(change, R.id.newPsw, "246800");
        type(change, R.id.oncePsw, "246800");
        click(change, R.id.button);
        awaitToast("修改成功");
        assertEquals("246800", server.account(DEMO).getString("payPwd"));

        // The withdrawal screen from the first step is still open, and its button now leads to the
        // SMS-based reset.
        click(withdrawal, R.id.forgotPsw);
        ForgotActivity forgot = open(ForgotActivity.class, next(withdrawal));
        smsCode(forgot, R.id.getCode, R.id.code, DEMO);
        type(forgot, R.id.password, "112233");
        type(forgot, R.id.oncePassword, "112233");
        click(forgot, R.id.button);
        awaitToast("找回成功");
        assertEquals("112233", server.account(DEMO).getString("payPwd"));
    }

    @Test
    public void failingServerEndsTheWaitWithAMessage() {
        signIn();
        // Sign-in happens before the failure is switched on, so a token exists. Each screen then
        // has to close its wait dialog and say what failed.
        server.fail(500);
        LoginActivity login = passwordLogin(DEMO, "12345678");
        click(login, R.id.login);
        awaitToast("登录异常，请重新登录");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        RegisterActivity register = open(RegisterActivity.class, new Intent());
        click(register, R.id.seeXy);
        type(register, R.id.name, "李师傅");
        type(register, R.id.phone, NEW);
        type(register, R.id.idCode, "110101199202020021");
        type(register, R.id.password, "abcd1234");
        // The code is typed directly, without asking the failing server for one.
        type(register, R.id.code, "123456");
        click(register, R.id.register);
        awaitToast("注册失败，请重试");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        SetTransactionActivity pay = open(SetTransactionActivity.class, new Intent());
        type(pay, R.id.changePsw, "135790");
        type(pay, R.id.oncePsw, "135790");
        click(pay, R.id.button);
        awaitToast("操作失败，请重新操作");
        assertTrue(pay.isFinishing());
    }

    @Test
    public void harmlessMistakesShowTheirMessage() {
        // The toasts below are read straight after each click without waiting, so each of these
        // checks answers on the screen itself.
        LoginActivity login = open(LoginActivity.class, new Intent());
        click(login, R.id.login);
        assertEquals("请先阅读或同意协议", ShadowToast.getTextOfLatestToast());
        click(login, R.id.seeXy);
        click(login, R.id.geiCode);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // Seven digits are too few, which gives the length message.
        type(login, R.id.quickPhone, "1380000");
        click(login, R.id.login);
        assertEquals("手机号位数不够", ShadowToast.getTextOfLatestToast());

        ForgotLoginActivity forgot = open(ForgotLoginActivity.class, new Intent());
        type(forgot, R.id.code, "123456");
        type(forgot, R.id.password, "87654321");
        // The repeated password differs in its last digit, so the form rejects it.
        type(forgot, R.id.oncePassword, "87654320");
        click(forgot, R.id.button);
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
    }
}
