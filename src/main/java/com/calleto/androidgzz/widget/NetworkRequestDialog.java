/*
 * Builds, without showing, a progress dialog that ignores taps outside it but, cancelable by
 * default, can still be closed with the back key.
 */
package com.calleto.androidgzz.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class NetworkRequestDialog {

    // 网络请求时的加载框
    public static Dialog createDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("加载中...");
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
