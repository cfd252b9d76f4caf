/*
 * Shows day-report figures for yesterday as a stacked bar chart, one bar per project. onCreate
 * configures the chart, then requests the data for yesterday's date. A successful response
 * replaces selectList and rebuilds shortened project names in projectNameList in the same order.
 * setDataValue then turns each report into a two-part bar. Bar index i and label index i refer to
 * the same report, which lets the x-axis formatter look names up by position.
 */
package com.calleto.androidgzz.activity.dayReport;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calleto.androidgzz.R;
import com.calleto.androidgzz.activity.project.DemoBase;
import com.calleto.androidgzz.constant.Constant;
import com.calleto.androidgzz.entity.DayReport;
import com.calleto.androidgzz.utils.ChartUtils.MyAxisValueFormatter;
import com.calleto.androidgzz.utils.ChartUtils.MyValueFormatter;
import com.calleto.androidgzz.utils.GsonUtils;
import com.calleto.androidgzz.utils.HttpClient;
import com.calleto.androidgzz.utils.LogUtil;
import com.calleto.androidgzz.utils.Utils;
import com.calleto.androidgzz.widget.CustomToast;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//日志柱状图
public class StackedBarChartActivity extends DemoBase implements
        OnChartValueSelectedListener,View.OnClickListener {

    private BarChart mChart;
    private Context context;
    private ImageView backIv;
    private TextView yestDateTv;

    /**
     * At most 8 bars fit the viewport and any more are reached by scrolling. With 8 or fewer
     * reports, the label count equals the report count.
     */
    private int visibleXMax = 8;//x最多显示
    /**
     * Project names pass through Utils.getSubString with this length before they become x labels.
     */
    private int xLabelLength = 5;

    protected String[] mList = new String[]{
            "项目0", "项目1", "项目2", "项目3", "项目4", "项目5",
            "项目6", "项目7"
    };

    /**
     * Starts empty and is replaced wholesale by each parsed response.
     */
    private List<DayReport> selectList = new ArrayList<>();
    /**
     * Kept parallel to selectList, so entry i names bar i.
     */
    private List<String> projectNameList = new ArrayList<>();//每条数据对应项目名   x轴

    /**
     * Reused for each request and cleared before it is filled.
     */
    private Map<String,Object> paramsMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dayreport_barchart);

        // initChart must run first because it sets context, used by the request and toasts, and
        // mChart, which setDataValue draws into.
        initChart();
        httpRequest();
    }

    private void initIntentData() {
        projectNameList.clear();
        selectList.clear();
        selectList = (List<DayReport>) getIntent().getSerializableExtra("selectList");
        for(DayReport dayReport: selectList){
            projectNameList.add(dayReport.projectName);
        }
    }

    private void initChart() {

        context = this;
        backIv = (ImageView) findViewById(R.id.back_iv);
        mChart = (BarChart) findViewById(R.id.chart1);
        yestDateTv = (TextView) findViewById(R.id.yest_date_tv);
        // The same yesterday string is later sent as jobTime, so the header matches the data
        // shown.
        yestDateTv.setText(Utils.getYesterdayDateStr());
        backIv.setOnClickListener(this);

        mChart.setOnChartValueSelectedListener(this);

        mChart.getDescription().setEnabled(false);

        // scaling can now only be done on x- and y-axis separately
        mChart.setPinchZoom(false);

        mChart.setDrawGridBackground(false);
        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(false);
        mChart.setHighlightFullBarEnabled(false);

        // Tap and drag highlighting are both off, so touching a bar does not select it.
        mChart.setHighlightPerDragEnabled(false);
        mChart.setHighlightPerTapEnabled(false);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setValueFormatter(new MyAxisValueFormatter());
        // The left axis starts at 0, and the right axis is hidden so only one scale shows.
        leftAxis.setAxisMinimum(0f);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        // The legend shows the two stack labels, placed at the top right outside the plot.
        Legend l = mChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setFormSize(8f);
        l.setFormToTextSpace(4f);
        l.setXEntrySpace(6f);
    }

    private void setDataValue() {

        //数据为空
        if(selectList.size() == 0){
            // With no reports, only a toast is shown and the chart is left as it was.
            CustomToast.showToast(context,"无数据");
        }else{

            XAxis xLabels = mChart.getXAxis();
            // Granularity 1 keeps labels on whole x values, which are the bar indexes, so the
            // formatter's int cast lands on exactly one report.
            xLabels.setGranularity(1f);
            xLabels.setPosition(XAxis.XAxisPosition.BOTTOM);
            //数据不超过visibleXMax时按数据条数显示标签
            if(selectList.size() <= visibleXMax){
                // Above visibleXMax, the label count is left to the library.
                xLabels.setLabelCount(selectList.size());
            }

            //    X-axis label
            xLabels.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {

                    // Example: value 2.0 gives i = 2, which returns the shortened name of the
                    // third report.
                    int i = (int) value;
                    LogUtil.i("aa","回调value=" + value + ",i=" + i);
                    return projectNameList.get(i);
                }

            });


            ArrayList<String> xVals = new ArrayList<>();

            //x值初始化
            for (int i = 0; i < projectNameList.size(); i++) {
                xVals.add(i, projectNameList.get(i));
            }

            ArrayList<BarEntry> yVals1 = new ArrayList<>();

            //循环添加数据
            for (int i = 0; i < selectList.size(); i++) {
                DayReport dayReport = selectList.get(i);
                // Each bar stacks otherFinishTotalNum at the bottom and checkFinishNum on top,
                // both converted by Utils.StringToFloat. Example: "3" and "5" give the entry (i,
                // [3, 5]), a bar 8 high.
                float val1 = Utils.StringToFloat(dayReport.otherFinishTotalNum);
                float val2 = Utils.StringToFloat(dayReport.checkFinishNum);
                yVals1.add(new BarEntry(
                        i,
                        new float[]{
                                val1,
                                val2}));
            }

            BarDataSet set1;

            //是否已经按集合显示
            if (mChart.getData() != null &&
                    mChart.getData().getDataSetCount() > 0) {
                set1 = (BarDataSet) mChart.getData().getDataSetByIndex(0);
                set1.setValues(yVals1);
                mChart.getData().notifyDataChanged();
                mChart.notifyDataSetChanged();

            } else {

                set1 = new BarDataSet(yVals1, "");
                // Colors follow the stack order: CHART_COLORS[2] for the other-finish part and
                // CHART_COLORS[1] for the check part, matching the stack labels below.
                set1.setColors(new int[]{
                        Constant.CHART_COLORS[2],
                        Constant.CHART_COLORS[1],
                });

                set1.setStackLabels(new String[]{
                        "当天其他完成装总数",
                        "当天检测完成装总数"
                });

                ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                dataSets.add(set1);

                BarData data = new BarData(dataSets);
                data.setValueFormatter(new MyValueFormatter());
                data.setValueTextColor(Color.WHITE);
                data.setValueTypeface(mTfLight);
                data.setValueTextSize(7f);

                // Bars sit one x unit apart, so a width of 0.5 leaves a half-unit gap between
                // bars.
                data.setBarWidth(0.5f);

                mChart.setData(data);
            }

            // The visible range is set after the data because the library computes the viewport
            // from the loaded data.
            mChart.setVisibleXRangeMaximum(visibleXMax);
            // Pads the x range by half a bar width so the first and last bars are not clipped.
            mChart.setFitBars(true);

            // Redraws the chart with the new data and settings.
            mChart.invalidate();

        }

    }


    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_iv:
                // The back icon closes the screen.
                finish();
                break;
        }
    }

    //Http请求
    private void httpRequest(){
        paramsMap.clear();
        // Asks only for yesterday's reports, the same date shown in the header.
        paramsMap.put("jobTime",Utils.getYesterdayDateStr());


        String url = "http://app.example/gzzapp/dailyConfirm/daily/findDailyBarData";

        // Only a "0" code rebuilds the chart. Any other code leaves the screen unchanged.
        HttpClient.obtain(context, url, paramsMap,new HttpClient.HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                JsonObject jsObject = GsonUtils.structureGson(result);
                String code = jsObject.get("code").getAsString();
                String message;
                if(jsObject.get("msg") != null){
                    message = jsObject.get("msg").getAsString();
                }
                if(code.equals("0")){
                    if(jsObject.get("data") != null && !jsObject.get("data").isJsonNull()){
                        String dataStr = jsObject.get("data").toString();
                        // Replaces the list. If "data" is absent or null, the previous list is kept, which
                        // is empty on first load and leads to the "无数据" toast.
                        selectList = gson.fromJson(dataStr, new TypeToken<List<DayReport>>() {
                        }.getType());
                    }
                    // Names are rebuilt from selectList on every "0" response, so both lists keep
                    // the same length and order.
                    projectNameList.clear();
                    //循环添加名称
                    for(DayReport dayReport: selectList){
                        projectNameList.add(Utils.getSubString(dayReport.projectName,xLabelLength));
                    }
                    // Runs even when "data" was absent, in which case an empty list produces the
                    // "无数据" toast.
                    setDataValue();
                }

            }

            @Override
            public void onFinish() {

            }
        })
                .sendGet();
    }
}
