package com.lanviza.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap and pixel helpers for the captures.
 */
public class BitmapUtils {

    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        // For 90 or 270 degrees the result's width and height are swapped.
        matrix.postRotate(degrees);
        // Passing true filters the pixels, which smooths them when the angle is not a right angle.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static byte[] compress(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole JPEG is held in memory before it is returned.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    /**
     * Turns pixels read by glReadPixels as RGBA bytes into the ARGB ints of a Bitmap, in place, by
     * swapping red and blue.
     */
    public static void processPixels(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Alpha and green stay in place; the low and high bytes swap. For example, 0x11223344
            // becomes 0x11443322. The shifted byte is masked, so the sign of >> cannot leak in.
            pixels[i] = (p & 0xff00ff00) | ((p & 0xff) << 16) | ((p >> 16) & 0xff);
        }
    }

    /**
     * True when every pixel has the same colour.
     */
    public static boolean isBlank(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] row = new int[w];
        // Every pixel is compared with the top-left one. Reading one row at a time keeps only w
        // ints in memory.
        int first = bitmap.getPixel(0, 0);
        for (int y = 0; y < h; y++) {
            bitmap.getPixels(row, 0, w, 0, y, w, 1);
            for (int p : row) {
                if (p != first) {
                    return false;
                }
            }
        }
        return true;
    }
}
