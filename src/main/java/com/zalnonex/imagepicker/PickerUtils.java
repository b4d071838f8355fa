/*
 * Lists the device's images from the MediaStore and detects GIFs by their header bytes. It also
 * gives the app's own picture directory for taken and cropped photos, and maps a file to a
 * MediaStore content Uri, adding a row when none matches its path.
 */
package com.zalnonex.imagepicker;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

/**
 * 图片工具：读取媒体库中的图片，判断gif，拍照和裁剪图片的目录
 */
public class PickerUtils {

    //媒体库中所有图片的路径，最新的在前
    public static Collection<String> getImages(Activity activity, boolean filterGif) {
        ArrayList<String> list = new ArrayList<>();
        // Only the DATA column is read, newest first by DATE_ADDED; a null cursor yields the empty
        // list.
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null)
            return list;
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            // Rows whose path is null or whose file no longer exists are skipped, so every
            // returned path existed when it was checked.
            if (path == null || !new File(path).exists())
                continue;
            // With filterGif each remaining file is opened to read its header, so the cost grows
            // with the number of images.
            if (filterGif && isGifFile(new File(path)))
                continue;
            list.add(path);
        }
        cursor.close();
        return list;
    }

    //按文件头判断是否gif
    public static boolean isGifFile(File file) {
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(file)) {
            // Only the first read is used: a file under four bytes, a short read or an IO error
            // all count as not GIF.
            return in.read(head) == 4 && "GIF8".equals(new String(head, "US-ASCII"));
        } catch (IOException e) {
            return false;
        }
    }

    //拍照和裁剪图片的目录
    public static String getImagesDirPath(Context context) {
        // The directory lies in the app's external files area; mkdirs returns false when the
        // directory already exists, and that result is ignored.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    //文件对应的媒体库Uri，不在媒体库中时先加入
    public static Uri getImageContentUri(Context context, File file) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                new String[]{file.getAbsolutePath()}, null);
        // The finally block closes the cursor even when the found row's Uri is returned.
        try {
            if (cursor != null && cursor.moveToFirst())
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // No row matched the absolute path, so a new row carrying only DATA is inserted and its
        // Uri returned.
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
