/*
 * Tests of the library's dialogs and its guide fragment. setUp builds a plain Activity and
 * initialises FaceInitiator with faceParam. Fields set on faceParam later affect dialogs built
 * afterwards, which the aging test relies on.
 */
package com.pingan.pabrlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pingan.pabrlib.fragment.FaceGuideFragment;
import com.pingan.pabrlib.model.FaceParam;
import com.pingan.pabrlib.view.AlertDialog;
import com.pingan.pabrlib.view.ConfirmDialog;
import com.pingan.pabrlib.view.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * The same FaceParam instance is handed to FaceInitiator, so later changes to its fields reach
     * the library.
     */
    private final FaceParam faceParam = new FaceParam();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FaceInitiator.getInstance().init(activity, faceParam);
    }

    @Test
    public void alertDialogShowsItsTextsAndHandsOnTheButton() {
        List<Integer> clicked = new ArrayList<>();
        // The listener receives the id of the tapped view as `which`.
        AlertDialog dialog = new AlertDialog(activity, "人脸识别失败").setOnClickListener((d, which) -> clicked.add(which));
        dialog.show();
        TextView confirm = dialog.findViewById(R.id.confirm);
        assertEquals("人脸识别失败", ((TextView) dialog.findViewById(R.id.title_tv)).getText().toString());
        // The confirm button's label comes from pabr_again, and the cancel button's from the
        // platform's cancel string.
        assertEquals(activity.getString(R.string.pabr_again), confirm.getText().toString());
        assertEquals(activity.getString(android.R.string.cancel), ((TextView) dialog.findViewById(R.id.cancel)).getText().toString());

        confirm.performClick();
        // One tap passes R.id.confirm once and dismisses the dialog.
        assertEquals(Collections.singletonList(R.id.confirm), clicked);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void confirmDialogTextGrowsInAgingMode() {
        ConfirmDialog plain = new ConfirmDialog(activity, "请正对屏幕");
        plain.show();
        // Baseline text size before aging mode is switched on.
        float normalSize = ((TextView) plain.findViewById(R.id.bt)).getTextSize();

        faceParam.suitableAging = true;
        ConfirmDialog aging = new ConfirmDialog(activity, "请正对屏幕");
        aging.show();
        TextView button = aging.findViewById(R.id.bt);
        assertEquals(activity.getString(R.string.pabr_confirm), button.getText().toString());
        // Only "larger" is checked, not a factor.
        assertTrue(button.getTextSize() > normalSize);

        button.performClick();
        assertFalse(aging.isShowing());
    }

    @Test
    public void loadingDialogTakesThreeSeventhsOfTheShortSide() {
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        assertTrue(dialog.isShowing());
        // Integer arithmetic, three sevenths of the shorter side: for 320 × 470 pixels, 320 × 3 /
        // 7 = 137.
        assertEquals(Math.min(dm.widthPixels, dm.heightPixels) * 3 / 7, dialog.getWindow().getAttributes().width);
    }

    @Test
    public void guideFragmentComesBackWithItsIntentWhenTheSystemRecreatesIt() {
        // The activity is only created, which is enough to add the fragment and save state.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(new FaceGuideFragment(new Intent("face")), "guide").commitNow();
        Bundle state = new Bundle();
        controller.saveInstanceState(state);

        // A new activity created from the saved state rebuilds the fragment itself, so the intent
        // can only come back through the arguments under "intent".
        Fragment guide = Robolectric.buildActivity(FragmentActivity.class).create(state).get()
                .getSupportFragmentManager().findFragmentByTag("guide");
        assertEquals("face", ((Intent) guide.requireArguments().getParcelable("intent")).getAction());
    }
}
