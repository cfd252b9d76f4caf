/*
 * Gets image files for the app: takePhoto starts the camera writing into a new file under the
 * app's external Pictures directory, and getPath turns a picked image Uri into a readable file
 * path. The camera's output Uri is kept in a static field shared by every instance and overwritten
 * by each takePhoto call.
 */
package com.calleto.androidgzz.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PictureUtils {

    public static Uri contentUri; //拍照输出文件的 Uri

    private Activity activity;

    public PictureUtils(Activity activity) {
        this.activity = activity;
    }

    // 拍照存到 Pictures 目录下的新文件，结果回到 requestCode 1
    public File takePhoto() {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        // The authority must match the FileProvider declared for the app, and the grant flags let
        // the camera app write to that content Uri.
        contentUri = FileProvider.getUriForFile(activity, "com.calleto.androidgzz.fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 1);
        // Returned so the caller knows where the photo lands once the result comes back.
        return file;
    }

    // 选中图片的文件路径；提供方不给路径时复制成缓存文件，读不到返回 null
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    // Falls through to copying when the cursor is empty or the column holds null.
                    String path = cursor.moveToFirst() ? cursor.getString(0) : null;
                    if (path != null) return path;
                } finally {
                    cursor.close();
                }
            }
            // The stream is copied into a pick*.tmp file in the cache directory; any failure here,
            // a null stream included, returns null.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                File copy = File.createTempFile("pick", null, context.getCacheDir());
                try (OutputStream out = new FileOutputStream(copy)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                }
                return copy.getAbsolutePath();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
