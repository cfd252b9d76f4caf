/*
 * Runs the project list screen as users of each rank through the inherited login helper and the
 * mainCtl controller that holds the current MainActivity. enter logs in, waits for the static
 * picker lists and for the expected rows; openAdd takes the started intent into ProjectAddActivity
 * while pausing and stopping main, and backToMain restarts and resumes it so that rows can wait
 * for the list to show the change. names reads the list's laid-out children, which the tall screen
 * qualifier lets cover every row. Picker wheels are driven by their tags and the main looper is
 * idled afterwards, and deletions are judged by the toast or confirmation dialog each click
 * brings.
 */
package com.calleto.androidgzz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calleto.androidgzz.activity.main.MainActivity;
import com.calleto.androidgzz.activity.project.ProjectAddActivity;
import com.calleto.androidgzz.constant.Constant;
import com.google.gson.JsonObject;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 项目一览: list, tips, add, detail/edit, delete rules, sort and filter, as users of each rank. */
@Config(qualifiers = "w360dp-h1600dp")
public class ProjectsTest extends AppTestCase {
    /**
     * The six fixture projects in the list's default order.
     */
    static final String BJ = "滨江花园桩基工程", CB = "城北商业中心", DH = "东湖学校扩建", XX = "西溪人才公寓", NZ = "南站物流园", JQ = "金桥仓储中心";
    static final String[] ALL = {BJ, CB, DH, XX, NZ, JQ};

    @Before
    public void clearPickerLists() {
        // These static lists outlive a test, so clearing them before each one makes the wait in
        // enter see the data of that test's own login.
        Constant.managerList.clear();
        Constant.wokerList.clear();
    }

    /** Logs in (password abc123), opens the main screen and waits for its rows. */
    private MainActivity enter(String phone, String... rows) {
        login(phone, "abc123");
        waitFor(() -> !Constant.managerList.isEmpty());
        // With no rows given the list is not waited for, which suits an account whose list stays
        // empty.
        if (rows.length > 0) rows(mainCtl.get(), rows);
        return mainCtl.get();
    }

    /** Follows the main screen's intent into ProjectAddActivity (main stopped meanwhile). */
    private ProjectAddActivity openAdd(MainActivity main, String flag) {
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(flag, i.getStringExtra("flag"));
        // Main is paused and stopped as Android would do while another activity is in front.
        mainCtl.pause().stop();
        return Robolectric.buildActivity(ProjectAddActivity.class, i).setup().get();
    }

    private void backToMain(Activity add) {
        assertTrue(add.isFinishing());
        // Restart and resume bring main back to the foreground; rows then waits for the list to
        // show the saved change.
        mainCtl.restart().resume();
    }

    private static List<String> names(Activity main) {
        ListView lv = main.findViewById(R.id.project_listview);
        List<String> l = new ArrayList<>();
        // Only attached children are read, so a row not laid out would be missing from the names.
        for (int i = 0; i < lv.getChildCount(); i++) l.add(text(lv.getChildAt(i), R.id.project_name_tv));
        return l;
    }

    private static void rows(Activity main, String... expected) {
        List<String> want = Arrays.asList(expected);
        try {
            // On a timeout the same comparison is repeated with assertEquals, so the failure shows
            // the expected and actual name lists.
            waitFor(() -> names(main).equals(want));
        } catch (AssertionError e) {
            assertEquals(want, names(main));
        }
    }

    private static View row(Activity main, String name) {
        ListView lv = main.findViewById(R.id.project_listview);
        // A name that is not shown gives index -1, and getChildAt then returns null.
        return lv.getChildAt(names(main).indexOf(name));
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void clickToast(View v, String toast) {
        // Resetting first means the wait can only be met by a toast raised after this click.
        ShadowToast.reset();
        v.performClick();
        waitForToast(toast);
    }

    /** In the open picker: wheels to the given indexes, then 确定. */
    private static void pick(int... idx) {
        View d = latestDialog();
        ((NumberPicker) d.findViewWithTag("options1")).setValue(idx[0]);
        // A second index turns the second wheel, which only two-level pickers such as province and
        // city use.
        if (idx.length > 1) ((NumberPicker) d.findViewWithTag("options2")).setValue(idx[1]);
        d.findViewWithTag("submit").performClick();
        // Idling the main looper runs what the submit posted before the test reads the fields it
        // fills.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void delete(Activity main, String name, String toast) {
        clickToast(row(main, name).findViewById(R.id.tv_item_swipe_delete), toast);
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static View worker(Activity a, int i) {
        return ((ViewGroup) a.findViewById(R.id.add_more_woker_layout)).getChildAt(i);
    }

    @Test
    public void projectManagerAddsAProjectThatTheListThenShows() {
        MainActivity main = enter("13800000003", ALL);
        // The bottom layout of a project row is visible for this user.
        assertEquals(View.VISIBLE, row(main, BJ).findViewById(R.id.bottom_layout).getVisibility());
        // the device tips of the company, once after login
        View tips = latestDialog();
        ListView tipsList = tips.findViewById(R.id.abnormal_listview);
        // The tips list fills after its own request, so the test waits for its two rows.
        waitFor(() -> tipsList.getChildCount() == 2);
        assertTrue(text(tipsList.getChildAt(0), R.id.title_tv).startsWith(BJ + "项目下有2台传感设备已经达到使用寿命"));
        click(tips, R.id.btn_comfirm);

        assertEquals(View.VISIBLE, main.findViewById(R.id.add_iv).getVisibility());
        click(main, R.id.add_iv);
        // Flag "0" opens the form as a new project.
        ProjectAddActivity add = openAdd(main, "0");
        assertEquals("王芳", text(add, R.id.project_manager_tv));
        type(add, R.id.project_name_et, "钱塘科创园");
        click(add, R.id.province_city_layout);
        // The stored city checked below shows that this pick yields 杭州市.
        pick(4, 0);
        type(add, R.id.total_et, "80");
        click(worker(add, 0), R.id.item_worker_name_layout);
        // The second worker in the picker is the one later stored as technicist u6.
        pick(1);
        clickToast(add.findViewById(R.id.save_btn), "新增项目成功");
        backToMain(add);

        rows(main, "钱塘科创园", BJ, CB, DH, XX, NZ, JQ);
        // The list shows the total followed by the project status.
        assertEquals("80  (施工)", text(row(main, "钱塘科创园"), R.id.total_num_tv));
        JsonObject stored = server.project("钱塘科创园");
        assertEquals("杭州市", stored.get("cityName").getAsString());
        assertEquals("u3", stored.get("manageId").getAsString());
        assertEquals("u6", stored.get("technicistIds").getAsString());
    }

    @Test
    public void addFormRecomputesTotalsAndChecksBeforeSubmitting() {
        // rank 2 and 3: the manager picker is open to him
        MainActivity main = enter("13800000011", ALL);
        click(main, R.id.add_iv);
        ProjectAddActivity add = openAdd(main, "0");
        View save = add.findViewById(R.id.save_btn);
        // Each toast names the first rule still broken, so name, then city, then a pile total
        // above zero are checked in that order.
        clickToast(save, "工程名称不能为空");
        type(add, R.id.project_name_et, "运河湾住宅");
        clickToast(save, "省份城市不能为空");
        click(add, R.id.province_city_layout);
        pick(3, 1);
        clickToast(save, "桩总数必须大于0");

        type(add, R.id.total_et, "100");
        type(add, R.id.has_finish_num_et, "40");
        type(add, R.id.has_test_num_et, "50");
        // Rules on the pile figures: finished may not be below tested (40 < 50) and total may not
        // be below finished (120 > 100).
        clickToast(save, "已完成桩总数不能小于检测完成桩总数");
        type(add, R.id.has_finish_num_et, "120");
        clickToast(save, "桩总数不能小于已完成桩总数");
        type(add, R.id.has_finish_num_et, "70");
        // The derived figures follow from total 100, finished 70 and tested 50: unfinished 100 -
        // 70 = 30 and other finished 70 - 50 = 20.
        assertEquals("30", text(add, R.id.no_finish_num_tv));
        assertEquals("20", text(add, R.id.other_finish_num_tv));

        click(add, R.id.project_manager_layout);
        pick(1);
        // This rank can open the manager picker, and index 1 gives the second manager, stored as
        // u4.
        assertEquals("赵磊", text(add, R.id.project_manager_tv));
        // worker rows: 刘洋, 陈静 (removed again), 刘洋 twice sent once
        click(worker(add, 0), R.id.item_worker_name_layout);
        pick(0);
        click(worker(add, 0), R.id.item_add_worker_tv);
        click(worker(add, 1), R.id.item_worker_name_layout);
        pick(1);
        click(worker(add, 1), R.id.item_add_worker_tv);
        click(worker(add, 2), R.id.item_worker_name_layout);
        pick(0);
        // Deleting the middle worker row leaves two rows, both showing the same worker.
        click(worker(add, 1), R.id.item_delete_iv);
        assertEquals(2, ((ViewGroup) add.findViewById(R.id.add_more_woker_layout)).getChildCount());
        assertEquals("刘洋", text(worker(add, 1), R.id.item_worker_name));
        clickToast(save, "新增项目成功");

        JsonObject stored = server.project("运河湾住宅");
        assertEquals("u4", stored.get("manageId").getAsString());
        // The worker chosen twice is sent once, as the single id u5.
        assertEquals("u5", stored.get("technicistIds").getAsString());
        assertEquals("20", stored.get("otherFinishNum").getAsString());
    }

    @Test
    public void detailThenEditThenDeleteOwnProject() {
        MainActivity main = enter("13800000004", ALL);
        click(row(main, CB), R.id.tv_item_swipe_detail);
        // Flag "1" opens the form as a read-only detail view, filled by a query whose success
        // toast is awaited before any field is read.
        ProjectAddActivity detail = openAdd(main, "1");
        waitForToast("查询成功");
        assertEquals("JZY-002", text(detail, R.id.cali_source_tv));
        assertEquals("1.02", text(detail, R.id.last_cali_value_tv));
        assertEquals("刘洋", text(detail, R.id.one_woker_tv));

        // In detail mode the save button switches the form to editing and loads the worker rows.
        click(detail, R.id.save_btn);
        assertEquals("修改项目", text(detail, R.id.title_tv));
        assertEquals("刘洋", text(worker(detail, 0), R.id.item_worker_name));
        type(detail, R.id.project_name_et, "城北商业中心二期");
        // The working status radio gives the status shown after the total in the list.
        click(detail, R.id.working_rd);
        clickToast(detail.findViewById(R.id.save_btn), "修改项目成功");
        backToMain(detail);
        rows(main, BJ, "城北商业中心二期", DH, XX, NZ, JQ);
        assertEquals("150  (施工)", text(row(main, "城北商业中心二期"), R.id.total_num_tv));

        click(row(main, XX), R.id.tv_item_swipe_delete);
        View confirm = latestDialog();
        assertEquals("是否删除项目信息？确认之后无法修改。", text(confirm, R.id.message));
        // Deletion first asks in a confirmation dialog, and only its confirm button sends the
        // request.
        clickToast(confirm.findViewById(R.id.btn_comfirm), "删除项目成功");
        rows(main, BJ, "城北商业中心二期", DH, NZ, JQ);
        // The server no longer returns the deleted project.
        assertNull(server.project(XX));
    }

    @Test
    public void deleteFollowsRoleStatusAndStart() {
        // project manager: only his own projects, not finished, not started
        MainActivity main = enter("13800000003", ALL);
        Dialog tips = ShadowDialog.getLatestDialog();
        delete(main, XX, "您不是该项目的项目经理，无法删除");
        delete(main, DH, "完工项目不能删除");
        delete(main, BJ, "项目已开始，不能删除");
        // The three refusals raise only toasts; the latest dialog is still the tips dialog, so no
        // confirmation dialog opened.
        assertSame(tips, ShadowDialog.getLatestDialog());

        // company leader: any project (same status rules); 取消 keeps it
        main = enter("13800000002", ALL);
        // A company leader sees no add button.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.add_iv).getVisibility());
        delete(main, CB, "项目已开始，不能删除");
        click(row(main, XX), R.id.tv_item_swipe_delete);
        click(latestDialog(), R.id.btn_cancle);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After cancel the project is still on the server.
        assertTrue(server.project(XX) != null);

        // technicist: no right at all
        main = enter("13800000005", ALL);
        delete(main, XX, "没有该权限");
    }

    @Test
    public void sortTogglesOrderAndAFreshListDropsIt() {
        MainActivity main = enter("13800000003", ALL);
        Dialog tips = ShadowDialog.getLatestDialog();
        click(main, R.id.paixu_tv);
        PopupWindow pop = popup();
        ListView sorts = pop.getContentView().findViewById(R.id.sort_listview);
        // The sort popup offers five orders.
        assertEquals(5, sorts.getAdapter().getCount());
        sorts.performItemClick(null, 1, 1);
        // Sort option 1 gives this order and closes the popup; choosing it again gives exactly the
        // reverse order.
        rows(main, DH, XX, CB, JQ, BJ, NZ);
        assertFalse(pop.isShowing());
        click(main, R.id.paixu_tv);
        sorts.performItemClick(null, 1, 1);
        rows(main, NZ, BJ, JQ, CB, XX, DH);
        // one page of 15 only: loading more says so
        ShadowToast.reset();
        ((BGARefreshLayout) main.findViewById(R.id.project_list_refreshLayout)).beginLoadingMore();
        waitForToast("没有更多数据了");

        // 日报确认, then 项目一览 from the side menu: a new list, unsorted, no second tips dialog
        menu(main, "日报确认");
        menu(main, "项目一览");
        rows(main, ALL);
        assertSame(tips, ShadowDialog.getLatestDialog());
    }

    @Test
    public void filterSendsEveryFieldAndReturnsToTheList() {
        MainActivity main = enter("13800000003", ALL);
        click(main, R.id.shaixuan_tv);
        type(main, R.id.project_name_et, "园");
        click(main, R.id.select_manager_layout);
        // The manager wheel starts with 全部, so index 3 picks the third real manager.
        assertArrayEquals(new String[]{"全部", "王芳", "赵磊", "黄涛"},
                ((NumberPicker) latestDialog().findViewWithTag("options1")).getDisplayedValues());
        pick(3);
        click(main, R.id.select_woker_layout);
        pick(1);
        click(main, R.id.select_city_layout);
        pick(5, 1);
        assertEquals("杭州市", text(main, R.id.city_tv));
        // The filter goes out only when sure_select_btn is tapped, with every field set above.
        click(main, R.id.work_rd);
        click(main, R.id.sure_select_btn);
        rows(main, NZ);

        // the same with 完工 from the other radio group: nothing found, yet no placeholder under a filter
        click(main, R.id.shaixuan_tv);
        click(main, R.id.finish_rd);
        // Ticking a radio in the second group clears the first group, so the two groups act as one
        // status choice.
        assertEquals(-1, ((RadioGroup) main.findViewById(R.id.first_radioGroup)).getCheckedRadioButtonId());
        ShadowToast.reset();
        click(main, R.id.sure_select_btn);
        waitForToast("暂无数据");
        rows(main);
        // The empty placeholder stays hidden while a filter is active.
        assertEquals(View.GONE, main.findViewById(R.id.no_project_layout).getVisibility());
    }

    @Test
    public void projectManagerWithoutProjectsSeesThePlaceholder() {
        MainActivity main = enter("13800000012");
        View empty = main.findViewById(R.id.no_project_layout);
        // The placeholder appears once the empty result returns, hiding the list and the filter
        // bar but keeping the add button.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.project_list_refreshLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.filter_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.add_iv).getVisibility());
        waitForToast("暂无数据");
        // A manager without projects gets no tips dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
