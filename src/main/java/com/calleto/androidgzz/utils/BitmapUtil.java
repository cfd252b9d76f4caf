/*
 * Shrinks a photo on disk and re-encodes it as a JPEG temp file, returning the new path or "" when
 * anything fails.
 */
package com.calleto.androidgzz.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {

    private static final int MAX_SIDE = 1280;

    /**
     * 缩小并压缩成 JPEG 临时文件，返回其路径；失败返回 ""（调用方保留原图）
     */
    public static String getUrl(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // The first decode reads only the size; the sample doubles until the longest side
            // divided by it is at most 1280, e.g. 4000x3000 gives 4000, 2000, then 1000, so sample
            // 4 and a decode near 1000x750.
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) return "";
            File out = File.createTempFile("img", ".jpg");
            try (FileOutputStream fos = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            return "";
        }
    }
}
