/*
 * File helpers for the failed-frame images: a folder in the app's cache, a zip of it placed beside
 * it, and saving, listing and deleting files. Failures are logged or ignored rather than thrown,
 * so callers learn of them only by checking the files.
 */
package com.pingan.pabrlib.util;

import android.graphics.Bitmap;

import com.pingan.pabrlib.FaceDetectionApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {
    private static final String ERR_IMAGE_DIR = "pabr_err_img";

    /**
     * Folder for the failed-frame images (in the app's cache), made if missing.
     */
    public static String generalErrImagePath() {
        File dir = new File(FaceDetectionApplication.getContext().getCacheDir(), ERR_IMAGE_DIR);
        // The mkdirs result is not checked; an existing folder is fine.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Zip of the failed-frame images.
     */
    public static String getZipPath() {
        // The zip sits beside the folder, not inside it, so zipFolder never adds its own output.
        return new File(FaceDetectionApplication.getContext().getCacheDir(), ERR_IMAGE_DIR + ".zip").getAbsolutePath();
    }

    public static void saveBitmap(Bitmap bitmap, String dir, String fileName) {
        try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
            // Saves as JPEG at quality 100; an existing file of that name is replaced.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e(e);
        }
    }

    /**
     * Zips the files of a folder; withFolder puts the folder's name in front of each entry.
     */
    public static void zipFolder(File folder, File zipFile, boolean withFolder) {
        File[] files = folder.listFiles();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            // listFiles returns null for a missing folder or a read error, and that case is
            // treated as no files.
            for (File file : files == null ? new File[0] : files) {
                // Sub-folders are skipped, so only top-level files are zipped.
                if (!file.isFile()) {
                    continue;
                }
                // With withFolder, a.jpg in pabr_err_img becomes the entry pabr_err_img/a.jpg.
                zip.putNextEntry(new ZipEntry(withFolder ? folder.getName() + "/" + file.getName() : file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        zip.write(buffer, 0, read);
                    }
                }
                zip.closeEntry();
            }
        } catch (IOException e) {
            // An I/O error ends the loop; the zip is closed and may hold only some of the files.
            Log.e(e);
        }
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void delete(String path) {
        deleteTree(new File(path));
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are deleted first because File.delete fails on a non-empty folder.
                deleteTree(child);
            }
        }
        // Its result is ignored, as in deleteFile.
        file.delete();
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    /**
     * Paths of the files in a folder; recursive takes those of its sub-folders too.
     */
    public static List<String> getFileList(String dir, boolean recursive) {
        List<String> list = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        // A missing or unreadable folder gives an empty list. The order is as listFiles returns
        // it, unsorted.
        for (File file : files == null ? new File[0] : files) {
            if (file.isFile()) {
                list.add(file.getAbsolutePath());
            } else if (recursive) {
                list.addAll(getFileList(file.getAbsolutePath(), true));
            }
        }
        return list;
    }
}
