// Stand-in for the MPAndroidChart library (com.github.mikephil.charting): only the parameter type of IValueFormatter; the plain renderer passes null.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
