/*
 * Runs the login screen: the user enters a phone number, a password and a company, and the screen
 * checks them against the server before opening MainActivity. When the phone field holds 11
 * characters, a text watcher asks the server which companies the number belongs to, fills
 * Constant.companyList and preselects the first one. Tapping the company field opens a picker over
 * that same list. Login sends the phone, the encoded password and the chosen company id, and on
 * success stores roles, user and password in Constant before moving on. At creation, a background
 * thread parses province and city data into Constant, and the remember checkbox keeps its state in
 * shared preferences.
 */
package com.calleto.androidgzz.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.calleto.androidgzz.R;
import com.calleto.androidgzz.activity.main.MainActivity;
import com.calleto.androidgzz.activity.register.RegisterActivity;
import com.calleto.androidgzz.constant.Constant;
import com.calleto.androidgzz.entity.City;
import com.calleto.androidgzz.entity.Company;
import com.calleto.androidgzz.entity.Province;
import com.calleto.androidgzz.entity.Role;
import com.calleto.androidgzz.entity.User;
import com.calleto.androidgzz.utils.GsonUtils;
import com.calleto.androidgzz.utils.HttpClient;
import com.calleto.androidgzz.utils.LogUtil;
import com.calleto.androidgzz.utils.ProvinceCityUtil;
import com.calleto.androidgzz.utils.SharedPreferencesUtils;
import com.calleto.androidgzz.utils.SystemInfoUtil;
import com.calleto.androidgzz.widget.CustomToast;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private EditText phoneEt, passwordEt;
    private TextView companyTv, versionTv;
    private Button loginBtn;
    private LinearLayout registerBtn;
    /**
     * Cleared before every request and passed only to the company lookup; the login call passes
     * null instead.
     */
    private Map<String, Object> map;
    /**
     * Company whose id goes into the login URL. It is set by the lookup's first result or by the
     * picker, and it must be non-null before httpRequest(0) runs.
     */
    private Company selectCompnay;
    /**
     * Re-entrancy guard shared by all three text watchers; see AttTextWatcher.afterTextChanged.
     */
    private boolean flag = false;
    private InputMethodManager manager;
    private static final String fileName = "provinceAndCity.json";
    private OptionsPickerView pvOptions = null;
    private CheckBox remberChk;
    /**
     * Assigned in initView, which runs in onCreate before onStart and before any callback reads
     * it.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login); //指定页面布局
        initView();
        // The thread writes only Constant lists and never touches views, so it can start once the
        // layout is bound.
        new DataThread().start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        //是否记住账号
        if (SharedPreferencesUtils.getSharedPreferencesRemenberPAsswordCB(context)) {
            remberChk.setChecked(true);
            phoneEt.setText(SharedPreferencesUtils.getUserInfodSharedPreferencesUtils(context));
        } else {
            remberChk.setChecked(false);
            phoneEt.setText("");
        }
        passwordEt.setText("");
        companyTv.setText("");
    }

    //初始化View
    private void initView() {
        context = this;
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        loginBtn = (Button) findViewById(R.id.btn_login);
        registerBtn = (LinearLayout) findViewById(R.id.btn_register);
        phoneEt = (EditText) findViewById(R.id.login_phone);
        passwordEt = (EditText) findViewById(R.id.login_password);
        companyTv = (TextView) findViewById(R.id.login_company);
        versionTv = (TextView) findViewById(R.id.tv_versinon);
        remberChk = (CheckBox) findViewById(R.id.cb_remenber_password);
        String version = SystemInfoUtil.getAppVersionName(this);
        // V0.1 is shown whenever the version name comes back empty.
        if (!TextUtils.isEmpty(version)) {
            versionTv.setText("©示例科技有限公司版本号: V" + version);
        } else {
            versionTv.setText("©示例科技有限公司版本号: V0.1");
        }
        loginBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        companyTv.setOnClickListener(this);
        // Each field gets its own watcher, but only the watcher bound to phoneEt can start a
        // lookup.
        phoneEt.addTextChangedListener(new AttTextWatcher(phoneEt));
        passwordEt.addTextChangedListener(new AttTextWatcher(passwordEt));
        companyTv.addTextChangedListener(new AttTextWatcher(companyTv));
        map = new HashMap<>();
        // The listener is attached here, before onStart calls setChecked, so restoring a checked
        // state fires onCheckedChanged and saves the value that was just read.
        remberChk.setOnCheckedChangeListener(this);
    }

    /**
     * 验证输入
     */
    public void saveData() {
        // Fields are checked in order and only the first empty one is reported; trimming makes a
        // field of spaces count as empty. The company check uses the displayed text, which the
        // code only sets together with selectCompnay.
        if (TextUtils.isEmpty(phoneEt.getText().toString().trim())) {
            CustomToast.showToast(this, "请输入手机号码");
        } else if (TextUtils.isEmpty(passwordEt.getText().toString().trim())) {
            CustomToast.showToast(this, "请输入密码");
        } else if (TextUtils.isEmpty(companyTv.getText().toString().trim())) {
            CustomToast.showToast(this, "请选择所属公司");
        } else {
            httpRequest(0);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.btn_login == id) {
            saveData();
        } else if (R.id.btn_register == id) {
            Intent intent = new Intent(this, RegisterActivity.class);
            startActivity(intent);
        } else if (R.id.login_company == id) {
            // The picker opens only after a lookup returned at least one company; otherwise the
            // hint depends on whether a phone number was typed.
            if ((Constant.companyList != null) && (Constant.companyList.size() > 0)) {
                showDialog();
            } else {
                if (TextUtils.isEmpty(phoneEt.getText().toString().trim())) {
                    CustomToast.showToast(this, "请输入手机号码");
                } else {
                    CustomToast.showToast(this, "该账号不属于任何公司");
                }

            }
        }
    }

    /**
     * 显示公司选择器
     */

    public void showDialog() {
        pvOptions = new OptionsPickerView<>(this);
        pvOptions.setPicker(Constant.companyList);//设置公司列表
        pvOptions.setTitle("公司选择");//设置标题
        pvOptions.setCyclic(false, false, false);//设置是否循环滚动
        // The picker always opens on the first entry, whatever was picked before.
        pvOptions.setSelectOptions(0, 0);
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // Only the first wheel is used, so options1 indexes companyList directly; the
                // choice is also kept in Constant.curCompany.
                selectCompnay = Constant.companyList.get(options1);
                Constant.curCompany = selectCompnay;
                companyTv.setText(selectCompnay.getCompanyName());
            }
        });
        pvOptions.show();
    }

    /**
     * 网络请求：0 登录，1 查询所属公司
     */
    public void httpRequest(int type) {

        // The shared map is emptied so no parameters from an earlier call carry into this one.
        map.clear();
        //创建gson对象
        final Gson gson = new Gson();
        String url = null;
        if (type == 0) {
            final String phone = phoneEt.getText().toString().trim();
            final String password = passwordEt.getText().toString().trim();
            // Only the password is URI-encoded; the phone and the company id go into the path as
            // they are.
            url = "http://app.example/gzzapp/user/verifyLogin/app/" + phone + "/" + Uri.encode(password) + "/"
                    + selectCompnay.getCompanyId();
            HttpClient httpClient = HttpClient.obtain(this, url, null, new HttpClient.HttpCallBack() {

                @Override
                public void onSuccess(String result) {
                    // 将返回结果转化为一个JsonObject对象
                    JsonObject jsObject = GsonUtils.structureGson(result);
                    // A code of "0" means success; any other code shows the server's msg, and
                    // shows nothing when msg is absent.
                    String code = jsObject.get("code").getAsString();
                    LogUtil.i("aa", result);
                    if (code.equals("0")) {
                        if (jsObject.get("userRole") != null) {
                            if (remberChk.isChecked()) {
                                SharedPreferencesUtils.SharedPreferencesUserInfo(context, phone);
                            }
                            // Role state is reset before parsing so a second login does not keep
                            // the roles of the first.
                            Constant.roleStr = "";
                            Constant.roleList.clear();
                            Constant.isRequestListTips = false;
                            Constant.roleList = gson.fromJson(jsObject.get("userRole").toString(),
                                    new TypeToken<List<Role>>() {
                                    }.getType());
                            if (Constant.roleList.size() != 0) {
                                // For roles ranked 2 and 5 the loop builds "2,5," and the cut
                                // below drops the trailing comma, giving "2,5". With no roles the
                                // string stays empty and the cut is skipped.
                                for (Role role : Constant.roleList) {
                                    Constant.roleStr = Constant.roleStr + role.getRoleRank() + ",";
                                }
                            }
                            if (Constant.roleStr.length() > 0) Constant.roleStr = Constant.roleStr.substring(0, Constant.roleStr.length() - 1);
                            LogUtil.i("aa", "角色权限：" + Constant.roleStr);
                        }
                        if (jsObject.get("user") != null) {
                            Constant.curUser = gson.fromJson(jsObject.get("user").toString(), User.class);
                        }
                        // Navigation happens even when userRole or user is missing from the
                        // response; the password is kept in Constant either way.
                        Constant.password = password;
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        // This activity is not finished, so going back returns here and onStart
                        // clears the password and company fields.
                        startActivity(intent);

                    } else {
                        if (jsObject.get("msg") != null) {
                            CustomToast.showToast(LoginActivity.this, jsObject.get("msg").getAsString());
                        }
                    }
                }

                @Override
                public void onFinish() {

                }
            });
            httpClient.sendLoginGet();
        } else if (type == 1) {
            final String mobileNo = phoneEt.getText().toString().trim();
            url = "http://app.example/gzzapp/user/findCompanyName/app/" + mobileNo;
            HttpClient httpClient = HttpClient.obtain(this, url, map, new HttpClient.HttpCallBack() {

                @Override
                public void onSuccess(String result) {
                    LogUtil.i("aa", result);
                    // The company field is cleared first so a name from an earlier number never
                    // sits beside a new result.
                    companyTv.setText("");
                    JsonObject jsObject = GsonUtils.structureGson(result);
                    if (jsObject.get("data") != null) {
                        // The list is replaced, not merged. An empty data array leaves the field
                        // blank with no message, while a missing data field shows a toast.
                        Constant.companyList = gson.fromJson(jsObject.get("data").toString(),
                                new TypeToken<ArrayList<Company>>() {
                                }.getType());
                        if (Constant.companyList.size() > 0) {
                            // The first company is preselected so the user can log in without
                            // opening the picker.
                            selectCompnay = Constant.companyList.get(0);
                            Constant.curCompany = selectCompnay;
                            companyTv.setText(Constant.companyList.get(0).getCompanyName());
                        }
                    } else {
                        CustomToast.showToast(LoginActivity.this, "该账号未属于任何公司");
                    }
                }

                @Override
                public void onFinish() {

                }
            });

            httpClient.sendLoginGet();
        }


    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.cb_remenber_password: //保存是否记住账号
                // The flag is written on every toggle; the phone number itself is saved only after
                // a successful login.
                if (remberChk.isChecked()) {
                    SharedPreferencesUtils.SharedPreferencesRemenberPAsswordCB(context, true);
                } else {
                    SharedPreferencesUtils.SharedPreferencesRemenberPAsswordCB(context, false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity receives only touches that no view consumed, so tapping empty space hides
        // the keyboard from whichever view has focus.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //隐藏软键盘
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    class DataThread extends Thread {
        @Override
        public void run() {
            // Runs off the main thread so parsing the province and city JSON does not block the
            // screen from appearing.
            String jsonStr = ProvinceCityUtil.getJson(LoginActivity.this, fileName);//获取省市json数据
            Constant.provinceList = new ArrayList<>();
            Constant.provinceList = new Gson().fromJson(jsonStr, new TypeToken<List<Province>>() {
            }.getType());
            // cityList is appended in province order, so entry i holds the cities of province i.
            for (int i = 0; i < Constant.provinceList.size(); i++) {
                ArrayList<City> list = Constant.provinceList.get(i).getCitys();
                Constant.cityList.add(list);
            }
        }
    }

    private class AttTextWatcher implements TextWatcher {

        private TextView et;

        public AttTextWatcher(TextView et) {
            this.et = et;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The body runs only when no other watcher call is in progress, which guards against
            // nested text changes; the flag is reset after the check.
            if (!flag) {
                flag = true;
                // 输入满11位手机号时查询所属公司
                if (phoneEt.getText().toString().trim().length() == 11 && et.getId() == R.id.login_phone) {
                    httpRequest(1);
                }

                flag = false;
            }
        }
    }
}
