/*
 * Provides a change-password screen where the user types the old password, a new one and a
 * confirmation, then taps save. saveData checks the new password is non-empty, at least 6
 * characters and matches the confirmation, and compares the old one with Constant.password. Only
 * if all pass does httpRequest(1) post the new password; on success it shows the server's msg,
 * opens LoginActivity and finishes. httpRequest(0) instead checks the old password on the server
 * with a GET, storing the result in flag.
 */
package com.calleto.androidgzz.activity.password;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calleto.androidgzz.R;
import com.calleto.androidgzz.activity.base.BaseActivity;
import com.calleto.androidgzz.activity.login.LoginActivity;
import com.calleto.androidgzz.constant.Constant;
import com.calleto.androidgzz.constant.MyApp;
import com.calleto.androidgzz.utils.GsonUtils;
import com.calleto.androidgzz.utils.HttpClient;
import com.calleto.androidgzz.utils.LogUtil;
import com.calleto.androidgzz.widget.CustomToast;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 修改密码界面
 */
public class PasswordActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_root;
    private EditText oldPasswordEt;//旧密码
    private EditText newPasswordEt;//新密码
    private EditText confirmEt;//确认密码
    private Button saveBtn;//保存
    private ImageView backIv;//回退
    private Map<String, Object> map;
    /**
     * Set only by the type 0 response: true when the server returned code "0", otherwise false.
     */
    private boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        initView();
    }

    private void initView() {
        oldPasswordEt = (EditText) findViewById(R.id.et_old_password);
        newPasswordEt = (EditText) findViewById(R.id.et_new_password);
        confirmEt = (EditText) findViewById(R.id.et_comform_password);
        saveBtn = (Button) findViewById(R.id.btn_update);
        backIv = (ImageView) findViewById(R.id.iv_back);
        ll_root = (LinearLayout) findViewById(R.id.ll_root);
        saveBtn.setOnClickListener(this);
        backIv.setOnClickListener(this);
        map = new HashMap<>();
        // Tapping empty space makes the root focusable and gives it focus, pulling focus off the
        // text fields.
        ll_root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                ll_root.setFocusable(true);
                ll_root.setFocusableInTouchMode(true);
                ll_root.requestFocus();
                // Returning false leaves the touch unconsumed, so normal touch handling continues
                // after the focus change.
                return false;
            }
        });
    }

    /**
     * type selects the request: 0 checks the old password, 1 saves the new one, and any other
     * value sends nothing.
     */
    public void httpRequest(int type) {
        String url;
        if (type == 0) {
            // The old password is trimmed and URL-encoded into the path, after the value read from
            // MyApp's shared preferences.
            url = "http://gzz.example/gzzapp/user/userInfo/checkUserOldPassword/app/" + MyApp.sharePreference.fetchSharedPreferences() + "/" + Uri.encode(oldPasswordEt.getText().toString().trim());
            RequestParams requestParams = new RequestParams(url);
            x.http().get(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.i("aa", "result=" + result);
                    JsonObject jsObject = GsonUtils.structureGson(result);
                    // Code "0" in the response counts as a correct old password. Any other code
                    // clears flag and shows the old-password error.
                    if (jsObject.get("code").getAsString().equals("0")) {
                        flag = true;
                    } else {
                        flag = false;
                        CustomToast.showToast(PasswordActivity.this, "旧密码错误");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network failures are only logged. No toast is shown and flag keeps its
                    // previous value.
                    LogUtil.i("aa", "ex=" + ex.getMessage());
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        } else if (type == 1) {
            // map is created once in initView, so a repeated save overwrites the same newPassword
            // key rather than adding another.
            map.put("newPassword", newPasswordEt.getText().toString().trim());
            url = "http://gzz.example/gzzapp/user/userInfo/updateUserPassword";

            HttpClient.obtain(PasswordActivity.this, url, map, new HttpClient.HttpCallBack() {
                @Override
                public void onSuccess(String result) {
                    JsonObject jsObject = GsonUtils.structureGson(result);
                    // msg is shown only when present. The jump to LoginActivity happens on any
                    // response that reaches onSuccess, whatever its content.
                    if (jsObject.get("msg") != null)
                        CustomToast.showToast(PasswordActivity.this, jsObject.get("msg").getAsString());
                    Intent intent = new Intent(PasswordActivity.this, LoginActivity.class);
                    startActivity(intent);
                    // Finishing removes this screen, so back from the login screen does not return
                    // here.
                    finish();
                }

                @Override
                public void onFinish() {

                }
            }).sendPost();
        }

    }

    /**
     * Checks run in this order, and the first failure shows its toast and stops. Trimming comes
     * first, so " abc12 " becomes "abc12" with length 5 and is rejected as too short, while
     * "abc123" passes.
     */
    public void saveData() {
        String newPassword = newPasswordEt.getText().toString().trim();
        String confirmEtStr = confirmEt.getText().toString().trim();
        String oldStr = oldPasswordEt.getText().toString().trim();

        if (TextUtils.isEmpty(newPassword)) {
            CustomToast.showToast(PasswordActivity.this, "密码不能为空");
        } else if (newPassword.length() < 6) {
            CustomToast.showToast(PasswordActivity.this, "密码长度不能小于6");
        } else if (!newPassword.equals(confirmEtStr)) {
            CustomToast.showToast(PasswordActivity.this, "预设密码与确认密码不一致");
        } else if (Constant.password.equals(oldStr)) {
            httpRequest(1);
        } else {
            CustomToast.showToast(PasswordActivity.this, "旧密码错误");
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_update:
                saveData();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
