package com.lanviza.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Whole-file reads and writes.
 */
public class FileUtils {

    /**
     * The file's content as UTF-8 text.
     */
    public static String readFile(File file) throws IOException {
        // The stream is closed by readStream, even when the read fails.
        return new String(readStream(new FileInputStream(file)), "UTF-8");
    }

    /**
     * The rest of the stream, which is closed.
     */
    public static byte[] readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read gives -1 at the end of the stream. Checking > 0 ends the loop there, since the
            // buffer is never empty.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Replaces the file's content. A failure is logged, not thrown, so a crash being recorded is
     * still sent.
     */
    public static void writeFile(File file, byte[] data) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            // The inner finally closes the file even if the write fails. Either IOException is
            // then logged below.
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e("LANVIZA", "Could not write " + file, e);
        }
    }
}
