// Stand-in for the MPAndroidChart library (com.github.mikephil.charting): a pie drawn plainly, slices from the top
// clockwise, each labelled with its entry label and formatted value; the legend lists the slices.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends Chart<PieData> {

    private final RectF mOval = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        PieDataSet set = mData.getDataSet();
        for (int j = 0; j < set.getEntryCount(); j++) {
            labels.add(set.getEntryForIndex(j).getLabel());
            colors.add(set.getColor(j));
        }
    }

    @Override
    protected void drawData(Canvas c) {
        PieDataSet set = mData.getDataSet();
        float total = 0;
        for (int j = 0; j < set.getEntryCount(); j++) {
            total += set.getEntryForIndex(j).getY();
        }
        if (total <= 0) {
            return;
        }
        float r = Math.min(mContent.width(), mContent.height()) / 2 * 0.9f;
        float cx = mContent.centerX(), cy = mContent.centerY();
        mOval.set(cx - r, cy - r, cx + r, cy + r);
        float angle = -90;
        for (int j = 0; j < set.getEntryCount(); j++) {
            PieEntry e = set.getEntryForIndex(j);
            float sweep = 360f * e.getY() / total;
            mPaint.setColor(set.getColor(j));
            // Full wedges with no centre hole, whereas MPAndroidChart draws a hole of half the
            // radius by default.
            c.drawArc(mOval, angle, sweep, true, mPaint);
            if (e.getY() > 0) {
                double mid = Math.toRadians(angle + sweep / 2);
                float tx = cx + (float) (r * 0.6 * Math.cos(mid));
                float ty = cy + (float) (r * 0.6 * Math.sin(mid));
                valuePaint();
                c.drawText(e.getLabel(), tx, ty, mPaint);
                c.drawText(formatValue(e.getY(), e, 0), tx, ty + mPaint.getTextSize() * 1.2f, mPaint);
            }
            angle += sweep;
        }
    }
}
