/*
 * Draws a grouped bar chart from the project list passed in the "selectList" extra, with one group
 * per project and one bar each for check-finished, other-finished and unfinished counts. onCreate
 * configures the chart and legend, then setDataValue builds three data sets and groups their bars
 * so that group i fills the x range [i, i+1). Each group is labelled with a shortened project name
 * kept in projectNameList, which the x-axis formatter reads by index.
 */
package com.calleto.androidgzz.activity.project;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.calleto.androidgzz.R;
import com.calleto.androidgzz.constant.Constant;
import com.calleto.androidgzz.entity.Project;
import com.calleto.androidgzz.utils.ChartUtils.MyAxisValueFormatter;
import com.calleto.androidgzz.utils.ChartUtils.MyValueFormatter;
import com.calleto.androidgzz.utils.Utils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

//所选项目（最多5个）分组柱状图：每个项目一组，检测完成、其他完成、未完成各一根
public class MultiBarChartActivity extends DemoBase implements View.OnClickListener {

    private BarChart mChart;

    private int xLabelLength = 5;//项目名截取长度

    private List<String> projectNameList = new ArrayList<>();//第 i 组的项目名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_multibarchart);

        findViewById(R.id.back_iv).setOnClickListener(this);
        mChart = (BarChart) findViewById(R.id.chart1);
        mChart.getDescription().setEnabled(false);
        mChart.getAxisLeft().setValueFormatter(new MyAxisValueFormatter());
        mChart.getAxisLeft().setAxisMinimum(0f);
        mChart.getAxisRight().setEnabled(false);
        Legend l = mChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);

        // The extra is expected to hold a List of Project.
        setDataValue((List<Project>) getIntent().getSerializableExtra("selectList"));
    }

    private void setDataValue(List<Project> selectList) {
        // Index k picks the label, the Project count field in the loop below and the colour
        // Constant.CHART_COLORS[k], so all three must stay in the same order.
        String[] labels = {"检测完成", "其他完成", "未完成"};
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        for (int k = 0; k < labels.length; k++) {
            ArrayList<BarEntry> yVals = new ArrayList<>();
            for (int i = 0; i < selectList.size(); i++) {
                Project project = selectList.get(i);
                String num = k == 0 ? project.checkFinishNum : k == 1 ? project.otherFinishNum : project.noFinishNum;
                // Every entry gets x = i, the project's position, and groupBars later shifts the
                // bars within each group. Counts are stored as strings and are converted with
                // Utils.StringToInt.
                yVals.add(new BarEntry(i, Utils.StringToInt(num)));
            }
            BarDataSet set = new BarDataSet(yVals, labels[k]);
            set.setColor(Constant.CHART_COLORS[k]);
            dataSets.add(set);
        }
        // Cleared first so that index i always names the i-th project of selectList when the chart
        // is rebuilt.
        projectNameList.clear();
        for (Project project : selectList) {
            projectNameList.add(Utils.getSubString(project.name, xLabelLength));
        }

        BarData data = new BarData(dataSets);
        data.setValueFormatter(new MyValueFormatter());
        data.setValueTextColor(Color.DKGRAY);
        data.setValueTypeface(mTfLight);
        data.setValueTextSize(9f);
        // 组宽 (0.25 + 0.02) * 3 + 0.19 = 1，第 i 组占 [i, i + 1)
        data.setBarWidth(0.25f);
        // Groups start at x = 0 with a group space of 0.19 and a bar space of 0.02, so the three
        // 0.25-wide bars of project 1 sit inside [1, 2).
        data.groupBars(0f, 0.19f, 0.02f);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        // Labels are drawn at the centre of each group instead of on the grid lines.
        xAxis.setCenterAxisLabels(true);
        xAxis.setAxisMinimum(0f);
        // With 3 projects the axis spans 0 to 3, exactly the three groups.
        xAxis.setAxisMaximum(selectList.size());
        xAxis.setLabelCount(selectList.size());
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The int cast maps any value inside a group to that group's index, so a centred
                // value of 1.5 gives 1; values outside the list get an empty label.
                int i = (int) value;
                return i >= 0 && i < projectNameList.size() ? projectNameList.get(i) : "";
            }
        });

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
