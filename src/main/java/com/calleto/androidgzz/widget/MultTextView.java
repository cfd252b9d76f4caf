/*
 * A TextView subclass adding no behavior; the two-argument constructor is the one layout inflation
 * uses for XML declarations.
 */
package com.calleto.androidgzz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MultTextView extends TextView {

    public MultTextView(Context context) {
        super(context);
    }

    public MultTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
