// Stand-in for the MPAndroidChart library (com.github.mikephil.charting): parameter type of OnChartValueSelectedListener; this stand-in highlights nothing.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
