/*
 * Reads a whole asset file into a string, or "" on an IOException.
 */
package com.calleto.androidgzz.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProvinceCityUtil {

    // 读取 assets 下的文本（UTF-8）
    public static String getJson(Context context, String fileName) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = context.getAssets().open(fileName)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // Decoding only after all chunks are joined keeps multi-byte characters that straddle
            // an 8192-byte boundary intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
