/*
 * Shows a paged, pull-to-refresh list of construction projects loaded over HTTP, with swipe
 * actions for opening or deleting a project and an edit mode where projects are checked and passed
 * to a pie or bar chart screen. Every network call goes through httpRequest, which an int type
 * selects: 0 appends a page of projects to projectList, 1 stores the company's users in Constant
 * lists, 2 deletes selectProject and reloads, and 3 fetches reminder items for a dialog.
 * projectList is shared by every list adapter, flag decides whether the read-only or the checkable
 * adapter is installed, and chartFlag decides which chart the selection feeds. Choosing an entry
 * in the sort popup writes "order" and "sortField" into paramsMap and reloads from page one.
 * Static codes in Constant tell onStart whether another screen changed the data.
 */
package com.calleto.androidgzz.activity.project;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.calleto.androidgzz.R;
import com.calleto.androidgzz.activity.main.MainActivity;
import com.calleto.androidgzz.activity.main.SecondActivity;
import com.calleto.androidgzz.adapter.deviceUseInfo.DeUseInfoSortListAdapter;
import com.calleto.androidgzz.adapter.project.ProjectEditListAdapter;
import com.calleto.androidgzz.adapter.project.ProjectListAdapter;
import com.calleto.androidgzz.adapter.project.ProjectListTipsAdapter;
import com.calleto.androidgzz.constant.Constant;
import com.calleto.androidgzz.constant.MyApp;
import com.calleto.androidgzz.entity.Project;
import com.calleto.androidgzz.entity.ProjectTips;
import com.calleto.androidgzz.entity.Sort;
import com.calleto.androidgzz.entity.User;
import com.calleto.androidgzz.utils.DisplayUtil;
import com.calleto.androidgzz.utils.GsonUtils;
import com.calleto.androidgzz.utils.HttpClient;
import com.calleto.androidgzz.utils.LogUtil;
import com.calleto.androidgzz.utils.Utils;
import com.calleto.androidgzz.widget.CustomThemeDialog;
import com.calleto.androidgzz.widget.CustomToast;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 */
public class ProjectListFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate, BGAOnItemChildClickListener, View.OnClickListener, AdapterView.OnItemClickListener, ProjectEditListAdapter.OnCheckClickListener {
    /**
     * Set from getActivity in initViews and cast to MainActivity or Activity in several places, so
     * the host must be a MainActivity.
     */
    private Context context;

    private RelativeLayout noProjectLayout;
    private ListView projectListview;
    private BGARefreshLayout projectListRefreshLayout;
    private Button enReBtn;
    private ImageView pieChartIv;
    private ImageView barChartIv;
    //编辑完成按钮
    private LinearLayout bottomLayout;
    private Button makeBtn;
    private Button cancleBtn;
    private Button selectAllBtn;

    /**
     * Select-all toggles for pie and bar modes, kept apart because bar mode caps the selection;
     * each is reset when its chart icon is tapped.
     */
    private boolean isPieSelectAll = false;
    private boolean isBarSelectAll = false;

    /**
     * Changed only by setLayoutVisible; setListAdapter and the accordion code read it to pick the
     * adapter to install.
     */
    private int flag = 0;// 0 正常 1管理
    /**
     * Set by the chart icons; it also decides whether onCheckClick and selectAll apply the
     * five-item limit.
     */
    private int chartFlag = 0;//0 饼图 1 柱状图

    private ProjectListAdapter projectListAdapter;
    //编辑情况下
    private ProjectEditListAdapter projectEditListAdapter;

    private View rootView;
    private List<Project> projectList;
    private Map<String, Object> paramsMap;
    /**
     * One-based page index sent as "curPage". Every path that clears projectList resets it to 1,
     * because type 0 appends results rather than replacing them.
     */
    private int curPage = 1;
    /**
     * Replaced by the "filter_map" argument when arguments exist, and merged into paramsMap on
     * every list request; whether it is empty also decides how an empty result is shown.
     */
    private Map<String, Object> filterMap = new HashMap<>();
    private Project selectProject;
    /**
     * Taken from the server's "totalPage" field; load-more stops once curPage passes it.
     */
    private int totalPageNum;
    /**
     * Position of the expanded row, or -1 when none is expanded; set to 0 on page one because the
     * first loaded item is marked open.
     */
    private int indexPosition = 0;

    private PopupWindow sortPop;
    private View sortPopView;
    private DeUseInfoSortListAdapter deUseInfoSortListAdapter;
    /**
     * Sort choices whose flag is 0 when inactive and 1 or -1 for the two directions; the tapped
     * entry's flag and engName become "order" and "sortField".
     */
    private List<Sort> sortNameList = new ArrayList<>();
    private ListView sortListView;
    private TextView sortTv, filterTv;
    private OnEnReClickInterface onEnReClickInterface;

    public interface OnEnReClickInterface {
        public void onEnReClick();
    }


    public ProjectListFragment() {
    }

    /**
     * rootView is cached on the fragment, so a later call reuses the inflated tree, adapters and
     * loaded list, and setup and the first requests run only on the first inflation.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Read on every call, so new arguments can change the filter even when the cached view
            // is reused.
            filterMap = (Map<String, Object>) getArguments().getSerializable("filter_map");
        }
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_project_list, null);
            initData();
            initViews(rootView);
            try {
                // The reminder request runs only while the static flag is false and then sets it,
                // so other instances that see the flag set do not reopen the tips dialog.
                if (!Constant.isRequestListTips) {
                    httpRequest(3);
                    Constant.isRequestListTips = true;
                }
                httpRequest(0);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Cleared here because onStart runs right after this and would otherwise request the
            // list a second time.
            Constant.PROJECT_REFRESH_ADD_CODE = -1;
            Constant.PROJECT_REFRESH_SEARCH_CODE = -1;
        }
        ((MainActivity) context).registerMyTouchListener(touchListener);

        // A cached rootView can still be attached to its previous container, and adding a view
        // that already has a parent throws, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
            parent.removeView(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        // On every start the company user lists are refreshed, and the project list is reloaded
        // from page one only when another screen set a refresh code above zero; both codes are
        // then reset to -1.
        super.onStart();
        try {
            httpRequest(1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (Constant.PROJECT_REFRESH_ADD_CODE > 0 || Constant.PROJECT_REFRESH_SEARCH_CODE > 0) {
            try {
                curPage = 1;
                projectList.clear();
                httpRequest(0);
                LogUtil.i("aa", "onStartonStartonStartonStart---网络");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        Constant.PROJECT_REFRESH_ADD_CODE = -1;
        Constant.PROJECT_REFRESH_SEARCH_CODE = -1;
        LogUtil.i("aa", "onStartonStartonStartonStart");


    }

    /**
     * Must run before any httpRequest call, since it sets context, which requests and callbacks
     * use.
     */
    private void initViews(View view) {
        context = getActivity();
        manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        noProjectLayout = (RelativeLayout) view.findViewById(R.id.no_project_layout);
        projectListview = (ListView) view.findViewById(R.id.project_listview);
        projectListRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.project_list_refreshLayout);
        enReBtn = (Button) view.findViewById(R.id.en_re_btn);
        pieChartIv = (ImageView) view.findViewById(R.id.pie_chart_iv);
        barChartIv = (ImageView) view.findViewById(R.id.bar_chart_iv);
        bottomLayout = (LinearLayout) view.findViewById(R.id.btns);
        makeBtn = (Button) view.findViewById(R.id.make_btn);
        cancleBtn = (Button) view.findViewById(R.id.cancle_btn);
        selectAllBtn = (Button) view.findViewById(R.id.select_all_btn);

        enReBtn.setOnClickListener(this);
        pieChartIv.setOnClickListener(this);
        barChartIv.setOnClickListener(this);
        makeBtn.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);
        selectAllBtn.setOnClickListener(this);

        // INVISIBLE rather than GONE keeps the bar's space in the layout; setLayoutVisible uses
        // this visibility to tell which mode is active.
        bottomLayout.setVisibility(View.INVISIBLE);
        projectListRefreshLayout.setDelegate(this);
        // The true argument turns on the load-more footer, which leads to
        // onBGARefreshLayoutBeginLoadingMore.
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(context, true);
        projectListRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        // For role "2" the button is hidden and made unclickable; setLayoutVisible hides it again
        // after leaving edit mode, because that path makes it visible.
        if (Constant.roleStr.equals("2")) {
            enReBtn.setClickable(false);
            enReBtn.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Called before initViews, so paramsMap and projectList exist before the first request. Each
     * Sort holds a label, an initial direction of 0 and the server field name sent as "sortField".
     */
    private void initData() {
        projectList = new ArrayList<>();
        paramsMap = new HashMap<>();
        sortNameList.add(new Sort("按工程项目名称", 0, "projectName"));
        sortNameList.add(new Sort("按桩总数", 0, "pileTotalNum"));
        sortNameList.add(new Sort("按检测完成桩总数", 0, "checkFinishNum"));
        sortNameList.add(new Sort("按其他完成桩总数", 0, "otherFinishNum"));
        sortNameList.add(new Sort("按未完成桩总数", 0, "noFinishNum"));
    }


    /**
     * Each adapter is created and attached only the first time its mode is shown; later calls hand
     * it the same projectList and notify it. Because both adapters share one list, selection and
     * isOpen flags survive a switch between modes.
     */
    private void setListAdapter() {
        if (flag == 1) {
            if (projectEditListAdapter == null) {
                projectEditListAdapter = new ProjectEditListAdapter(context, this);
                projectEditListAdapter.setData(projectList);
                projectEditListAdapter.setOnItemChildClickListener(this);
                projectListview.setAdapter(projectEditListAdapter);
            } else {
                projectEditListAdapter.setData(projectList);
                projectEditListAdapter.notifyDataSetChanged();
            }
        } else {
            if (projectListAdapter == null) {
                projectListAdapter = new ProjectListAdapter(context);
                projectListAdapter.setData(projectList);
                projectListAdapter.setOnItemChildClickListener(this);
                projectListview.setAdapter(projectListAdapter);
            } else {
                projectListAdapter.setData(projectList);
                projectListAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Page one is requested after clearing because type 0 appends the response to projectList.
        curPage = 1;
        projectList.clear();
        try {
            httpRequest(0);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // curPage is raised before the check. With totalPageNum 3 and curPage 3 it becomes 4, no
        // request is sent, the footer is closed and false is returned so the layout does not stay
        // in loading state.
        boolean beginLoading = false;
        curPage++;
        if (curPage <= totalPageNum) {
            try {
                httpRequest(0);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            beginLoading = true;
        } else {
            projectListRefreshLayout.endLoadingMore();
            CustomToast.showToast(context, context.getResources().getString(R.string.no_more_data));
        }
        return beginLoading;
    }

    @Override
    public void onCheckClick(Project model) {
        // In bar mode at most five projects may be checked. The current count decides the outcome:
        // unchecking is always allowed, while checking a sixth when five are already checked shows
        // a toast and returns with nothing changed.
        if (chartFlag == 1) {//柱状图
            int selectCount = 0;
            for (Project u : projectList) {
                if (u.isSelect()) {
                    selectCount++;
                }
            }
            if (model.isSelect) {
                selectCount--;
            } else {
                if (selectCount >= 5) {
                    CustomToast.showToast(context, "最多只能选择5条数据");
                    return;
                } else {
                    selectCount++;
                }
            }
            model.isSelect = (model.isSelect ? false : true);
            setListAdapter();
        } else {
            // Pie mode flips the check with no limit.
            model.isSelect = (model.isSelect ? false : true);
            setListAdapter();
        }
    }

    /**
     * Relies on selectProject having been set by the swipe-delete branch; confirming sends the
     * type 2 request for it, and cancelling closes the swiped row.
     */
    private void showDeleteDialog() {
        new CustomThemeDialog.Builder(context).setMessage("是否删除项目信息？确认之后无法修改。")
                .setMessageHeight(DisplayUtil.dip2px(context, 100)).setMessageGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whitch) {
                        try {
                            httpRequest(2);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whitch) {
                        projectListAdapter.closeOpenedSwipeItemLayoutWithAnim();
                        dialog.dismiss();
                    }

                }).create().show();
    }

    @Override
    public void onItemChildClick(ViewGroup parent, View childView, int position) {
        // The swipe "detail" action opens ProjectAddActivity with flag "1" and the tapped project.
        if (childView.getId() == R.id.tv_item_swipe_detail) {
            projectListAdapter.closeOpenedSwipeItemLayoutWithAnim();
            Intent intent = new Intent(context, ProjectAddActivity.class);
            intent.putExtra("flag", "1");
            selectProject = projectList.get(position);
            intent.putExtra("project", selectProject);
            startActivity(intent);
        } else if (childView.getId() == R.id.tv_item_swipe_delete) {
            selectProject = projectList.get(position);
            // 删除当前的item
            if (!Constant.roleStr.contains("2") && !Constant.roleStr.contains("3")) {
                CustomToast.showToast(context, "没有该权限");
                projectListAdapter.closeOpenedSwipeItemLayoutWithAnim();
            } else if (Constant.roleStr.contains("3") && !Constant.roleStr.contains("2")) {
                //项目经理下
                if (!Constant.curUser.userId.equals(selectProject.manageData.userId)) {
                    CustomToast.showToast(context, "您不是该项目的项目经理，无法删除");
                    projectListAdapter.closeOpenedSwipeItemLayoutWithAnim();
                } else {
                    // Status "2" projects are rejected, as the toast states.
                    if (selectProject.status.equals("2")){
                        CustomToast.showToast(context, "完工项目不能删除");
                        projectListAdapter.closeOpenedSwipeItemLayoutWithAnim();
                    }else {
                        // A project may be deleted only while noFinishNum equals pileTotalNum,
                        // meaning no pile has been marked finished; any difference counts as
                        // started.
                        if (!selectProject.noFinishNum.equals(selectProject.pileTotalNum)) {
                            CustomToast.showToast(context, "项目已开始，不能删除");
                            projectListAdapter.closeOpenedSwipeItemLayoutWithAnim();
                        } else {
                            showDeleteDialog();
                        }
                    }
                }
            } else if (selectProject.status.equals("2")){
                CustomToast.showToast(context, "完工项目不能删除");
                projectListAdapter.closeOpenedSwipeItemLayoutWithAnim();
            }else {
                if (!selectProject.noFinishNum.equals(selectProject.pileTotalNum)) {
                    CustomToast.showToast(context, "项目已开始，不能删除");
                    projectListAdapter.closeOpenedSwipeItemLayoutWithAnim();
                } else {
                    showDeleteDialog();
                }
            }

        } else if (childView.getId() == R.id.content_layout) {
            // Tapping a row body closes whichever swipe row is open instead of opening anything.
            if (projectListAdapter.mOpenedSil.size() != 0) {
                projectListAdapter.closeOpenedSwipeItemLayoutWithAnim();
            }
        } else if (childView.getId() == R.id.device_total_tv) {
            // Both SecondActivity entries pass the project; the int "flag" extra (0 here, 1 for
            // details) selects what that screen shows.
            Intent intent = new Intent(context, SecondActivity.class);
            intent.putExtra("flag", 0);
            intent.putExtra("project", projectList.get(position));
            startActivity(intent);

        } else if (childView.getId() == R.id.detail_tv) {
            // 查看详情
            Intent intent = new Intent(context, SecondActivity.class);
            intent.putExtra("flag", 1);
            intent.putExtra("project", projectList.get(position));
            startActivity(intent);

        } else if (childView.getId() == R.id.top_layout) {
            // 展开和闭合列表
            Project curModel = projectList.get(position);
            // Accordion with one open row. With indexPosition 0 and a tap on row 2, row 2 opens,
            // row 0 closes and indexPosition becomes 2. Tapping row 2 again toggles it closed, the
            // reset step also forces it closed, and indexPosition becomes -1, so the next tap only
            // opens a row.
            curModel.isOpen = !curModel.isOpen;
            if (indexPosition != -1) {
                Project lastModel = projectList.get(indexPosition);
                lastModel.isOpen = false;
            }
            if (indexPosition == position) {
                indexPosition = -1;
            } else {
                indexPosition = position;
            }
            // Same adapter choice as setListAdapter, so the expanded row is redrawn in whichever
            // mode is active.
            if (flag == 1) {
                if (projectEditListAdapter == null) {
                    projectEditListAdapter = new ProjectEditListAdapter(context, this);
                    projectEditListAdapter.setData(projectList);
                    projectEditListAdapter.setOnItemChildClickListener(this);
                    projectListview.setAdapter(projectEditListAdapter);
                } else {
                    projectEditListAdapter.setData(projectList);
                    projectEditListAdapter.notifyDataSetChanged();
                }


            } else {
                if (projectListAdapter == null) {
                    projectListAdapter = new ProjectListAdapter(context);
                    projectListAdapter.setData(projectList);
                    projectListAdapter.setOnItemChildClickListener(this);
                    projectListview.setAdapter(projectListAdapter);
                } else {
                    projectListAdapter.setData(projectList);
                    projectListAdapter.notifyDataSetChanged();
                }

            }

        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.en_re_btn:
                //工程信息表
                Intent intent = new Intent(context, SecondActivity.class);
                // Flag 2 opens SecondActivity without a project.
                intent.putExtra("flag", 2);
                startActivity(intent);
                break;
            case R.id.pie_chart_iv:
                // Each chart icon sets the mode and resets its select-all toggle before
                // setLayoutVisible toggles edit mode; in edit mode only the active chart's icon
                // stays clickable, so tapping it again leaves the mode.
                chartFlag = 0;
                isPieSelectAll = false;
                setLayoutVisible();
                break;
            case R.id.bar_chart_iv:
                chartFlag = 1;
                isBarSelectAll = false;
                setLayoutVisible();
                break;
            case R.id.cancle_btn:
                // Edit mode is active whenever this button is visible, so the toggle returns to
                // normal mode and both icons are re-enabled.
                setLayoutVisible();
                barChartIv.setClickable(true);
                pieChartIv.setClickable(true);
                break;
            case R.id.make_btn:
                jumpActivity();
                break;
            case R.id.select_all_btn:
                selectAll();
                break;
        }
    }

    /**
     * Toggles between normal and edit mode, using the bottom bar's visibility as the current
     * state, and clears every selection both ways so a new chart starts empty.
     */
    private void setLayoutVisible() {
        for (Project m : projectList) {
            m.isSelect = false;
        }
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            bottomLayout.setVisibility(View.INVISIBLE);
            enReBtn.setVisibility(View.VISIBLE);
            flag = 0;
            barChartIv.setClickable(true);
            pieChartIv.setClickable(true);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            enReBtn.setVisibility(View.INVISIBLE);
            flag = 1;
            if (chartFlag == 0) {
                barChartIv.setClickable(false);
                pieChartIv.setClickable(true);
            } else {
                barChartIv.setClickable(true);
                pieChartIv.setClickable(false);
            }
        }
        // The adapter is always reattached rather than just notified, so the ListView rebuilds its
        // rows with the other adapter's layout.
        if (flag == 1) {
            if (projectEditListAdapter == null) {
                projectEditListAdapter = new ProjectEditListAdapter(context, this);
            }
            projectEditListAdapter.setData(projectList);
            projectEditListAdapter.setOnItemChildClickListener(this);
            projectListview.setAdapter(projectEditListAdapter);
        } else {
            if (projectListAdapter == null) {
                projectListAdapter = new ProjectListAdapter(context);
            }
            projectListAdapter.setData(projectList);
            projectListAdapter.setOnItemChildClickListener(this);
            projectListview.setAdapter(projectListAdapter);
        }
        // The normal branch above shows the button for everyone, so role "2" is hidden again.
        if (Constant.roleStr.equals("2")) {
            enReBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 全选事件
     */
    private void selectAll() {
        // In pie mode each press checks or unchecks every project.
        if (chartFlag == 0) {
            isPieSelectAll = (isPieSelectAll ? false : true);
            for (Project m : projectList) {
                m.isSelect = isPieSelectAll;
            }
        } else {
            // In bar mode the first press fills the selection up to five in list order. With ten
            // projects and two already checked, the first three unchecked ones are added, giving
            // five; if five are already checked nothing changes. The next press clears all.
            isBarSelectAll = !isBarSelectAll;
            if (isBarSelectAll) {
                int selectCount = 0;
                for (Project u : projectList) {
                    if (u.isSelect) {
                        selectCount++;
                    }
                }
                if (selectCount < 5) {
                    for (Project u : projectList) {
                        if (!u.isSelect) {
                            u.isSelect = true;
                            selectCount++;
                            if (selectCount == 5) {
                                break;
                            }
                        }
                    }
                }
            } else {
                for (Project u : projectList) {
                    u.isSelect = false;
                }
            }

        }
        setListAdapter();
    }

    /**
     * Collects the checked projects in list order. An empty selection only shows a toast;
     * otherwise the list goes as a Serializable extra "selectList" to the chart activity for
     * chartFlag.
     */
    private void jumpActivity() {
        List<Project> selectProjectList = new ArrayList<>();
        for (Project m : projectList) {
            if (m.isSelect()) {
                selectProjectList.add(m);
            }
        }
        if (chartFlag == 0) {
            if (selectProjectList.size() == 0) {
                CustomToast.showToast(context, "请先选择项目，再生成饼图");
            } else {
                Intent intent = new Intent(context, PieChartActivity.class);
                // The cast holds because the list was built as an ArrayList, which is
                // Serializable.
                intent.putExtra("selectList", (Serializable) selectProjectList);
                startActivity(intent);
            }
        } else {
            if (selectProjectList.size() == 0) {
                CustomToast.showToast(context, "请先选择项目，再生成柱状图");
            } else {
                Intent intent = new Intent(context, MultiBarChartActivity.class);
                intent.putExtra("selectList", (Serializable) selectProjectList);
                startActivity(intent);
            }
        }

    }

    /**
     * Called from outside with the sort and filter views, which are kept so that picking an item
     * can reset their look later. The popup's content and adapter are created once and reused,
     * while a new PopupWindow sized to the fragment's root is built on each call and shown below
     * the sort view.
     */
    public void showSortPop(View mSort, View mFilter) {
        sortTv = (TextView) mSort;
        filterTv = (TextView) mFilter;
        if (sortPopView == null) {
            sortPopView = ((Activity) context).getLayoutInflater().inflate(R.layout.pop_deviceuseinfo_sort, null);
            sortListView = (ListView) sortPopView.findViewById(R.id.sort_listview);
        }
        sortListView.setOnItemClickListener(ProjectListFragment.this);
        if (deUseInfoSortListAdapter == null) {
            deUseInfoSortListAdapter = new DeUseInfoSortListAdapter(context);
            deUseInfoSortListAdapter.setData(sortNameList);
            sortListView.setAdapter(deUseInfoSortListAdapter);
        } else {
            deUseInfoSortListAdapter.setData(sortNameList);
            deUseInfoSortListAdapter.notifyDataSetChanged();
        }
        sortPop = new PopupWindow(sortPopView);
        sortPop.setWidth(rootView.getWidth());
        sortPop.setHeight(rootView.getHeight());
        sortPop.setFocusable(false);
        sortPop.setOutsideTouchable(false);
        sortPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
            }
        });
        sortPop.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];

        mSort.getLocationOnScreen(location);
        sortPop.showAsDropDown(mSort);

    }

    /**
     * Resets the host's sort-popup state to 0 and restores the sort view's colour, background and
     * selection when views are given; onDestroy passes nulls, so then only the popup is dismissed.
     */
    public void dissSortPop(View mSort, View mFilter) {
        ((MainActivity) context).setSortPopFlag(0);
        if (mSort != null & mFilter != null) {
            ((TextView) mSort).setTextColor(context.getResources().getColor(R.color.sys_grey_color));
            mSort.setBackground(context.getResources().getDrawable(R.drawable.common_sort_bg));
            mSort.setSelected(false);
        }
        if (sortPop != null && sortPop.isShowing()) {
            sortPop.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a popup that is still showing when the fragment is destroyed.
        dissSortPop(null, null);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Only clicks from the sort list are handled here.
        if (adapterView.getAdapter() == deUseInfoSortListAdapter) {
            // The tapped entry goes 0 to 1, 1 to -1 and -1 back to 1, while every other entry
            // returns to 0. Tapping the pile-total entry twice sends order 1 and then -1 with
            // sortField "pileTotalNum".
            for (int i = 0; i < sortNameList.size(); i++) {
                Sort item = sortNameList.get(i);
                if (i == position) {
                    if (item.flag == 0) {
                        item.flag = 1;
                    } else if (item.flag == 1) {
                        item.flag = -1;
                    } else {
                        if (item.flag == -1) {
                            item.flag = 1;
                        }
                    }
                } else {
                    item.flag = 0;
                }
            }
            Sort model = sortNameList.get(position);
            // A new order invalidates the loaded pages, so loading restarts at page one before the
            // popup closes.
            curPage = 1;
            projectList.clear();
            paramsMap.put("order", model.flag);
            paramsMap.put("sortField", model.engName);
            try {
                httpRequest(0);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            dissSortPop(sortTv, filterTv);
        }
    }

    private View popView;

    /**
     * Shows the reminder list filled by the type 3 request in a dialog whose only button dismisses
     * it.
     */
    private void showTipsDialog() {
        initDialogView();
        new CustomThemeDialog.Builder(context).setContentView(popView)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whitch) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButtonGravity(RelativeLayout.CENTER_HORIZONTAL)
                .create().show();
    }

    private ProjectListTipsAdapter projectListTipsAdapter;
    /**
     * Replaced by the parsed response of the type 3 request; it stays at its previous contents
     * when that request fails.
     */
    private List<ProjectTips> projectTipsList = new ArrayList<>();


    private void initDialogView() {
        // A new content view is inflated on every call, while the adapter is created only once.
        popView = View.inflate(context, R.layout.dialog_custom_view_project_tips, null);
        ListView tipsListView = (ListView) popView.findViewById(R.id.abnormal_listview);
        if (projectListTipsAdapter == null) {
            projectListTipsAdapter = new ProjectListTipsAdapter(context);
            projectListTipsAdapter.setData(projectTipsList);
            tipsListView.setAdapter(projectListTipsAdapter);
        } else {
            projectListTipsAdapter.setData(projectTipsList);
            projectListTipsAdapter.notifyDataSetChanged();
        }
        Utils.setListViewHeight(tipsListView);
    }


    /**
     * Every type shares paramsMap and the fragment's fields, and responses are read as JSON with
     * "code", "msg" and "data"; only code "0" counts as success.
     */
    public void httpRequest(int type) throws UnsupportedEncodingException {
        if (type == 0) {
            // Page keys are written first and filterMap is merged after, so a filter entry with
            // the same key replaces them; sort keys stay in paramsMap between requests.
            paramsMap.put("curPage", curPage + "");
            paramsMap.put("pageSize", Constant.pageSize);
            // Matches the step below that marks the first item of page one as open.
            if (curPage == 1) {
                indexPosition = 0;
            }
            // Guards against a null map stored from the fragment arguments.
            if (filterMap != null) {
                paramsMap.putAll(filterMap);
            }
            HttpClient.obtain(context, "http://server.example/gzzapp/constructProject/projectInfo/findProjectList", paramsMap, new HttpClient.HttpCallBack() {
                // Set only when the response code is "0"; onFinish reads it to undo the page step
                // of a failed load.
                private boolean loaded;

                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    String msg = "";
                    JsonObject jsObject = GsonUtils.structureGson(result);
                    String code = jsObject.get("code").getAsString();
                    if (jsObject.get("msg") != null) {
                        msg = jsObject.get("msg").getAsString();
                    }
                    if (code.equals("0")) {
                        loaded = true;
                        List<Project> tempProjectList = new ArrayList<Project>();
                        String totalPageStr, dataStr;
                        if (jsObject.get("data") != null) {
                            dataStr = jsObject.get("data").toString();
                            // A missing "data" field leaves an empty list, so the page adds
                            // nothing.
                            tempProjectList = gson.fromJson(dataStr, new TypeToken<List<Project>>() {
                            }.getType());
                        }
                        // totalPageNum keeps its previous value when the field is absent.
                        if (jsObject.get("totalPage") != null) {
                            totalPageStr = jsObject.get("totalPage").getAsString();
                            totalPageNum = Integer.parseInt(totalPageStr);
                        }
                        // Appended, because load-more keeps earlier pages; every page-one caller
                        // clears the list first.
                        projectList.addAll(tempProjectList);
                        if (projectList.size() == 0) {
                            CustomToast.showToast(context, msg);
                        }
                        // Only on page one, so loading more pages does not reopen the first row.
                        if (curPage == 1 && projectList.size() > 0) {
                            projectList.get(0).isOpen = true;
                        }
                        projectListRefreshLayout.endRefreshing();
                        projectListRefreshLayout.endLoadingMore();
                    } else {
                        CustomToast.showToast(context, msg);
                    }
                }

                @Override
                public void onFinish() {
                    // a page that did not load is asked for again on the next load-more
                    if (!loaded && curPage > 1) curPage--;
                    // Without a filter, an empty list hides the list and the host's filter bar and
                    // shows the no-project layout only for roles containing "3". With a filter the
                    // list and filter bar stay visible even when empty, so the filter can still be
                    // changed.
                    if (filterMap.size() == 0) {
                        if (projectList.size() == 0) {
                            projectListRefreshLayout.setVisibility(View.GONE);
                            ((MainActivity) context).findViewById(R.id.filter_layout).setVisibility(View.GONE);
                            if (Constant.roleStr.contains("3")) {
                                noProjectLayout.setVisibility(View.VISIBLE);
                            } else {
                                noProjectLayout.setVisibility(View.GONE);
                            }
                        } else {
                            projectListRefreshLayout.setVisibility(View.VISIBLE);
                            noProjectLayout.setVisibility(View.GONE);
                            ((MainActivity) context).findViewById(R.id.filter_layout).setVisibility(View.VISIBLE);
                            setListAdapter();
                        }
                    } else {
                        projectListRefreshLayout.setVisibility(View.VISIBLE);
                        noProjectLayout.setVisibility(View.GONE);
                        ((MainActivity) context).findViewById(R.id.filter_layout).setVisibility(View.VISIBLE);
                        setListAdapter();
                    }
                    // Stopped here as well, so the indicators also end when onSuccess takes the
                    // error branch.
                    projectListRefreshLayout.endRefreshing();
                    projectListRefreshLayout.endLoadingMore();

                }
            }).sendGet();
        }
        // Builds the URL from the stored token and the current company id, then fills
        // Constant.wokerList and Constant.managerList from the "technicist" and "manage" arrays; a
        // missing key leaves that list as it was.
        if (type == 1) {
            String token = MyApp.sharePreference.fetchSharedPreferences();
            String url = "http://server.example/gzzapp/user/findUserByCompanyId/app/" + token
                    + "/" + Constant.curCompany.getCompanyId();
            HttpClient.obtain(context, url, null, new HttpClient.HttpCallBack() {
                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    String msg = "";
                    JsonObject jsObject = GsonUtils.structureGson(result);
                    String code = jsObject.get("code").getAsString();
                    if (jsObject.get("msg") != null) {
                        msg = jsObject.get("msg").getAsString();
                    }
                    if (code.equals("0")) {
                        String dataStr = jsObject.get("data").toString();
                        JsonObject data = GsonUtils.structureGson(dataStr);
                        String manageStr;
                        String technicistStr;
                        if (data.get("technicist") != null) {
                            technicistStr = data.get("technicist").toString();
                            Constant.wokerList = gson.fromJson(technicistStr, new TypeToken<List<User>>() {
                            }.getType());
                        }
                        if (data.get("manage") != null) {
                            manageStr = data.get("manage").toString();
                            Constant.managerList = gson.fromJson(manageStr, new TypeToken<List<User>>() {
                            }.getType());
                        }
                    }
                }

                @Override
                public void onFinish() {


                }
            }).sendLoginGet();

        }
        // Deletes selectProject by id and shows the server message whatever the outcome; on
        // success it closes the swiped row and reloads the list from page one.
        if (type == 2) {
            String token = MyApp.sharePreference.fetchSharedPreferences();
            // 删除项目
            String url = "http://server.example/gzzapp/constructProject/projectInfo/delete/app/" + token + "/" + selectProject.id;
            HttpClient.obtain(context, url, paramsMap, new HttpClient.HttpCallBack() {
                @Override
                public void onSuccess(String result) {
                    JsonObject jsObject = GsonUtils.structureGson(result);
                    String code = jsObject.get("code").getAsString();
                    String msg = "";
                    if (jsObject.get("msg") != null) {
                        msg = jsObject.get("msg").getAsString();
                    }
                    CustomToast.showToast(context, msg);
                    if (code.equals("0")) {
                        projectListAdapter.closeOpenedSwipeItemLayoutWithAnim();
                        try {
                            projectList.clear();
                            curPage = 1;
                            httpRequest(0);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFinish() {

                }
            }).sendNomarlPost();
        }
        // Fetches the reminder items; a non-empty result opens the tips dialog.
        if (type == 3) {
            //获取提醒项目
            String url = "http://server.example/gzzapp/constructProject/findProjectSensoridInfo";
            HttpClient.obtain(context, url, null, new HttpClient.HttpCallBack() {
                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    JsonObject jsObject = GsonUtils.structureGson(result);
                    String code = jsObject.get("code").getAsString();
                    if (jsObject.get("msg") != null) {
                        jsObject.get("msg").getAsString();
                    }
                    if (code.equals("0")) {
                        if (jsObject.get("data") != null) {
                            String dataStr = jsObject.get("data").toString();
                            projectTipsList = gson.fromJson(dataStr, new TypeToken<List<ProjectTips>>() {
                            }.getType());
                        }
                    }
                    // Checked even after a failed response, in which case the previous list
                    // decides; the initial empty list shows nothing.
                    if (projectTipsList.size() > 0) {
                        showTipsDialog();
                    }
                }

                @Override
                public void onFinish() {

                }
            }).sendGet();
        }

    }

    private int pieLastX = 0;
    private int pieLastY = 0;
    private int pieLeft = 0, pieRight = 0, pieTop = 0, pieBottom = 0;
    private int pieDx, pieDy;
    private long pieCurrentMS;
    private int barLastX = 0;
    private int barLastY = 0;
    private int barLeft = 0, barRight = 0, barTop = 0, barBottom = 0;
    private int barDx, barDy;
    private long barCurrentMS;

    /**
     * Fetched in initViews; the touch listener uses it to hide the soft keyboard.
     */
    private InputMethodManager manager;
    /**
     * Registered with MainActivity in onCreateView. On each touch-down forwarded by the host it
     * hides the keyboard for the focused view's window, skipping when there is no focused view or
     * no window token.
     */
    private MainActivity.MyTouchListener touchListener = new MainActivity.MyTouchListener() {
        @Override
        public void onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (((Activity) context).getCurrentFocus() != null && ((Activity) context).getCurrentFocus().getWindowToken() != null) {
                    manager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    };

}
