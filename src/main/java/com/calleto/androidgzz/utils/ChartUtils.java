/*
 * Two MPAndroidChart formatters, one for axis labels and one for values drawn on bars or slices,
 * each keeping its own DecimalFormat.
 */
package com.calleto.androidgzz.utils;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * 图表数字格式：整数不带小数
 */
public class ChartUtils {

    //坐标轴刻度，如 5、12.5
    public static class MyAxisValueFormatter implements IAxisValueFormatter {

        /**
         * At most one decimal digit, so 12.54 shows as "12.5".
         */
        private DecimalFormat format = new DecimalFormat("0.#");

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return format.format(value);
        }
    }

    //柱子/扇区上的数值（桩数），为 0 时不显示
    public static class MyValueFormatter implements IValueFormatter {

        private DecimalFormat format = new DecimalFormat("0");

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            // Whole numbers only, e.g. 12.6 shows as "13".
            return value == 0 ? "" : format.format(value);
        }
    }
}
