/*
 * Shows a short-duration Android toast with the given text on the given context.
 */
package com.calleto.androidgzz.widget;

import android.content.Context;
import android.widget.Toast;

public class CustomToast {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
