/*
 * Shows a paged, pull-to-refresh list of device use records fetched with GET requests, plus a
 * popup of three sort options. Page number, page size, the current sort and the filter map from
 * the fragment arguments are merged into one parameter map that is sent on every request. Each
 * successful page is appended to the list and pushed to the adapter. The static
 * DEVICE_USE_INFO_REFRESH_SEARCH_CODE is shared with the filter screen: a positive value makes
 * onStart reload from page 1, and onStart then resets it to -1. Whether the popup is open is
 * tracked in sortFlag, and dissSortPop also resets the sort tab of the hosting MainActivity when
 * it is given that tab's views.
 */
package com.calleto.androidgzz.activity.deviceUseInfo;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.calleto.androidgzz.R;
import com.calleto.androidgzz.activity.main.MainActivity;
import com.calleto.androidgzz.adapter.deviceUseInfo.DeUseInfoListAdapter;
import com.calleto.androidgzz.adapter.deviceUseInfo.DeUseInfoSortListAdapter;
import com.calleto.androidgzz.constant.Constant;
import com.calleto.androidgzz.entity.DeviceUseInfo;
import com.calleto.androidgzz.entity.Project;
import com.calleto.androidgzz.entity.Sort;
import com.calleto.androidgzz.utils.DisplayUtil;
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

public class DeviceUseInfoListFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate, View.OnClickListener
        , AdapterView.OnItemClickListener {
    private Context context;
    //条目列表
    private List<DeviceUseInfo> deviceUseInfoList = new ArrayList<>();
    //请求参数Map
    private Map<String, Object> paramsMap = new HashMap<>();
    private View rootView;
    //刷新布局
    private BGARefreshLayout deviceUseInfoListRefreshLayout;
    //listView
    private ListView deviceListView;
    //listViewAdapter
    private DeUseInfoListAdapter deUseInfoListAdapter;
    //筛选参数
    private Map<String, Object> filterMap = new HashMap<>();
    //当前页
    private int curPage = 1;
    //最大页
    private int totalPageNum;
    //是否显示项目名称
    private int flag = 0;
    //项目
    private Project project;

    public DeviceUseInfoListFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated and the first request sent only once. Later calls reuse the cached
        // view, so the loaded list and the sort state survive the fragment's view being recreated.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_deviceuseinfo_list, null);
            initSortData();
            // initViews must run before initData, because initData sets the visibility of
            // projectNameLayout, which is looked up here.
            initViews(rootView);
            // Cleared so that onStart, which follows this call, does not send a second page-1
            // request on top of the one below.
            Constant.DEVICE_USE_INFO_REFRESH_SEARCH_CODE = -1;
            filterMap.clear();
            initData();
            httpRequest();
        }
        //显示值
        initViewData();
        // A view can only have one parent, so the cached view is detached from the container it
        // was last added to before it is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if(parent != null){
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The filter screen sets this to 1 when a search is confirmed; any positive value restarts
        // the list at page 1 with freshly read arguments.
        if(Constant.DEVICE_USE_INFO_REFRESH_SEARCH_CODE > 0){
            initData();
            //刷新列表
            curPage = 1;
            deviceUseInfoList.clear();
            httpRequest();
        }
        // Reset on every start so that one confirmed search causes a single reload.
        Constant.DEVICE_USE_INFO_REFRESH_SEARCH_CODE = -1;
    }
    //初始化排序数据
    private void initSortData(){
        sortNameList.clear();
        sortNameList.add(new Sort("按首次使用时间",0,"firstRunTime"));
        sortNameList.add(new Sort("按最后一次使用时间",0,"lastRunTime"));
        sortNameList.add(new Sort("传感器已使用次数",0,"ssIDTotalTimes"));
    }

    /**
     * Replaces filterMap with the map stored under filter_map in the arguments. An isShow value of
     * "1" shows the project-name row and sets flag to 1; flag is handed to the list adapter only
     * when that adapter is first created.
     */
    private void initData(){
        if(getArguments() != null){
            filterMap = (Map<String, Object>) getArguments().getSerializable("filter_map");
            if(filterMap.get("isShow") != null && filterMap.get("isShow").equals("1")){
                projectNameLayout.setVisibility(View.VISIBLE);
                flag = 1;
            }else{
                projectNameLayout.setVisibility(View.GONE);
                flag = 0;
            }

            if(getArguments().getSerializable("project") != null){
                project = (Project) getArguments().getSerializable("project");
            }
        }
    }

    private TextView sortTv,filterTv;
    private RelativeLayout projectNameLayout;
    private void initViews(View view){
        this.context=getActivity();
        projectNameTv = (TextView) view.findViewById(R.id.select_project_name_tv);
        projectNameLayout = (RelativeLayout) view.findViewById(R.id.project_name_layout);
        sortIv = (ImageView) view.findViewById(R.id.up_iv);
        deviceListView = (ListView) view.findViewById(R.id.device_list);
        deviceUseInfoListRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.device_list_refreshLayout);
        deviceUseInfoListRefreshLayout.setDelegate(this);
        // 设置刷新样式
        deviceUseInfoListRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(context, true));

        projectNameLayout.setOnClickListener(this);
    }
    /**
     * Resets the sort icon to its neutral image each time the view is returned, and shows the
     * project name when a project came in the arguments.
     */
    private void initViewData(){
        sortIv.setBackground(context.getResources().getDrawable(R.mipmap.icon_sort_total));
        if(project != null){
            projectNameTv.setText(project.name);
        }
    }
    //设备列表Adapter
    private void setDeviceListAdapter(){
        // Created once with the current flag; after that the same adapter is given the list again
        // and told to redraw.
        if(deUseInfoListAdapter == null){
            deUseInfoListAdapter = new DeUseInfoListAdapter(context, flag);
            deUseInfoListAdapter.setData(deviceUseInfoList);
            deviceListView.setAdapter(deUseInfoListAdapter);
        }else{
            deUseInfoListAdapter.setData(deviceUseInfoList);
            deUseInfoListAdapter.notifyDataSetChanged();
        }
    }
    //下拉刷新
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Pull-down starts over at page 1 with an empty list, because responses are appended.
        curPage = 1;
        deviceUseInfoList.clear();
        httpRequest();
    }
    //上拉加载更多
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        //请求加载更多
        curPage ++;
        // Example: with totalPageNum 3 and curPage already 3, curPage becomes 4, no request is
        // sent, and the indicator is closed here with a no-more-data toast. Returning true keeps
        // the indicator until onFinish ends it.
        if(curPage <= totalPageNum){
            httpRequest();
            return true;
        }else{
            deviceUseInfoListRefreshLayout.endLoadingMore();
            CustomToast.showToast(context,context.getResources().getString(R.string.no_more_data));
        }
        return false;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.project_name_layout:
                // sortFlag is 1 while the popup is open, so a tap on the project row toggles it.
                // Passing the row as the anchor places the popup below that row.
                if(sortFlag == 0){
                    showSortPop(null,null,projectNameLayout);
                }else{
                    dissSortPop(null,null);
                }
                break;
        }
    }
    private TextView projectNameTv;
    private ImageView sortIv;
    private List<Sort> sortNameList = new ArrayList<>();
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only taps in the sort popup list are handled; showSortPop gives that list this listener.
        if (parent.getAdapter() == deUseInfoSortListAdapter){
            // Tapping an option cycles it from 0 to 1, then between 1 and -1, and resets every
            // other option to 0, so only one sort is active. For example, tapping firstRunTime
            // twice gives 1 and then -1.
            for (int i = 0; i < sortNameList.size(); i++) {
                Sort sortModel = sortNameList.get(i);
                if (i == position) {
                    if (sortModel.flag == 0) {
                        sortModel.flag = 1;
                    } else if (sortModel.flag == 1) {
                        sortModel.flag = -1;
                    } else if (sortModel.flag == -1) {
                        sortModel.flag = 1;
                    }
                } else {
                    sortModel.flag = 0;
                }
            }
            Sort sort = sortNameList.get(position);
            // 1 shows the up icon and -1 the down icon; the else branch hides the icon.
            if (sort.flag == 1) {
                sortIv.setBackground(context.getResources().getDrawable(R.mipmap.icon_sort_total_up));
                sortIv.setVisibility(View.VISIBLE);
            } else if (sort.flag == -1) {
                sortIv.setBackground(context.getResources().getDrawable(R.mipmap.icon_sort_total_down));
                sortIv.setVisibility(View.VISIBLE);
            } else {
                sortIv.setVisibility(View.INVISIBLE);
            }
            // 刷新数据
            curPage = 1;
            deviceUseInfoList.clear();
            // The order and sortField keys stay in paramsMap, so later page loads and refreshes
            // keep this sort.
            paramsMap.put("order", sort.flag);
            paramsMap.put("sortField",sort.engName);
            httpRequest();
            //隐藏弹窗
            if(projectNameLayout.getVisibility() == View.VISIBLE){
                dissSortPop(null,null);
            }else{
                dissSortPop(sortTv,filterTv);
            }
        }
    }
    private DeUseInfoSortListAdapter deUseInfoSortListAdapter;
    // 设置 list
    private void setListAdapter() {
        if (deUseInfoSortListAdapter == null) {
            deUseInfoSortListAdapter = new DeUseInfoSortListAdapter(context);
            deUseInfoSortListAdapter.setData(sortNameList);
            sortListView.setAdapter(deUseInfoSortListAdapter);
        } else {
            deUseInfoSortListAdapter.setData(sortNameList);
            // The existing adapter is bound to sortListView again and then refreshed, so the flags
            // changed in onItemClick are redrawn.
            sortListView.setAdapter(deUseInfoSortListAdapter);
            deUseInfoSortListAdapter.notifyDataSetChanged();
        }
    }
    private View sortPopView;
    private PopupWindow sortPop;
    private ListView sortListView;
    private int sortFlag = 0;
    /**
     * Opens the sort list in a new PopupWindow as wide as the fragment's root view, reusing a
     * content view that is inflated only once. With mSort given, the popup drops below that view.
     * With view given, it is made 35dp shorter than the root and placed at that view's screen y
     * plus 35dp.
     */
    public void showSortPop(View mSort, View mFilter, View view) {
        sortFlag = 1;
        // These casts require TextView arguments; onItemClick later uses the saved references to
        // reset the tab.
        sortTv = (TextView) mSort;
        filterTv = (TextView) mFilter;
        if(sortPopView == null){
            sortPopView = ((Activity)context).getLayoutInflater().inflate(R.layout.pop_deviceuseinfo_sort, null);
            sortListView = (ListView) sortPopView.findViewById(R.id.sort_listview);
        }
        sortListView.setOnItemClickListener(this);
        setListAdapter();
        sortPop = new PopupWindow(sortPopView);
        sortPop.setWidth(rootView.getWidth());
        if(view == null){
            sortPop.setHeight(rootView.getHeight());
        }else{
            sortPop.setHeight(rootView.getHeight() - DisplayUtil.dip2px(context,35));
        }
        // Not focusable and not touchable outside, so taps outside do not close it; it is closed
        // through dissSortPop.
        sortPop.setFocusable(false);
        sortPop.setOutsideTouchable(false);
        sortPop.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        if(mSort != null){
            mSort.getLocationOnScreen(location);
            sortPop.showAsDropDown(mSort);
        }
        if(view != null){
            view.getLocationOnScreen(location);
            sortPop.showAtLocation((View) rootView
                            .findViewById(R.id.root_layout),
                    Gravity.NO_GRAVITY, 0, location[1] + DisplayUtil.dip2px(context, 35));
        }

    }
    /**
     * Marks the popup closed and dismisses it if it is showing. When both views are given, it also
     * clears MainActivity's sort flag and restores the sort tab's grey text, background and
     * unselected state, which requires the fragment's context to be a MainActivity.
     */
    public void dissSortPop(final TextView mSort, final View mFilter) {
        sortFlag = 0;
        if(mSort != null && mFilter != null){
            ((MainActivity)context).setSortPopFlag(0);
            mSort.setTextColor(context.getResources().getColor(R.color.sys_grey_color));
            mSort.setBackground(context.getResources().getDrawable(R.drawable.common_sort_bg));
            mSort.setSelected(false);
        }
        if (sortPop != null && sortPop.isShowing()) {
            sortPop.dismiss();
        }

    }
    public class Device {
        public String SN;

        public Device(String SN) {
            this.SN = SN;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed here so the popup is not left showing after the fragment is destroyed.
        dissSortPop(null,null);
    }
    private void httpRequest(){
        // paramsMap is reused across requests, so the page, size, sort and filter keys are
        // overwritten rather than rebuilt. Filter entries go in last and replace any key of the
        // same name.
        paramsMap.put("curPage",curPage);
        paramsMap.put("pageSize", Constant.pageSize);
        if(filterMap != null){
            paramsMap.putAll(filterMap);
        }
        HttpClient.obtain(context, "http://api.example/gzzapp/sensoridUse/sensoridUse/findSensoridUseList", paramsMap,new HttpClient.HttpCallBack() {
            // Each request gets its own flag, false until a response with code "0" arrives;
            // onFinish reads it.
            private boolean loaded;

            @Override
            public void onSuccess(String result) {
                Gson gson=new Gson();
                JsonObject jsObject = GsonUtils.structureGson(result);
                // The response must carry a code field; "0" means success, and msg, when present,
                // is the text shown in toasts.
                String code = jsObject.get("code").getAsString();
                String msg = "";
                if(jsObject.get("msg") != null){
                    msg = jsObject.get("msg").getAsString();
                }
                if(code.equals("0")){
                    loaded = true;
                    // totalPage arrives as a string and bounds load-more; when it is absent, the
                    // previous total is kept.
                    if(jsObject.get("totalPage") != null){
                        String totalPageStr = jsObject.get("totalPage").getAsString();
                        totalPageNum = Integer.parseInt(totalPageStr);
                    }
                    List<DeviceUseInfo> tempList = new ArrayList<>();
                    if(jsObject.get("data") != null){
                        String dataStr = jsObject.get("data").toString();
                        tempList = gson.fromJson(dataStr, new TypeToken<List<DeviceUseInfo>>() {
                        }.getType());
                    }
                    // Each page is appended, which is why every reload clears the list and resets
                    // curPage first.
                    deviceUseInfoList.addAll(tempList);
                    // A toast with the server's msg appears only when nothing at all has been
                    // loaded.
                    if(deviceUseInfoList.size() == 0){
                        CustomToast.showToast(context,msg);
                    }
                    setDeviceListAdapter();
                }else{
                    // On a non-zero code the adapter is still refreshed, so the list reflects any
                    // clearing done before the request.
                    setDeviceListAdapter();
                    CustomToast.showToast(context,msg);
                }
            }

            @Override
            public void onFinish() {
                // a page that did not load is asked for again on the next load-more
                if (!loaded && curPage > 1) curPage--;
                // Both indicators are ended because the same callback serves pull-down refresh and
                // load-more.
                deviceUseInfoListRefreshLayout.endLoadingMore();
                deviceUseInfoListRefreshLayout.endRefreshing();
            }
        }).sendGet();
    }
}
