/*
 * Replaces the height constraint on each measure so the grid reports its full content height.
 */
package com.calleto.androidgzz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

// 在 ScrollView 中展开全部内容的 GridView
public class ScrollViewGridView extends GridView {

    public ScrollViewGridView(Context context) {
        super(context);
    }

    public ScrollViewGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE >> 2 is the largest size a MeasureSpec holds, so AT_MOST with it lets every
        // row count.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
