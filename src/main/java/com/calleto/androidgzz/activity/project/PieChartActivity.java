/*
 * Draws a pie chart of the three completion counts, each summed over the projects passed in the
 * "selectList" extra. onCreate sets up the chart and legend. setDataValue then adds up each
 * project's string counts and builds one slice per category, coloured by Constant.CHART_COLORS in
 * entry order.
 */
package com.calleto.androidgzz.activity.project;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.calleto.androidgzz.R;
import com.calleto.androidgzz.constant.Constant;
import com.calleto.androidgzz.entity.Project;
import com.calleto.androidgzz.utils.ChartUtils.MyValueFormatter;
import com.calleto.androidgzz.utils.Utils;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

//所选项目完成情况饼图：检测完成、其他完成、未完成的桩数合计
public class PieChartActivity extends DemoBase implements View.OnClickListener {

    private PieChart mChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_piechart);

        findViewById(R.id.back_iv).setOnClickListener(this);
        mChart = (PieChart) findViewById(R.id.chart1);
        mChart.getDescription().setEnabled(false);
        Legend l = mChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);

        // The extra is expected to hold a List of Project.
        setDataValue((List<Project>) getIntent().getSerializableExtra("selectList"));
    }

    private void setDataValue(List<Project> selectList) {
        // Running totals: for example, two projects with check counts "3" and "5" give a checkNum
        // of 8.
        int checkNum = 0;
        int otherNum = 0;
        int noFinishNum = 0;
        for (Project project : selectList) {
            checkNum += Utils.StringToInt(project.checkFinishNum);
            otherNum += Utils.StringToInt(project.otherFinishNum);
            noFinishNum += Utils.StringToInt(project.noFinishNum);
        }
        ArrayList<PieEntry> entries = new ArrayList<>();
        // The slice order must match the colour order in Constant.CHART_COLORS, since colours are
        // applied by index.
        entries.add(new PieEntry(checkNum, "检测完成"));
        entries.add(new PieEntry(otherNum, "其他完成"));
        entries.add(new PieEntry(noFinishNum, "未完成"));

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setColors(Constant.CHART_COLORS);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new MyValueFormatter());
        data.setValueTextColor(Color.WHITE);
        data.setValueTypeface(mTfLight);
        data.setValueTextSize(12f);

        mChart.setData(data);
        mChart.invalidate();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
        }
    }
}
