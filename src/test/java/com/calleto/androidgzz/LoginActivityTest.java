package com.calleto.androidgzz;

import android.widget.Button;
import android.widget.EditText;

import com.calleto.androidgzz.activity.login.LoginActivity;
import com.calleto.androidgzz.constant.MyApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginActivityTest extends AppTestCase {

    @Test
    public void startsWithTheLoginForm() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        assertEquals("", ((EditText) login.findViewById(R.id.login_phone)).getText().toString());
        assertEquals("登录", ((Button) login.findViewById(R.id.btn_login)).getText().toString());
    }
}
