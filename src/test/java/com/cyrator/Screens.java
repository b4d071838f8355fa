package com.cyrator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * Base of the screens' tests: the stand-in server in-process, fresh for each test, and the few moves a user makes.
 */
public abstract class Screens {

    public static final String DEMO = "13800000001";

    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logged in as the demo account: the token that LoginActivity keeps. */
    protected void signIn() {
        app().getSharedPreferences("sthj", Context.MODE_PRIVATE).edit()
                .putString("phone", DEMO).putString("token", server.login(DEMO)).putInt("seeXy", 1).commit();
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent == null ? null : intent.setClass(app(), screen)).setup().get();
    }

    /** Lets the main thread run until the condition holds: the screens answer from OkHttp's threads. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The next screen the activity started, waited for. */
    protected static Intent next(Activity activity) {
        Intent[] started = new Intent[1];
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

    protected static String text(android.view.View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A row of a list screen (LucklyRecyclerView), waited for and laid out so that it can be tapped. */
    protected static android.view.View row(Activity activity, int list, int position) {
        RecyclerView rows = (RecyclerView) ((ViewGroup) ((ViewGroup) activity.findViewById(list)).getChildAt(0)).getChildAt(1);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            return rows.findViewHolderForAdapterPosition(position) != null;
        });
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }
}
