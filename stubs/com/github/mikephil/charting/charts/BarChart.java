// Stand-in for the MPAndroidChart library (com.github.mikephil.charting): bars, stacked bars and grouped bars drawn
// plainly with the axis labels from the formatters; every bar is drawn (no scrolling or zoom).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarChart extends Chart<BarData> {

    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private boolean mDrawValueAboveBar = true;
    private final RectF mRect = new RectF();
    private float mXMin, mXMax, mYMin, mYMax;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    // 以下为缩放、高亮、阴影等设置，简单绘制不使用
    public void setPinchZoom(boolean enabled) {
    }

    /**
     * Does nothing here; in MPAndroidChart, true fills the area inside the axes with the grid
     * background color.
     */
    public void setDrawGridBackground(boolean enabled) {
    }

    /**
     * Ignored here; in MPAndroidChart, true draws a shadow behind each bar across the full value
     * range.
     */
    public void setDrawBarShadow(boolean enabled) {
    }

    /**
     * Ignored here; in MPAndroidChart, true highlights the whole stacked bar instead of the single
     * touched stack entry.
     */
    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    /**
     * Ignored here; in MPAndroidChart, this lets a drag across the chart move the highlighted
     * value.
     */
    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    /** 不滚动：所有柱子都画出 */
    public void setVisibleXRangeMaximum(float maxXRange) {
    }

    /** x 范围总是包含整根柱子 */
    public void setFitBars(boolean enabled) {
    }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        for (IBarDataSet set : mData.getDataSets()) {
            String[] stack = set.getStackLabels();
            if (stack != null) {
                for (int k = 0; k < stack.length; k++) {
                    labels.add(stack[k]);
                    colors.add(set.getColor(k));
                }
            } else if (set.getLabel() != null && set.getLabel().length() > 0) {
                labels.add(set.getLabel());
                colors.add(set.getColor(0));
            }
        }
    }

    private static float[] values(BarEntry e) {
        return e.isStacked() ? e.getYVals() : new float[]{e.getY()};
    }

    private float px(float x) {
        return mRect.left + (x - mXMin) / (mXMax - mXMin) * mRect.width();
    }

    private float py(float y) {
        return mRect.bottom - (y - mYMin) / (mYMax - mYMin) * mRect.height();
    }

    @Override
    protected void drawData(Canvas c) {
        float half = mData.getBarWidth() / 2;
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = 0, yMax = 0;
        for (IBarDataSet set : mData.getDataSets()) {
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                xMin = Math.min(xMin, e.getX() - half);
                xMax = Math.max(xMax, e.getX() + half);
                float pos = 0, neg = 0;
                for (float v : values(e)) {
                    if (v >= 0) {
                        pos += v;
                    } else {
                        neg += v;
                    }
                }
                yMax = Math.max(yMax, pos);
                yMin = Math.min(yMin, neg);
            }
        }
        if (xMin > xMax) {
            return;
        }
        mXMin = mXAxis.isAxisMinCustom() ? mXAxis.getAxisMinimum() : xMin;
        mXMax = mXAxis.isAxisMaxCustom() ? mXAxis.getAxisMaximum() : xMax;
        mYMin = mAxisLeft.isAxisMinCustom() ? mAxisLeft.getAxisMinimum() : yMin;
        // 刻度间隔取 1、2、5 × 10^n，顶部略留空间
        int steps = Math.max(1, mAxisLeft.getLabelCount() - 1);
        double range = Math.max(yMax - mYMin, 1e-3) * 1.05;
        double raw = range / steps;
        double mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double nice = raw <= mag ? mag : raw <= 2 * mag ? 2 * mag : raw <= 5 * mag ? 5 * mag : 10 * mag;
        if (mAxisLeft.isAxisMaxCustom()) {
            mYMax = mAxisLeft.getAxisMaximum();
        } else {
            steps = (int) Math.ceil(range / nice);
            mYMax = (float) (mYMin + nice * steps);
        }

        mRect.set(mContent);
        mRect.top += dp(6);
        if (mAxisLeft.isEnabled()) {
            mRect.left += dp(36);
        }
        if (mAxisRight.isEnabled()) {
            mRect.right -= dp(36);
        }
        boolean xBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        if (mXAxis.isEnabled()) {
            if (xBottom) {
                mRect.bottom -= dp(18);
            } else {
                mRect.top += dp(18);
            }
        }

        // y 轴刻度和网格线
        for (int i = 0; i <= steps; i++) {
            float v = mYMin + (mYMax - mYMin) * i / steps;
            float y = py(v);
            mPaint.setColor(Color.LTGRAY);
            c.drawLine(mRect.left, y, mRect.right, y, mPaint);
            if (mAxisLeft.isEnabled()) {
                textPaint(Color.DKGRAY, 10, Paint.Align.RIGHT);
                c.drawText(mAxisLeft.getValueFormatter().getFormattedValue(v, mAxisLeft), mRect.left - dp(4), y + dp(3), mPaint);
            }
            if (mAxisRight.isEnabled()) {
                textPaint(Color.DKGRAY, 10, Paint.Align.LEFT);
                c.drawText(mAxisRight.getValueFormatter().getFormattedValue(v, mAxisRight), mRect.right + dp(4), y + dp(3), mPaint);
            }
        }

        // 柱子：堆叠时每段一种颜色，数值画在段中间；否则每根一种颜色，数值在柱顶上方或内侧
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IBarDataSet set = mData.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                float[] vals = values(e);
                float left = px(e.getX() - half), right = px(e.getX() + half), pos = 0, neg = 0;
                for (int k = 0; k < vals.length; k++) {
                    float from = vals[k] >= 0 ? pos : neg;
                    float to = from + vals[k];
                    if (vals[k] >= 0) {
                        pos = to;
                    } else {
                        neg = to;
                    }
                    mPaint.setColor(set.getColor(e.isStacked() ? k : j));
                    c.drawRect(left, py(to), right, py(from), mPaint);
                    valuePaint();
                    float ty;
                    if (e.isStacked()) {
                        ty = (py(from) + py(to) + mPaint.getTextSize()) / 2;
                    } else if (mDrawValueAboveBar) {
                        ty = py(to) - dp(3);
                    } else {
                        ty = py(to) + mPaint.getTextSize() + dp(2);
                    }
                    c.drawText(formatValue(vals[k], e, i), (left + right) / 2, ty, mPaint);
                }
            }
        }

        // x 轴标签：在整数位置（类别下标）调用格式化器，太多时隔几个画一个
        if (mXAxis.isEnabled()) {
            IAxisValueFormatter f = mXAxis.getValueFormatter();
            float step = Math.max(1f, mXAxis.getGranularity());
            float first = (float) Math.ceil(mXMin / step) * step;
            float shift = mXAxis.isCenterAxisLabelsEnabled() ? step / 2 : 0;
            int n = (int) ((mXMax - shift - first) / step) + 1;
            if (n > mXAxis.getLabelCount()) {
                step *= (float) Math.ceil((double) n / mXAxis.getLabelCount());
                shift = mXAxis.isCenterAxisLabelsEnabled() ? step / 2 : 0;
            }
            textPaint(Color.DKGRAY, 10, Paint.Align.CENTER);
            float y = xBottom ? mRect.bottom + dp(13) : mRect.top - dp(5);
            for (float v = first; v + shift <= mXMax; v += step) {
                c.drawText(f.getFormattedValue(v, mXAxis), px(v + shift), y, mPaint);
            }
        }
    }
}
