/*
 * Covers the project list's chart selection mode: the pie or bar icon turns on row ticking, the
 * make button starts a chart activity, and the chart's data is checked against the ticked
 * projects. openList logs a project manager in and fills the fields main and list, which check and
 * checked then share, so each test calls it first. Rows come from ListTestCase.row, which lays the
 * list out tall enough that every row exists as a child before it is tapped or read.
 */
package com.calleto.androidgzz;

import android.view.View;
import android.widget.ListView;

import com.calleto.androidgzz.activity.main.MainActivity;
import com.calleto.androidgzz.activity.project.MultiBarChartActivity;
import com.calleto.androidgzz.activity.project.PieChartActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ProjectChartsTest extends ListTestCase {

    private MainActivity main;
    private ListView list;

    /** A project manager of c1 (six projects) logs in to the project list. */
    private void openList() {
        main = login("13800000003", "abc123");
        list = main.findViewById(R.id.project_listview);
        waitRows(list, 6);
    }

    /**
     * Ticking goes through check_layout on the laid-out row, not through an item click on the
     * list.
     */
    private void check(int pos) {
        row(list, pos).findViewById(R.id.check_layout).performClick();
    }

    private List<Boolean> checked() {
        List<Boolean> l = new ArrayList<>();
        // A row counts as ticked when its check_iv view is selected.
        for (int i = 0; i < list.getCount(); i++) l.add(row(list, i).findViewById(R.id.check_iv).isSelected());
        return l;
    }

    @Test
    public void pieChartSumsTheSelectedProjects() {
        openList();
        click(main, R.id.pie_chart_iv);
        click(main, R.id.make_btn);
        assertEquals("请先选择项目，再生成饼图", ShadowToast.getTextOfLatestToast());

        check(0); // 滨江花园桩基工程 80 / 40 / 80
        check(2); // 东湖学校扩建 100 / 0 / 0
        assertEquals(Arrays.asList(true, false, true, false, false, false), checked());
        click(main, R.id.make_btn);
        PieChart chart = Robolectric.buildActivity(PieChartActivity.class, next(main)).setup().get().findViewById(R.id.chart1);
        List<PieEntry> slices = chart.getData().getDataSet().getValues();
        // Each slice sums one value over the ticked rows: 80 + 100 = 180, 40 + 0 = 40 and 80 + 0 =
        // 80, in the order of the figures in the row comments.
        assertEquals("检测完成 180.0 其他完成 40.0 未完成 80.0", slices.get(0).getLabel() + " " + slices.get(0).getValue() + " "
                + slices.get(1).getLabel() + " " + slices.get(1).getValue() + " " + slices.get(2).getLabel() + " " + slices.get(2).getValue());

        click(main, R.id.cancle_btn); // back to the plain list, selection dropped
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btns).getVisibility());
        click(main, R.id.pie_chart_iv);
        // Entering pie mode again shows no row ticked.
        assertFalse(checked().contains(true));
    }

    @Test
    public void barChartTakesAtMostFiveProjects() {
        openList();
        click(main, R.id.bar_chart_iv);
        click(main, R.id.make_btn);
        assertEquals("请先选择项目，再生成柱状图", ShadowToast.getTextOfLatestToast());

        click(main, R.id.select_all_btn); // 全选 stops at five
        assertEquals(Arrays.asList(true, true, true, true, true, false), checked());
        check(5);
        assertEquals("最多只能选择5条数据", ShadowToast.getTextOfLatestToast());
        // The refused sixth tick leaves that row unselected, with the toast as its only trace.
        assertFalse(checked().get(5));
        check(0);
        check(5); // room again after one is taken back
        assertEquals(Arrays.asList(false, true, true, true, true, true), checked());

        click(main, R.id.make_btn);
        BarChart chart = Robolectric.buildActivity(MultiBarChartActivity.class, next(main)).setup().get().findViewById(R.id.chart1);
        BarData data = chart.getData();
        // want[k][i] is dataset k for the i-th ticked project in list order (rows 1 to 5); each of
        // the three datasets has one entry per project.
        float[][] want = {{60, 100, 0, 50, 70}, {30, 0, 0, 100, 20}, {60, 0, 120, 150, 70}};
        for (int k = 0; k < 3; k++) {
            IBarDataSet set = data.getDataSetByIndex(k);
            assertEquals(5, set.getEntryCount());
            for (int i = 0; i < 5; i++) assertEquals(want[k][i], set.getEntryForIndex(i).getY(), 0);
        }
        // The x value 4.5 falls in the fifth group, and its label is the fifth project's name cut
        // to its first five characters.
        assertEquals("金桥仓储中", chart.getXAxis().getValueFormatter().getFormattedValue(4.5f, chart.getXAxis()));
    }
}
