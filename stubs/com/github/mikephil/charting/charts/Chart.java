// Stand-in for the MPAndroidChart library (com.github.mikephil.charting): base of the plain charts. A View usable in XML that
// keeps the data it is given and draws it with no animation, gestures or highlighting.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends View {

    protected T mData;
    protected final Description mDescription = new Description();
    protected final Legend mLegend = new Legend();
    protected final XAxis mXAxis = new XAxis();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 绘图区（去掉内边距和图例） */
    protected final RectF mContent = new RectF();

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    // 简单绘制没有选中功能，监听不会被调用
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
    }

    /**
     * Ignored here, whereas MPAndroidChart uses this flag to turn highlighting of the tapped value
     * on or off.
     */
    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    /**
     * Only schedules a redraw, whereas MPAndroidChart recomputes ranges, legend and offsets here
     * and leaves the redraw to invalidate().
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    protected float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mContent.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (mData == null || mData.getDataSetCount() == 0) {
            textPaint(Color.GRAY, 14, Paint.Align.CENTER);
            // The text is fixed here, whereas MPAndroidChart draws the text set by setNoDataText.
            canvas.drawText("暂无数据", mContent.centerX(), mContent.centerY(), mPaint);
            return;
        }
        if (mLegend.isEnabled()) {
            drawLegend(canvas);
        }
        // The description is never drawn, whereas MPAndroidChart draws its text in the
        // bottom-right corner when it is enabled.
        drawData(canvas);
    }

    /** 图例的文字和颜色 */
    protected abstract void collectLegend(List<String> labels, List<Integer> colors);

    protected abstract void drawData(Canvas canvas);

    protected void textPaint(int color, float sizeDp, Paint.Align align) {
        mPaint.setColor(color);
        mPaint.setTextSize(dp(sizeDp));
        mPaint.setTextAlign(align);
        mPaint.setTypeface(null);
    }

    protected void valuePaint() {
        textPaint(mData.getValueTextColor(), mData.getValueTextSize(), Paint.Align.CENTER);
        mPaint.setTypeface(mData.getValueTypeface());
    }

    protected String formatValue(float value, Entry entry, int dataSetIndex) {
        IValueFormatter f = mData.getValueFormatter();
        if (f != null) {
            return f.getFormattedValue(value, entry, dataSetIndex, null);
        }
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }

    // 图例画成一行，占去绘图区顶部或底部
    private void drawLegend(Canvas c) {
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        collectLegend(labels, colors);
        if (labels.isEmpty()) {
            return;
        }
        textPaint(Color.DKGRAY, 11, Paint.Align.LEFT);
        float form = dp(mLegend.getFormSize());
        float gap = dp(mLegend.getFormToTextSpace());
        float space = dp(mLegend.getXEntrySpace());
        float width = -space;
        for (String label : labels) {
            width += form + gap + mPaint.measureText(label) + space;
        }
        float x = mContent.left;
        if (mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT) {
            x = mContent.right - width;
        } else if (mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.CENTER) {
            x = mContent.centerX() - width / 2;
        }
        float h = dp(22);
        boolean top = mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP;
        float cy = top ? mContent.top + h / 2 : mContent.bottom - h / 2;
        for (int i = 0; i < labels.size(); i++) {
            mPaint.setColor(colors.get(i));
            c.drawRect(x, cy - form / 2, x + form, cy + form / 2, mPaint);
            x += form + gap;
            mPaint.setColor(Color.DKGRAY);
            c.drawText(labels.get(i), x, cy + mPaint.getTextSize() / 3, mPaint);
            x += mPaint.measureText(labels.get(i)) + space;
        }
        if (top) {
            mContent.top += h;
        } else {
            mContent.bottom -= h;
        }
    }
}
