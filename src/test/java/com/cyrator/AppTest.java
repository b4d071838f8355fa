/*
 * Checks how the app starts. The launcher intent opens the login screen, and a first run shows the
 * agreement dialog, whose answer is either remembered or closes the app. Once signed in, the home
 * screen must open each of its nine screens.
 */
package com.cyrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import com.cyrator.activitys.CompanyManageActivity;
import com.cyrator.activitys.ImproveQualificationActivity;
import com.cyrator.activitys.LoginActivity;
import com.cyrator.activitys.MessageCenterActivity;
import com.cyrator.activitys.MyOrderActivity;
import com.cyrator.activitys.SetActivity;
import com.cyrator.activitys.SkPeopleManageActivity;
import com.cyrator.activitys.UserXYActivity;
import com.cyrator.activitys.WalletManageActivity;
import com.cyrator.activitys.WithdrawalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppTest extends Screens {

    /**
     * Unlike AccountTest, this class stores no "seeXy" flag first, so launching shows the
     * agreement dialog; the launcher intent must name LoginActivity.
     */
    private LoginActivity launch() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        return open(LoginActivity.class, launch);
    }

    @Test
    public void firstRunAgreementYesIsKept() {
        LoginActivity login = launch();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());

        agreement.findViewById(R.id.yes).performClick();
        // Agreeing stores "seeXy" as 1, ticks the screen's agreement box and closes the dialog.
        assertEquals(1, prefs().getInt("seeXy", 0));
        assertTrue(((CheckBox) login.findViewById(R.id.seeXy)).isChecked());
        assertTrue(!agreement.isShowing());

        // Clearing the dialog record means a null latest dialog proves the second launch showed
        // none.
        ShadowDialog.reset();
        launch();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void firstRunAgreementNoClosesTheApp() {
        LoginActivity login = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void homeOpensEachScreen() {
        signIn();
        MainActivity home = open(MainActivity.class, new Intent());
        // Waits for the balance and company name to load; the next assertion expects home loading
        // to have left "bt" stored as "1".
        await(() -> text(home, R.id.balance).equals("¥ 1000.00") && text(home, R.id.companyName).length() > 0);
        assertEquals("1", prefs().getString("bt", ""));

        // buttons and screens pair up by index, so both arrays must keep the same length and
        // order.
        int[] buttons = {R.id.myOrder, R.id.wallet, R.id.withdrawal, R.id.qualification, R.id.companyManage,
                R.id.messageCenter, R.id.set, R.id.skPeopleManage, R.id.userXy};
        Class<?>[] screens = {MyOrderActivity.class, WalletManageActivity.class, WithdrawalActivity.class,
                ImproveQualificationActivity.class, CompanyManageActivity.class, MessageCenterActivity.class,
                SetActivity.class, SkPeopleManageActivity.class, UserXYActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(home, buttons[i]);
            // Popping each started intent keeps the queue in step with the next button, and
            // opening the screen checks that it starts from that intent.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            open(screens[i].asSubclass(android.app.Activity.class), started);
        }
    }
}
