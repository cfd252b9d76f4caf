/*
 * Wraps one private preferences file for three values: the login token through an instance, and
 * the remember-account flag and saved account through static methods that look the file up on each
 * call. Every write uses apply, so it returns before the change reaches disk.
 */
package com.calleto.androidgzz.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calleto.androidgzz.constant.Constant;

/**
 * 本地存储：token（实例，MyApp.sharePreference）、是否记住账号和保存的账号（静态）
 */
public class SharedPreferencesUtils {

    private static final String REMEMBER = "remember";
    private static final String ACCOUNT = "account";

    private final SharedPreferences sp;

    public SharedPreferencesUtils(Context context) {
        sp = prefs(context);
    }

    // 读取 token
    public String fetchSharedPreferences() {
        // Returns "" until a token has been saved, and HttpClient sends that value as is.
        return sp.getString(Constant.SHAREDPREFERENCES, "");
    }

    // 保存 token
    public void saveSharedPreferences(String token) {
        sp.edit().putString(Constant.SHAREDPREFERENCES, token).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(Constant.SHAREDPREFERENCESFILENAME, Context.MODE_PRIVATE);
    }

    public static boolean getSharedPreferencesRemenberPAsswordCB(Context context) {
        return prefs(context).getBoolean(REMEMBER, false);
    }

    public static void SharedPreferencesRemenberPAsswordCB(Context context, boolean remember) {
        prefs(context).edit().putBoolean(REMEMBER, remember).apply();
    }

    public static String getUserInfodSharedPreferencesUtils(Context context) {
        // Defaults to "" when nothing was stored.
        return prefs(context).getString(ACCOUNT, "");
    }

    public static void SharedPreferencesUserInfo(Context context, String phone) {
        prefs(context).edit().putString(ACCOUNT, phone).apply();
    }
}
