package com.lanviza.util;

/**
 * Decodes camera preview frames.
 */
public class FrameDecoder {

    /**
     * Converts an NV21 frame, the preview default (w*h luma bytes, then interleaved V and U bytes
     * for each 2x2 block), into opaque ARGB pixels with the BT.601 video-range formula.
     */
    public static void decode(int[] argb, byte[] frame, int width, int height) {
        int frameSize = width * height;
        for (int j = 0; j < height; j++) {
            // Each pair of rows shares one chroma row of width bytes, so rows j and j+1 read the
            // same bytes.
            int uv = frameSize + (j >> 1) * width;
            int u = 0;
            int v = 0;
            for (int i = 0; i < width; i++) {
                int y = Math.max(0, (0xff & frame[j * width + i]) - 16);
                // V and U are read on even columns and reused on the odd column after. This
                // assumes an even width.
                if ((i & 1) == 0) {
                    v = (0xff & frame[uv++]) - 128;
                    u = (0xff & frame[uv++]) - 128;
                }
                // The coefficients are fixed point, times 1024; for example, 1192 is about 1.164 ×
                // 1024.
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                // Each value holds 8 bits above 10 fraction bits. The shifts put r at bits 16-23,
                // g at bits 8-15 and b at bits 0-7.
                argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
    }

    private static int clamp(int value) {
        // 262143 is 2^18 − 1, the largest value whose top 8 bits still fit one colour byte.
        return Math.min(262143, Math.max(0, value));
    }
}
