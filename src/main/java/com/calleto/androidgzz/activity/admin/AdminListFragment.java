/*
 * Shows a paged, pull-to-refresh list of staff accounts fetched from a remote service, and lets
 * each row be edited, deleted or have its password reset through swipe actions. onCreateView
 * builds the view once, takes an optional "filter_map" argument as the query parameters, and loads
 * page 1. A pull-down resets to page 1 and reloads, while a pull-up advances curPage as long as it
 * stays within totalPage. httpRequest dispatches on a type code: 0 fetches a page and appends it
 * to lists, 1 deletes the row held in admin, and 2 resets that row's password, with
 * deleteAndResetMap carrying the chosen id for the last two. onStart reloads from page 1 when the
 * shared Constant refresh codes were set positive elsewhere, then clears them.
 */
package com.calleto.androidgzz.activity.admin;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.calleto.androidgzz.R;
import com.calleto.androidgzz.adapter.admin.AdminListAdapter;
import com.calleto.androidgzz.constant.Constant;
import com.calleto.androidgzz.constant.MyApp;
import com.calleto.androidgzz.entity.Admin;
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
 * 用于查看员工列表
 */

public class AdminListFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate, View.OnClickListener, BGAOnItemChildClickListener {
    ListView adminListview;
    BGARefreshLayout adminListRefreshLayout;
    Button addUserBtn;
    /**
     * Query parameters for the list request. It is replaced by the "filter_map" argument when one
     * is supplied, and pageSize and curPage are written into it on each page request, so filter
     * keys stay in place across pages.
     */
    private Map<String, Object> map = new HashMap<>();
    /**
     * Every row loaded so far across all pages; it is the list handed to the adapter, so clearing
     * it empties what the screen shows.
     */
    private List<Admin> lists;
    private AdminListAdapter adapter;
    /**
     * Row chosen for delete or reset, kept so the delete callback can remove that exact object
     * from lists.
     */
    private Admin admin;
    private List<Admin> OneLists;
    /**
     * Holds only the "id" of the chosen row; it is cleared before each delete or reset so no
     * earlier id is sent along.
     */
    private Map<String, Object> deleteAndResetMap;
    private Context mContext;
    private int totalCount = 0;      //总记录数
    /**
     * Filled from the server's totalPage and stays 0 until a page reply carries it, so a load-more
     * before that shows the no-more-data toast.
     */
    private int totalPage = 0;      //总页数
    private int curPage = 1;        //当前页数

    private View view;
    private boolean flag = true;

    public AdminListFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            map = (Map<String, Object>) getArguments().getSerializable("filter_map");
            if (map == null) {
                map = new HashMap<>();
            }
        }
        // The inflated view is cached, so a re-created view returns the same tree with its loaded
        // rows and sends no new request; the steps below detach it from any old parent so it can
        // be added again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_admin_list, null);
            initData();
            // Resetting both shared codes stops the following onStart from sending a second page-1
            // request right after the one below.
            Constant.ADMIN_REFRESH_SEARCH_CODE = -1;
            Constant.ADMIN_REFRESH_ADD_CODE = -1;
            httpRequest(0);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        return view;
    }

    /**
     * 初始化视图，数据
     */
    private void initData() {
        // 查找控件
        adminListview = (ListView) view.findViewById(R.id.admin_listview);
        adminListRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.admin_list_refreshLayout);
        addUserBtn = (Button) view.findViewById(R.id.add_user_btn);
        addUserBtn.setOnClickListener(this);
        //设置数据
        lists = new ArrayList<>();
        OneLists = new ArrayList<>();
        adapter = new AdminListAdapter(getActivity());
        adapter.setData(lists);
        adapter.setOnItemChildClickListener(this);
        adminListRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(getActivity(), true));
        adminListRefreshLayout.setDelegate(this);
        adminListview.setAdapter(adapter);
        deleteAndResetMap = new HashMap<>();
        mContext = getActivity();
        curPage = 1;            //设置页数为1
    }

    @Override
    public void onStart() {
        super.onStart();
        // A positive code means a search or add was confirmed elsewhere, so the list restarts at
        // page 1 with the current map. Both codes are reset afterwards either way, so a later
        // onStart does not reload again.
        if (Constant.ADMIN_REFRESH_SEARCH_CODE > 0 || Constant.ADMIN_REFRESH_ADD_CODE > 0) {
            curPage = 1;
            lists.clear();
            httpRequest(0);
        }
        Constant.ADMIN_REFRESH_SEARCH_CODE = -1;
        Constant.ADMIN_REFRESH_ADD_CODE = -1;
    }

    /**
     * 发送网络请求
     */
    public void httpRequest(int type) {
        Gson g = new Gson();
        String url;
        if (type == 0) {//获取用户信息
            // map carries pageSize and curPage together with any filter keys; for example, after
            // two load-mores curPage is 3 and page 3 is requested.
            map.put("pageSize", Constant.pageSize);
            map.put("curPage", curPage);
            url = "http://api.example/gzzapp/user/userInfo/findUserList";
            HttpClient.obtain(getActivity(), url, map, new HttpClient.HttpCallBack() {
                private boolean loaded;

                @Override
                public void onSuccess(String result) {
                    JsonObject jsObject = GsonUtils.structureGson(result);
                    // Only code "0" counts as success; curPage and totalPage are taken from the
                    // reply when present, so the local counters follow the server.
                    if (jsObject.get("code").getAsString().equals("0")) {
                        loaded = true;
                        if (jsObject.get("curPage") != null) {
                            curPage = jsObject.get("curPage").getAsInt();
                        }
                        if (jsObject.get("totalPage") != null) {
                            totalPage = jsObject.get("totalPage").getAsInt();
                        }
                        if (jsObject.get("data") != null) {
                            //获取数据
                            OneLists = g.fromJson(jsObject.get("data").toString(), new TypeToken<List<Admin>>() {
                            }.getType());
                            // Appending keeps earlier pages; a refresh clears lists before
                            // requesting, so page 1 is not added twice.
                            lists.addAll(OneLists);
                            // The server msg is shown only when the accumulated list is still
                            // empty after this page, that is, when there is nothing at all to
                            // show.
                            if (lists.size() > 0) {
                                setAdapter();
                            } else {
                                if (jsObject.get("msg") != null) {
                                    String msg = jsObject.get("msg").getAsString();
                                    CustomToast.showToast(mContext, msg);
                                }
                            }
                        }
                    } else {
                        CustomToast.showToast(mContext, "无数据");
                    }
                }

                @Override
                public void onFinish() {
                    // a page that did not load is asked for again on the next load-more
                    if (!loaded && curPage > 1) curPage--;
                    // Both end calls run whatever the outcome, so the spinner stops whether this
                    // was a refresh or a load-more.
                    adminListRefreshLayout.endLoadingMore();
                    adminListRefreshLayout.endRefreshing();
                    adapter.closeOpenedSwipeItemLayoutWithAnim();

                }
            }).sendGet();
        } else if (type == 1) {      //删除用户信息
            // The id goes into the path together with the value read from shared preferences, and
            // the request carries no parameter map.
            url = "http://api.example/gzzapp/user/userInfo/delete/app/" + MyApp.sharePreference.fetchSharedPreferences() + "/" + deleteAndResetMap.get("id");
            HttpClient.obtain(getActivity(), url, null, new HttpClient.HttpCallBack() {
                @Override
                public void onSuccess(String result) {
                    JsonObject jsObject = GsonUtils.structureGson(result);
                    if (jsObject.get("code").getAsString().equals("0")) {
                        if (jsObject.get("msg") != null) {
                            String msg = jsObject.get("msg").getAsString();
                            CustomToast.showToast(mContext, msg);
                        }
                        // Removal uses the stored row object, so the row is dropped by reference
                        // rather than by position.
                        lists.remove(admin);
                        adapter.notifyDataSetChanged();
                        adapter.closeOpenedSwipeItemLayoutWithAnim();
                    }
                }

                @Override
                public void onFinish() {

                }
            }).sendNomarlPost();
        } else if (type == 2) {       //    重置密码
            url = "http://api.example/gzzapp/user/userInfo/resetUserPassword";
            // Reset sends deleteAndResetMap as its parameters, so only the id key is passed.
            HttpClient.obtain(getActivity(), url, deleteAndResetMap, new HttpClient.HttpCallBack() {
                @Override
                public void onSuccess(String result) {
                    JsonObject jsObject = GsonUtils.structureGson(result);
                    if (jsObject.get("code").getAsString().equals("0")) {
                        if (jsObject.get("msg") != null) {
                            String msg = jsObject.get("msg").getAsString();
                            CustomToast.showToast(mContext, msg);
                        }
                    }
                    // The open swipe menu is closed even when the server does not return code "0".
                    adapter.closeOpenedSwipeItemLayoutWithAnim();
                }

                @Override
                public void onFinish() {

                }
            }).sendPost();
        }
    }

    /**
     * 设置适配器
     */
    public void setAdapter() {
        // The adapter is normally already created in initData; either branch rebinds lists so the
        // ListView redraws the combined pages.
        if (adapter == null) {
            adapter = new AdminListAdapter(mContext);
            adminListview.setAdapter(adapter);
            adapter.setData(lists);
        } else {
            adapter.setData(lists);
        }
    }

    /**
     * 下拉刷新监听
     *
     * @param refreshLayout
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        curPage = 1;
        lists.clear();
        httpRequest(0);
    }

    /**
     * 上拉加载更多监听
     *
     * @param refreshLayout
     * @return
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // The returned flag tells the refresh layout whether a load began; false means no request
        // is in flight and the footer is ended here.
        boolean flag = false;
        // curPage is incremented before the check: with totalPage 3 and curPage 3 it becomes 4,
        // and the toast is shown instead of a request. If a request does go out and fails,
        // onFinish steps curPage back.
        curPage++;
        if (curPage <= totalPage) {
            httpRequest(0);
            flag = true;
        } else {
            CustomToast.showToast(mContext, mContext.getResources().getString(R.string.no_more_data));
            adminListRefreshLayout.endLoadingMore();
        }
        return flag;

    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.add_user_btn:
                // The add button opens the edit screen with no extras, while the row edit path
                // below passes the row and flag "1".
                intent = new Intent(mContext, UpdateUserInfoActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemChildClick(ViewGroup parent, View childView, int position) {
        Intent intent;
        // position indexes lists directly, since lists is the adapter's data.
        if (childView.getId() == R.id.tv_item_swipe_update) {
            intent = new Intent(mContext, UpdateUserInfoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("user", lists.get(position));
            intent.putExtra("flag", "1");
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (childView.getId() == R.id.tv_item_swipe_delete) {
            // Delete and reset both store the row and put its id into the cleared map before
            // sending their request type.
            admin = lists.get(position);
            deleteAndResetMap.clear();
            deleteAndResetMap.put("id", admin.getId());
            httpRequest(1);
        } else if (childView.getId() == R.id.tv_reset_password) {
            deleteAndResetMap.clear();
            admin = lists.get(position);
            deleteAndResetMap.put("id", admin.getId());
            httpRequest(2);
        } else if (R.id.ll_content == childView.getId()) {
            // 处理列表项内容点击事件
            adapter.closeOpenedSwipeItemLayoutWithAnim();
        }
    }
}
