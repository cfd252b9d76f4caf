/*
 * Shared parent for the app's screens; it adds nothing beyond the platform Activity.
 */
package com.calleto.androidgzz.activity.base;

import android.app.Activity;

public class BaseActivity extends Activity {
}
