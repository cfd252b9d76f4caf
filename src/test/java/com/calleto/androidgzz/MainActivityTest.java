/*
 * Checks the side menu that each role sees, the logout confirmation reached from the menu and from
 * the back key, and the password-change form followed by logins with the old and then the new
 * password. The inherited menu helper returns the menu titles and taps the named item, and screen
 * reads the fragment in replace_layout to show where a tap led. change fills the three password
 * fields and returns the toast raised at once by 保存, so the local checks can be stepped through
 * before the one that needs the server.
 */
package com.calleto.androidgzz;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.calleto.androidgzz.activity.dayReport.DayReportListFragment;
import com.calleto.androidgzz.activity.login.LoginActivity;
import com.calleto.androidgzz.activity.main.MainActivity;
import com.calleto.androidgzz.activity.password.PasswordFragment;
import com.calleto.androidgzz.activity.project.ProjectListFragment;
import com.calleto.androidgzz.constant.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    @Test
    public void menuByRoleLogoutAndBackKey() {
        MainActivity admin = login("13800000001", "abc123");
        // The first menu item names the other main screen: the administrator starts on user
        // management and sees 项目一览, and after switching he sees 用户管理.
        assertEquals(asList("项目一览", "设备自检", "我的设备", "修改密码", "退出登录"), menu(admin, "项目一览"));
        assertTrue(screen(admin) instanceof ProjectListFragment);
        assertEquals(asList("用户管理", "设备自检", "我的设备", "修改密码", "退出登录"), menu(admin, "退出登录"));
        View dialog = latestDialog();
        assertEquals("是否退出登录？退出后需重新登录。", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // Cancel closes the dialog without finishing the activity.
        click(dialog, R.id.btn_cancle);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(admin.isFinishing());
        // The back key opens the same logout dialog, and its confirm button finishes the activity.
        admin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(latestDialog(), R.id.btn_comfirm);
        assertTrue(admin.isFinishing());

        // a project manager (rank 3) starts on the project list
        MainActivity manager = login("13800000003", "abc123");
        assertTrue(screen(manager) instanceof ProjectListFragment);
        assertEquals(asList("日报确认", "设备自检", "我的设备", "修改密码", "退出登录"), menu(manager, "日报确认"));
        assertTrue(screen(manager) instanceof DayReportListFragment);
        // Passing null only reads the titles and taps nothing.
        assertEquals(asList("项目一览", "设备自检", "我的设备", "修改密码", "退出登录"), menu(manager, null));
    }

    @Test
    public void passwordChangeThenOnlyTheNewOneLogsIn() {
        MainActivity main = login("13800000003", "abc123");
        menu(main, "修改密码");
        assertTrue(screen(main) instanceof PasswordFragment);
        // Each row holds old, new, confirm and the expected toast; empty, five-character and
        // mismatched new passwords fail locally, and only a valid pair with a wrong old password
        // reaches the old-password error.
        String[][] tries = {{"abc123", "", "", "密码不能为空"}, {"abc123", "abc45", "abc45", "密码长度不能小于6"},
                {"abc123", "abc456", "abc465", "预设密码与确认密码不一致"}, {"abc124", "abc456", "abc456", "旧密码错误"}};
        for (String[] t : tries) assertEquals(t[3], change(main, t[0], t[1], t[2]));
        // a slash and a space stay inside the password's path segment at login
        change(main, "abc123", "ab/c 456", "ab/c 456");
        waitForToast("密码修改成功，请重新登录");
        Intent next = shadowOf(main).getNextStartedActivity();
        // A successful change sends the user back to LoginActivity.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        type(login, R.id.login_phone, "13800000003");
        // The company lookup must fill its field before the password and login tap count.
        waitFor(() -> ((TextView) login.findViewById(R.id.login_company)).getText().length() > 0);
        type(login, R.id.login_password, "abc123");
        click(login, R.id.btn_login);
        // After the change the old password is refused.
        waitForToast("密码错误");
        login("13800000003", "ab/c 456");
        assertEquals("ab/c 456", Constant.password); // set on a successful login only
    }

    private static Fragment screen(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.replace_layout);
    }

    /** Types old, new and confirm password, taps 保存 and returns the toast shown at once. */
    private static String change(Activity a, String old, String pwd, String confirm) {
        type(a, R.id.et_old_password, old);
        type(a, R.id.et_new_password, pwd);
        type(a, R.id.et_comform_password, confirm);
        ShadowToast.reset();
        click(a, R.id.btn_update);
        return ShadowToast.getTextOfLatestToast();
    }
}
