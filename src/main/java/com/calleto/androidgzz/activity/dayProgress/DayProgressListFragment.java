/*
 * Shows a paged list of daily progress records fetched by GET from the server and appended into
 * one shared list behind a single adapter. The first page is requested when the view is first
 * built. Pull-to-refresh and a reload triggered through Constant.DAY_PROGRESS_REFRESH_SEARCH_CODE
 * both reset to page 1 and clear the list. Load-more asks for the next page, up to the last known
 * total. Every request sends the page, the page size and any filter entries passed in the fragment
 * arguments under "filter_map".
 */
package com.calleto.androidgzz.activity.dayProgress;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.calleto.androidgzz.R;
import com.calleto.androidgzz.adapter.dayProgress.DayProgressListAdapter;
import com.calleto.androidgzz.constant.Constant;
import com.calleto.androidgzz.entity.DayProgressTotal;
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

public class DayProgressListFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private View rootView;
    private Context context;
    private BGARefreshLayout dayProgressRefreshLayout;
    private ListView deviceListView;
    private DayProgressListAdapter dayProgressListAdapter;
    /**
     * Backs the adapter and grows page by page; whatever clears it must also reset curPage to 1,
     * as the refresh paths do.
     */
    private List<DayProgressTotal> dayProgressTotalList = new ArrayList<>();
    /**
     * Reused by every request, so keys from earlier calls stay unless overwritten.
     */
    private Map<String, Object> paramsMap = new HashMap<>();
    private Map<String, Object> filterMap = new HashMap<>();
    private int curPage = 1;
    /**
     * Stays 0 until a successful response carries totalPage, so load-more is refused before then.
     */
    private int totalPageNum;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must be non-null here; a missing "filter_map" leaves the empty map in
        // place.
        if (getArguments().getSerializable("filter_map") != null) {
            filterMap = (Map<String, Object>) getArguments().getSerializable("filter_map");
        }

        // The view is inflated and the first page requested only once per fragment instance; later
        // calls reuse the cached view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_daypro_list, null);
            initViews(rootView);
            // Cleared before the first request so the onStart that follows does not load page 1 a
            // second time.
            Constant.DAY_PROGRESS_REFRESH_SEARCH_CODE = -1;
            httpRequest();
        }

        // A cached view may still belong to the previous container, and a view can have only one
        // parent, so it is detached before being returned.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A positive code, set when a search is confirmed, forces a reload from page 1; resetting
        // it afterwards makes that reload happen once.
        if (Constant.DAY_PROGRESS_REFRESH_SEARCH_CODE > 0) {
            curPage = 1;
            dayProgressTotalList.clear();
            httpRequest();
        }
        Constant.DAY_PROGRESS_REFRESH_SEARCH_CODE = -1;
    }

    private void initViews(View view) {
        context = getActivity();
        deviceListView = (ListView) view.findViewById(R.id.device_list);
        dayProgressRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.device_list_refreshLayout);
        dayProgressRefreshLayout.setDelegate(this);
        dayProgressRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(context, true));
    }

    private void setDeviceListAdapter() {
        // The first call binds the list to the adapter; later calls hand it the same list again
        // and ask the ListView to redraw.
        if (dayProgressListAdapter == null) {
            dayProgressListAdapter = new DayProgressListAdapter(context);
            dayProgressListAdapter.setData(dayProgressTotalList);
            deviceListView.setAdapter(dayProgressListAdapter);
        } else {
            dayProgressListAdapter.setData(dayProgressTotalList);
            dayProgressListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        curPage = 1;
        dayProgressTotalList.clear();
        httpRequest();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        boolean flag = false;
        // The page number is advanced before the check: with totalPageNum 3 and curPage 3, curPage
        // becomes 4, no request is made and false tells the layout nothing is loading.
        curPage = curPage + 1;
        if (curPage <= totalPageNum) {
            httpRequest();
            flag = true;
        } else {
            dayProgressRefreshLayout.endLoadingMore();
            CustomToast.showToast(context, context.getResources().getString(R.string.no_more_data));
        }

        return flag;
    }

    private void httpRequest() {
        paramsMap.put("curPage", curPage);
        paramsMap.put("pageSize", Constant.pageSize);
        // Filter entries are added after the paging keys, so a filter key of the same name
        // replaces them.
        if (filterMap != null) {
            paramsMap.putAll(filterMap);
        }

        HttpClient.obtain(context, "http://server.example/gzzapp/dailyProgressView/dailyProgress/findDailyProgressList", paramsMap, new HttpClient.HttpCallBack() {
            // Set only when the server answers with code "0"; onFinish reads it to tell whether
            // the requested page arrived.
            private boolean loaded;

            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                JsonObject jsObject = GsonUtils.structureGson(result);
                String code = jsObject.get("code").getAsString();
                String msg = "";
                if (jsObject.get("msg") != null) {
                    msg = jsObject.get("msg").getAsString();
                }
                if (code.equals("0")) {
                    loaded = true;
                    if (jsObject.get("totalPage") != null) {
                        String totalPageStr = jsObject.get("totalPage").getAsString();
                        totalPageNum = Integer.parseInt(totalPageStr);
                    }

                    List<DayProgressTotal> tempList = new ArrayList<>();
                    if (jsObject.get("data") != null) {
                        String dataStr = jsObject.get("data").toString();
                        tempList = gson.fromJson(dataStr, new TypeToken<List<DayProgressTotal>>() {
                        }.getType());
                    }
                    // Pages are appended, so a refresh relies on the list having been cleared
                    // before the request. The message is shown only when the whole list is still
                    // empty after this page.
                    dayProgressTotalList.addAll(tempList);
                    if (dayProgressTotalList.size() == 0) {
                        CustomToast.showToast(context, msg);
                    }
                    setDeviceListAdapter();
                } else {
                    // On a non-zero code the list keeps what it already had and the server message
                    // is shown.
                    setDeviceListAdapter();
                    CustomToast.showToast(context, msg);
                }
            }

            @Override
            public void onFinish() {
                // a page that did not load is asked for again on the next load-more
                if (!loaded && curPage > 1) curPage--;
                // Both states are ended whichever gesture started the request, so the refresh
                // header and load-more footer stop after success or failure.
                dayProgressRefreshLayout.endLoadingMore();
                dayProgressRefreshLayout.endRefreshing();
            }
        }).sendGet();
    }
}
