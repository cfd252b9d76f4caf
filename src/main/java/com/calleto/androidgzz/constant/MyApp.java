/*
 * Sets up the application at start-up: it initialises the xUtils library, creates the shared
 * preferences helper and records the screen width in Constant.display.
 */
package com.calleto.androidgzz.constant;

import android.app.Application;

import com.calleto.androidgzz.utils.SharedPreferencesUtils;

import org.xutils.x;

public class MyApp extends Application {

    /**
     * Static and assigned in onCreate, so it can be used only after the application has started.
     */
    public static SharedPreferencesUtils sharePreference; //token 存取

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        sharePreference = new SharedPreferencesUtils(this);
        Constant.display.widthPixels = getResources().getDisplayMetrics().widthPixels;
    }
}
