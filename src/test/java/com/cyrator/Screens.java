/*
 * Shared base for the Robolectric screen tests. A fresh StubServer is started before each test and
 * stopped after it, and helpers drive activities the way a user would. open builds an activity;
 * type and click act on views by id; await, next, awaitToast and row pump the main looper until
 * answers from OkHttp's background threads have reached the UI. prefs and signIn write the session
 * into the preferences the app reads, so signIn must run before a screen is opened for that screen
 * to see a signed-in driver. post makes token-bearing calls directly to prepare server state.
 */
package com.cyrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.StubServer;

/**
 * Base of the screens' tests: the stand-in server in-process, fresh for each test, and the few moves a user makes.
 */
public abstract class Screens {

    /**
     * The demo account's phone: the key passed to server.login and server.account and the value
     * signIn stores as the phone.
     */
    public static final String DEMO = "13800000001";

    /**
     * Replaced for every test in startServer. Subclasses use it to add accounts and drives, force
     * failures and read back what the screens sent.
     */
    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start();
    }

    /** Ends the server; no screen may have sent its token, passwords or codes over plain http. */
    @After
    public void stopServer() {
        StubServer.stop();
        // The cleartext list is read after stop, so every call the test made is counted. Comparing
        // with List.of() makes a failure print the offending calls.
        assertEquals("called over plain http", List.of(), server.cleartextCalls());
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's own settings: the session, the driver and his choices. */
    protected static SharedPreferences prefs() {
        return app().getSharedPreferences("sthj", Context.MODE_PRIVATE);
    }

    /** Logged in as the demo account: the token that LoginActivity keeps. */
    protected void signIn() {
        // commit writes synchronously, so the token, phone and seeXy flag are in place before the
        // next screen opened reads them.
        prefs().edit().putString("phone", DEMO).putString("token", server.login(DEMO)).putInt("seeXy", 1).commit();
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // A null intent stays null. Otherwise setClass retargets the given intent, which is how an
        // intent captured by next is reopened as the real activity. setup() runs the lifecycle
        // through resume.
        return Robolectric.buildActivity(screen, intent == null ? null : intent.setClass(app(), screen)).setup().get();
    }

    /** Lets the main thread run until the condition holds: the screens answer from OkHttp's threads. */
    protected static void await(BooleanSupplier condition) {
        // A ten-second deadline on the wall clock, since the awaited work runs on real OkHttp
        // threads and not on the paused looper.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs every task queued on the main thread before each check, including callbacks
            // posted from the network threads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            // Checked only after the condition fails, so a condition that holds returns even past
            // the deadline. A timeout fails the test instead of hanging it.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The short sleep gives background threads time to post their answers before the
                // next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void awaitToast(String text) {
        // Matches only the most recent toast. If that toast already shows the text from an earlier
        // step, the wait returns at once.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The next screen the activity started, waited for. */
    protected static Intent next(Activity activity) {
        Intent[] started = new Intent[1];
        // The one-element array carries the intent out of the lambda. getNextStartedActivity
        // removes what it returns, so each started screen is handed out once.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static long lastCommit;

    /** Taps the form's commit button, which takes one tap a second (Utils.isFastClick). */
    protected static void commit(Activity form) throws InterruptedException {
        // Waits until 1100 ms have passed since the previous commit tap, 100 ms beyond the guard.
        // For example, a tap 300 ms after the last one first sleeps 800 ms. Math.max keeps the
        // sleep from going negative. lastCommit is static, so the spacing also holds across tests
        // in one JVM.
        Thread.sleep(Math.max(0, lastCommit + 1100 - System.currentTimeMillis()));
        click(form, R.id.commit);
        lastCommit = System.currentTimeMillis();
    }

    /** A call another screen makes, made here to set up the account: the form posted with the token; a success. */
    protected static JSONObject post(String path, String... form) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        // Arguments are name, value pairs. An odd count throws ArrayIndexOutOfBoundsException on
        // the last name.
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        // Sends the token saved in prefs, or an empty one when not signed in, so the server treats
        // the call as the signed-in driver's.
        Request request = new Request.Builder().url("https://api.example" + path)
                .header("token", prefs().getString("token", "")).post(body.build()).build();
        // Executes synchronously on the test thread. try-with-resources closes the response.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JSONObject reply = JSON.parseObject(response.body().string());
            // Fails with the server's own message when code is not 200, so a setup call that goes
            // wrong shows its cause.
            assertEquals(reply.getString("message"), 200, reply.getIntValue("code"));
            return reply;
        }
    }

    /** Drags a list (LucklyRecyclerView) down from its top, which refreshes it. */
    protected static void pullDown(View lucky) {
        long t = SystemClock.uptimeMillis();
        // A press 10 px from the top and a release 390 px lower, with event times derived from
        // uptimeMillis, form one downward drag.
        lucky.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        lucky.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    /** The RecyclerView inside a list (LucklyRecyclerView). */
    protected static RecyclerView rows(View list) {
        // Depends on the list's view nesting: its first child is a ViewGroup whose second child is
        // the RecyclerView. A change to that layout breaks these casts.
        return (RecyclerView) ((ViewGroup) ((ViewGroup) list).getChildAt(0)).getChildAt(1);
    }

    /** A row of the screen's list (yRecyclerView). */
    protected static View row(Activity activity, int position) {
        return row(rows(activity.findViewById(R.id.yRecyclerView)), position);
    }

    /** A row of a list, scrolled to, waited for and laid out so that it can be tapped. */
    protected static View row(RecyclerView list, int position) {
        View[] row = new View[1];
        await(() -> {
            // Advances the looper clock 20 ms per try, so delayed layout and bind passes also run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Scrolls only once the adapter holds the position, so a row not yet loaded keeps the
            // wait going instead of scrolling out of range.
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > position)
                list.scrollToPosition(position);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            // A null holder means the row is not yet bound and laid out, so await tries again.
            return (row[0] = holder == null ? null : holder.itemView) != null;
        });
        return row[0];
    }
}
