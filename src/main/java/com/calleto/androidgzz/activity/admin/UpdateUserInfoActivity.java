/*
 * Screen for creating a user or editing an existing one. It loads the role list from the server,
 * shows it as a two-column grid of toggles, prefills the form when launched with a user and flag
 * "1", and posts the result. Control runs onCreate, initView, HttpRequest(0), then addStageView
 * and getIntentData inside the roles callback. Saving checks the form and fills the shared map,
 * then either posts directly or, when the first role is selected, opens a popup that collects
 * extra role ids under adminRoleIds before posting. HttpRequest dispatches on a type code: 0 loads
 * roles, 1 and 2 add, 3 and 4 update.
 */
package com.calleto.androidgzz.activity.admin;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calleto.androidgzz.R;
import com.calleto.androidgzz.activity.base.BaseActivity;
import com.calleto.androidgzz.activity.login.LoginActivity;
import com.calleto.androidgzz.adapter.admin.RoleGridAdapter;
import com.calleto.androidgzz.constant.Constant;
import com.calleto.androidgzz.constant.MyApp;
import com.calleto.androidgzz.entity.Admin;
import com.calleto.androidgzz.entity.Role;
import com.calleto.androidgzz.utils.DisplayUtil;
import com.calleto.androidgzz.utils.GsonUtils;
import com.calleto.androidgzz.utils.HttpClient;
import com.calleto.androidgzz.utils.LogUtil;
import com.calleto.androidgzz.utils.Utils;
import com.calleto.androidgzz.widget.CustomToast;
import com.calleto.androidgzz.widget.ScrollViewGridView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Description : 创建用户界面</p>
 */
public class UpdateUserInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Through the group listener, rb_close sets state to 1 and rb_open sets it to 0. In add mode
     * rbColse is hidden.
     */
    private RadioButton rbColse, rbOpen;
    private RadioGroup rg;
    private EditText etAdminNumber, etPhoneNumber, etPassword;
    private Button btnSave;
    private ImageView iv_back;
    private PopupWindow popupWindow;
    private LinearLayout llRoot, ll_pawword;
    private RoleGridAdapter roleAdapter;
    /**
     * Request body shared by saveData, the popup confirm handler and every HttpRequest type above
     * 0. saveData clears it each time, so an adminRoleIds value from an earlier popup does not
     * survive a fresh save.
     */
    private Map<String, Object> map;
    private int state = 0;// 0--启用 1--禁用
    /**
     * Parsed separately from listsRole, so its Role objects carry their own selected flags and
     * toggling one list never changes the other.
     */
    private List<Role> popList;// popWindow显示数据
    /**
     * Full role list bound to the main grid; entries whose selected flag is "1" become roleIds.
     * The roles response replaces the whole list before the adapter is built.
     */
    public List<Role> listsRole = new ArrayList<>();
    private String adminRole = "";

    /**
     * Set by getIntentData from the "user" extra; its id is sent only in edit mode.
     */
    private Admin admin;
    /**
     * "1" selects edit mode throughout: the password is hidden and not sent, the id is added and
     * the update endpoints are used. Any other value, or null, means add mode in saveData and the
     * popup.
     */
    private String flag = "";
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_update_user_info_activity);
        initView();
    }

    private void initView() {
        rg = (RadioGroup) findViewById(R.id.rg_group);
        etAdminNumber = (EditText) findViewById(R.id.et_admin_number);
        etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        etPassword = (EditText) findViewById(R.id.et_password);
        ll_pawword = (LinearLayout) findViewById(R.id.ll_pawword);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        rbOpen = (RadioButton) findViewById(R.id.rb_open);
        rbColse = (RadioButton) findViewById(R.id.rb_close);

        btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);
        llRoot = (LinearLayout) findViewById(R.id.ll_state_root);
        map = new HashMap<String, Object>();
        popList = new ArrayList<Role>();// popwindow角色权限显示数据

        // Starts the roles load. The grid and the prefill from the intent happen only in its
        // success callback, so until a response arrives no role can be selected and saving reports
        // that no role is chosen.
        HttpRequest(0);

        // Only the two known button ids change state; any other checked id leaves it as it is.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (R.id.rb_open == i) {
                    state = 0;
                }
                if (R.id.rb_close == i) {
                    state = 1;
                }
            }
        });

    }

    /**
     * Must run after addStageView, because it marks entries of listsRole and refreshes
     * roleAdapter, and both exist only once roles are loaded. In edit mode it copies the passed
     * user into the form and marks each of the user's roles whose id matches a loaded role. For
     * example, user roles 2 and 5 checked against loaded ids 1, 2 and 3 mark only 2. Otherwise it
     * switches the screen to add mode.
     */
    public void getIntentData() {
        Intent intent = getIntent();
        admin = (Admin) intent.getSerializableExtra("user");
        flag = intent.getStringExtra("flag");
        if (admin != null && flag.equals("1")) {
            ll_pawword.setVisibility(View.GONE);
            etAdminNumber.setText(admin.getUserName());
            etPhoneNumber.setText(admin.getMobileNo());
            tv_title.setText("修改用户");
            // State "0" checks rb_open; any other value, including null, checks rb_close.
            if ("0".equals(admin.getState())) {
                rbOpen.setChecked(true);
            } else {
                rbColse.setChecked(true);
            }
            List<Role> roles = admin.getRole();
            // Nested scan by id that only sets flags to "1" and never clears them; user roles with
            // no matching loaded id are ignored.
            for (int j = 0; j < roles.size(); j++) {
                Role role1 = roles.get(j);
                for (int i = 0; i < listsRole.size(); i++) {
                    Role role2 = listsRole.get(i);
                    if (role1.getId().equals(role2.getId())) {
                        role2.setSelected("1");
                    }

                }

            }

            roleAdapter.notifyDataSetChanged();

        } else {
            tv_title.setText("添加用户");
            // With the disable option hidden, rb_open is the only handled button left, so a new
            // user keeps state 0.
            rbColse.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                saveData();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * 保存数据,修改数据
     */
    public void saveData() {
        String etAdminNumberStr = etAdminNumber.getText().toString().trim();
        String etPhoneNumberStr = etPhoneNumber.getText().toString().trim();
        String etPasswordStr = etPassword.getText().toString().trim();

        // Ids of the selected roles in the full list, joined with commas. The trailing comma is
        // stripped later: selected ids 3 and 7 build "3,7," and then "3,7".
        StringBuffer roleId = new StringBuffer();
        for (int i = 0; i < listsRole.size(); i++) {
            Role role = listsRole.get(i);
            if (role.getSelected().equals("1")) {
                roleId.append(role.getId()).append(",");
            }
        }
        // Checks run in order and stop at the first failure with a toast. The trimmed name must be
        // present and at most 4 characters; the phone must be present and accepted by
        // Utils.MatchRegx.
        if (TextUtils.isEmpty(etAdminNumberStr)) {
            CustomToast.showToast(this, "用户名称不能为空");
        } else if (etAdminNumberStr.length() > 4) {
            CustomToast.showToast(this, "用户名称不能超过4位");

        } else if (TextUtils.isEmpty(etPhoneNumberStr)) {
            CustomToast.showToast(this, "手机号不能为空");
        } else if (!Utils.MatchRegx(etPhoneNumberStr)) {
            CustomToast.showToast(this, "手机号格式不正确");
        } else {
            // Password rules apply only in add mode, where it must be present and at least 6
            // characters. In edit mode the field is hidden and its text is ignored.
            if (flag == null || !flag.equals("1")) {
                if (TextUtils.isEmpty(etPasswordStr)) {
                    CustomToast.showToast(UpdateUserInfoActivity.this, "密码不能空");
                    return;
                } else if (etPasswordStr.length() < 6) {
                    CustomToast.showToast(UpdateUserInfoActivity.this, "密码至少6位");
                    return;
                }
            }

            // A non-empty roleId means at least one role is selected; otherwise only the toast at
            // the end is shown and nothing is sent.
            if (!TextUtils.isEmpty(roleId.toString())) {
                String roleIdStr = roleId.substring(0, roleId.length() - 1);
                // Clearing first drops keys from a previous attempt, such as id, passWord or
                // adminRoleIds, before the shared map is rebuilt.
                map.clear();
                map.put("userName", etAdminNumberStr);
                map.put("mobileNo", etPhoneNumberStr);
                map.put("roleIds", roleIdStr);
                // Stored as a boxed Integer; type 3 casts it back with (Integer).
                map.put("state", state);
                if (flag != null && flag.equals("1")) {
                    map.put("id", admin.getId());
                    // Index 0 of listsRole is the entry that popList leaves out. If it is
                    // selected, the request waits for the popup's confirm button instead of being
                    // sent here.
                    if (listsRole.size() > 0) {
                        Role role = listsRole.get(0);
                        // 判断是否选择了系统管理员
                        if (role.getSelected().equals("1")) {// 选中了系统管理员
                            showPopup();
                        } else {
                            HttpRequest(4);
                        }
                    }
                } else {
                    // Only new users send a password.
                    map.put("passWord", etPasswordStr);

                    if (listsRole.size() > 0) {
                        Role role = listsRole.get(0);
                        // 判断是否选择了系统管理员
                        if (role.getSelected().equals("1")) {// 选中了系统管理员
                            showPopup();
                        } else {
                            HttpRequest(2);
                        }
                    }
                }
            } else {
                CustomToast.showToast(this, "请选择用户角色");
            }
        }

    }

    /**
     * Dispatches on type. 0 fetches roles with GET. 1 and 2 post map to the add endpoint with
     * sendPost. 3 and 4 post map with sendNomarlPost to an update path that ends with a value
     * fetched from MyApp's shared preferences. 1 and 3 are the popup paths and open LoginActivity
     * on success; 2 and 4 set Constant.ADMIN_REFRESH_ADD_CODE to 1 and finish. A response code of
     * "0" counts as success.
     */
    public void HttpRequest(final int type) {
        // Used only by type 0 to parse the role list.
        final Gson g = new Gson();
        if (type == 0) {
            HttpClient.obtain(this, "http://server.example/gzzapp/user/userInfo/roles", null, new HttpClient.HttpCallBack() {
                @Override
                public void onSuccess(String result) {

                    LogUtil.i("aa", "--" + result);


                    JsonObject jsObject = GsonUtils.structureGson(result);

                    // Without a data element nothing further happens, and the screen never gets a
                    // role grid.
                    if (jsObject.get("data") != null) {
                        // listsRole is replaced by a new list object. This must happen before
                        // addStageView, because the adapter keeps the list reference it is given.
                        listsRole = g.fromJson(jsObject.get("data").toString(), new TypeToken<List<Role>>() {
                        }.getType());
                        // Parsed a second time rather than copied, so popList holds distinct Role
                        // objects.
                        popList = g.fromJson(jsObject.get("data").toString(), new TypeToken<List<Role>>() {
                        }.getType());
                        // Both lists come from the same data, so after this removal popup index i
                        // matches listsRole index i+1.
                        popList.remove(0);// 弹窗中去掉第一项系统管理员
                        // Grid first, then prefill, since getIntentData uses roleAdapter.
                        addStageView();
                        getIntentData();
                    }


                }

                @Override
                public void onFinish() {

                }
            }).sendGet();
        } else if (type == 1) {

            HttpClient.obtain(this, "http://server.example/gzzapp/user/userInfo/add", map,
                    new HttpClient.HttpCallBack() {

                        @Override
                        public void onSuccess(String result) {
                            JsonObject jsObject = GsonUtils.structureGson(result);
                            // On success it shows the server message if there is one, then opens
                            // LoginActivity and closes this screen. On failure it shows the
                            // message or a generic add-failed text.
                            if (jsObject.get("code").getAsString().equals("0")) {
                                if (jsObject.get("msg") != null) {
                                    CustomToast.showToast(
                                            UpdateUserInfoActivity.this,
                                            jsObject.get("msg").getAsString());
                                }
                                Intent intent = new Intent(UpdateUserInfoActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                if (jsObject.get("msg") != null) {
                                    CustomToast.showToast(
                                            UpdateUserInfoActivity.this,
                                            jsObject.get("msg").getAsString());
                                } else {
                                    CustomToast.showToast(
                                            UpdateUserInfoActivity.this,
                                            "新增用户失败");
                                }
                            }
                        }

                        @Override
                        public void onFinish() {

                        }
                    }).sendPost();
        } else if (type == 2) {
            HttpClient.obtain(this, "http://server.example/gzzapp/user/userInfo/add", map,
                    new HttpClient.HttpCallBack() {

                        @Override
                        public void onSuccess(String result) {
                            JsonObject jsObject = GsonUtils.structureGson(result);
                            // On success the refresh flag in Constant is set to 1 and the screen
                            // closes. A failure without msg shows no toast.
                            if (jsObject.get("code").getAsString().equals("0")) {
                                if (jsObject.get("msg") != null) {
                                    CustomToast.showToast(
                                            UpdateUserInfoActivity.this,
                                            jsObject.get("msg").getAsString());
                                }
                                Constant.ADMIN_REFRESH_ADD_CODE = 1;
                                finish();
                            } else {
                                if (jsObject.get("msg") != null) {
                                    CustomToast.showToast(
                                            UpdateUserInfoActivity.this,
                                            jsObject.get("msg").getAsString());
                                }
                            }
                        }

                        @Override
                        public void onFinish() {

                        }
                    }).sendPost();
        } else if (type == 3) {
            // Reads back the values saveData put into map; roleIds is the comma list from the main
            // grid.
            String roleIdsStr = (String) map.get("roleIds");
            int stateInt = (Integer) map.get("state");
            // Only the disabled state (1) combined with a roleIds string containing "p1" blocks
            // the request; the toast is shown and nothing is sent.
            if (roleIdsStr.contains("p1") && stateInt == 1) {// 不能禁用拥有系统管理员的用户
                CustomToast.showToast(this, "禁用状态用户不能设置为系统管理员");
            } else {
                // The update path ends with a value read from MyApp's shared preferences.
                String url = "http://server.example/gzzapp/user/userInfo/update/app/" + MyApp.sharePreference.fetchSharedPreferences();
                HttpClient.obtain(this, url, map,
                        new HttpClient.HttpCallBack() {

                            @Override
                            public void onSuccess(String result) {
                                JsonObject jsObject = GsonUtils.structureGson(result);
                                // Handled like type 1: success goes to LoginActivity, and failure
                                // falls back to a generic update-failed text.
                                if (jsObject.get("code").getAsString().equals("0")) {
                                    if (jsObject.get("msg") != null) {
                                        CustomToast.showToast(
                                                UpdateUserInfoActivity.this,
                                                jsObject.get("msg").getAsString());
                                    }
                                    Intent intent = new Intent(UpdateUserInfoActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    if (jsObject.get("msg") != null) {
                                        CustomToast.showToast(
                                                UpdateUserInfoActivity.this,
                                                jsObject.get("msg").getAsString());
                                    } else {
                                        CustomToast.showToast(
                                                UpdateUserInfoActivity.this,
                                                "修改失败");
                                    }
                                }
                            }

                            @Override
                            public void onFinish() {

                            }
                        }).sendNomarlPost();
            }

        } else if (type == 4) {
            // Same request as type 3 but without the state check; on success it sets the refresh
            // flag and finishes, like type 2.
            String url = "http://server.example/gzzapp/user/userInfo/update/app/" + MyApp.sharePreference.fetchSharedPreferences();
            HttpClient.obtain(this, url, map,
                    new HttpClient.HttpCallBack() {

                        @Override
                        public void onSuccess(String result) {
                            JsonObject jsObject = GsonUtils.structureGson(result);
                            if (jsObject.get("code").getAsString().equals("0")) {
                                if (jsObject.get("msg") != null) {
                                    CustomToast.showToast(
                                            UpdateUserInfoActivity.this,
                                            jsObject.get("msg").getAsString());
                                }
                                Constant.ADMIN_REFRESH_ADD_CODE = 1;
                                finish();
                            } else {
                                if (jsObject.get("msg") != null) {
                                    CustomToast.showToast(
                                            UpdateUserInfoActivity.this,
                                            jsObject.get("msg").getAsString());
                                } else {
                                    CustomToast.showToast(
                                            UpdateUserInfoActivity.this,
                                            "修改失败");
                                }
                            }
                        }

                        @Override
                        public void onFinish() {

                        }
                    }).sendNomarlPost();
        }

    }

    /**
     * 添加角色选择列表
     */
    private void addStageView() {
        // Builds the main role grid in code and appends it to llRoot, once per successful roles
        // response. The adapter wraps listsRole itself, so flags changed by getIntentData or by
        // clicks appear after notifyDataSetChanged.
        ScrollViewGridView gridView = new ScrollViewGridView(this);
        gridView.setNumColumns(2);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setVerticalSpacing(DisplayUtil.dip2px(this, 10));
        gridView.setHorizontalSpacing(DisplayUtil.dip2px(this, 10));
        // Zero width with weight 2 gives the grid its weighted share of llRoot's width instead of
        // its own measured width.
        LinearLayout.LayoutParams gridViewParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        gridViewParams.weight = 2;
        gridView.setLayoutParams(gridViewParams);
        roleAdapter = new RoleGridAdapter(this, listsRole);
        gridView.setAdapter(roleAdapter);
        llRoot.addView(gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap toggles the flag: "0" becomes "1", and any other value becomes "0".
                Role role = listsRole.get(i);
                if (role.getSelected().equals("0")) {
                    role.setSelected("1");
                } else {
                    role.setSelected("0");
                }
                roleAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Created once and reused, so selections in popList persist between showings. The confirm
     * button needs at least one popup role selected. It then adds their ids to map as
     * adminRoleIds, calls HttpRequest 3 in edit mode or 1 in add mode, and dismisses. Each show
     * dims the activity window, and the dismiss listener undoes it.
     */
    private void showPopup() {
        if (null == popupWindow) {
            View view = View.inflate(this, R.layout.pop_admin_update, null);

            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            // Outside touches are set not to dismiss it, which leaves the close icon and the
            // confirm button as the exits shown here.
            popupWindow.setOutsideTouchable(false);
            popupWindow.update();
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_pop);
            Button btn = (Button) view.findViewById(R.id.btn_comfirm);
            ImageView btnDelete = (ImageView) view.findViewById(R.id.iv_delete);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 将选中的角色提交到服务器
                    StringBuffer roleId = new StringBuffer();
                    for (int i = 0; i < popList.size(); i++) {
                        Role role = popList.get(i);
                        if (role.getSelected().equals("1")) {
                            roleId.append(role.getId()).append(",");
                        }
                    }
                    // Joined the same way as in saveData, so popup ids 4 and 6 give "4,6". With
                    // none selected, the map is left unchanged and the popup stays open.
                    if (!TextUtils.isEmpty(roleId.toString())) {
                        String roleIdStr = roleId.substring(0, roleId.length() - 1);
                        // Added to the map saveData just built, so the request carries both
                        // roleIds and adminRoleIds.
                        map.put("adminRoleIds", roleIdStr);
                        if (flag != null && flag.equals("1")) {
                            HttpRequest(3);
                        } else {
                            HttpRequest(1);
                        }

                        popupWindow.dismiss();
                    } else {
                        CustomToast.showToast(UpdateUserInfoActivity.this, "系统管理员已指定他人，请先选择您的角色");
                    }

                }
            });
            // 展示角色
            ScrollViewGridView gridView = new ScrollViewGridView(this);
            // Three columns with weight 3, unlike the two-column main grid.
            gridView.setNumColumns(3);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridView.setVerticalSpacing(DisplayUtil.dip2px(this, 10));
            gridView.setHorizontalSpacing(DisplayUtil.dip2px(this, 10));
            LinearLayout.LayoutParams gridViewParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            gridViewParams.weight = 3;
            gridView.setLayoutParams(gridViewParams);
            // Local adapter over popList, separate from the roleAdapter field, so refreshing one
            // grid never touches the other.
            final RoleGridAdapter roleAdapter = new RoleGridAdapter(this, popList);
            gridView.setAdapter(roleAdapter);

            ll.addView(gridView);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Toggles the same way as the main grid, but on popList's own Role objects.
                    Role role = popList.get(i);
                    if (role.getSelected().equals("0")) {
                        role.setSelected("1");
                    } else {
                        role.setSelected("0");
                    }
                    roleAdapter.notifyDataSetChanged();

                }
            });

        }
        // Lowering the window alpha to 0.7 with FLAG_DIM_BEHIND fades the activity behind the
        // popup. params is final so the dismiss listener can restore the same object to alpha 1.
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        // Set on every show, replacing the earlier listener, so it always restores the params
        // captured in this call.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                params.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
        // Centered over the view with id ll_update.
        popupWindow.showAtLocation((View) findViewById(R.id.ll_update), Gravity.CENTER, 0, 0);

    }
}
