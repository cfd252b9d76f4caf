/*
 * Keeps the app's shared settings and state in static fields: request endpoints built on one base
 * address, preference keys, user-facing message texts, and mutable data such as the current user
 * and company, loaded lists, refresh flags and screen sizes. Nothing here fills in these values or
 * synchronizes access to them. Other code writes the fields and reads them back across screens, so
 * each value is only as current as its last writer left it. Lists start empty, object references
 * start null, and counters start at zero or -1 until assigned.
 */
package com.calleto.androidgzz.constant;

import android.graphics.Color;

import com.calleto.androidgzz.entity.City;
import com.calleto.androidgzz.entity.Company;
import com.calleto.androidgzz.entity.Province;
import com.calleto.androidgzz.entity.Role;
import com.calleto.androidgzz.entity.User;

import java.util.ArrayList;

public class Constant {


    /**
     * Each entry is an ARGB int from Color.parseColor, with full alpha because the strings give
     * none. The array has three entries, so an index of 3 or more throws. The array is neither
     * final nor copied, so any change to it is seen app-wide.
     */
    public static int[] CHART_COLORS = {Color.parseColor("#36a5f3"), Color.parseColor("#f7cd04"), Color.parseColor("#f18181")};

    public static ArrayList<Province> provinceList = new ArrayList<>();
    /**
     * A list of lists. This class neither fills it nor keeps its size matched to provinceList, so
     * code that pairs the two by index must keep them in step itself.
     */
    public static ArrayList<ArrayList<City>> cityList = new ArrayList<>();

    public final static String ERROR_SHAREDPREFERENCES = "ERROR"; //toke失效判定标志
    public static final String LOGIN_SHAREDPREFERENCES = "LOGIN";
    public static final String SHAREDPREFERENCES = "token";
    public final static String SHAREDPREFERENCESFILENAME = "SHARE";
    public final static String ISFIRST_SHAREDPREFERENCES = "ISFIRST";
    /**
     * Every endpoint below is this base plus a path. Since all of them are compile-time constants,
     * javac inlines them into the classes that use them, so changing the base means rebuilding
     * those classes too.
     */
    public final static String URL = "https://gzz.example/gzzapp";
    public final static String REGISTER_UTL = URL + "/user/userSign";
    public static final String LOGIN_UTL = URL + "/user/verifyLogin";
    public static final String FINDCOMPANYNAME_URL = URL + "/user/findCompanyName";
    public static final String FINDUSERLIST_URL = URL + "/user/userInfo/findUserList";
    public static final String TOEKN_ERRO_ACTION = "action_token_erro"; //token 失效通知标识
    public static final String ALL_CONFIRMUSER_UTL = URL + "/dailyConfirm/daily/findDailyConfirmUser";//查询全部确认人
    public static final String MANAGER_AND_WOKER_UTL = URL + "/user/findUserByCompanyId";//获取监理员和工作人员的接口
    public static final String PROJECT_LIST_UTL = URL + "/constructProject/projectInfo/findProjectList";//获取项目列表
    public static final String PROJECT_LIST_TIPS_UTL = URL + "/constructProject/findProjectSensoridInfo";//项目设备提示
    public static final String PROJECT_ADD_UTL = URL + "/constructProject/projectInfo/add";//项目添加
    public static final String PROJECT_UPDATE_UTL = URL + "/constructProject/projectInfo/update";//项目编辑
    public static final String PROJECT_DELETE_UTL = URL + "/constructProject/projectInfo/delete";//项目删除
    public static final String PROJECT_DETAIL_UTL = URL + "/constructProject/projectInfo/findProjectDetail";//项目详情
    public static final String DAY_REPORT_LIST_UTL = URL + "/dailyConfirm/daily/findDailyList";//日报列表
    public static final String DAY_REPORT_CHART_UTL = URL + "/dailyConfirm/daily/findDailyBarData";//选定日期的柱形图
    public static final String DAY_REPORT_UPDATE_UTL = URL + "/dailyConfirm/daily/updateDaily";//日报更新
    public static final String DAY_REPORT_CONFIRM_UTL = URL + "/dailyConfirm/daily/confirmDaily";//日报确认
    public static final String DAY_PROGRESS_LIST_UTL = URL + "/dailyProgressView/dailyProgress/findDailyProgressList";//进度查询列表
    public static final String DEVICE_CHECK_LIST_UTL = URL + "/err/mainStaList";//设备自检
    public static final String DEVICE_USE_INFO_LIST_UTL = URL + "/sensoridUse/sensoridUse/findSensoridUseList";//设备使用信息
    public static final String REGISTER_DEVICE_LIST_UTL = URL + "/cProjectDevice/registeredDevice/findRegisteredDeviceList";//可注册设备列表
    public static final String REGISTER_DEVICE_ADD_UTL = URL + "/cProjectDevice/registeredDevice/add";//可注册添加节点设备
    public static final String REGISTER_DEVICE_DELETE_UTL = URL + "/cProjectDevice/registeredDevice/deleteRegisteredDevice";//删除注册节点设备
    public static final String ROLES_URL = URL + "/user/userInfo/roles";//角色
    public final static String ADD_USER_URL = URL + "/user/userInfo/add";//添加用户
    public static final String UPDATE_USER_URL = URL + "/user/userInfo/update";//编辑用户
    public static final String DELETE_USER_URL = URL + "/user/userInfo/delete";//删除用户
    public final static String CHECK_PASSWORD_URL = URL + "/user/userInfo/checkUserOldPassword";//校验老密码
    public final static String CHANGE_PASSWORD_URL = URL + "/user/userInfo/updateUserPassword";//修改密码
    public static final String RESET_PASSWORD_URL = URL + "/user/userInfo/resetUserPassword";//重置用户密码

    public final static String SAVE_SUCESS = "添加成功";
    public final static String REGISTER_SUCESS = "注册成功";
    public final static String NO_BELONGTO_COMPANY = "该账号未属于任何公司";
    public static final String CHOOSE_ROLE = "系统管理员已指定他人，请先选择您的角色";
    public static final String NO_ROLE = "没有该权限";
    public static final String NO_DATA = "无数据";

    /**
     * Both stay null until some code assigns them, so reading a member through either one before
     * that throws a NullPointerException.
     */
    public static Company curCompany;
    public static User curUser;
    /**
     * Starts as an empty string rather than null, so string calls on it do not throw before it is
     * set. roleStr below starts the same way.
     */
    public static String password = "";//用户密码

    public static ArrayList<Company> companyList = new ArrayList<>(); //所有公司的集合
    public static ArrayList<User> managerList = new ArrayList<>(); //所有监理员的集合
    public static ArrayList<User> wokerList = new ArrayList<>(); //所有工作人员的集合

    public static ArrayList<Role> roleList = new ArrayList<>();//当前用户角色集合
    public static String roleStr = "";//用来保存用户最高角色中文

    public static final String TYPE = "app";
    /**
     * Kept as a String, not a number, so it must be parsed before any arithmetic; for example,
     * Integer.parseInt(pageSize) gives 15.
     */
    public static final String pageSize = "15"; //分页请求的数字大小

    public static boolean isSelectFragment = false;
    public static boolean isRequestListTips = false;//项目列表是否需要请求项目设备提示

    /**
     * All of these flags start at -1, and this class never changes them. Any other value and its
     * meaning come from the code that writes it.
     */
    public static int ADMIN_REFRESH_ADD_CODE = -1; //人员管理刷新标志
    public static int ADMIN_REFRESH_SEARCH_CODE = -1; //人员管理搜索刷新标志
    public static int PROJECT_REFRESH_ADD_CODE = -1; //项目管理刷新标志(增加)
    public static int PROJECT_REFRESH_SEARCH_CODE = -1; //项目管理刷新标志(搜索)
    public static int DAYREPORT_REFRESH_UPDATE_CODE = -1; //日报管理刷新标志(更新)
    public static int DAYREPORT_REFRESH_SELECT_CODE = -1; //日报管理刷新标志(过滤)
    public static int DAY_PROGRESS_REFRESH_SEARCH_CODE = -1; //进度查询刷新标志(过滤)
    public static int DEVICE_CHECK_REFRESH_SEARCH_CODE = -1; //设备自检刷新标志(过滤)
    public static int DEVICE_USE_INFO_REFRESH_SEARCH_CODE = -1; //设备使用信息刷新标志(过滤)
    public static int ENTER_REGISTER_REFRESH_SEARCH_CODE = -1; //节点设备注册刷新标志(过滤)

    //内容显示区域的显示宽，高
    public static final class display {
        /**
         * All four sizes are 0 until other code measures and writes them. Dividing an int by
         * widthPixels or heightPixels before then throws ArithmeticException.
         */
        public static int widthPixels = 0;
        public static int heightPixels = 0;
        public static int statusBarHeightPixels = 0; //获取状态栏高度
        public static int dpToPx40 = 0;
    }
    /**
     * Four more ints that start at zero and sit outside display. No code here sets them.
     */
    public static int left = 0;
    public static int right = 0;
    public static int bottom = 0;
    public static int top = 0;

}
