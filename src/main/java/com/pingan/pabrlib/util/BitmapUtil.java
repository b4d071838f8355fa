/*
 * Converts NV21 frames to ARGB bitmaps in Java, pixel by pixel.
 */
package com.pingan.pabrlib.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtil {

    /**
     * An NV21 camera frame as a bitmap, turned by orientation degrees. The frame is converted
     * without loss, so quality (that of a JPEG step) has nothing to act on here.
     */
    public static Bitmap getBitmap(int width, int height, byte[] nv21, int orientation, int quality) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Each chroma row serves two pixel rows and holds width bytes of V,U pairs. In a 4x4
            // frame, pixel (3,2) uses V at index 22 and U at 23.
            int uvRow = width * height + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                // Uses video-range BT.601: a Y of 16 gives 0, and 235 gives 254 after truncation.
                float luma = 1.164f * Math.max((nv21[y * width + x] & 0xff) - 16, 0);
                int v = (nv21[uvRow + (x & ~1)] & 0xff) - 128;
                int u = (nv21[uvRow + (x & ~1) + 1] & 0xff) - 128;
                int r = clamp(luma + 1.596f * v);
                int g = clamp(luma - 0.813f * v - 0.391f * u);
                int b = clamp(luma + 2.018f * u);
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        // Multiples of 360, including 0 and negatives, skip the rotated copy.
        if (orientation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    private static int clamp(float value) {
        // Truncates toward zero, then limits the value to 0..255.
        return Math.min(255, Math.max(0, (int) value));
    }
}
