/*
 * Drives the device screens through Robolectric after logging in: the "我的设备" and "设备自检" pages
 * opened from the side menu in MainActivity, and the same lists opened from a link in a project
 * row, which start a SecondActivity. Each test waits for rows and checks several things: the order
 * after sorting, the validation toasts from the filter panel, and the rows left once a filter is
 * confirmed. The expected sensor and SN orders come from what the test server returns, so changing
 * that data changes these lists.
 */
package com.calleto.androidgzz;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.calleto.androidgzz.activity.main.MainActivity;
import com.calleto.androidgzz.activity.main.SecondActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DevicesTest extends ListTestCase {

    /**
     * Set by menu and fromProjectRow; the menu-page tests read it after calling menu.
     */
    private MainActivity main;

    /** Logs in as a project manager of c1, opens a side-menu entry. */
    private void menu(String entry) {
        main = login("13800000003", "abc123");
        menu(main, entry);
    }

    /** Taps a link in the project list's first row (滨江花园桩基工程), opens what it starts. */
    private SecondActivity fromProjectRow(int childId, int flag) {
        main = login("13800000003", "abc123");
        ListView projects = main.findViewById(R.id.project_listview);
        // Six rows are awaited first so that row 0 is drawn before its link is clicked. The
        // expected flag says which list SecondActivity should show: 0 from the device-total link
        // and 1 from the detail link. A mismatch fails before the activity is built.
        waitRows(projects, 6);
        row(projects, 0).findViewById(childId).performClick();
        Intent intent = next(main);
        assertEquals(flag, intent.getIntExtra("flag", -1));
        return Robolectric.buildActivity(SecondActivity.class, intent).setup().get();
    }

    /**
     * Opens the sort panel, picks the entry by its text and checks the arrow icon on up_iv.
     * Picking the same entry a second time flips the direction, so the first call expects the up
     * icon and the second the down icon.
     */
    private static void sortBy(Activity a, int openId, String name, int icon) {
        click(a, openId);
        pick(R.id.sort_listview, R.id.sort_name_tv, name);
        assertEquals(icon, shadowOf(a.findViewById(R.id.up_iv).getBackground()).getCreatedFromResId());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Picks a date n days ago in the dialog the tapped field opens. */
    private static void date(Activity a, int layoutId, int daysAgo) {
        click(a, layoutId);
        // Example: with daysAgo 2 the picker gets today minus two days; DatePicker counts months
        // from zero, hence getMonthValue() - 1.
        LocalDate d = LocalDate.now().minusDays(daysAgo);
        ((DatePicker) latestDialog().findViewById(R.id.date_picker)).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        // The chosen date is applied only once btn_date_ok is clicked; the later start_time_tv
        // check reads it back.
        click(latestDialog(), R.id.btn_date_ok);
    }

    @Test
    public void myDevicesPageSortAndFilter() {
        menu("我的设备");
        ListView list = main.findViewById(R.id.device_list);
        waitRows(list, 5);
        assertEquals("项目：滨江花园桩基工程", texts(list, R.id.project_name_tv).get(0));
        BGARefreshLayout refresh = main.findViewById(R.id.device_list_refreshLayout);
        refresh.beginLoadingMore(); // one page only
        waitForToast("没有更多数据了");
        // After the load-more toast, a pull-to-refresh must still leave exactly five rows, with
        // none duplicated or dropped.
        refresh.beginRefreshing();
        // The wait ends only when the status leaves REFRESHING, so the reload has finished before
        // the count is read.
        waitFor(() -> refresh.getCurrentRefreshStatus() != BGARefreshLayout.RefreshStatus.REFRESHING);
        assertEquals(5, list.getCount());

        sortBy(main, R.id.paixu_tv, "传感器已使用次数", R.mipmap.icon_sort_total_up);
        // Ascending use count puts S0004 first and S0005 last; the descending pick below only
        // needs S0005 at the top.
        waitFor(() -> texts(list, R.id.ss_id_tv).equals(Arrays.asList("传感器：S0004", "传感器：S0003", "传感器：S0001", "传感器：S0002", "传感器：S0005")));
        sortBy(main, R.id.paixu_tv, "传感器已使用次数", R.mipmap.icon_sort_total_down);
        waitFor(() -> texts(list, R.id.ss_id_tv).indexOf("传感器：S0005") == 0);

        click(main, R.id.shaixuan_tv);
        // A start of 100 with an end of 50 must be refused with a toast; the end is then raised to
        // 1000 while the start stays.
        type(main, R.id.start_times_et, "100");
        type(main, R.id.end_times_et, "50");
        click(main, R.id.sure_select_btn);
        assertEquals("结束次数必须大于开始次数", ShadowToast.getTextOfLatestToast());
        type(main, R.id.end_times_et, "1000");
        click(main, R.id.sure_select_btn);
        // The list is looked up again after confirming. The wait compares the whole order, so
        // S0004 falling outside the range shows as its absence.
        ListView filtered = main.findViewById(R.id.device_list);
        // use counts 100..1000, still sorted downwards
        waitFor(() -> texts(filtered, R.id.ss_id_tv).equals(Arrays.asList("传感器：S0005", "传感器：S0002", "传感器：S0001", "传感器：S0003")));
    }

    @Test
    public void deviceTotalOpensTheProjectsUseList() {
        SecondActivity second = fromProjectRow(R.id.device_total_tv, 0);
        ListView list = second.findViewById(R.id.device_list);
        waitRows(list, 2);
        assertEquals("滨江花园桩基工程", text(second, R.id.select_project_name_tv));
        // Inside one project the per-row project name is hidden, while the header names the
        // project.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.project_name_tv).getVisibility());

        // Here the sort panel opens from project_name_layout. Ascending first-use time gives S0002
        // before S0001, and the second pick reverses them.
        sortBy(second, R.id.project_name_layout, "按首次使用时间", R.mipmap.icon_sort_total_up);
        waitFor(() -> texts(list, R.id.ss_id_tv).equals(Arrays.asList("传感器：S0002", "传感器：S0001")));
        sortBy(second, R.id.project_name_layout, "按首次使用时间", R.mipmap.icon_sort_total_down);
        waitFor(() -> texts(list, R.id.ss_id_tv).equals(Arrays.asList("传感器：S0001", "传感器：S0002")));
    }

    @Test
    public void selfCheckFilterByDates() {
        menu("设备自检");
        ListView list = main.findViewById(R.id.device_list);
        waitRows(list, 5);
        assertEquals(Arrays.asList("SN号：SN10002", "SN号：SN10001", "SN号：SN10004", "SN号：SN10003", "SN号：SN10005"),
                texts(list, R.id.device_id_tv));
        // On the self-check page the project picker stays hidden until select_layout opens the
        // filter panel.
        assertEquals(View.GONE, main.findViewById(R.id.project_name_layout).getVisibility());

        click(main, R.id.select_layout);
        assertEquals(View.VISIBLE, main.findViewById(R.id.project_name_layout).getVisibility());
        date(main, R.id.select_start_time_layout, 2);
        // An end three days ago is earlier than a start two days ago, so confirming must show the
        // end-before-start toast; the dates are then swapped to a valid range.
        date(main, R.id.select_end_time_layout, 3);
        assertEquals(LocalDate.now().minusDays(2).toString(), text(main, R.id.start_time_tv));
        click(main, R.id.sure_select_btn);
        assertEquals("结束时间必须大于开始时间", ShadowToast.getTextOfLatestToast());
        date(main, R.id.select_start_time_layout, 3);
        date(main, R.id.select_end_time_layout, 2);
        click(main, R.id.sure_select_btn);
        ListView filtered = main.findViewById(R.id.device_list);
        waitFor(() -> texts(filtered, R.id.device_id_tv).equals(Arrays.asList("SN号：SN10003", "SN号：SN10005")));
    }

    @Test
    public void detailOpensTheProjectsSelfChecks() {
        SecondActivity second = fromProjectRow(R.id.detail_tv, 1);
        ListView list = second.findViewById(R.id.device_list);
        waitRows(list, 2);
        assertEquals("滨江花园桩基工程", text(second, R.id.select_project_name_tv));
        assertEquals(Arrays.asList("SN号：SN10002", "SN号：SN10001"), texts(list, R.id.device_id_tv));

        click(second, R.id.select_layout);
        // Opened from a project, the filter panel keeps project_name_layout hidden; after
        // confirming, the layout is visible again.
        assertEquals(View.GONE, second.findViewById(R.id.project_name_layout).getVisibility());
        type(second, R.id.err_code_et, "E");
        click(second, R.id.sure_select_btn);
        ListView filtered = second.findViewById(R.id.device_list);
        // scope kept: SN10005 (南站物流园) has an error code too
        waitFor(() -> texts(filtered, R.id.device_id_tv).equals(Arrays.asList("SN号：SN10002")));
        assertEquals(View.VISIBLE, second.findViewById(R.id.project_name_layout).getVisibility());
    }
}
