/*
 * Shows a paged list of day reports loaded from the server, with pull-to-refresh, load-more, swipe
 * actions on each row and an edit mode where rows are picked for a stacked bar chart. Every list
 * load resets or advances curPage and calls httpRequest(0), which appends the returned page to
 * dayReportList and rebinds whichever adapter flag selects. Confirming a report goes through
 * showConfirmDialog, which sets selectDailyId and calls httpRequest(1); on success the list is
 * reloaded from page 1. Both adapters share the same dayReportList objects, so selection flags and
 * data stay in step between the two modes.
 */
package com.calleto.androidgzz.activity.dayReport;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.calleto.androidgzz.R;
import com.calleto.androidgzz.activity.main.MainActivity;
import com.calleto.androidgzz.activity.main.SecondActivity;
import com.calleto.androidgzz.adapter.dayReport.DayReportEditListAdapter;
import com.calleto.androidgzz.adapter.dayReport.DayReportListAdapter;
import com.calleto.androidgzz.constant.Constant;
import com.calleto.androidgzz.constant.MyApp;
import com.calleto.androidgzz.entity.DayReport;
import com.calleto.androidgzz.utils.GsonUtils;
import com.calleto.androidgzz.utils.HttpClient;
import com.calleto.androidgzz.utils.LogUtil;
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
 * The fragment is its own delegate for the refresh layout, for swipe-row child clicks, for button
 * clicks and for list row clicks, so all of these callbacks work on the same list and the same
 * paging state.
 */
public class DayReportListFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate, BGAOnItemChildClickListener
        , View.OnClickListener  , AdapterView.OnItemClickListener{

    /**
     * Set in initViews from getActivity(), so it stays null until the first onCreateView; the
     * touch listener casts it to Activity and onCreateView casts it to MainActivity.
     */
    private Context context;
    /**
     * Cached so that the layout is inflated and the first page is requested only once per fragment
     * instance; later onCreateView calls reuse it.
     */
    private View view;
    private BGARefreshLayout dayReportListRefreshLayout;
    private ListView dayReportLv; //日报列表
    private Button dayProgressBtn;
    private ImageView barChartIv;
    private LinearLayout bottomLayout;
    private Button selectAllBtn; //全选
    private Button cancleBtn;  //取消
    private Button makeChartBtn; //制作柱状图
    private DayReportListAdapter dayReportListAdapter;
    private DayReportEditListAdapter dayReportEditListAdapter;
    /**
     * Holds every loaded page in server order; pages are appended and the list is cleared before
     * any reload from page 1. Both adapters are handed this same list.
     */
    private List<DayReport> dayReportList = new ArrayList<>();
    private PopupWindow popupWindow;
    private View popView;
    /**
     * Chooses the adapter that setListAdapter and setLayoutVisible install, and only
     * setLayoutVisible changes it.
     */
    private int flag = 0;  //0表示普通列表，1表示编辑列表
    /**
     * One-based number of the page to request next; reset to 1 by refresh, by onStart reloads and
     * after a successful confirm.
     */
    private int curPage = 1;
    /**
     * Taken from the last successful response that carried totalPage; while it is 0, load-more
     * always reports that there is no more data.
     */
    private int totalPageNum;
    /**
     * Rebuilt on every list request; filterMap is merged in after the paging keys, so a filter
     * entry with the same key replaces curPage or pageSize.
     */
    private Map<String, Object> paramsMap = new HashMap<>();
    private Map<String, Object> filterMap = new HashMap<>();
    /**
     * Filled just before the confirm request and used as the last path segment of its URL.
     */
    private String selectDailyId = "";
    private InputMethodManager manager;
    private Dialog customThemeDialog;
    private OnGoDayProClickInterface onGoDayProClickInterface;
    private long currentMS;


    public DayReportListFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read again on every onCreateView through an unchecked cast; with no arguments the empty
        // map from the field initializer stays, and a stored null leaves filterMap null, which
        // httpRequest checks.
        if(getArguments() != null){
            filterMap = (Map<String, Object>) getArguments().getSerializable("filter_map");
        }
        // Runs only on the first call, when there is no cached view, so going back to the fragment
        // does not trigger a second first-page load.
        if(view == null){
            view = inflater.inflate(R.layout.fragment_dayreport_list,null);
            initViews(view);
            try {
                httpRequest(0);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Clears the static refresh codes so that the onStart following this first load does
            // not send the same request again.
            Constant.DAYREPORT_REFRESH_UPDATE_CODE = -1;
            Constant.DAYREPORT_REFRESH_SELECT_CODE = -1;
        }
        ((MainActivity)context).registerMyTouchListener(touchListener);

        // A cached view can still be attached to the container it had before, and Android throws
        // if a view with a parent is added to another one, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A positive code, set outside this class, forces a reload from page 1; both codes are
        // reset afterwards so one change causes one reload.
        if(Constant.DAYREPORT_REFRESH_UPDATE_CODE>0 || Constant.DAYREPORT_REFRESH_SELECT_CODE>0){
           curPage = 1;
            dayReportList.clear();
            try {
                httpRequest(0);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        Constant.DAYREPORT_REFRESH_UPDATE_CODE = -1;
        Constant.DAYREPORT_REFRESH_SELECT_CODE = -1;
    }

    private void initViews(View view) {
        // context and manager must be set before any request or touch callback, because both use
        // them.
        context = getActivity();
        manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        dayReportLv = (ListView)view.findViewById(R.id.project_listview);
        dayReportListRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.project_list_refreshLayout);
        dayProgressBtn = (Button)view.findViewById(R.id.day_progress_btn);
        barChartIv = (ImageView)view.findViewById(R.id.bar_chart_iv);
        bottomLayout = (LinearLayout)view.findViewById(R.id.btns);
        selectAllBtn = (Button)view.findViewById(R.id.select_all_btn);
        cancleBtn = (Button)view.findViewById(R.id.cancle_btn);
        makeChartBtn = (Button)view.findViewById(R.id.make_btn);

        dayProgressBtn.setOnClickListener(this);
        barChartIv.setOnClickListener(this);
        selectAllBtn.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);
        makeChartBtn.setOnClickListener(this);
        dayReportLv.setOnItemClickListener(this);

        dayReportListRefreshLayout.setDelegate(this);
        // The true argument turns on the load-more footer, which is what triggers
        // onBGARefreshLayoutBeginLoadingMore.
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(context, true);
        dayReportListRefreshLayout.setRefreshViewHolder(refreshViewHolder);

        // Stores the chart icon's bounds in left, top, right and bottom after every layout pass
        // and logs them.
        barChartIv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
               left = barChartIv.getLeft();
               top = barChartIv.getTop();
               right = barChartIv.getRight();
               bottom = barChartIv.getBottom();

               LogUtil.i("aa","初始化----left="+left+",top="+top+"right="+right+",bottom="+bottom);
            }
        });



        // When roleStr is exactly "1" the progress button stays hidden; setLayoutVisible checks
        // the same condition again after it changes visibility.
        if(Constant.roleStr.equals("1")){
            dayProgressBtn.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Builds each adapter lazily and attaches it to the list on first use; after that it only
     * pushes the current list and calls notifyDataSetChanged, which is enough once the adapter is
     * attached.
     */
    private void setListAdapter() {
        if(flag == 0){
             if(dayReportListAdapter == null){
                 dayReportListAdapter = new DayReportListAdapter(context);
                 dayReportListAdapter.setOnItemChildClickListener(this);
                 dayReportListAdapter.setData(dayReportList);
                 dayReportLv.setAdapter(dayReportListAdapter);
             }else{
                 dayReportListAdapter.setData(dayReportList);
                 dayReportListAdapter.notifyDataSetChanged();

             }
        }else {
            if(dayReportEditListAdapter == null){
                dayReportEditListAdapter = new DayReportEditListAdapter(context);
                dayReportEditListAdapter.setOnItemChildClickListener(this);
                dayReportEditListAdapter.setData(dayReportList);
                dayReportLv.setAdapter(dayReportEditListAdapter);
            }else{
                dayReportEditListAdapter.setData(dayReportList);
                dayReportEditListAdapter.notifyDataSetChanged();

            }
        }

    }

    /**
     * 此方法为下拉刷新的时候调用
     * @param refreshLayout
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Clearing before the request makes the response refill the list from the first page
        // instead of appending to what is already there.
        curPage = 1;
        dayReportList.clear();
        try {
            httpRequest(0);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * 此方法调用的时候是上拉加载时被调用
     * @param refreshLayout
     * @return
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // curPage is raised before the check, so with totalPageNum 3 and curPage 3 it becomes 4,
        // the check fails, and the footer is closed with a toast. Returning false tells the
        // refresh layout that no load is running.
        boolean isDoRefresh = false;
        curPage ++;
        if(curPage <= totalPageNum){
            try {
                httpRequest(0);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            isDoRefresh = true;
        }else{
            dayReportListRefreshLayout.endLoadingMore();
            CustomToast.showToast(context,  context.getResources().getString(R.string.no_more_data));

        }
        return isDoRefresh;
    }

    /**
     * The swipe actions belong to the normal list, so every branch uses dayReportListAdapter, and
     * position indexes dayReportList directly.
     */
    @Override
    public void onItemChildClick(ViewGroup parent, View childView, int position) {

        //编辑详情
        if (childView.getId() == R.id.tv_item_swipe_detail) {
            dayReportListAdapter.closeOpenedSwipeItemLayoutWithAnim();
            Intent intent = new Intent(context,DayReportAddActivity.class);
            // The string flag "1" and the report itself are passed so that DayReportAddActivity
            // opens on this existing report.
            intent.putExtra("flag","1");
            intent.putExtra("dayReport",dayReportList.get(position));
            startActivity(intent);

        //确认
        } else if (childView.getId() == R.id.tv_item_swipe_sure) {
            // The test is a substring check on roleStr, so a role string that contains "3" or "4"
            // anywhere is allowed to confirm.
            if(Constant.roleStr.contains("3") || Constant.roleStr.contains("4")){
                DayReport itemDayReport = dayReportList.get(position);
                // A status of "1" gets the already-confirmed toast and no dialog.
                if(itemDayReport.status.equals("1")){
                    CustomToast.showToast(context,"该日报已确认");
                    dayReportListAdapter.closeOpenedSwipeItemLayoutWithAnim();
                }else{
                    showConfirmDialog(itemDayReport);
                }

            }else{
                CustomToast.showToast(context,"没有该权限");
                dayReportListAdapter.closeOpenedSwipeItemLayoutWithAnim();
            }
        }else if(childView.getId() == R.id.content_layout){
            dayReportListAdapter.closeOpenedSwipeItemLayoutWithAnim();
        }
    }

    /**
     * 可编辑列表的item点击监听
     * @param adapterView
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        //可编辑列表
        if(adapterView.getAdapter() == dayReportEditListAdapter){
            // Only edit mode gets here. It flips the selected flag on the shared DayReport object,
            // so selections are kept when switching modes and are lost only when the list is
            // cleared and reloaded.
            DayReport dayReport = dayReportList.get(position);

            if(dayReport.isSelect()){
                dayReport.setSelect(false);
            }else{
                dayReport.setSelect(true);
            }

            dayReportEditListAdapter.setData(dayReportList);
            dayReportEditListAdapter.notifyDataSetChanged();
        }

    }


    @Override
    public void onClick(View view) {
        // The chart icon and the make button both lead to doChart; the cancel button switches
        // between the two list modes.
        switch (view.getId()){
            case R.id.cancle_btn:
                setLayoutVisible();
                break;
            case R.id.day_progress_btn:
                Intent intent = new Intent(context, SecondActivity.class);
                // This flag is an int extra, unlike the string flag sent to DayReportAddActivity.
                intent.putExtra("flag",3);
                startActivity(intent);
                break;
            case R.id.bar_chart_iv:
                doChart();
                break;
            case R.id.make_btn:
                doChart();
                break;

        }

    }

    /**
     * 制作柱状图
     */
    private void doChart() {
        // Collects the selected reports in list order; when none are selected the chart activity
        // still starts, with an empty list.
        List<DayReport> selectList = new ArrayList<>();
        for(DayReport dayReport : dayReportList){
            if(dayReport.isSelect()){
                selectList.add(dayReport);
            }
        }
        Intent intent = new Intent(context,StackedBarChartActivity.class);
          // ArrayList implements Serializable, so the cast lets the whole list go into one extra.
          intent.putExtra("selectList",(Serializable) selectList);
        startActivity(intent);
    }
    /**
     *  切换普通列表和编辑列表
     */
    private void setLayoutVisible() {
        // The mode is read from bottomLayout's visibility, so the layout's starting visibility
        // decides the first mode. If it starts INVISIBLE, the first call shows the buttons and
        // sets flag to 1.
        if(bottomLayout.getVisibility() == View.INVISIBLE){
            bottomLayout.setVisibility(View.VISIBLE);
            dayProgressBtn.setVisibility(View.INVISIBLE);
            flag = 1;
        }else{
            bottomLayout.setVisibility(View.INVISIBLE);
            dayProgressBtn.setVisibility(View.VISIBLE);
            flag = 0;
        }
        if(Constant.roleStr.equals("1")){
            dayProgressBtn.setVisibility(View.INVISIBLE);
        }
        // Unlike setListAdapter, this always calls setAdapter. onItemClick recognises edit mode by
        // comparing the list's adapter with dayReportEditListAdapter, so the swap has to happen
        // here.
        if(flag == 0){
            if(dayReportListAdapter == null){
                dayReportListAdapter = new DayReportListAdapter(context);
            }
            dayReportListAdapter.setOnItemChildClickListener(this);
            dayReportListAdapter.setData(dayReportList);
            dayReportLv.setAdapter(dayReportListAdapter);
        }else {
            if(dayReportEditListAdapter == null){
                dayReportEditListAdapter = new DayReportEditListAdapter(context);
            }
            dayReportEditListAdapter.setOnItemChildClickListener(this);
            dayReportEditListAdapter.setData(dayReportList);
            dayReportLv.setAdapter(dayReportEditListAdapter);
        }
    }

    /**
     * initDialogView has to run first because the dialog takes popView as its content view.
     */
    private void showConfirmDialog(final DayReport makeDayReport) {
        initDialogView(makeDayReport);
        CustomThemeDialog.Builder builder = new CustomThemeDialog.Builder(context);
        builder.setMessage("是否确认此日报？确认之后无法修改。");
        builder.setMessageGravity(Gravity.LEFT);
        builder.setContentView(popView).setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whitch) {
                // With an empty dailyId nothing is sent and the dialog stays open.
                selectDailyId = makeDayReport.dailyId;
                if(!selectDailyId.equals("")){
                    // 确认日报接口
                    try {
                        httpRequest(1);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The dialog closes as soon as httpRequest(1) returns; the result is handled
                    // in that request's callback.
                    dialog.dismiss();
                }
            }

        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whitch) {
                dayReportListAdapter.closeOpenedSwipeItemLayoutWithAnim();
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    /**
     * 初始化日报确认弹出框样式
     * @param makeDayReport
     */
    private void initDialogView(DayReport makeDayReport) {
        // A new content view is inflated for each dialog and replaces the previous popView.
        popView = View.inflate(context, R.layout.dialog_custom_view_dayreport_confirm, null);
        TextView projectNameTv = (TextView) popView.findViewById(R.id.project_name_tv);
        TextView totalNumTv = (TextView) popView.findViewById(R.id.total_num);
        TextView jobDateTv = (TextView) popView.findViewById(R.id.job_time_tv);
        TextView hasCheckFinishNumTv = (TextView) popView.findViewById(R.id.has_test_num_tv);
        TextView otherFinishNumTv = (TextView) popView.findViewById(R.id.other_finish_num_tv);
        TextView hasFinishNumTv = (TextView) popView.findViewById(R.id.has_finish_num_tv);
        TextView noFinishNumTv = (TextView) popView.findViewById(R.id.no_finish_num_tv);

        projectNameTv.setText(makeDayReport.projectName);
        totalNumTv.setText(makeDayReport.pileTotalNum);
        jobDateTv.setText(makeDayReport.jobTime);
        hasCheckFinishNumTv.setText(makeDayReport.checkFinishNum);
        otherFinishNumTv.setText(makeDayReport.otherFinishTotalNum);
        hasFinishNumTv.setText(makeDayReport.curFinishNum);
        noFinishNumTv.setText(makeDayReport.noFinishNum);
    }


    // 加载列表数据和确认执行
    public void httpRequest(int type) throws UnsupportedEncodingException {
        if(type == 0){
            paramsMap.clear();
            // The page number is sent as a string.
            paramsMap.put("curPage",""+curPage);
            paramsMap.put("pageSize", Constant.pageSize);

            if(filterMap != null){
                paramsMap.putAll(filterMap);
            }
            HttpClient.obtain(context, "http://app.example/gzzapp/dailyConfirm/daily/findDailyList", paramsMap, new HttpClient.HttpCallBack() {
                // Each list request has its own flag. It is set only when the code is "0", so
                // onFinish can tell whether this page arrived.
                private boolean loaded;

                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    JsonObject jsObject = GsonUtils.structureGson(result);
                    String code = jsObject.get("code").getAsString();
                    String msg = "";
                    if(jsObject.get("msg") != null){
                        msg = jsObject.get("msg").getAsString();
                    }
                    // Only the code "0" counts as success; any other code keeps the current list
                    // and shows msg.
                    if(code.equals("0")){
                        loaded = true;
                        if(jsObject.get("totalPage") != null){
                            String totalPageStr = jsObject.get("totalPage").getAsString();

                            totalPageNum = Integer.parseInt(totalPageStr);
                        }

                        List<DayReport> tempList = new ArrayList<>();
                        if(jsObject.get("data") != null){
                            String dataStr = jsObject.get("data").toString();
                            tempList = gson.fromJson(dataStr,new TypeToken<List<DayReport>>(){}.getType());

                        }
                        // Pages add up: a first page of 10 rows followed by a second page of 10
                        // gives 20 rows.
                        dayReportList.addAll(tempList);
                        // msg is shown only when the whole list is still empty after this page,
                        // not when just this one page is empty.
                        if(dayReportList.size()==0){
                            CustomToast.showToast(context,msg);
                        }
                        setListAdapter();
                    }else{
                        // Rebinding on failure keeps the list view in line with dayReportList,
                        // which a refresh may have just cleared.
                        setListAdapter();
                        CustomToast.showToast(context,msg);
                    }

                }

                @Override
                public void onFinish() {
                    // a page that did not load is asked for again on the next load-more
                    if (!loaded && curPage > 1) curPage--;
                    // Both states are ended because the same request serves pull-to-refresh,
                    // load-more and the silent reloads.
                    dayReportListRefreshLayout.endRefreshing();
                    dayReportListRefreshLayout.endLoadingMore();

                }
            }).sendGet();

        }

        if(type == 1){
            // The value from MyApp's shared preferences and selectDailyId go in as path segments,
            // and no parameters are sent.
            String url = "http://app.example/gzzapp/dailyConfirm/daily/confirmDaily/app/"+MyApp.sharePreference.fetchSharedPreferences()+"/"+selectDailyId;
            HttpClient.obtain(context, url, null, new HttpClient.HttpCallBack() {
                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    JsonObject jsObject = GsonUtils.structureGson(result);
                    String code = jsObject.get("code").getAsString();
                    String msg = "";
                    if(jsObject.get("msg") != null){
                        msg = jsObject.get("msg").getAsString();
                    }
                    if(code.equals("0")){
                        //刷新页面
                        try {
                            // A successful confirm reloads from page 1, so the list shows the
                            // report's new status.
                            curPage = 1;
                            dayReportList.clear();
                            httpRequest(0);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    // The server's msg is shown on success and on failure alike; it is empty when
                    // the response has none.
                    CustomToast.showToast(context,msg);
                    dayReportListAdapter.closeOpenedSwipeItemLayoutWithAnim();

                }

                @Override
                public void onFinish() {

                }
            }).sendNomarlPost();

        }

    }

    /**
     * Callback with a single method for a host that wants to react to a day-progress click.
     */
    public interface OnGoDayProClickInterface {
        public void onGoDayProClick();
    }


    /**
     * left, top, right and bottom are filled by the chart icon's layout listener; the others start
     * at zero.
     */
    private int lastX = 0;
    private int lastY = 0;
    private int left = 0;
    private int right = 0;
    private int top = 0;
    private int bottom = 0;
    private int dx = 0;
    private int dy = 0;

    /**
     * 按下时隐藏软键盘，由MainActivity分发触摸事件
     */
    private MainActivity.MyTouchListener touchListener = new MainActivity.MyTouchListener() {
        @Override
        public void onTouchEvent(MotionEvent event) {
           // Only ACTION_DOWN is handled, so the keyboard is hidden as soon as a touch starts
           // anywhere MainActivity forwards events.
           int action = event.getAction();

           switch (action){
               case MotionEvent.ACTION_DOWN:
                   // Hiding the keyboard needs the window token of the focused view, so the code
                   // checks that a focused view exists and that it has a token. HIDE_NOT_ALWAYS
                   // leaves a keyboard that was shown with SHOW_FORCED.
                   if(((Activity) context).getCurrentFocus()!=null){
                       if (((Activity) context).getCurrentFocus().getWindowToken()!=null) {
                           manager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                       }
                   }
                   break;
           }
        }
    };
}
