/*
 * Robolectric tests that run the image picker end to end against a MediaProvider registered under
 * the MediaStore authority. setUp stores three image files with their MediaStore rows. Each test
 * then has ImagePicker start from a bare host Activity, takes the intent it started, and builds
 * ImagePickerActivity (or ImagePreviewActivity) from that intent. Cells are found by adapter
 * position after a forced layout, so the expected positions rest on newest-first order and on
 * whether the camera cell takes position 0. Results are read from the shadow's result code and the
 * "imagesList" string-array extra.
 */
package com.zalnonex.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import host.MediaProvider;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

    /**
     * Rebuilt in every setUp; its files dir holds the image files that the MediaStore rows point
     * at.
     */
    private Activity host;
    /**
     * Absolute paths in insertion order, so index 2 (date 300) is the newest and is expected first
     * in the grid. JUnit makes a new test instance for each test, so the list never carries paths
     * over from another test.
     */
    private final ArrayList<String> images = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        // Registered before any insert so that the inserts in image() and the picker's MediaStore
        // queries both reach MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // newest last: the picker lists the newest first
        images.add(image("a.jpg", "JPEG", 100));
        // The only GIF, by name and by its first bytes; the first test expects the type tag to
        // show on this cell alone.
        images.add(image("b.gif", "GIF89a", 200));
        images.add(image("c.jpg", "JPEG", 300));
    }

    /**
     * Writes head as ASCII bytes and inserts a row with the file's path and dateAdded. It returns
     * the same absolute path that the picker is expected to hand back in "imagesList".
     */
    private String image(String name, String head, long dateAdded) throws IOException {
        File file = new File(host.getFilesDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(head.getBytes("US-ASCII"));
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        host.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getAbsolutePath();
    }

    /**
     * Takes the intent the host started for result and builds the picker with it through setup()
     * (create, start, resume), so the builder's extras reach the activity. The request code 1000
     * is not checked.
     */
    private ImagePickerActivity open(ImagePicker picker) {
        picker.start(1000);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ImagePickerActivity.class, intent).setup().get();
    }

    /**
     * Robolectric lays nothing out by itself, so the grid is measured (0 is an UNSPECIFIED spec)
     * and laid out 1080 by 4000 first. Without that, findViewHolderForAdapterPosition gives null
     * and this line throws. The tall height keeps every cell in these tests bound.
     */
    private View cell(Activity picker, int position, int id) {
        RecyclerView rv = picker.findViewById(R.id.rv);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void picksUpToTheMaxAndReturnsThePaths() {
        // With the camera off the cells are c.jpg, b.gif, a.jpg at positions 0 to 2.
        ImagePickerActivity picker = open(ImagePicker.from(host).setMaxCount(2).setSpanCount(4).setUseCamera(false));

        assertEquals(3, ((RecyclerView) picker.findViewById(R.id.rv)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, cell(picker, 1, R.id.tv_type).getVisibility());
        assertEquals(View.GONE, cell(picker, 0, R.id.tv_type).getVisibility());
        // Checks all three in grid order. With a maximum of 2, the third click is expected to add
        // nothing.
        for (int i = 0; i < 3; i++)
            cell(picker, i, R.id.ll_check).performClick();
        assertEquals("完成(2/2)", text(picker, R.id.tv_confirm));
        // b.gif was checked second, so its badge shows 2.
        assertEquals("2", ((TextView) cell(picker, 1, R.id.tv_check)).getText().toString());

        picker.findViewById(R.id.tv_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The paths come back in the order they were checked, not the order of the files.
        assertEquals(Arrays.asList(images.get(2), images.get(1)),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("imagesList"));
    }

    @Test
    public void previewShowsAndChangesTheChoice() {
        // The camera is on by default, so position 1 is c.jpg, the newest image.
        ImagePickerActivity picker = open(ImagePicker.from(host).setMaxCount(2));
        cell(picker, 1, R.id.ll_check).performClick();
        cell(picker, 1, R.id.iv).performClick();
        Intent intent = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The camera cell is not counted, so the preview opens c.jpg as image 0.
        assertEquals(0, intent.getIntExtra("position", -1));
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();

        // the first image opens already checked
        assertEquals(R.drawable.radio_checked,
                shadowOf(((android.widget.ImageView) preview.findViewById(R.id.ll_check)).getDrawable()).getCreatedFromResId());
        // Unchecking brings the count to 0/2; checking again gives 1/2.
        preview.findViewById(R.id.ll_check).performClick();
        assertEquals("0/2", text(preview, R.id.tv_num));
        preview.findViewById(R.id.ll_check).performClick();
        assertEquals("1/2", text(preview, R.id.tv_num));
        preview.findViewById(R.id.tv_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());

        // The result carries no data, so the picker is expected to finish with the choice as the
        // preview left it.
        shadowOf(picker).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(images.get(2)),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("imagesList"));
    }

    @Test
    public void photoFromTheCameraCellJoinsTheGrid() throws IOException {
        ImagePickerActivity picker = open(ImagePicker.from(host).setMaxCount(1));
        RecyclerView rv = picker.findViewById(R.id.rv);
        // Three images plus the camera cell at position 0.
        assertEquals(4, rv.getAdapter().getItemCount());

        cell(picker, 0, R.id.iv).performClick();
        Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes to the output Uri as a camera app would.
        try (OutputStream out = picker.getContentResolver().openOutputStream(output)) {
            out.write("JPEG".getBytes("US-ASCII"));
        }
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);

        assertEquals(5, rv.getAdapter().getItemCount());
        // allList holds images only: the three from setUp plus the new photo, newest first.
        assertEquals(4, PickerAdapter.allList.size());
        assertTrue(PickerAdapter.allList.get(0).endsWith(".jpg"));
        assertTrue(!images.contains(PickerAdapter.allList.get(0)));
    }

    @Test
    public void cutReturnsTheCroppedFileAlsoWhenThePickerIsRecreatedMeanwhile() throws IOException {
        // The first pass keeps the same picker. The second recreates it between starting the crop
        // and receiving its result, so the picker has to keep the pending crop across the
        // recreation.
        for (boolean recreate : new boolean[]{false, true}) {
            ImagePicker.from(host).setMaxCount(1).setUseCamera(false).setCut(true).start(1000);
            ActivityController<ImagePickerActivity> controller = Robolectric.buildActivity(ImagePickerActivity.class,
                    shadowOf(host).getNextStartedActivityForResult().intent).setup();
            ImagePickerActivity picker = controller.get();
            // Camera off and a maximum of 1, so this checks c.jpg alone; confirming then starts
            // the crop instead of finishing.
            cell(picker, 0, R.id.ll_check).performClick();
            picker.findViewById(R.id.tv_confirm).performClick();

            Intent crop = shadowOf(picker).getNextStartedActivityForResult().intent;
            assertEquals("com.android.camera.action.CROP", crop.getAction());
            assertEquals(MediaStore.AUTHORITY, crop.getData().getAuthority());
            File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            // Creates the (empty) output file the way the crop app would.
            new FileOutputStream(out).close();
            if (recreate)
                picker = controller.recreate().get();
            shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, null);

            assertEquals(Arrays.asList(out.getPath()),
                    shadowOf(picker).getResultIntent().getStringArrayListExtra("imagesList"));
        }
    }
}
