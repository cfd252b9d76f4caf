/*
 * Base for the chart screens: onCreate builds a light sans-serif typeface for the subclasses'
 * value labels.
 */
package com.calleto.androidgzz.activity.project;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;

/**
 * 图表界面的基类，提供数值文字用的细体字
 */
public abstract class DemoBase extends Activity {

    /**
     * Set in onCreate, so subclasses can read it after calling super.onCreate.
     */
    protected Typeface mTfLight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTfLight = Typeface.create("sans-serif-light", Typeface.NORMAL);
    }
}
