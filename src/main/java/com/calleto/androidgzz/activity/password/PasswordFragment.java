/*
 * Provides the same change-password form as PasswordActivity, packaged as a Fragment that inflates
 * the same layout. saveData validates the new password (non-empty, at least 6 characters, equal to
 * the confirmation) and compares the old one with Constant.password before httpRequest(1) posts
 * it. A successful post shows the server's msg, starts LoginActivity and finishes the hosting
 * activity, and the back icon also finishes the host. httpRequest(0) checks the old password on
 * the server with a GET and records the result in flag.
 */
package com.calleto.androidgzz.activity.password;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calleto.androidgzz.R;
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
public class PasswordFragment extends Fragment implements View.OnClickListener{

    /**
     * The inflated view is cached so that later onCreateView calls return it without inflating or
     * wiring listeners again.
     */
    private View view;
    /**
     * Host activity captured in initView. It is used for toasts in saveData and finished by the
     * back icon and after a successful update.
     */
    private Activity context;
    private LinearLayout ll_root;
    private EditText oldPasswordEt;//旧密码
    private EditText newPasswordEt;//新密码
    private EditText confirmEt;//确认密码
    private Button saveBtn;//保存
    private ImageView backIv;//回退
    private Map<String, Object> map;
    /**
     * Set only by the type 0 response: true when the server returned code "0".
     */
    private boolean flag = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and initView run only on the first call. After that the same view, with its
        // typed text and listeners, is returned.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_password, null);
            initView(view);
        }
        return view;
    }

    private void initView(View view) {
        context = getActivity();
        oldPasswordEt = (EditText) view.findViewById(R.id.et_old_password);
        newPasswordEt = (EditText) view.findViewById(R.id.et_new_password);
        confirmEt = (EditText) view.findViewById(R.id.et_comform_password);
        saveBtn = (Button) view.findViewById(R.id.btn_update);
        backIv = (ImageView) view.findViewById(R.id.iv_back);
        ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
        saveBtn.setOnClickListener(this);
        backIv.setOnClickListener(this);
        map = new HashMap<>();
        // Tapping empty space moves focus to the root and off the text fields. Returning false
        // lets the touch continue to normal handling.
        ll_root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                ll_root.setFocusable(true);
                ll_root.setFocusableInTouchMode(true);
                ll_root.requestFocus();
                return false;
            }
        });
    }

    /**
     * type 0 checks the old password with a GET, type 1 posts the new password, and other values
     * send nothing.
     */
    public void httpRequest(int type) {
        String url;
        if (type == 0) {
            // The trimmed old password is URL-encoded into the path after the value read from
            // MyApp's shared preferences.
            url = "http://gzz.example/gzzapp/user/userInfo/checkUserOldPassword/app/" + MyApp.sharePreference.fetchSharedPreferences() + "/" + Uri.encode(oldPasswordEt.getText().toString().trim());
            RequestParams requestParams = new RequestParams(url);
            x.http().get(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.i("aa", "result=" + result);
                    JsonObject jsObject = GsonUtils.structureGson(result);
                    // Code "0" marks the old password as correct. Any other code clears flag and
                    // shows the old-password error.
                    if (jsObject.get("code").getAsString().equals("0")) {
                        flag = true;
                    } else {
                        flag = false;
                        CustomToast.showToast(getActivity(), "旧密码错误");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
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
            // The same map instance is reused across saves, so newPassword is overwritten each
            // time.
            map.put("newPassword", newPasswordEt.getText().toString().trim());
            url = "http://gzz.example/gzzapp/user/userInfo/updateUserPassword";

            HttpClient.obtain(getActivity(), url, map, new HttpClient.HttpCallBack() {
                @Override
                public void onSuccess(String result) {
                    JsonObject jsObject = GsonUtils.structureGson(result);
                    // The jump to LoginActivity happens on any response reaching onSuccess, with
                    // msg shown only when present.
                    if (jsObject.get("msg") != null)
                        CustomToast.showToast(getActivity(), jsObject.get("msg").getAsString());
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    // Ends the host activity rather than only removing this fragment.
                    context.finish();
                }

                @Override
                public void onFinish() {

                }
            }).sendPost();
        }

    }

    /**
     * Validation stops at the first failing check. Input is trimmed first, so a 6-character
     * password padded with spaces still passes the length test.
     */
    public void saveData() {
        String newPassword = newPasswordEt.getText().toString().trim();
        String confirmEtStr = confirmEt.getText().toString().trim();
        String oldStr = oldPasswordEt.getText().toString().trim();

        if (TextUtils.isEmpty(newPassword)) {
            CustomToast.showToast(context, "密码不能为空");
        } else if (newPassword.length() < 6) {
            CustomToast.showToast(context, "密码长度不能小于6");
        } else if (!newPassword.equals(confirmEtStr)) {
            CustomToast.showToast(context, "预设密码与确认密码不一致");
        } else if (Constant.password.equals(oldStr)) {
            httpRequest(1);
        } else {
            CustomToast.showToast(context, "旧密码错误");
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_update:
                saveData();
                break;
            case R.id.iv_back:
                // Finishes the whole host activity, not just this fragment.
                context.finish();
                break;
        }
    }
}
