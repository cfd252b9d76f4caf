/*
 * Drives the user-management list and its add/edit screen end to end under Robolectric, logged in
 * as the administrator, and checks toasts, list rows and the roles grid. Each test starts from
 * adminMain, which waits until the list adapter holds rows, and reads the main screen through
 * mainCtl, the controller inherited from AppTestCase. Screens the main activity starts are built
 * by hand from the recorded intent in open. backToList walks the main activity through its
 * lifecycle again so that its list reloads after an edit screen finishes. Row and grid lookups
 * idle the main looper first so the views they read are laid out.
 */
package com.calleto.androidgzz;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calleto.androidgzz.activity.admin.AdminListFragment;
import com.calleto.androidgzz.activity.admin.UpdateUserInfoActivity;
import com.calleto.androidgzz.activity.login.LoginActivity;
import com.calleto.androidgzz.activity.main.MainActivity;
import com.calleto.androidgzz.adapter.admin.AdminListAdapter;
import com.calleto.androidgzz.constant.Constant;
import com.calleto.androidgzz.entity.Admin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 用户管理 as the system administrator of 华建桩基工程有限公司 (seed: 8 users there, 杨光 disabled). */
public class UserManagementTest extends AppTestCase {

    @Test
    public void addsAUserFromTheList() {
        adminMain();
        assertEquals(8, count());
        assertRow("张伟", "13800000001", "启用", "角色：系统管理员");

        UpdateUserInfoActivity add = fillNew("钱多", "13900000021", "qd1234", "技术员");
        assertEquals("添加用户", text(add, R.id.tv_title));
        // With tickedOnly false all four roles show in grid order; the trailing space comes from
        // roles appending one after each name.
        assertEquals("系统管理员 公司领导 项目经理 技术员 ", roles(grid(add), false));
        assertEquals("技术员 ", roles(grid(add), true));
        click(add, R.id.btn_save);
        waitForToast("新增用户成功");
        // 9 is the eight seeded users plus 钱多; backToList brings the main screen back and waits
        // for the reloaded list to reach that count.
        backToList(add, 9);
        assertRow("钱多", "13900000021", "启用", "角色：技术员");
    }

    @Test
    public void formChecksStopTheSave() {
        MainActivity main = adminMain();
        offline(true); // the roles never load: saving asks for a role
        click(main, R.id.add_user_btn);
        // open() can't be used here: it waits for the roles grid, which never appears while
        // offline, so the screen is built straight from the started intent.
        UpdateUserInfoActivity noRoles = Robolectric.buildActivity(UpdateUserInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitForToast("网络连接失败，请稍后重试");
        offline(false);
        type(noRoles, R.id.et_admin_number, "欧阳小明");
        type(noRoles, R.id.et_phone_number, "13900000002");
        type(noRoles, R.id.et_password, "123456");
        save(noRoles, "请选择用户角色");
        click(main, R.id.add_user_btn);
        UpdateUserInfoActivity add = open();
        // Each save fixes only the field the previous toast named, so the checks show their order:
        // name, name length, phone, phone format, password, password length, role.
        save(add, "用户名称不能为空");
        type(add, R.id.et_admin_number, "欧阳小明明");
        // 欧阳小明明 is five characters, one over the four allowed.
        save(add, "用户名称不能超过4位");
        type(add, R.id.et_admin_number, "欧阳小明");
        save(add, "手机号不能为空");
        // Ten digits, one short of the eleven of a valid number, gives the format error.
        type(add, R.id.et_phone_number, "1390000002");
        save(add, "手机号格式不正确");
        type(add, R.id.et_phone_number, "13800000002");
        save(add, "密码不能空");
        type(add, R.id.et_password, "12345");
        save(add, "密码至少6位");
        type(add, R.id.et_password, "123456");
        tick(grid(add), "技术员");
        tick(grid(add), "技术员");  // ticked twice: no role
        save(add, "请选择用户角色");
        tick(grid(add), "技术员");
        save(add, "该手机号已存在");  // the server's check: 李强 has it
        // The refused save keeps the form open and adds nobody: after a refresh the list still
        // holds the eight seeded users.
        assertFalse(add.isFinishing());
        refresh();
        assertEquals(8, count());
    }

    @Test
    public void filterSendsNamePhoneAndState() {
        MainActivity main = adminMain();
        click(main, R.id.select_layout);
        // The phone prefix together with the disabled state narrows the list to the single row of
        // 杨光.
        type(main, R.id.et_phone_number, "138000000");
        click(main, R.id.rb_close);
        assertEquals("禁用", ((TextView) main.findViewById(R.id.rb_close)).getText().toString());
        click(main, R.id.btn_confirm);
        waitFor(() -> count() == 1);
        assertRow("杨光", "13800000007", "禁用", "角色：技术员");

        click(main, R.id.select_layout);
        // Name 杨 with state 启用 matches nobody, since 杨光 is disabled.
        type(main, R.id.et_admin_number, "杨");
        click(main, R.id.rb_open);
        click(main, R.id.btn_confirm);
        waitForToast("暂无数据");
        assertEquals(0, count());
        // count() reads the adapter, so after a forced layout the ListView itself is checked to
        // show no rows either.
        list().requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list().getChildCount());
    }

    @Test
    public void pagesFifteenRowsAndLoadsMore() {
        MainActivity main = adminMain();
        // The list shows at most fifteen rows per page, so after the i-th save it holds min(15, 9
        // + i): 9 after the first, 15 from i = 6 on.
        for (int i = 0; i < 8; i++) {
            // Phones run from 13900000100 to 13900000107: the fixed prefix plus the loop index.
            UpdateUserInfoActivity add = fillNew("员工" + i, "1390000010" + i, "abc123", "技术员");
            click(add, R.id.btn_save);
            // The wait must come before backToList, which asserts that the edit screen is
            // finishing.
            waitFor(add::isFinishing);
            backToList(add, Math.min(15, 9 + i));
        }
        BGARefreshLayout layout = main.findViewById(R.id.admin_list_refreshLayout);
        // Loading more fetches the second page, holding only the sixteenth user, so the count
        // reaches 16 and index 15 is the last one added, 员工7.
        layout.beginLoadingMore();
        waitFor(() -> count() == 16);
        assertEquals("员工7", ((Admin) adapter().getItem(15)).getUserName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));  // the footer hides
        // A second load-more finds no further page, and the count stays at 16.
        layout.beginLoadingMore();
        waitForToast("没有更多数据了");
        assertEquals(16, count());
        // Refreshing reloads only the first page, dropping back to fifteen rows.
        refresh();
        assertEquals(15, count());
    }

    @Test
    public void swipeActionsEditDeleteAndResetPassword() {
        adminMain();
        // row() scrolls 李强 into view first so that its swipe action view exists in a laid-out row.
        click(row("李强"), R.id.tv_item_swipe_update);
        UpdateUserInfoActivity edit = open();
        assertEquals("修改用户", text(edit, R.id.tv_title));
        assertEquals("13800000002", text(edit, R.id.et_phone_number));
        assertEquals(View.GONE, edit.findViewById(R.id.ll_pawword).getVisibility());
        assertEquals("公司领导 ", roles(grid(edit), true));
        type(edit, R.id.et_admin_number, "李强国");
        // Ticking 项目经理 adds it to the already ticked 公司领导, so the row later lists both, joined by
        // 、.
        tick(grid(edit), "项目经理");
        click(edit, R.id.btn_save);
        waitForToast("修改用户成功");
        backToList(edit, 8);
        assertRow("李强国", "13800000002", "启用", "角色：公司领导、项目经理");

        click(row("刘洋"), R.id.tv_item_swipe_delete);
        waitForToast("删除用户成功");
        // The delete shows in the loaded list at once, without a reload; the refresh then confirms
        // that 刘洋 is gone from the server's list too.
        assertEquals(7, count());
        refresh();
        assertEquals(7, count());
        assertEquals(-1, position("刘洋"));

        click(row("陈静"), R.id.tv_reset_password);
        waitForToast("密码已重置为123456");
        // Logging in with the announced password must succeed for 陈静, and Constant.roleStr then
        // holds her role value.
        login("13800000006", "123456");
        assertEquals("4", Constant.roleStr);
    }

    @Test
    public void disabledUserCannotBecomeAdministrator() {
        adminMain();
        click(row("杨光"), R.id.tv_item_swipe_update);
        UpdateUserInfoActivity edit = open();
        // 杨光's disabled state carries into the edit form as the checked 禁用 button.
        assertTrue(((android.widget.RadioButton) edit.findViewById(R.id.rb_close)).isChecked());
        assertEquals("禁用", ((TextView) edit.findViewById(R.id.rb_close)).getText().toString());
        tick(grid(edit), "系统管理员");
        click(edit, R.id.btn_save);
        // Saving with 系统管理员 ticked opens a popup instead of finishing; popup() asserts that it is
        // showing.
        View pop = popup().getContentView();
        click(pop, R.id.btn_comfirm);
        assertEquals("系统管理员已指定他人，请先选择您的角色", ShadowToast.getTextOfLatestToast());
        // The popup's grid offers every role except 系统管理员, for the current administrator to pick a
        // new role.
        assertEquals("公司领导 项目经理 技术员 ", roles(grid(pop), false));
        tick(grid(pop), "项目经理");
        click(pop, R.id.btn_comfirm);
        assertEquals("禁用状态用户不能设置为系统管理员", ShadowToast.getTextOfLatestToast());
        // The disabled state blocks the hand-over, so the screen neither finishes nor starts
        // another, and the refresh shows both users unchanged.
        assertFalse(edit.isFinishing());
        assertNull(shadowOf(edit).getNextStartedActivity());
        refresh();
        assertRow("杨光", "13800000007", "禁用", "角色：技术员");
        assertRow("张伟", "13800000001", "启用", "角色：系统管理员");
    }

    @Test
    public void addingAnAdministratorHandsTheRoleOver() {
        adminMain();
        // Adding an enabled user as 系统管理员 goes through the same popup; here the current
        // administrator takes 公司领导.
        UpdateUserInfoActivity add = fillNew("郑新", "13900000031", "zx1234", "系统管理员");
        click(add, R.id.btn_save);
        View pop = popup().getContentView();
        tick(grid(pop), "公司领导");
        click(pop, R.id.btn_comfirm);
        waitForToast("新增用户成功，系统管理员已移交，请重新登录");
        assertTrue(add.isFinishing());
        // After the hand-over the add screen leads to the login screen instead of back to the
        // list.
        assertEquals(LoginActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());

        // Both accounts still log in with swapped roles: 张伟, who took 公司领导, gets roleStr 2 and 郑新
        // gets 1.
        login("13800000001", "abc123");
        assertEquals("2", Constant.roleStr);
        login("13900000031", "zx1234");
        assertEquals("1", Constant.roleStr);
    }

    // ---------- helpers ----------

    /** Logs in as the administrator of 华建桩基工程有限公司 and waits for the user list. */
    private MainActivity adminMain() {
        login("13800000001", "abc123");
        waitFor(() -> count() > 0);
        return mainCtl.get();
    }

    private AdminListAdapter adapter() {
        return (AdminListAdapter) list().getAdapter();
    }

    /** Rows the list holds (the adapter's: the ListView's own count lags until it lays out). */
    private int count() {
        return adapter().getCount();
    }

    private ListView list() {
        return (ListView) mainCtl.get().findViewById(R.id.admin_listview);
    }

    /** The edit screen finished: the main screen comes back to the front and reloads its list. */
    private void backToList(Activity edit, int count) {
        assertTrue(edit.isFinishing());
        // The list fragment must still fill replace_layout, or list() would find no
        // admin_listview.
        assertTrue(mainCtl.get().getFragmentManager().findFragmentById(R.id.replace_layout) instanceof AdminListFragment);
        // Robolectric does not bring the main activity back when another activity finishes, so the
        // test steps it through its lifecycle; any reload done on returning runs from these calls.
        mainCtl.pause().stop().restart().start().resume();
        // The lambda's count is the parameter, compared with the result of the count() method.
        waitFor(() -> count() == count);
    }

    private void refresh() {
        BGARefreshLayout layout = mainCtl.get().findViewById(R.id.admin_list_refreshLayout);
        // The refresh status returns to IDLE once the reload has ended, which is when the new rows
        // are in.
        layout.beginRefreshing();
        waitFor(() -> layout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE);
    }

    private int position(String name) {
        // A linear search by exact user name: the first match wins, and -1 means the name is
        // absent.
        for (int i = 0; i < count(); i++) {
            if (((Admin) adapter().getItem(i)).getUserName().equals(name)) return i;
        }
        return -1;
    }

    /** The laid-out row of that user, scrolled into view. */
    private View row(String name) {
        int pos = position(name);
        assertTrue(name, pos >= 0);
        // ListView keeps children only for visible rows, so after scrolling and layout the child
        // index is the adapter position minus the first visible position: position 12 with row 9
        // first visible is child 3.
        list().setSelection(pos);
        shadowOf(Looper.getMainLooper()).idle();
        return list().getChildAt(pos - list().getFirstVisiblePosition());
    }

    private void assertRow(String name, String phone, String state, String roles) {
        View row = row(name);
        assertEquals(phone, text(row, R.id.phone_tv));
        assertEquals(state, text(row, R.id.state_tv));
        assertEquals(roles, text(row, R.id.role_tv));
    }

    /** The add/edit screen the main screen started, once its roles grid is shown. */
    private UpdateUserInfoActivity open() {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // opened only once.
        Intent intent = shadowOf(mainCtl.get()).getNextStartedActivity();
        assertEquals(UpdateUserInfoActivity.class.getName(), intent.getComponent().getClassName());
        UpdateUserInfoActivity a = Robolectric.buildActivity(UpdateUserInfoActivity.class, intent).setup().get();
        // setup() runs through resume, but the roles grid is added only after the roles answer, so
        // this waits for grid() to find it and then idles so its cells are laid out.
        waitFor(() -> grid(a) != null);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Opens 添加用户 from the list and fills its form. */
    private UpdateUserInfoActivity fillNew(String name, String phone, String password, String role) {
        click(mainCtl.get(), R.id.add_user_btn);
        UpdateUserInfoActivity add = open();
        type(add, R.id.et_admin_number, name);
        type(add, R.id.et_phone_number, phone);
        type(add, R.id.et_password, password);
        tick(grid(add), role);
        return add;
    }

    private void save(UpdateUserInfoActivity a, String toast) {
        click(a, R.id.btn_save);
        waitForToast(toast);
    }

    private static PopupWindow popup() {
        // Takes the latest popup shown anywhere in the app, then idles so its grid is laid out
        // before callers read it.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        return p;
    }

    private static GridView grid(Activity a) {
        return grid(a.getWindow().getDecorView());
    }

    /** The roles grid the screen adds to ll_state_root (the popup: to ll_pop) once /roles answered. */
    private static GridView grid(View root) {
        // One lookup serves both the form and the popup; if that group is empty, getChildAt(-1)
        // gives null, so the result is null until the grid is added as the last child.
        ViewGroup g = root.findViewById(R.id.ll_state_root);
        g = g != null ? g : root.findViewById(R.id.ll_pop);
        View last = g.getChildAt(g.getChildCount() - 1);
        return last instanceof GridView ? (GridView) last : null;
    }

    /** Names of the shown roles (only the ticked ones if asked), each followed by a space. */
    private static String roles(GridView g, boolean tickedOnly) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < g.getChildCount(); i++) {
            View cell = g.getChildAt(i);
            // A cell counts as ticked when its check_iv is selected.
            if (!tickedOnly || cell.findViewById(R.id.check_iv).isSelected()) {
                sb.append(text(cell, R.id.role_name_tv)).append(' ');
            }
        }
        return sb.toString();
    }

    private static void tick(GridView g, String role) {
        for (int i = 0; i < g.getChildCount(); i++) {
            if (text(g.getChildAt(i), R.id.role_name_tv).equals(role)) {
                // performItemClick goes through the grid's item click listener as a tap would, so
                // ticking a ticked role unticks it; position and id are both the child index.
                g.performItemClick(g.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Failing here names the missing role instead of silently clicking nothing.
        throw new AssertionError("no role " + role);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
