/*
 * Shows a paged list of device check records fetched from the server, with pull-to-refresh and
 * load-more driven by BGARefreshLayout. onCreateView inflates and caches the root view once, reads
 * the filter arguments and requests page 1. The static Constant.DEVICE_CHECK_REFRESH_SEARCH_CODE
 * is shared state: a positive value (the select fragment sets 1 on confirm) makes onStart rebuild
 * the parameters and reload from page 1, and it is reset to -1 afterwards. httpRequest merges page
 * number, page size and filters into one parameter map, and each successful response appends to
 * the list the adapter shows.
 */
package com.calleto.androidgzz.activity.deviceCheck;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.calleto.androidgzz.R;
import com.calleto.androidgzz.adapter.deviceCheck.DeChkListAdapter;
import com.calleto.androidgzz.constant.Constant;
import com.calleto.androidgzz.entity.DeviceChk;
import com.calleto.androidgzz.entity.Project;
import com.calleto.androidgzz.utils.GsonUtils;
import com.calleto.androidgzz.utils.HttpClient;
import com.calleto.androidgzz.widget.CustomToast;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 调度--筛选--列表
 */

public class DeviceCheckListFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate, View.OnClickListener{
    private Context context;
    private View rootView;
    private ListView deviceListView;
    private BGARefreshLayout deviceListRefreshLayout;
    private TextView projectNameTv;
    private RelativeLayout projectNameLayout;
    private ImageView upIv, downIv;
    private DeChkListAdapter deChkListAdapter;
    /**
     * Holds every page loaded so far. The adapter is given this same list instance, and it is
     * cleared before any reload that starts again at page 1.
     */
    private List<DeviceChk> deviceChkList = new ArrayList<DeviceChk>();
    /**
     * Filter criteria from the "filter_map" argument, merged into every request. initData replaces
     * it, and httpRequest skips the merge when it is null.
     */
    private Map<String, Object> filterMap = new HashMap<String, Object>();
    /**
     * Recreated in initData so keys from an earlier filter do not linger. Between pages the same
     * map is reused and only the page key changes.
     */
    private Map<String, Object> paramsMap;
    private Project project;
    /**
     * Taken from the server's "totalPage". It stays 0 until a response carries it, so a load-more
     * before that stops at once.
     */
    private int totalPageNum;
    /**
     * One-based page number sent as "pagecurr".
     */
    private int curPage = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and the first request are made only once. Later onCreateView calls reuse the
        // cached view, and the list already loaded is kept.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_devicecheck_list, null);
            initViews(rootView);
            // Clears any flag left from an earlier search, so the onStart that follows does not
            // send a second request for the same page 1.
            Constant.DEVICE_CHECK_REFRESH_SEARCH_CODE = -1;
            initData();
            httpRequest();
        }
        // Runs on every view creation: it hides and deselects both arrow icons and shows the
        // current project name.
        initViewData();

        // A View can have only one parent. The cached view is detached from its old container
        // before it is returned, because adding it again would throw.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if(viewGroup != null){
            viewGroup.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A positive code means a new filter was confirmed. The parameters are rebuilt from the
        // arguments and the list restarts at page 1.
        if(Constant.DEVICE_CHECK_REFRESH_SEARCH_CODE > 0){
            initData();
            curPage = 1;
            deviceChkList.clear();
            httpRequest();
        }
        Constant.DEVICE_CHECK_REFRESH_SEARCH_CODE = -1;
    }

    /**
     * 初始化数据
     */
    private void initData(){
        paramsMap = new HashMap<String, Object>();
        if(getArguments() != null){
            // Expects "filter_map" whenever arguments exist. Its "isShow" value "1" shows the
            // project bar, and any other value hides it.
            filterMap = (Map<String, Object>) getArguments().getSerializable("filter_map");
            if(filterMap.get("isShow") != null && filterMap.get("isShow").equals("1")){
                projectNameLayout.setVisibility(View.VISIBLE);
            }else{
                projectNameLayout.setVisibility(View.GONE);
            }
            // Without a "project" argument, the previously set project is kept.
            if(getArguments().getSerializable("project") != null) {
                project = (Project) getArguments().getSerializable("project");
            }
        }
    }

    /**
     * 初始化控件
     * @param view
     */
    private void initViews(View view) {
        context = getActivity();
        deviceListView = (ListView) view.findViewById(R.id.device_list);
        deviceListRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.device_list_refreshLayout);
        projectNameTv = (TextView) view.findViewById(R.id.select_project_name_tv);
        projectNameLayout = (RelativeLayout) view.findViewById(R.id.project_name_layout);
        upIv = (ImageView) view.findViewById(R.id.up_iv);
        downIv = (ImageView) view.findViewById(R.id.down_iv);
        deviceListRefreshLayout.setDelegate(this);
        // The true argument turns on the load-more footer, so onBGARefreshLayoutBeginLoadingMore
        // gets called.
        deviceListRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(context, true));

        projectNameLayout.setOnClickListener(this);
    }

    private void initViewData(){
        upIv.setSelected(false);
        downIv.setSelected(false);
        upIv.setVisibility(View.INVISIBLE);
        downIv.setVisibility(View.INVISIBLE);
        if(project != null) {
            projectNameTv.setText(project.name);
        }
    }

    /**
     * 加载适配器
     */
    private void setDeviceListAdapter(){
        // The adapter is created on the first call. Later calls hand it the same list and notify
        // it of the change.
        if(deChkListAdapter == null) {
            deChkListAdapter = new DeChkListAdapter(context);
            deChkListAdapter.setData(deviceChkList);
            deviceListView.setAdapter(deChkListAdapter);
        }else{
            deChkListAdapter.setData(deviceChkList);
            deChkListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.project_name_layout:

                break;
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Pull-down refresh discards loaded pages and starts again from page 1.
        curPage = 1;
        deviceChkList.clear();
        httpRequest();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // The page is incremented before the check. For example, with totalPageNum 3 and curPage
        // 3, curPage becomes 4, which is over the limit, so the footer is closed, a toast is shown
        // and false tells the layout no load is running.
        curPage ++;
        if(curPage <= totalPageNum) {
            httpRequest();
            return true;
        }else{
            deviceListRefreshLayout.endLoadingMore();
            CustomToast.showToast(context, context.getResources().getString(R.string.no_more_data));
            return false;
        }
    }

    /**
     * 设备调度巡检记录查询
     */
    private void httpRequest() {
        // Sent as a string. The page size comes from Constant.pageSize.
        paramsMap.put("pagecurr", "" + curPage);
        paramsMap.put("ps", Constant.pageSize);
        if(filterMap != null){
            // Filters are merged after the paging keys, so a filter with the same key name would
            // replace them.
            paramsMap.putAll(filterMap);
        }
        HttpClient.obtain(context, "http://server.example/gzzapp/err/mainStaList", paramsMap, new HttpClient.HttpCallBack() {
            // Per-request flag, set only on a "0" response code. onFinish reads it to decide
            // whether to roll back curPage.
            private boolean loaded;

            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                JsonObject jsObject = GsonUtils.structureGson(result);
                // The response code is read as a string, and "0" means success.
                String code = jsObject.get("code").getAsString();
                String msg = "";
                if(jsObject.get("msg") != null){
                    msg = jsObject.get("msg").getAsString();
                }
                if(code.equals("0")){
                    loaded = true;
                    if(jsObject.get("totalPage") != null){
                        String totalPageStr = jsObject.get("totalPage").getAsString();
                        // Updated from every successful page, so later load-more checks use the
                        // latest total.
                        totalPageNum = Integer.parseInt(totalPageStr);
                    }
                    List<DeviceChk> tempList = new ArrayList<DeviceChk>();
                    if(jsObject.get("data") != null){
                        String dataStr = jsObject.get("data").toString();
                        // The "data" array is deserialized through a TypeToken, because the
                        // element type of List<DeviceChk> is erased at runtime.
                        tempList = gson.fromJson(dataStr, new TypeToken<List<DeviceChk>>(){}.getType());
                    }
                    // Appended to the list. For page 1 the list was already cleared by the caller.
                    deviceChkList.addAll(tempList);
                    // The toast appears only when no page has produced any record.
                    if(deviceChkList.size() == 0){
                        CustomToast.showToast(context, "无数据");
                    }
                    setDeviceListAdapter();
                    deviceListRefreshLayout.endRefreshing();
                    deviceListRefreshLayout.endLoadingMore();
                }else{
                    // On a non-zero code the existing list is redrawn and the server message is
                    // shown. An empty message is shown if "msg" is absent.
                    setDeviceListAdapter();
                    CustomToast.showToast(context, msg);
                }
            }

            @Override
            public void onFinish() {
                // a page that did not load is asked for again on the next load-more
                if (!loaded && curPage > 1) curPage--;
                // Both indicators are ended here whatever the outcome, so a failed request does
                // not leave a spinner running.
                deviceListRefreshLayout.endRefreshing();
                deviceListRefreshLayout.endLoadingMore();
            }
        }).sendGet();
    }
}
