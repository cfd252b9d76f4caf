package com.calleto.androidgzz;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calleto.androidgzz.activity.login.LoginActivity;
import com.calleto.androidgzz.activity.main.MainActivity;
import com.calleto.androidgzz.constant.Constant;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh stub server per test, reached through the JVM proxy setting,
 * and helpers that drive the real screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected StubServer server;
    /** The main screen the last login opened (to pause/restart it around the screens it starts). */
    protected ActivityController<MainActivity> mainCtl;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // the app keeps its session in statics that outlive one test
        Constant.roleStr = "";
        Constant.curUser = null;
        Constant.password = "";
        Constant.companyList.clear();
        Constant.isRequestListTips = false;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Points the proxy at a closed port (true), so requests fail as with no network, or back at the server. */
    protected void offline(boolean off) {
        System.setProperty("http.proxyPort", off ? "1" : String.valueOf(server.getPort()));
    }

    /** Loads more once with no network (that page fails), then once more back online. */
    protected void loadMoreAfterAFailure(BGARefreshLayout refresh) {
        offline(true);
        refresh.beginLoadingMore();
        waitForToast("网络连接失败，请稍后重试");
        offline(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the footer hides
        refresh.beginLoadingMore();
    }

    /** Runs the main looper until the condition holds (responses arrive on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static View latestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d.getWindow().getDecorView();
    }

    /** Logs in from the login screen as a user would and returns the main screen it opens. */
    protected MainActivity login(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phone, phone);
        TextView company = login.findViewById(R.id.login_company);
        waitFor(() -> company.getText().length() > 0);
        type(login, R.id.login_password, password);
        click(login, R.id.btn_login);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        mainCtl = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        return mainCtl.get();
    }

    /** Opens the side menu, returns its entries and taps the one named pick (none: closes it). */
    protected static List<String> menu(MainActivity main, String pick) {
        click(main, R.id.main_left_menu_iv);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = pop.getContentView().findViewById(R.id.lv_pop);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) names.add((String) list.getItemAtPosition(i));
        if (pick == null) pop.dismiss(); else list.performItemClick(null, names.indexOf(pick), 0);
        shadowOf(Looper.getMainLooper()).idle();
        return names;
    }
}
