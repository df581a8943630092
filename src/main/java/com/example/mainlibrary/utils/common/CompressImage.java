package com.example.mainlibrary.utils.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片复制、压缩、保存。
 * New files go to java.io.tmpdir, which Android points at the app's own cache directory, so no
 * Context and no storage permission are needed.
 */
public class CompressImage {
    // 压缩后最长边
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    /**
     * Copies the picture into a new file and returns the copy's path, or null when it can't be read.
     */
    public static String copy(String path) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File dest = newFile();
            in = new FileInputStream(path);
            out = new FileOutputStream(dest);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return dest.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Scales the picture down to at most MAX_SIDE pixels on its longer side and rewrites the same
     * file as a JPEG.
     */
    public static void compressImageFromFile(String path) {
        Bitmap bitmap = decode(path, MAX_SIDE);
        if (bitmap == null) {
            return;
        }
        write(bitmap, new File(path));
        bitmap.recycle();
    }

    /**
     * Writes the bitmap (e.g. the "data" of a crop result) to a new JPEG file and returns its path;
     * null for a null bitmap or a failed write.
     */
    public static String saveToFile(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        try {
            File file = newFile();
            return write(bitmap, file) ? file.getAbsolutePath() : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the picture at a file path, scaled to fit the screen width.
     */
    public static Bitmap getBitmapFromPath(String path, Context context) {
        return decode(path, context.getResources().getDisplayMetrics().widthPixels);
    }

    private static Bitmap decode(String path, int maxSide) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / sample > maxSide) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    private static boolean write(Bitmap bitmap, File file) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    private static File newFile() throws IOException {
        return File.createTempFile("img_", ".jpg");
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
