/*
 * Robolectric tests of the daily report screens, driven through the real UI against a fresh stub
 * server per test from AppTestCase. Each test logs in by phone number, mostly reaching the report
 * list through reports, then taps rows, dialogs and filter fragments and checks the toasts, row
 * texts and counts that come back. Helpers read rows by asking the adapter to draw them, join view
 * texts with "|" for compact assertions, and turn day offsets into yyyy-MM-dd strings so expected
 * dates follow today.
 */
package com.calleto.androidgzz;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.calleto.androidgzz.activity.dayReport.DayReportAddActivity;
import com.calleto.androidgzz.activity.dayReport.DayReportSelectFragment;
import com.calleto.androidgzz.activity.dayReport.StackedBarChartActivity;
import com.calleto.androidgzz.activity.main.MainActivity;
import com.calleto.androidgzz.activity.main.SecondActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DayReportTest extends AppTestCase {

    /** Logs in, keeping the main screen's controller, and opens 日报确认 from the side menu. */
    private ListView reports(String phone) {
        // Every test user shares the password abc123; login keeps the main screen's controller in
        // mainCtl for later pause, restart and next().
        MainActivity main = login(phone, "abc123");
        menu(main, "日报确认");
        return loaded(main, R.id.project_listview);
    }

    /** The screen the main screen started last. */
    private Intent next() {
        // Robolectric removes the intent it returns, so each started screen can be read only once.
        return shadowOf(mainCtl.get()).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> c, Intent i) {
        // setup takes the activity through create, start and resume; each call builds a new
        // instance, even for the same intent.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static ListView loaded(Activity a, int id) {
        // Two waits: the list may be added later by a fragment, and its rows arrive only after the
        // server answers; an empty list ends in a timeout.
        waitFor(() -> a.findViewById(id) != null);
        ListView lv = a.findViewById(id);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        return lv;
    }

    /** The row as the list draws it. */
    private static View row(ListView lv, int i) {
        // A null convertView makes the adapter build a new row for position i; clicks on it reach
        // whatever listeners getView attached.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of those views, joined by "|". */
    private static String texts(View root, int... ids) {
        StringBuilder sb = new StringBuilder();
        // Views showing "A" and "B" give "A|B"; the separator goes before every text but the
        // first.
        for (int id : ids) sb.append(sb.length() > 0 ? "|" : "").append(text(root, id));
        return sb.toString();
    }

    private static String day(int ago) {
        // ISO format equals the app's yyyy-MM-dd, so day(1) is yesterday as the app prints it.
        return LocalDate.now().minusDays(ago).toString();
    }

    /** Opens the date picker behind the layout, turns it to that day and confirms. */
    private static void pickDate(View root, int layout, int ago) {
        click(root, layout);
        // DatePicker months are 0-based, hence the minus one; OK then hands the chosen date to the
        // screen's callback.
        LocalDate d = LocalDate.now().minusDays(ago);
        ((DatePicker) latestDialog().findViewById(R.id.date_picker)).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        click(latestDialog(), R.id.btn_date_ok);
    }

    private static Fragment shown(Activity a) {
        // The fragment now placed in replace_layout, used here for the filter panels.
        return a.getFragmentManager().findFragmentById(R.id.replace_layout);
    }

    private static void waitRows(ListView lv, int n) {
        waitFor(() -> lv.getAdapter().getCount() == n);
    }

    @Test
    public void managerConfirmsAReport() {
        // Seven reports come from the stub data; row 1 is already confirmed and row 2 is not.
        ListView lv = reports("13800000003");
        assertEquals(7, lv.getAdapter().getCount());
        Dialog before = ShadowDialog.getLatestDialog();
        click(row(lv, 1), R.id.tv_item_swipe_sure);
        assertEquals("该日报已确认", ShadowToast.getTextOfLatestToast());
        // The same latest dialog as before means the confirmed row opened none.
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals("南站物流园|未确认", texts(row(lv, 2), R.id.project_name_tv, R.id.status_tv));
        click(row(lv, 2), R.id.tv_item_swipe_sure);
        View d = latestDialog();
        // The figures agree: 50 checked plus 100 other gives 150 finished, and 300 total minus 150
        // finished leaves 150 unfinished.
        assertEquals("南站物流园|" + day(1) + "|300|50|100|150|150", texts(d, R.id.project_name_tv, R.id.job_time_tv,
                R.id.total_num, R.id.has_test_num_tv, R.id.other_finish_num_tv, R.id.has_finish_num_tv, R.id.no_finish_num_tv));
        click(d, R.id.btn_comfirm);
        waitForToast("日报确认成功");
        waitRows(lv, 7); // reloaded from the server
        // After the reload the same row shows confirmed status and who confirmed it.
        assertEquals("已确认|确认人：王芳", texts(row(lv, 2), R.id.status_tv, R.id.confirm_user_tv));
    }

    @Test
    public void companyLeaderMayNotConfirm() {
        ListView lv = reports("13800000002"); // 公司领导
        Dialog before = ShadowDialog.getLatestDialog();
        click(row(lv, 0), R.id.tv_item_swipe_sure);
        // The role check comes before any dialog: only a toast, and the latest dialog is
        // unchanged.
        assertEquals("没有该权限", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void listLoadsMorePagesAndRefreshes() {
        server.copyDaily("d7", 10); // 17 reports, 15 a page
        ListView lv = reports("13800000003");
        BGARefreshLayout refresh = mainCtl.get().findViewById(R.id.project_list_refreshLayout);
        // First page only, 15 of the 17 reports.
        assertEquals(15, lv.getAdapter().getCount());
        refresh.beginLoadingMore();
        // The second page adds the remaining 2 rows.
        waitRows(lv, 17);
        assertEquals("东湖学校扩建", text(row(lv, 16), R.id.project_name_tv));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the footer hides
        refresh.beginLoadingMore();
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        assertEquals(17, lv.getAdapter().getCount());
        // Refresh goes back to the first page, so the list drops from 17 to 15.
        refresh.beginRefreshing();
        waitRows(lv, 15);
    }

    @Test
    public void editingTheFinishedCountRecomputesAndSaves() {
        ListView lv = reports("13800000003");
        click(row(lv, 1), R.id.tv_item_swipe_detail);  // confirmed: no saving
        DayReportAddActivity done = open(DayReportAddActivity.class, next());
        assertEquals("确认", ((TextView) done.findViewById(R.id.status_tv)).getText().toString());
        assertFalse(done.findViewById(R.id.save_btn).isClickable());

        click(row(lv, 0), R.id.tv_item_swipe_detail);
        // Backgrounding the main screen while the detail is open means restart and resume later
        // bring its reload.
        mainCtl.pause().stop();
        DayReportAddActivity a = open(DayReportAddActivity.class, next());
        View v = a.getWindow().getDecorView();
        assertEquals("日报详情", text(v, R.id.title_tv));
        assertFalse(a.findViewById(R.id.has_finish_num_tv).isEnabled());
        click(a, R.id.save_btn); // 修改
        assertEquals("保存", text(v, R.id.save_btn));
        assertTrue(a.findViewById(R.id.has_finish_num_tv).isEnabled());

        // This report has 200 total and 80 checked: 250 finished gives other 250-80=170 and
        // unfinished 200-250=-50.
        type(a, R.id.has_finish_num_tv, "250");
        assertEquals("170|-50", texts(v, R.id.other_finish_num_et, R.id.no_finish_num_tv));
        click(a, R.id.save_btn);
        assertEquals("桩总数不能小于当天完成桩总数", ShadowToast.getTextOfLatestToast());
        type(a, R.id.has_finish_num_tv, "70");
        // 70 finished is below the 80 checked, so other becomes 70-80=-10.
        assertEquals("-10", text(v, R.id.other_finish_num_et));
        click(a, R.id.save_btn);
        assertEquals("当天完成桩总数不能小于当天检测完成桩总数", ShadowToast.getTextOfLatestToast());

        type(a, R.id.has_finish_num_tv, "150");
        // 150 finished: other 150-80=70 and unfinished 200-150=50, both valid.
        assertEquals("70|50", texts(v, R.id.other_finish_num_et, R.id.no_finish_num_tv));
        click(a, R.id.save_btn);
        assertEquals("150|70|50", texts(v, R.id.has_finish_num_tv, R.id.other_finish_num_et, R.id.no_finish_num_tv)); // kept while saving
        waitForToast("日报修改成功");
        assertTrue(a.isFinishing());
        mainCtl.restart().resume();
        // Back on the main screen the list reloads and row 0 shows the saved other 70 and
        // unfinished 50.
        waitRows(lv, 7);
        assertEquals("滨江花园桩基工程|总桩数：200  检测完成：80\n其他完成：70  未完成：50",
                texts(row(lv, 0), R.id.project_name_tv, R.id.num_tv));
    }

    @Test
    public void chartStacksYesterdaysReports() {
        reports("13800000003");
        // The chart intent is kept so the same request can open a second chart screen later.
        click(mainCtl.get(), R.id.bar_chart_iv);
        Intent toChart = next();
        StackedBarChartActivity chart = open(StackedBarChartActivity.class, toChart);
        BarChart bars = chart.findViewById(R.id.chart1);
        waitFor(() -> bars.getData() != null);
        assertEquals(day(1), text(chart.getWindow().getDecorView(), R.id.yest_date_tv));
        IBarDataSet set = bars.getData().getDataSetByIndex(0);
        assertEquals(3, set.getEntryCount());
        StringBuilder labels = new StringBuilder();
        // The x-axis formatter's labels for indices 0 to 2: names cut to five characters, each
        // followed by a space from the builder.
        for (int i = 0; i < 3; i++) labels.append(bars.getXAxis().getValueFormatter().getFormattedValue(i, bars.getXAxis())).append(' ');
        assertEquals("滨江花园桩 城北商业中 南站物流园 ", labels.toString());
        // other-finished below, check-finished on top
        assertArrayEquals(new float[]{100, 50}, set.getEntryForIndex(2).getYVals(), 0);
        // Entry 2 matches that report's dialog figures, 100 other and 50 checked; entry 0 holds 40
        // other and 80 checked.
        assertArrayEquals(new float[]{40, 80}, set.getEntryForIndex(0).getYVals(), 0);

        // Without yesterday's reports a new chart screen from the same intent toasts and leaves
        // the chart without data.
        server.dropDailies(day(1));
        StackedBarChartActivity empty = open(StackedBarChartActivity.class, toChart);
        waitForToast("无数据");
        assertNull(((BarChart) empty.findViewById(R.id.chart1)).getData());
    }

    @Test
    public void dailyProgressFiltersByDate() {
        reports("13800000004");
        click(mainCtl.get(), R.id.day_progress_btn);
        SecondActivity second = open(SecondActivity.class, next());
        ListView lv = loaded(second, R.id.device_list);
        assertEquals("日进度记录", text(second.getWindow().getDecorView(), R.id.title_tv));
        // Four recorded days; each row lists that day's projects with their checked counts, one
        // per line.
        assertEquals(4, lv.getAdapter().getCount());
        assertEquals(day(1) + "|滨江花园桩基工程    检测完成：10\n城北商业中心    检测完成：5\n南站物流园    检测完成：12",
                texts(row(lv, 0), R.id.job_time_tv, R.id.data_tv));

        click(second, R.id.select_layout);
        View f = shown(second).getView();
        // Three days ago to two days ago keeps two days; row 1 is the older one.
        pickDate(f, R.id.select_start_time_layout, 3);
        pickDate(f, R.id.select_end_time_layout, 2);
        click(f, R.id.sure_select_btn);
        waitRows(lv, 2);
        assertEquals(day(3) + "|滨江花园桩基工程    检测完成：8", texts(row(lv, 1), R.id.job_time_tv, R.id.data_tv));
    }

    @Test
    public void dailyProgressLoadsAFailedPageAgain() {
        server.addProgress("pr1", 12); // 16 days, 15 a page
        reports("13800000004");
        click(mainCtl.get(), R.id.day_progress_btn);
        SecondActivity second = open(SecondActivity.class, next());
        ListView lv = loaded(second, R.id.device_list);
        assertEquals(15, lv.getAdapter().getCount());
        assertFalse(second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))); // not this screen's key
        BGARefreshLayout refresh = second.findViewById(R.id.device_list_refreshLayout);
        loadMoreAfterAFailure(refresh);
        // 16 rows means the failed page was requested again rather than skipped.
        waitRows(lv, 16);
    }

    @Test
    public void filterChecksDatesStatusAndConfirmUser() {
        ListView lv = reports("13800000003");
        MainActivity main = mainCtl.get();
        click(main, R.id.select_layout);
        View f = shown(main).getView();
        pickDate(f, R.id.start_date_layout, 1);
        // Start one day ago and end three days ago puts the end before the start.
        pickDate(f, R.id.end_date_layout, 3);
        click(f, R.id.sure_select_btn);
        assertEquals("结束时间必须大于开始时间", ShadowToast.getTextOfLatestToast());
        // The filter panel stays open after the rejection.
        assertTrue(shown(main) instanceof DayReportSelectFragment);

        pickDate(f, R.id.start_date_layout, 3);
        pickDate(f, R.id.end_date_layout, 1);
        type(f, R.id.project_name_et, "滨江");
        click(f, R.id.confirm_rd);
        click(f, R.id.sure_select_btn);
        // Three to one day ago, name containing the typed text, confirmed only: 2 reports.
        waitRows(lv, 2);
        assertEquals("滨江花园桩基工程|已确认|" + day(3), texts(row(lv, 1), R.id.project_name_tv, R.id.status_tv, R.id.job_time_tv));
        ((BGARefreshLayout) main.findViewById(R.id.project_list_refreshLayout)).beginRefreshing();
        // The rows are cleared at once, before the refreshed page arrives.
        assertEquals(0, lv.getAdapter().getCount());
        waitRows(lv, 2); // the filter stays on refresh

        click(main, R.id.select_layout);
        type(f, R.id.project_name_et, "");
        // Clearing the name and both dates, then choosing unconfirmed, widens the filter again.
        click(f, R.id.start_delete_iv);
        click(f, R.id.end_delete_iv);
        click(f, R.id.no_confirm_rd);
        // the picker lists the users once findDailyConfirmUser answered
        waitFor(() -> {
            click(f, R.id.select_confirm_user_layout);
            if (((NumberPicker) latestDialog().findViewWithTag("options1")).getDisplayedValues().length > 1) return true;
            ShadowDialog.getLatestDialog().dismiss();
            return false;
        });
        View picker = latestDialog();
        NumberPicker who = picker.findViewWithTag("options1");
        assertEquals("[全部, 王芳, 赵磊, 刘洋, 陈静, 黄涛]", Arrays.toString(who.getDisplayedValues()));
        // Index 2 is the second user after the leading 全部 entry.
        who.setValue(2);
        picker.findViewWithTag("submit").performClick();
        assertEquals("赵磊", text(f, R.id.confirm_user_tv));
        click(f, R.id.sure_select_btn);
        // Unconfirmed reports for that confirming user, with no date or name limits: one row.
        waitRows(lv, 1);
        assertEquals("城北商业中心|" + day(2), texts(row(lv, 0), R.id.project_name_tv, R.id.job_time_tv));
    }
}
