package com.calleto.androidgzz;

import android.widget.Button;
import android.widget.EditText;

import com.calleto.androidgzz.activity.admin.AdminListFragment;
import com.calleto.androidgzz.activity.login.LoginActivity;
import com.calleto.androidgzz.activity.main.MainActivity;
import com.calleto.androidgzz.constant.Constant;
import com.calleto.androidgzz.constant.MyApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginActivityTest extends AppTestCase {

    @Test
    public void startsWithTheLoginForm() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        assertEquals("", ((EditText) login.findViewById(R.id.login_phone)).getText().toString());
        assertEquals("登录", ((Button) login.findViewById(R.id.btn_login)).getText().toString());
    }

    @Test
    public void administratorLogsInToUserManagement() {
        MainActivity main = login("13800000001", "abc123");
        assertEquals("1", Constant.roleStr);
        assertEquals("张伟", Constant.curUser.userName);
        assertFalse(MyApp.sharePreference.fetchSharedPreferences().isEmpty());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.replace_layout) instanceof AdminListFragment);
    }
}
