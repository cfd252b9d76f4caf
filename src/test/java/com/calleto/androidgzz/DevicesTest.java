package com.calleto.androidgzz;

import android.app.Activity;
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

    private MainActivity main;

    /** Logs in as a project manager of c1 and opens a side-menu entry. */
    private MainActivity menu(String entry) {
        main = login("13800000003", "abc123");
        click(main, R.id.main_left_menu_iv);
        pick(R.id.lv_pop, entry);
        return main;
    }

    /** Taps a child of the first project row on the project list and opens the SecondActivity it starts. */
    private SecondActivity fromProjectRow(int childId, int flag) {
        main = login("13800000003", "abc123");
        ListView projects = main.findViewById(R.id.project_listview);
        waitRows(projects, 6);
        row(projects, 0).findViewById(childId).performClick();
        android.content.Intent intent = next(main);
        assertEquals(flag, intent.getIntExtra("flag", -1));
        return Robolectric.buildActivity(SecondActivity.class, intent).setup().get();
    }

    private static void sortIcon(Activity a, int mipmap) {
        assertEquals(mipmap, shadowOf(a.findViewById(R.id.up_iv).getBackground()).getCreatedFromResId());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Sets the date in the picker dialog the tapped field opens, n days ago. */
    private static void date(Activity a, int layoutId, int daysAgo) {
        click(a, layoutId);
        LocalDate d = LocalDate.now().minusDays(daysAgo);
        ((DatePicker) latestDialog().findViewById(R.id.date_picker)).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        click(latestDialog(), R.id.btn_date_ok);
    }

    @Test
    public void myDevicesPageSortAndFilter() {
        menu("我的设备");
        ListView list = main.findViewById(R.id.device_list);
        waitRows(list, 5);
        assertEquals("我的设备", text(main, R.id.title_tv));
        assertEquals("项目：滨江花园桩基工程", texts(list, R.id.project_name_tv).get(0));
        BGARefreshLayout refresh = main.findViewById(R.id.device_list_refreshLayout);
        refresh.beginLoadingMore(); // one page only
        waitForToast("没有更多数据了");
        refresh.beginRefreshing();
        waitFor(() -> !refresh.getCurrentRefreshStatus().name().equals("REFRESHING"));
        assertEquals(5, list.getCount());

        click(main, R.id.paixu_tv);
        pick(R.id.sort_listview, "传感器已使用次数");
        waitFor(() -> texts(list, R.id.ss_id_tv).indexOf("传感器：S0004") == 0);
        assertEquals(Arrays.asList("传感器：S0004", "传感器：S0003", "传感器：S0001", "传感器：S0002", "传感器：S0005"), texts(list, R.id.ss_id_tv));
        sortIcon(main, R.mipmap.icon_sort_total_up);
        click(main, R.id.paixu_tv);
        pick(R.id.sort_listview, "传感器已使用次数");
        waitFor(() -> texts(list, R.id.ss_id_tv).indexOf("传感器：S0005") == 0);
        sortIcon(main, R.mipmap.icon_sort_total_down);

        click(main, R.id.shaixuan_tv);
        type(main, R.id.start_times_et, "100");
        type(main, R.id.end_times_et, "50");
        click(main, R.id.sure_select_btn);
        assertEquals("结束次数必须大于开始次数", ShadowToast.getTextOfLatestToast());
        type(main, R.id.end_times_et, "1000");
        click(main, R.id.sure_select_btn);
        ListView filtered = main.findViewById(R.id.device_list);
        waitFor(() -> filtered.getAdapter() != null && filtered.getCount() == 4);
        // still sorted by use count, downwards
        assertEquals(Arrays.asList("传感器：S0005", "传感器：S0002", "传感器：S0001", "传感器：S0003"), texts(filtered, R.id.ss_id_tv));
    }

    @Test
    public void deviceTotalOpensTheProjectsUseList() {
        SecondActivity second = fromProjectRow(R.id.device_total_tv, 0);
        ListView list = second.findViewById(R.id.device_list);
        waitRows(list, 2);
        assertEquals("设备使用信息", text(second, R.id.title_tv));
        assertEquals(View.GONE, second.findViewById(R.id.select_layout).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.project_name_layout).getVisibility());
        assertEquals("滨江花园桩基工程", text(second, R.id.select_project_name_tv));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.project_name_tv).getVisibility());

        click(second, R.id.project_name_layout);
        pick(R.id.sort_listview, "按首次使用时间");
        waitFor(() -> texts(list, R.id.ss_id_tv).equals(Arrays.asList("传感器：S0002", "传感器：S0001")));
        sortIcon(second, R.mipmap.icon_sort_total_up);
        click(second, R.id.project_name_layout);
        pick(R.id.sort_listview, "按首次使用时间");
        waitFor(() -> texts(list, R.id.ss_id_tv).equals(Arrays.asList("传感器：S0001", "传感器：S0002")));
        sortIcon(second, R.mipmap.icon_sort_total_down);
    }

    @Test
    public void selfCheckFilterByDates() {
        menu("设备自检");
        ListView list = main.findViewById(R.id.device_list);
        waitRows(list, 5);
        assertEquals(Arrays.asList("SN号：SN10002", "SN号：SN10001", "SN号：SN10004", "SN号：SN10003", "SN号：SN10005"),
                texts(list, R.id.device_id_tv));
        assertEquals(View.GONE, main.findViewById(R.id.project_name_layout).getVisibility());

        click(main, R.id.select_layout);
        assertEquals(View.VISIBLE, main.findViewById(R.id.project_name_layout).getVisibility());
        date(main, R.id.select_start_time_layout, 2);
        date(main, R.id.select_end_time_layout, 3);
        assertEquals(LocalDate.now().minusDays(2).toString(), text(main, R.id.start_time_tv));
        click(main, R.id.sure_select_btn);
        assertEquals("结束时间必须大于开始时间", ShadowToast.getTextOfLatestToast());
        date(main, R.id.select_start_time_layout, 3);
        date(main, R.id.select_end_time_layout, 2);
        click(main, R.id.sure_select_btn);
        ListView filtered = main.findViewById(R.id.device_list);
        waitFor(() -> filtered.getAdapter() != null && filtered.getCount() == 2);
        assertEquals(Arrays.asList("SN号：SN10003", "SN号：SN10005"), texts(filtered, R.id.device_id_tv));
    }

    @Test
    public void detailOpensTheProjectsSelfChecks() {
        SecondActivity second = fromProjectRow(R.id.detail_tv, 1);
        ListView list = second.findViewById(R.id.device_list);
        waitRows(list, 2);
        assertEquals("设备自检", text(second, R.id.title_tv));
        assertEquals("滨江花园桩基工程", text(second, R.id.select_project_name_tv));
        assertEquals(Arrays.asList("SN号：SN10002", "SN号：SN10001"), texts(list, R.id.device_id_tv));

        click(second, R.id.select_layout);
        assertEquals(View.GONE, second.findViewById(R.id.project_name_layout).getVisibility());
        type(second, R.id.err_code_et, "E");
        click(second, R.id.sure_select_btn);
        ListView filtered = second.findViewById(R.id.device_list);
        waitFor(() -> filtered.getAdapter() != null && filtered.getCount() == 1);
        // the project scope survives the filter (SN10005 of 南站物流园 has an error code too)
        assertEquals("SN号：SN10002", texts(filtered, R.id.device_id_tv).get(0));
        assertEquals(View.VISIBLE, second.findViewById(R.id.project_name_layout).getVisibility());
    }
}
