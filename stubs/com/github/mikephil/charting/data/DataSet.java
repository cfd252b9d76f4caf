// Stand-in for the MPAndroidChart library (com.github.mikephil.charting): a labelled list of entries with colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DataSet<T extends Entry> {

    protected List<T> mValues;
    protected String mLabel;
    protected List<Integer> mColors = new ArrayList<>();

    /**
     * A null list is kept as null here, so getEntryCount throws; MPAndroidChart instead
     * substitutes an empty list and computes the min and max values.
     */
    public DataSet(List<T> values, String label) {
        mValues = values;
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
    }

    public void setValues(List<T> values) {
        mValues = values;
    }

    public List<T> getValues() {
        return mValues;
    }

    public int getEntryCount() {
        return mValues.size();
    }

    public T getEntryForIndex(int index) {
        return mValues.get(index);
    }

    public String getLabel() {
        return mLabel;
    }

    public void setColors(int... colors) {
        mColors.clear();
        for (int c : colors) {
            mColors.add(c);
        }
    }

    public void setColor(int color) {
        setColors(color);
    }

    public List<Integer> getColors() {
        return mColors;
    }

    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }
}
