/*
 * Robolectric tests of the settings screen and the screens reached from it or from home: cache
 * size and clearing, update offers with download and install, logging out, complaints and ratings,
 * agreement pages, and the paged message centre. Each test signs in unless it checks the expired
 * path. It then moves between screens by reopening the intents that next captures, and waits for
 * the StubServer's answers with await or awaitToast. What the screens sent is read back through
 * server.complaints and server.account.
 */
package com.cyrator;

import static com.cyrator.PayeeTest.assertPdf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.cyrator.activitys.LoginActivity;
import com.cyrator.activitys.MessageCenterActivity;
import com.cyrator.activitys.RatingActivity;
import com.cyrator.activitys.SetActivity;
import com.cyrator.activitys.SkPeopleManageActivity;
import com.cyrator.activitys.UserXYActivity;
import com.cyrator.activitys.WebViewActivity;
import com.cyrator.activitys.WithdrawalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipFile;

/** The settings screen, complaints, agreements and notices, through the screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends Screens {

    /** The home screen once it shows the driver, and the settings screen it opens. */
    private static SetActivity settingsFromHome(MainActivity[] home) {
        // Stores the activity in home[0] so the caller can check it afterwards, for example that
        // logging out finished it too.
        home[0] = open(MainActivity.class, new Intent());
        // Waits until the driver's name and balance from the server are shown, so settings is
        // opened from a home screen that has its data.
        await(() -> text(home[0], R.id.name).startsWith("张师傅") && text(home[0], R.id.balance).equals("¥ 1000.00"));
        click(home[0], R.id.set);
        // Settings is built from the intent home actually started, so it runs with whatever extras
        // home passed.
        return open(SetActivity.class, next(home[0]));
    }

    /** Lets the main thread run for a while: for answers that show nothing. */
    private static void settle() throws InterruptedException {
        // Fifty rounds of idle plus a 20 ms sleep allow about a second for background answers,
        // where a success leaves nothing to await.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * A private overload on a bare view, for dialog fields found with findViewById.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void cacheSizeIsShownAndCleared() throws Exception {
        signIn();
        // 3 * 1024 bytes written into the cache directory, which the screen must report as 3.00KB.
        Files.write(new File(app().getCacheDir(), "page.tmp").toPath(), new byte[3 * 1024]);
        SetActivity set = open(SetActivity.class, new Intent());
        assertEquals("3.00KB", text(set, R.id.cacheNum));
        assertEquals("V1.2.5", text(set, R.id.version));

        click(set, R.id.cache);
        // Clearing empties the cache directory and updates the label in the same tap, with no
        // waiting.
        assertEquals("0K", text(set, R.id.cacheNum));
        assertEquals(0, app().getCacheDir().list().length);
    }

    @Test
    public void updateIsOfferedDownloadedAndInstalledOnlyWhenNewer() throws Exception {
        signIn();
        // Mounted external storage, the install permission, and an installer activity whose filter
        // accepts content URIs of the APK type together let the app's install intent resolve.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.REQUEST_INSTALL_PACKAGES);
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.setCanRequestPackageInstalls(true);
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        pm.addActivityIfNotPresent(installer);
        IntentFilter apk = new IntentFilter(Intent.ACTION_VIEW);
        apk.addDataScheme("content");
        apk.addDataType("application/vnd.android.package-archive");
        pm.addIntentFilterForActivity(installer, apk);
        SetActivity set = open(SetActivity.class, new Intent());

        click(set, R.id.checkUp);
        // The offer dialog appears only after the update check has answered.
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(text(offer.findViewById(R.id.content)).startsWith("1.新增运单详情页"));
        // The no button is visible, so this offer can be declined.
        assertEquals(View.VISIBLE, offer.findViewById(R.id.no).getVisibility());
        offer.findViewById(R.id.yes).performClick();

        Intent install = next(set);
        assertFalse(offer.isShowing());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.cyrator.fileProvider", install.getData().getAuthority());
        // The download is stored under external storage and must open as a zip. Its version.txt
        // holding versionCode=31 ties the file to the offered build.
        try (ZipFile zip = new ZipFile(new File(Environment.getExternalStorageDirectory(), "sthj/1.2.5"))) {
            String version = new String(zip.getInputStream(zip.getEntry("version.txt")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(version.contains("versionCode=31"));
        }

        // once installed, the same version is no longer offered
        pm.getInternalMutablePackageInfo(app().getPackageName()).setLongVersionCode(31);
        // With the installed version code raised to 31, the check finds nothing newer.
        click(set, R.id.checkUp);
        // settle rather than await, because a check that finds nothing shows nothing. The latest
        // dialog still being the earlier offer proves no new one appeared.
        settle();
        assertEquals(offer, ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedDownloadsSaySo() {
        signIn();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.REQUEST_INSTALL_PACKAGES);
        SetActivity set = open(SetActivity.class, new Intent());
        click(set, R.id.checkUp);
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        // Set after the offer is shown, so the check succeeded and the download is the call that
        // meets the 500.
        server.fail(500);
        offer.findViewById(R.id.yes).performClick();
        awaitToast("下载失败，请重新升级");
        assertFalse(offer.isShowing());

        // With the server still failing, a PDF agreement page reports its own load failure through
        // a toast.
        open(WebViewActivity.class, new Intent().putExtra("driverUrl", "https://portal.example/pdf/payee/1").putExtra("title", "代收人协议"));
        awaitToast("加载失败，请重试");
    }

    @Test
    public void logOutClearsTheSessionAndReturnsToLogin() {
        signIn();
        MainActivity[] home = new MainActivity[1];
        SetActivity set = settingsFromHome(home);
        click(set, R.id.logOut);
        // The confirmation is shown synchronously by the tap, so it is read without waiting.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定退出登录?", text(confirm.findViewById(R.id.message)));
        confirm.findViewById(R.id.yes).performClick();

        // Logout opens login and blanks the session values rather than removing them: token and
        // balance become empty strings and bt becomes 0.
        assertEquals(LoginActivity.class.getName(), next(set).getComponent().getClassName());
        assertEquals("", prefs().getString("token", null));
        assertEquals("", prefs().getString("balance", null));
        assertEquals("0", prefs().getString("bt", null));
        assertTrue(set.isFinishing());
        // Both settings and home finish, so back cannot return to a signed-in screen.
        assertTrue(home[0].isFinishing());
    }

    @Test
    public void complaintAndRatingAreSent() {
        signIn();
        SetActivity set = settingsFromHome(new MainActivity[1]);
        // The form is sent twice, once with each option, and each round reopens it from settings
        // through the started intent.
        for (int choice : new int[]{R.id.complainTv, R.id.ratingTx}) {
            click(set, R.id.rating);
            RatingActivity rating = open(RatingActivity.class, next(set));
            click(rating, choice);
            type(rating, R.id.ratingEt, "司机服务很好");
            click(rating, R.id.button);
            // The form finishes only once the server has accepted the post.
            await(rating::isFinishing);
        }
        JSONArray sent = server.complaints();
        assertEquals(2, sent.size());
        // The server keeps posts in arrival order, so the first option's post carries type 1 and
        // the second's carries type 2. The second post also carries the signed-in driver's name
        // and phone.
        assertEquals("1", sent.getJSONObject(0).getString("type"));
        assertEquals("2", sent.getJSONObject(1).getString("type"));
        assertEquals("张师傅", sent.getJSONObject(1).getString("complainName"));
        assertEquals(DEMO, sent.getJSONObject(1).getString("phone"));
    }

    @Test
    public void agreementsAndPagesOpen() {
        signIn();
        MainActivity home = open(MainActivity.class, new Intent());
        await(() -> text(home, R.id.name).startsWith("张师傅"));
        click(home, R.id.userXy);
        UserXYActivity xy = open(UserXYActivity.class, next(home));
        click(xy, R.id.driverXy);
        Intent transport = next(xy);
        // The transport agreement is a PDF address under the portal, checked with
        // PayeeTest.assertPdf.
        assertTrue(transport.getStringExtra("driverUrl").startsWith("https://portal.example/pdf/drive/"));
        assertPdf(open(WebViewActivity.class, transport), "司机运输协议");
        // Each entry opens WebViewActivity on a fixed page, and the WebView must load it with the
        // session token as an extra header.
        int[] entries = {R.id.zXy, R.id.serverXy, R.id.yinSi};
        String[] pages = {"https://portal.example/sthjrules.html", "https://portal.example/register.html",
                "https://portal.example/privacy.html"};
        for (int i = 0; i < entries.length; i++) {
            click(xy, entries[i]);
            WebViewActivity page = open(WebViewActivity.class, next(xy));
            WebView web = page.findViewById(R.id.webView);
            assertEquals(pages[i], shadowOf(web).getLastLoadedUrl());
            assertEquals(prefs().getString("token", ""), shadowOf(web).getLastAdditionalHttpHeaders().get("token"));
        }
        click(xy, R.id.weiTuo);
        Intent letters = next(xy);
        assertEquals(SkPeopleManageActivity.class.getName(), letters.getComponent().getClassName());
        // The letters entry opens payee management with jump set to 1.
        assertEquals(1, letters.getIntExtra("jump", 0));

        click(xy, R.id.collectionXy);
        // Until the payee agreement is signed, its entry only shows a toast.
        awaitToast("暂无协议");
        // the payee agreement is signed where the wallet asks for it
        WithdrawalActivity withdrawal = open(WithdrawalActivity.class, new Intent());
        Dialog[] sign = new Dialog[1];
        // The wallet screen shows a signing dialog whose WebView loads the payee agreement. The
        // filter picks that dialog among all shown dialogs, and the array carries it out of the
        // lambda.
        await(() -> (sign[0] = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && d.findViewById(R.id.webView) != null && "https://api.service.example/driver/agreement/payee/agreement"
                .equals(shadowOf((WebView) d.findViewById(R.id.webView)).getLastLoadedUrl())).findFirst().orElse(null)) != null);
        sign[0].findViewById(R.id.yes).performClick();
        awaitToast("签署成功");

        // Once signed, the same entry opens the agreement PDF instead of the toast.
        click(xy, R.id.collectionXy);
        Intent agreement = next(xy);
        assertTrue(agreement.getStringExtra("driverUrl").startsWith("https://portal.example/pdf/payee/"));
        assertPdf(open(WebViewActivity.class, agreement), "代收人协议");
    }

    @Test
    public void noticesArePagedAndOneIsMarkedRead() {
        signIn();
        MessageCenterActivity center = open(MessageCenterActivity.class, new Intent());
        RecyclerView list = rows(center.findViewById(R.id.yRecyclerView));
        // The first page holds at least ten notices. Scrolling far past the end loads the next
        // page, which brings the total to 12.
        await(() -> list.getAdapter().getItemCount() >= 10);
        list.scrollBy(0, 100000);
        await(() -> list.getAdapter().getItemCount() == 12);

        // Scrolled back so that row 0 is bound again before it is read.
        list.scrollToPosition(0);
        await(() -> list.findViewHolderForAdapterPosition(0) != null);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("春运期间运力紧张，请及时承接待承接运单。", text(first.findViewById(R.id.message)));
        // messageTip is visible while the notice is unread.
        assertEquals(View.VISIBLE, first.findViewById(R.id.messageTip).getVisibility());
        first.performClick();
        // The tap reports the notice as read: the server adds its id to the account's read list,
        // and only then does the row's tip go away.
        await(() -> server.account(DEMO).getJSONArray("read").contains("N0003"));
        await(() -> list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.messageTip).getVisibility() == View.GONE);
    }

    @Test
    public void expiredLoginOnNoticesShowsTheServerMessage() {
        // No signIn here, so the call carries no valid token and the screen toasts the server's
        // expired-login message.
        open(MessageCenterActivity.class, new Intent());
        awaitToast("登录已失效，请重新登录");
    }
}
