/*
 * Hosts the main screen, with a title bar and one content area that shows the list or filter
 * fragment of one module at a time: projects, user admin, device self-check, daily reports, my
 * devices, or the password screen. setFragment is the single switch point: it records curFragment,
 * rebuilds the left-menu entries, sets the title bar controls and mode flags, and passes that
 * module's saved filter map to the list fragment before replacing the content. Filter fragments
 * report back through the implemented callbacks, which store the map and switch back to the list.
 * The left popup menu clears a module's filter and builds fresh fragment instances for it. The
 * back key and the logout dialog end the flow.
 */
package com.calleto.androidgzz.activity.main;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calleto.androidgzz.R;
import com.calleto.androidgzz.activity.admin.AdminListFragment;
import com.calleto.androidgzz.activity.admin.AdminSelectFragment;
import com.calleto.androidgzz.activity.base.BaseActivity;
import com.calleto.androidgzz.activity.dayReport.DayReportListFragment;
import com.calleto.androidgzz.activity.dayReport.DayReportSelectFragment;
import com.calleto.androidgzz.activity.deviceCheck.DeviceCheckListFragment;
import com.calleto.androidgzz.activity.deviceCheck.DeviceCheckSelectFragment;
import com.calleto.androidgzz.activity.deviceUseInfo.DeviceUseInfoListFragment;
import com.calleto.androidgzz.activity.deviceUseInfo.DeviceUseInfoSelectFragment;
import com.calleto.androidgzz.activity.password.PasswordFragment;
import com.calleto.androidgzz.activity.project.ProjectAddActivity;
import com.calleto.androidgzz.activity.project.ProjectListFragment;
import com.calleto.androidgzz.activity.project.ProjectSelectFragment;
import com.calleto.androidgzz.adapter.admin.MainPopupAdapter;
import com.calleto.androidgzz.constant.Constant;
import com.calleto.androidgzz.utils.DisplayUtil;
import com.calleto.androidgzz.widget.CustomThemeDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements one confirm callback per filter fragment, so each filter screen can hand its chosen
 * criteria back here.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
        ProjectSelectFragment.OnSureClickInterface, DeviceCheckSelectFragment.OnDeChkSureClickInterface,
        DayReportSelectFragment.OnDayReportSureClickInterface,DeviceUseInfoSelectFragment.OnDeUeInSureClickInterface,
        AdminSelectFragment.OnAdminClickInterface {

    //主界面
    private PopupWindow popupWindow;//添加PopupWindow
    private ImageView mainLeftMenuIv, addIv;
    private TextView titleTv, filterTv, sortTv;
    private LinearLayout selectLayout, filterLayout;
    private ProjectListFragment projectListFragment;
    private ProjectSelectFragment projectSelectFragment;
    private AdminListFragment adminListFragment;
    private AdminSelectFragment adminSelectFragment;
    private PasswordFragment passwordFragment;
    private DeviceUseInfoListFragment deviceUseInfoListFragment;
    private DeviceUseInfoSelectFragment deviceUseInfoSelectFragment;

    private DeviceCheckListFragment deviceCheckListFragment;
    private DeviceCheckSelectFragment deviceCheckSelectFragment;

    private DayReportListFragment dayReportListFragment;
    private DayReportSelectFragment dayReportSelectFragment;

    /**
     * Fragment now shown; every branch below picks its case by comparing this reference with the
     * fields, so it must always be one of the current instances.
     */
    private Fragment curFragment;
    private Context context;
    /**
     * Filled by registerMyTouchListener and fed every touch in dispatchTouchEvent; entries are
     * only added, never removed here.
     */
    private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<>();
    /**
     * One filter map per module, kept across switches and handed to that module's list fragment
     * under the key "filter_map". A callback can replace it with its own map, which must be
     * Serializable or the cast in setFragment throws ClassCastException.
     */
    private Map<String, Object> projectFliterMap = new HashMap<>();
    private Map<String, Object> deviceUseInfoFliterMap = new HashMap<>();
    private Map<String, Object> adminFliterMap = new HashMap<>();
    private Map<String, Object> deviceChkFilterMap = new HashMap<>();
    private Map<String, Object> dayRepFilterMap = new HashMap<>();
    /**
     * These five flags record whether each module is on its filter screen (true) or its list
     * (false). setFragment keeps them in step, and onClick reads them to toggle between the two.
     */
    public boolean isProjectSelectFragment = false;
    public boolean isAdminSelectFragment = false;
    public boolean isDeviceCheckSelectFragment = false;
    public boolean isDayReportSelectFragment = false;
    public boolean isDeviceUseInfoSelectFragment = false;
    /**
     * True only on the admin screens. Admin and password screens leave flag unchanged, so the
     * select_layout click checks this first and does not rely on a stale flag value.
     */
    public boolean isAdminModlue = false;
    /**
     * allPopList holds every menu entry the role allows, built once. resultPopList is that list
     * minus the current screen's own entry, and it is refilled on each setFragment.
     */
    private List<String> resultPopList,allPopList;
    public int flag = 0; //1：项目 2、设备自检 4、日报确认 5、使用
    /**
     * 0 when the sort button is off and 1 while it is pressed and its sort popup may be open;
     * onClick toggles it and the menu and filter paths reset it to 0.
     */
    public int sortPopFlag = 0;

    public int getSortPopFlag() {
        return sortPopFlag;
    }

    public void setSortPopFlag(int sortPopFlag) {
        this.sortPopFlag = sortPopFlag;
    }

    /**
     * The fragments must exist before initViews, because initViews ends by calling setFragment,
     * which compares curFragment against them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_main);
        initFragment();
        initViews();
    }

    /**
     * Creates one instance per screen. The menu later swaps in fresh instances for a module, while
     * passwordFragment is never recreated.
     */
    private void initFragment() {
        projectListFragment = new ProjectListFragment();
        projectSelectFragment = new ProjectSelectFragment();
        adminListFragment = new AdminListFragment();
        adminSelectFragment = new AdminSelectFragment();
        passwordFragment = new PasswordFragment();
        deviceUseInfoListFragment = new DeviceUseInfoListFragment();
        deviceUseInfoSelectFragment = new DeviceUseInfoSelectFragment();
        deviceCheckListFragment = new DeviceCheckListFragment();
        deviceCheckSelectFragment = new DeviceCheckSelectFragment();
        dayReportListFragment = new DayReportListFragment();
        dayReportSelectFragment = new DayReportSelectFragment();
    }

    /**
     * Wires every clickable title-bar view to onClick, then shows the first screen: the admin list
     * when the role string is exactly "1", otherwise the project list.
     */
    private void initViews() {
        context = this;
        selectLayout = findViewById(R.id.select_layout);
        titleTv = findViewById(R.id.title_tv);
        mainLeftMenuIv = findViewById(R.id.main_left_menu_iv);
        filterTv = findViewById(R.id.shaixuan_tv);
        sortTv = findViewById(R.id.paixu_tv);
        filterLayout = findViewById(R.id.filter_layout);
        addIv = findViewById(R.id.add_iv);
        mainLeftMenuIv.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
        filterTv.setOnClickListener(this);
        sortTv.setOnClickListener(this);
        addIv.setOnClickListener(this);
        // Must run before setFragment, which copies from allPopList into resultPopList.
        initRolePopList();
        if (Constant.roleStr.equals("1")){
            setFragment(adminListFragment);
        }else{
            setFragment(projectListFragment);
        }

    }

    //初始化角色列表
    private void initRolePopList(){
        // Role checks use contains, so a role string holding several digits collects the entries
        // of every matching role and produces duplicates. These are removed below.
        resultPopList = new ArrayList<>();
        //所有的菜单
        allPopList = new ArrayList<>();
        //1管理员能看到的菜单
        if (Constant.roleStr.contains("1")){
            allPopList.add("用户管理");
            allPopList.add("项目一览");
            allPopList.add("设备自检");
            allPopList.add("我的设备");
        }
        //2
        if (Constant.roleStr.contains("2")){
            allPopList.add("项目一览");
            allPopList.add("日报确认");
            allPopList.add("我的设备");
        }
        //3
        if (Constant.roleStr.contains("3")){
            allPopList.add("项目一览");
            allPopList.add("日报确认");
            allPopList.add("设备自检");
            allPopList.add("我的设备");
        }
        //4
        if (Constant.roleStr.contains("4")){
            allPopList.add("项目一览");
            allPopList.add("日报确认");
            allPopList.add("设备自检");
            allPopList.add("我的设备");
        }
        //所有的菜单还有密码和退出
        allPopList.add("修改密码");
        allPopList.add("退出登录");
        //去除重复的项
        for (int i =0 ;i<allPopList.size();i++){
            // For each i the inner loop walks j back from the end to i+1 and removes later copies
            // of entry i. Removing from the back keeps the indices below j valid. So only the
            // first occurrence stays and the menu order follows the first role that added it.
            // Example: roles 1 and 2 give the project-overview entry at index 1 and again at index
            // 4; j reaches 4 while i is 1, and index 4 is removed.
            for (int j = allPopList.size()-1; j>i ;j--){
                if (allPopList.get(i).equals(allPopList.get(j))){
                    allPopList.remove(j);
                }
            }
        }
    }

    //初始化角色菜单
    private void initPopList(Fragment curFragment) {
        // Cleared first because the same list object backs any open popup adapter. If curFragment
        // matches none of the branches, the menu stays empty.
        resultPopList.clear();

        // Each branch copies every allowed entry except the one for the screen now shown, so the
        // menu never offers the current module. The branches match distinct instances, so at most
        // one of them runs.
        if (curFragment == projectListFragment||curFragment==projectSelectFragment){
            for (String name : allPopList) {
                if (!name.equals("项目一览")) {
                    resultPopList.add(name);
                }
            }
        }
        if (curFragment == adminListFragment||curFragment==adminSelectFragment) {
            for (String name : allPopList) {
                if (!name.equals("用户管理")) {
                    resultPopList.add(name);
                }
            }
        }
        if (curFragment == passwordFragment) {
            for (String name : allPopList) {
                if (!name.equals("修改密码")) {
                    resultPopList.add(name);
                }
            }
        }
        if (curFragment == deviceUseInfoListFragment||curFragment == deviceUseInfoSelectFragment) {
            for (String name : allPopList) {
                if (!name.equals("我的设备")) {
                    resultPopList.add(name);
                }
            }
        }

        if (curFragment == deviceCheckListFragment||curFragment == deviceCheckSelectFragment) {
            for (String name : allPopList) {
                if (!name.equals("设备自检")) {
                    resultPopList.add(name);
                }
            }
        }

        if (curFragment == dayReportListFragment||curFragment == dayReportSelectFragment) {
            for (String name : allPopList) {
                if (!name.equals("日报确认")) {
                    resultPopList.add(name);
                }
            }
        }
    }


    /**
     * The transaction is started here but committed only at the end, after the title bar and the
     * fragment arguments are set.
     */
    private void setFragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        curFragment = fragment;
        // Rebuilds the menu for the new screen before any other state changes.
        initPopList(curFragment);

        // Only the project and my-devices screens show the filter/sort bar. Project sets
        // selectLayout INVISIBLE so it keeps its space, while other screens set it GONE or VISIBLE
        // in their own branches below.
        if (curFragment == projectListFragment || curFragment == projectSelectFragment) {
            flag = 1;
            selectLayout.setVisibility(View.INVISIBLE);
            addIv.setVisibility(View.VISIBLE);
            filterLayout.setVisibility(View.VISIBLE);
            titleTv.setText("项目一览");
            isAdminModlue = false;
            if (curFragment == projectListFragment) {
                // The filter button looks pressed (pressed background, white text) while the
                // filter screen is open and plain (grey text) on the list.
                filterLayout.setBackground(context.getResources().getDrawable(R.drawable.common_sort_bg));
                filterTv.setTextColor(context.getResources().getColor(R.color.sys_grey_color));
                isProjectSelectFragment = false;
            } else {
                filterLayout.setBackground(context.getResources().getDrawable(R.drawable.common_sort_bg_pressed));
                filterTv.setTextColor(context.getResources().getColor(R.color.white));
                isProjectSelectFragment = true;
            }
            // This overrides the VISIBLE set a few lines up: the add button shows only for role
            // strings containing "3".
            if (Constant.roleStr.contains("3")){
                addIv.setVisibility(View.VISIBLE);
            }else{
                addIv.setVisibility(View.INVISIBLE);
            }
        } else {
            // Hides the add button and the filter bar for every non-project screen; the my-devices
            // branch below makes the filter bar visible again.
            addIv.setVisibility(View.INVISIBLE);
            filterLayout.setVisibility(View.GONE);
        }

        if (curFragment == adminListFragment || curFragment == adminSelectFragment) {
            titleTv.setText("用户管理");
            selectLayout.setVisibility(View.VISIBLE);
            isAdminModlue = true;
            if (curFragment == adminListFragment) {
                isAdminSelectFragment = false;
            } else {
                isAdminSelectFragment = true;
            }
        }

        if (curFragment == passwordFragment) {
            titleTv.setText("修改密码");
            selectLayout.setVisibility(View.GONE);
            isAdminModlue = false;
        }

        // My-devices has no select_layout toggle; it switches between list and filter with the
        // filter button instead, as the project screen does.
        if (curFragment == deviceUseInfoListFragment||curFragment == deviceUseInfoSelectFragment) {
            flag = 5;
            titleTv.setText("我的设备");
            selectLayout.setVisibility(View.GONE);
            filterLayout.setVisibility(View.VISIBLE);
            isAdminModlue = false;
            if (curFragment == deviceUseInfoListFragment) {
                filterLayout.setBackground(context.getResources().getDrawable(R.drawable.common_sort_bg));
                filterTv.setTextColor(context.getResources().getColor(R.color.sys_grey_color));
                isDeviceUseInfoSelectFragment = false;
            } else {
                filterLayout.setBackground(context.getResources().getDrawable(R.drawable.common_sort_bg_pressed));
                filterTv.setTextColor(context.getResources().getColor(R.color.white));
                isDeviceUseInfoSelectFragment = true;
            }
        }


        if (curFragment == deviceCheckListFragment||curFragment == deviceCheckSelectFragment) {
            flag = 2;
            titleTv.setText("设备自检");
            selectLayout.setVisibility(View.VISIBLE);
            isAdminModlue = false;
            if (curFragment == deviceCheckListFragment) {
                isDeviceCheckSelectFragment = false;

            } else {
                isDeviceCheckSelectFragment = true;
            }
        }


        if (curFragment == dayReportListFragment||curFragment == dayReportSelectFragment) {
            flag = 4;
            titleTv.setText("日报确认");
            selectLayout.setVisibility(View.VISIBLE);
            isAdminModlue = false;
            if (curFragment == dayReportListFragment) {
                isDayReportSelectFragment = false;
            } else {
                isDayReportSelectFragment = true;
            }
        }

        // Only list fragments get the module's current filter map as arguments; filter fragments
        // are shown without arguments. Arguments are attached before replace, so the fragment can
        // read them when it is created.
        if (curFragment == projectListFragment) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("filter_map", (Serializable) projectFliterMap);
            curFragment.setArguments(bundle);
        }

        if (curFragment == deviceUseInfoListFragment) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("filter_map", (Serializable) deviceUseInfoFliterMap);
            curFragment.setArguments(bundle);
        }


        if (curFragment == adminListFragment) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("filter_map", (Serializable) adminFliterMap);
            curFragment.setArguments(bundle);
        }
        if (curFragment == deviceCheckListFragment) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("filter_map", (Serializable) deviceChkFilterMap);
            curFragment.setArguments(bundle);
        }
        if (curFragment == dayReportListFragment) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("filter_map", (Serializable) dayRepFilterMap);
            curFragment.setArguments(bundle);
        }

        // Replaces whatever occupies replace_layout; the old fragment objects stay in the fields,
        // so switching back reuses the same instances.
        fragmentTransaction.replace(R.id.replace_layout, fragment).commit();

    }

    /**
     * Routes the title-bar clicks. The menu icon opens the popup, select_layout and the filter
     * button toggle list and filter screens, the add icon opens project creation, and the sort
     * button toggles the sort popup.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_left_menu_iv:
                showPopup(view);
                break;
            case R.id.select_layout:
                // Admin mode is tested before flag, because the admin screens do not update flag.
                // A flag of 1 or 5 matches neither inner branch, so the click does nothing on
                // those screens.
                if (isAdminModlue == true) {
                    if (isAdminSelectFragment) {
                        setFragment(adminListFragment);
                    } else {
                        setFragment(adminSelectFragment);
                    }
                } else {
                    if (this.flag == 2) {
                        if (isDeviceCheckSelectFragment) {
                            setFragment(deviceCheckListFragment);
                        } else {
                            setFragment(deviceCheckSelectFragment);
                        }
                    }
                    if (this.flag == 4) {
                        if (isDayReportSelectFragment) {
                            setFragment(dayReportListFragment);
                        } else {
                            setFragment(dayReportSelectFragment);
                        }
                    }
                }
                break;
            case R.id.add_iv:
                Intent intent = new Intent(context, ProjectAddActivity.class);
                // Passes "0" as a string extra under "flag" to the project add screen.
                intent.putExtra("flag", "0");
                startActivity(intent);
                break;
            case R.id.paixu_tv:
                // First press turns sorting on. If the filter screen is showing, the code first
                // switches to the list and then opens the sort popup on that list fragment. A
                // second press turns it off and closes the popup, but only when a list fragment is
                // current.
                if (sortPopFlag == 0) {
                    sortPopFlag = 1;
                    if (curFragment == projectListFragment) {
                        this.projectListFragment.showSortPop(sortTv, filterTv);
                    }
                    if (curFragment == projectSelectFragment) {
                        setFragment(projectListFragment);
                        this.projectListFragment.showSortPop(sortTv, filterTv);
                    }
                    if (curFragment == deviceUseInfoListFragment) {
                        this.deviceUseInfoListFragment.showSortPop(sortTv, filterTv,null);
                    }
                    if (curFragment == deviceUseInfoSelectFragment) {
                        setFragment(deviceUseInfoListFragment);
                        this.deviceUseInfoListFragment.showSortPop(sortTv, filterTv,null);
                    }
                    // The pressed look is applied even when the current screen has no sort popup
                    // (for example the admin list), because the toggle does not check the screen.
                    sortTv.setBackground(context.getResources().getDrawable(R.drawable.common_sort_bg_pressed));
                    sortTv.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    sortPopFlag = 0;
                    sortTv.setBackground(context.getResources().getDrawable(R.drawable.common_sort_bg));
                    sortTv.setTextColor(context.getResources().getColor(R.color.sys_grey_color));
                    if (curFragment == projectListFragment) {
                        this.projectListFragment.dissSortPop(sortTv, filterTv);
                    }
                    if (curFragment == deviceUseInfoListFragment) {
                        this.deviceUseInfoListFragment.dissSortPop(sortTv, filterTv);
                    }
                }
                break;
            case R.id.shaixuan_tv:
                // Toggles list and filter for the project (flag 1) and my-devices (flag 5)
                // modules. Before opening the filter screen it closes any open sort popup and
                // clears sortPopFlag, so the next sort press opens the popup again.
                if (this.flag == 1) {
                    if (isProjectSelectFragment) {
                        setFragment(projectListFragment);
                    } else {
                        this.projectListFragment.dissSortPop(sortTv, filterTv);
                        this.sortPopFlag = 0;
                        setFragment(projectSelectFragment);
                    }
                }

                if (this.flag == 5) {
                    if (isDeviceUseInfoSelectFragment) {
                        setFragment(deviceUseInfoListFragment);
                    } else {
                        this.deviceUseInfoListFragment.dissSortPop(sortTv, filterTv);
                        this.sortPopFlag = 0;
                        setFragment(deviceUseInfoSelectFragment);
                    }
                }
                break;
            default:
                break;

        }
    }

    /**
     * The project filter screen confirmed its criteria. The map is stored first so that
     * setFragment attaches it to the list.
     */
    @Override
    public void onSureClick(Map<String, Object> map) {
        this.projectFliterMap = map;
        setFragment(projectListFragment);
    }


    @Override
    public void onDeUeInSureClick(Map<String, Object> map) {
        this.deviceUseInfoFliterMap = map;
        setFragment(deviceUseInfoListFragment);
    }

    @Override
    public void onChkSureClick(Map<String, Object> map) {
        this.deviceChkFilterMap = map;
        setFragment(deviceCheckListFragment);
    }

    @Override
    public void onDayReportSureClick(Map<String, Object> map) {
        this.dayRepFilterMap = map;
        setFragment(dayReportListFragment);
    }

    @Override
    public void onAdminClick(Map<String, Object> map) {
        // Unlike the menu path, this keeps the existing admin fragment instances and only swaps in
        // the new map.
        this.adminFliterMap = map;
        //不要清除数据!!!
        setFragment(adminListFragment);
    }


    /**
     * Builds a new popup on every call, 100dp wide, with one row per entry of resultPopList, and
     * drops it below the anchor view v (the menu icon).
     */
    private void showPopup(View v) {
        View view = View.inflate(this, R.layout.pop_menu, null);
        popupWindow = new PopupWindow(view, DisplayUtil.dip2px(this, 100), ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView listView = (ListView) view.findViewById(R.id.lv_pop);
        final MainPopupAdapter adpater = new MainPopupAdapter(this, resultPopList);
        listView.setAdapter(adpater);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label is read before any setFragment below refills resultPopList, so the
                // refill cannot change which entry was chosen.
                String nameStr = resultPopList.get(position);
                // Sorting is turned off and any sort popup of the current list is closed while
                // curFragment still points at the old screen; after the switch these checks would
                // no longer match.
                sortPopFlag = 0;
                if (curFragment == projectListFragment) {
                    projectListFragment.dissSortPop(sortTv, filterTv);
                }
                if (curFragment == deviceUseInfoListFragment) {
                    deviceUseInfoListFragment.dissSortPop(sortTv, filterTv);
                }
                // Each module entry clears that module's filter map and replaces both of its
                // fragments with new instances, so the module starts from its unfiltered list. The
                // selection flags and filter button look are reset by setFragment, because it
                // matches against the new instances.
                if (nameStr.equals("用户管理")){
                    adminFliterMap.clear();
                    //清除数据 去强制刷新页面
                    adminListFragment = null;
                    adminListFragment = new AdminListFragment();

                    adminSelectFragment = null;
                    adminSelectFragment = new AdminSelectFragment();

                    setFragment(adminListFragment);
                }
                if (nameStr.equals("项目一览")){
                    projectFliterMap.clear();
                    //清除数据 去强制刷新页面
                    projectListFragment = null;
                    projectListFragment = new ProjectListFragment();

                    projectSelectFragment = null;
                    projectSelectFragment = new ProjectSelectFragment();
                    setFragment(projectListFragment);
                }
                // The password screen reuses its single instance and has no filter to clear.
                if (nameStr.equals("修改密码")){
                    setFragment(passwordFragment);
                }
                if (nameStr.equals("退出登录")){
                    showLoginOutDialog();
                }
                if (nameStr.equals("我的设备")){
                    deviceUseInfoFliterMap.clear();
                    //清除数据 去强制刷新页面
                    deviceUseInfoListFragment = null;
                    deviceUseInfoListFragment = new DeviceUseInfoListFragment();

                    deviceUseInfoSelectFragment = null;
                    deviceUseInfoSelectFragment = new DeviceUseInfoSelectFragment();
                    setFragment(deviceUseInfoListFragment);
                }
                if (nameStr.equals("设备自检")){
                    deviceChkFilterMap.clear();
                    //清除数据 去强制刷新页面
                    deviceCheckListFragment = null;
                    deviceCheckListFragment = new DeviceCheckListFragment();

                    deviceCheckSelectFragment=null;
                    deviceCheckSelectFragment = new DeviceCheckSelectFragment();
                    setFragment(deviceCheckListFragment);
                }
                if (nameStr.equals("日报确认")){
                    dayRepFilterMap.clear();
                    //清除数据 去强制刷新页面
                    dayReportListFragment = null;
                    dayReportListFragment = new DayReportListFragment();

                    dayReportSelectFragment = null;
                    dayReportSelectFragment = new DayReportSelectFragment();
                    setFragment(dayReportListFragment);
                }
                // Dismissed after handling, including the logout case where the dialog is already
                // showing.
                popupWindow.dismiss();

            }
        });

        // 设置popupWindow的背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 设置点击popupwindow外屏幕其它地方消失
        popupWindow.setOutsideTouchable(true);
        // 设置获取focus，listview获取焦点不消失主要是设置focus属性
        popupWindow.setFocusable(true);
        // Measures the content with unspecified constraints (0 is MeasureSpec.UNSPECIFIED).
        view.measure(0, 0);
        // Outside touches dismiss the popup and are consumed. All other touches return false so
        // the popup handles them normally.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        popupWindow.showAsDropDown(v);
    }

    /**
     * Confirming calls finish() on this activity and then dismisses the dialog; cancelling only
     * dismisses it.
     */
    private void showLoginOutDialog() {
        new CustomThemeDialog.Builder(this).setMessage("是否退出登录？退出后需重新登录。")
                .setMessageHeight(DisplayUtil.dip2px(context, 100))
                .setMessageGravity(Gravity.CENTER)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whitch) {
                        finish();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whitch) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Back from any filter screen returns to that module's list. On a list or the password screen
     * it asks to log out instead of leaving right away. It returns true in every back case, so the
     * default back handling never runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            if (curFragment == adminSelectFragment) {
                setFragment(adminListFragment);
            } else if (curFragment == projectSelectFragment){
                setFragment(projectListFragment);
            } else if (curFragment == deviceCheckSelectFragment){
                setFragment(deviceCheckListFragment);
            } else if (curFragment == dayReportSelectFragment){
                setFragment(dayReportListFragment);
            } else if (curFragment == deviceUseInfoSelectFragment){
                setFragment(deviceUseInfoListFragment);
            }else {
                showLoginOutDialog();
            }
            return true;
        }
        // Other keys (volume and the like) keep their default handling.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 让触摸事件从MainActivity开始向下传递都能被监听到
     */
    public interface MyTouchListener {
        /**
         * Receives each touch event before normal view dispatch. It returns nothing, so a listener
         * cannot consume or block the event.
         */
        public void onTouchEvent(MotionEvent event);
    }

    /**
     * 提供给Fragment通过getActivity()方法来注册自己的触摸事件的方法
     */
    public void registerMyTouchListener(MyTouchListener listener) {
        // The same listener can be added more than once, and it would then be called once per
        // registration.
        myTouchListeners.add(listener);
    }


    /**
     * Registered listeners see every touch first, in the order they registered, and dispatch then
     * continues unchanged. Its result is the one this activity returns.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (MyTouchListener listener : myTouchListeners) {
            listener.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

}
