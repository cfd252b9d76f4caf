// Stand-in for the MPAndroidChart library (com.github.mikephil.charting): bar data sets and the bar width (in x units).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData extends ChartData<IBarDataSet> {

    private float mBarWidth = 0.85f;

    public BarData(List<IBarDataSet> dataSets) {
        super(dataSets);
    }

    public void setBarWidth(float width) {
        mBarWidth = width;
    }

    public float getBarWidth() {
        return mBarWidth;
    }

    /**
     * 分组：第 i 组占 [fromX + i * 组宽, fromX + (i + 1) * 组宽)，组宽 = (barWidth + barSpace) * 组内条数 + groupSpace；
     * 各数据集第 i 个值的 x 改为它在组内的中心
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        int count = 0;
        for (IBarDataSet set : mDataSets) {
            count = Math.max(count, set.getEntryCount());
        }
        float interval = (mBarWidth + barSpace) * mDataSets.size() + groupSpace;
        for (int i = 0; i < count; i++) {
            float x = fromX + i * interval + groupSpace / 2;
            for (IBarDataSet set : mDataSets) {
                x += (barSpace + mBarWidth) / 2;
                if (i < set.getEntryCount()) {
                    set.getEntryForIndex(i).setX(x);
                }
                x += (barSpace + mBarWidth) / 2;
            }
        }
    }
}
