// Stand-in for the MPAndroidChart library (com.github.mikephil.charting): the slices of a pie, one colour per slice.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }
}
