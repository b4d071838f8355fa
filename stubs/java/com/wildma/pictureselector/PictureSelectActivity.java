// Stand-in for wildma PictureSelector's picking screen (not served): the system image picker, copied to a file.
package com.wildma.pictureselector;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Asks the system for an image (ACTION_GET_CONTENT), copies the chosen one into the cache dir and
 * returns RESULT_OK with a PictureBean ("picture_result") holding that file's path and file Uri.
 * Cancelling, or a picture that cannot be read, returns RESULT_CANCELED with no data.
 */
public class PictureSelectActivity extends Activity {

    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            try {
                // This goes straight to the system picker, whereas wildma's screen first lets the
                // user choose between taking a photo and the album.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK);
            } catch (ActivityNotFoundException e) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                File file = File.createTempFile("picture_", ".jpg", getCacheDir());
                try (InputStream in = getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                PictureBean bean = new PictureBean(file.getAbsolutePath(), Uri.fromFile(file), false);
                setResult(RESULT_OK, new Intent().putExtra("picture_result", bean));
            } catch (IOException | RuntimeException e) {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }
}
