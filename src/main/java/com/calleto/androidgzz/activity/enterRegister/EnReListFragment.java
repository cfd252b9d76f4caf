/*
 * Shows a paged, searchable list of projects with registered devices, fetched page by page from
 * the server and appended to one list that backs the adapter. Pressing Enter in the search field,
 * tapping the search icon or pulling to refresh clears the list and restarts at page 1. Load-more
 * requests the next page until totalPageNum is reached. Tapping a row's scanner icon opens the
 * detail activity for that project. A static flag in Constant, set by the detail activity, makes
 * onStart reload from page 1 once.
 */
package com.calleto.androidgzz.activity.enterRegister;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.calleto.androidgzz.R;
import com.calleto.androidgzz.adapter.enterRegister.EnReListAdapter;
import com.calleto.androidgzz.constant.Constant;
import com.calleto.androidgzz.entity.EnterRegisterProject;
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
 * 进场登记列表fragment
 */
public class EnReListFragment extends Fragment implements BGAOnItemChildClickListener,View.OnClickListener,
        BGARefreshLayout.BGARefreshLayoutDelegate,View.OnKeyListener {
    private View view;
    private Context context;
    private List<EnterRegisterProject> enterRegisterProjectList;
    private EnReListAdapter enReListAdapter;
    private ListView enreProjectListView;
    private BGARefreshLayout enreDeviceListRefreshLayout;
    private EditText searchEt;
    private ImageView searchImage;
    private String name = "";
    /**
     * curPage is the page to fetch next. totalPageNum comes from the last successful response and
     * stays 0 until one arrives.
     */
    private int curPage = 1,totalPageNum =0;
    private boolean isUp = false;
    private Map<String,Object> paramsMap;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused across calls, so views, data and the first request
        // are set up only once.
        if(view==null) {
            view = inflater.inflate(R.layout.fragment_enre_list,null);
            initViews(view);
            initData();
            httpRequest(0);
            // Reset after the first request so that the onStart which follows does not load the
            // same data a second time.
            Constant.ENTER_REGISTER_REFRESH_SEARCH_CODE =-1;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        // A reused view may still be attached to its old parent and must be removed before it is
        // returned for re-adding.
        if(parent != null){
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only a positive flag, set by the detail activity after a server change, triggers a
        // reload. It is reset afterwards so each signal reloads once.
        if(Constant.ENTER_REGISTER_REFRESH_SEARCH_CODE >0)
        {
            curPage = 1;
            enterRegisterProjectList.clear();
            httpRequest(0);
        }
        Constant.ENTER_REGISTER_REFRESH_SEARCH_CODE =-1;
    }


    private void initViews(View view) {
        context =getActivity();
        searchEt = (EditText) view. findViewById(R.id.search_et);
        searchImage = (ImageView) view.findViewById(R.id.search_image);
        enreProjectListView = (ListView) view. findViewById(R.id.enre_project_list);
        enreDeviceListRefreshLayout = (BGARefreshLayout) view. findViewById(R.id.device_list_refreshLayout);
        enreDeviceListRefreshLayout.setDelegate(this);
        enreDeviceListRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(context, true));
        searchImage.setOnClickListener(this);
        searchEt.setOnKeyListener(this);
    }

    private void initData() {
        enterRegisterProjectList = new ArrayList<>();
        paramsMap = new HashMap<>();
    }

    private void setListAdapter() {
        // The adapter is created and attached on the first response only; later responses just
        // refresh it.
        if (enReListAdapter == null) {
            enReListAdapter = new EnReListAdapter(context);
            enReListAdapter.setData(enterRegisterProjectList);
            enReListAdapter.setOnItemChildClickListener(this);
            enreProjectListView.setAdapter(enReListAdapter);
        } else {
            enReListAdapter.setData(enterRegisterProjectList);
            enReListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemChildClick(ViewGroup parent, View childView, int position) {
        switch (childView.getId()) {
            case R.id.scaner_iv:
                Intent intent = new Intent(context,EnReListDeatilActivity.class);
                Bundle bundle = new Bundle();
                // The detail activity reads the project back under this same key.
                bundle.putSerializable("enterRegisterProject",enterRegisterProjectList.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }


    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        boolean isDeal = false;
        // Only the key-down of Enter triggers a search, so one press does not search twice.
        // Returning true consumes it, and other keys fall through.
        if(keyCode== KeyEvent.KEYCODE_ENTER&&keyEvent.getAction() == KeyEvent.ACTION_DOWN)
        {
            isDeal = true;
            name = searchEt.getText().toString().trim();
            enterRegisterProjectList.clear();
            curPage = 1;
            httpRequest(0);
        }
        return isDeal;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.search_image:
                name = searchEt.getText().toString().trim();
                enterRegisterProjectList.clear();
                curPage = 1;
                httpRequest(0);
                break;
        }
    }


    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        name = searchEt.getText().toString().trim();
        curPage = 1;
        enterRegisterProjectList.clear();
        httpRequest(0);

    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // The page is advanced before the check. With curPage 2 and totalPageNum 3 it fetches page
        // 3. At curPage 3 the next call makes it 4, which exceeds 3, so loading ends with a
        // no-more-data toast and the method returns false.
        isUp = true;
        curPage++;
        if (curPage <= totalPageNum) {
            httpRequest(0);
        } else {
            enreDeviceListRefreshLayout.endLoadingMore();
            CustomToast.showToast(context, context.getResources().getString(R.string.no_more_data));
            return false;
        }
        return true;
    }

    public void httpRequest(final int type)
    {
        // The page number is sent as a string, along with the page size and the current search
        // text.
        paramsMap.put("curPage",""+curPage);
        paramsMap.put("pageSize", Constant.pageSize);
        paramsMap.put("projectName",name);

        HttpClient http = HttpClient.obtain(context,"http://api.example/gzzapp/cProjectDevice/registeredDevice/findRegisteredDeviceList", paramsMap, new HttpClient.HttpCallBack() {
            // Set only on a code 0 response; onFinish uses it to decide whether to step curPage
            // back.
            private boolean loaded;

            @Override
            public void onSuccess(String result) {
                List<EnterRegisterProject> tempEnterRegisterProjectList;
                Gson gson = new Gson();
                JsonObject jsObject = GsonUtils.structureGson(result);
                String code = jsObject.get("code").getAsString();
                String msg = "";
                if(jsObject.get("msg")!=null)
                {
                    msg = jsObject.get("msg").getAsString();
                }
                if(code.equals("0"))
                {
                    loaded = true;
                    tempEnterRegisterProjectList = new ArrayList<EnterRegisterProject>();
                    // A missing data field leaves an empty page, so only the page count and the
                    // indicators change.
                    if(jsObject.get("data")!=null)
                    {
                        tempEnterRegisterProjectList=gson.fromJson(jsObject.get("data").toString(),new TypeToken<List<EnterRegisterProject>>(){}.getType());
                    }

                    if(jsObject.get("totalPage")!=null)
                    {
                        // getAsString followed by parseInt accepts totalPage whether it arrives as
                        // a JSON string or a number.
                        totalPageNum = Integer.parseInt(jsObject.get("totalPage").getAsString());
                    }

                    enterRegisterProjectList.addAll(tempEnterRegisterProjectList);
                    setListAdapter();

                    // The server message is shown only when the whole accumulated list is empty,
                    // not when just a later page returns nothing.
                    if(enterRegisterProjectList.size()==0)
                    {
                        CustomToast.showToast(context,msg);          //加载数据为空
                    }
                    enreDeviceListRefreshLayout.endRefreshing();
                    enreDeviceListRefreshLayout.endLoadingMore();
                }
                else
                {
                    // On any other code the adapter is still refreshed with the existing list and
                    // the server message is toasted.
                    setListAdapter();
                    CustomToast.showToast(context,msg);
                }
            }

            @Override
            public void onFinish() {
                // a page that did not load is asked for again on the next load-more
                if (!loaded && curPage > 1) curPage--;
                enreDeviceListRefreshLayout.endRefreshing();
                enreDeviceListRefreshLayout.endLoadingMore();
            }
        });

        http.sendGet();
    }
}
