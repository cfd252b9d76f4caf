// Stand-in for the MPAndroidChart library (com.github.mikephil.charting): the chart description; the plain renderer draws none.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
