// Stand-in for the MPAndroidChart library (com.github.mikephil.charting): a bar data set as BarData and BarChart read it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet {
    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    int getColor(int index);

    String getLabel();

    String[] getStackLabels();
}
