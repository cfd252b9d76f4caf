/*
 * A project filter form that lets the user set a name, manager, worker, province/city and status,
 * then hands the criteria to the host Activity. onAttach stores the Activity as the
 * OnSureClickInterface callback, and onCreateView builds everything once: it loads province/city
 * data and sets the context, adds the user lists, then creates the views and pickers. Picker
 * listeners and radio buttons write each choice into the shared searchProject object, so it always
 * holds the latest selections. Pressing the confirm button copies those fields into a map and
 * passes it to the host.
 */
package com.calleto.androidgzz.activity.project;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.calleto.androidgzz.R;
import com.calleto.androidgzz.constant.Constant;
import com.calleto.androidgzz.entity.City;
import com.calleto.androidgzz.entity.Project;
import com.calleto.androidgzz.entity.Province;
import com.calleto.androidgzz.entity.User;
import com.calleto.androidgzz.utils.LogUtil;
import com.calleto.androidgzz.utils.ProvinceCityUtil;
import com.calleto.androidgzz.widget.CustomToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 类名：ProjectSelectFragment
 * 用途：项目筛选
 */

public class ProjectSelectFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private EditText projectNameEt;
    //选择项目经理
    private RelativeLayout selectManagerLayout;
    private TextView projectManagerTv;
    //添加多个施工人员的父布局
    private LinearLayout addMoreWokerLayout;
    //施工人员
    private RelativeLayout wokerLayout;
    private TextView wokerTv;

    //选择省市
    private RelativeLayout selectCityLayout;
    private TextView provinceTv, cityTv;
    /**
     * Two-level province/city picker; its rows come from provinceOptionList and cityOptionList,
     * which share indexes, so cityOptionList.get(i) holds the cities of provinceOptionList.get(i).
     */
    private OptionsPickerView pvOptions = null;
    private ArrayList<Province> provinceOptionList = new ArrayList<>();
    private ArrayList<ArrayList<City>> cityOptionList = new ArrayList<>();
    private static final String fileName = "provinceAndCity.json";
    private Context context;
    //选择项目状态
    private RadioGroup firstRG, secondRG;
    private RadioButton totalRB, workingRB, finishRB, stopRB;
    private Button sureSelectBtn;
    /**
     * Holds the label text of the checked status button; it is only logged, while
     * searchProject.status carries the value that is sent.
     */
    private String status;

    private View view;
    /**
     * Collects every chosen filter value; the picker listeners and onCheckedChanged write to it,
     * and getAllTextStr reads it.
     */
    private Project searchProject;

    //设置监听器，重写处理按钮点击之后的逻辑
    private OnSureClickInterface onSureClickInterface;

    /**
     * Callback the host Activity must implement; onSureClick receives the filter map built in
     * getAllTextStr.
     */
    public interface OnSureClickInterface {
        public void onSureClick(Map<String, Object> map);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here at attach time with a clear
            // message, instead of failing later when confirm is pressed.
            onSureClickInterface = (OnSureClickInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSureClickInterface");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in the field, so when the fragment's view is recreated the
        // earlier inputs survive and the setup runs only once.
        if (view == null) {
            // The order of the setup calls matters: initCityData sets context and fills the
            // province/city lists, and initData fills the user lists; initViews then builds
            // pickers from that context and those lists.
            view = inflater.inflate(R.layout.fragment_project_select, null);
            initCityData();
            initData();
            initViews(view);
            clearViews();
        }
        // A cached view may still be attached to its previous container, and a view can have only
        // one parent, so it is detached before being returned for reuse.
        ViewGroup mParent = (ViewGroup) view.getParent();
        if (mParent != null) {
            mParent.removeView(view);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    //第一次进入界面清空view
    private void clearViews() {
        projectNameEt.setText("");
        projectManagerTv.setText("全部");
        searchProject.provinceName = "";
        wokerTv.setText("全部");
        searchProject.cityName = "";
        provinceTv.setText("全部");
        cityTv.setText("全部");
        totalRB.setChecked(true);
        workingRB.setChecked(false);
        finishRB.setChecked(false);
        stopRB.setChecked(false);
        searchProject.status = "";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews(View view) {
        //项目名称
        projectNameEt = (EditText) view.findViewById(R.id.project_name_et);
        //项目经理
        selectManagerLayout = (RelativeLayout) view.findViewById(R.id.select_manager_layout);
        projectManagerTv = (TextView) view.findViewById(R.id.project_manager_tv);
        //施工人员
        addMoreWokerLayout = (LinearLayout) view.findViewById(R.id.add_more_woker_layout);
        wokerLayout = (RelativeLayout) view.findViewById(R.id.select_woker_layout);
        wokerTv = (TextView) view.findViewById(R.id.project_woker_tv);
        //选择城市
        selectCityLayout = (RelativeLayout) view.findViewById(R.id.select_city_layout);
        provinceTv = (TextView) view.findViewById(R.id.province_tv);
        cityTv = (TextView) view.findViewById(R.id.city_tv);
        //单选框
        firstRG = (RadioGroup) view.findViewById(R.id.first_radioGroup);
        secondRG = (RadioGroup) view.findViewById(R.id.second_radioGroup);
        totalRB = (RadioButton) view.findViewById(R.id.all_rd);
        workingRB = (RadioButton) view.findViewById(R.id.work_rd);
        finishRB = (RadioButton) view.findViewById(R.id.finish_rd);
        stopRB = (RadioButton) view.findViewById(R.id.stop_rd);
        //确定按钮
        sureSelectBtn = (Button) view.findViewById(R.id.sure_select_btn);
        sureSelectBtn.setOnClickListener(this);
        //设置点击事件
        selectCityLayout.setOnClickListener(this);
        selectManagerLayout.setOnClickListener(this);
        wokerLayout.setOnClickListener(this);
        //初始化各种选择器
        initCityOption();
        initManagerOption();
        initWorkerOption();
        //添加选择改变事件
        firstRG.setOnCheckedChangeListener(this);
        secondRG.setOnCheckedChangeListener(this);
    }


    //单选框的点击事件
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The switch reads the group's current checked id, not checkedId; the isChecked guards
        // below check the same state again.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.all_rd:
                if (totalRB.isChecked()) {
                    //清空另外一个RadioButton组的最近一次选中
                    secondRG.clearCheck();
                    status = totalRB.getText().toString();
                    LogUtil.i("aa", "status111=" + status);
                    // Status codes sent in the filter: "" for all, "0" for working, "2" for
                    // finished, "1" for stopped.
                    searchProject.status = "";
                }
                break;
            case R.id.work_rd:
                if (workingRB.isChecked()) {
                    //清空另外一个RadioButton组的最近一次选中
                    secondRG.clearCheck();
                    status = workingRB.getText().toString();
                    LogUtil.i("aa", "status222=" + status);
                    searchProject.status = "0";
                }
                break;
            case R.id.finish_rd:
                if (finishRB.isChecked()) {
                    //清空另外一个RadioButton组的最近一次选中
                    firstRG.clearCheck();
                    status = finishRB.getText().toString();
                    LogUtil.i("aa", "status111=" + status);
                    searchProject.status = "2";
                }
                break;
            case R.id.stop_rd:
                if (stopRB.isChecked()) {
                    //清空另外一个RadioButton组的最近一次选中
                    firstRG.clearCheck();
                    status = stopRB.getText().toString();
                    LogUtil.i("aa", "status111=" + status);
                    searchProject.status = "1";
                }
                break;
            default:
        }
    }

    private void initData() {
        // The manager and worker lists are field-initialised, so they already exist here even
        // though they are declared later in the class.
        searchProject = new Project();
        searchProject.status = "";
        //添加第一个为全部
        managerOptionList.add(0, new User("", "全部"));
        managerOptionList.addAll(Constant.managerList);
        wokerOptionList.add(0, new User("", "全部"));
        wokerOptionList.addAll(Constant.wokerList);
    }

    //收集筛选条件并回调给宿主
    private void getAllTextStr() {
        Map<String, Object> map = new HashMap<>();
        // Only the name is read from its widget at confirm time; every other value was already
        // stored by a picker or radio listener.
        searchProject.name = projectNameEt.getText().toString().trim();
        map.put("projectName", searchProject.name);
        map.put("manageIds", searchProject.managerId);
        map.put("technicistIds", searchProject.technicistIds);
        map.put("provinceName", searchProject.provinceName);
        map.put("cityName", searchProject.cityName);
        map.put("status", searchProject.status);
        // This shared flag is set before the callback, so the host sees it already set to 1 while
        // it handles the search.
        Constant.PROJECT_REFRESH_SEARCH_CODE = 1;
        onSureClickInterface.onSureClick(map);
    }

    //城市选择器选中的城市名称
    private void initCityOption() {
        //选项选择器
        pvOptions = new OptionsPickerView(context);
        // 二级选择器
        pvOptions.setPicker(provinceOptionList, cityOptionList, true);
        //设置选择器的标题
        pvOptions.setTitle("选择城市");
        //不循环滚动
        pvOptions.setCyclic(false, false, false);
        //设置默认选中的项目
        pvOptions.setSelectOptions(0, 0);
        //监听确定选择按钮
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // options1 indexes the province and option2 indexes a city inside that province's
                // list. This relies on the index alignment set up in initCityData.
                provinceTv.setText(provinceOptionList.get(options1).getPickerViewText());
                cityTv.setText(cityOptionList.get(options1).get(option2).getPickerViewText());
                searchProject.provinceName = provinceOptionList.get(options1).getName();
                searchProject.cityName = cityOptionList.get(options1).get(option2).getName();
                // The "全部" entries added in initCityData become "" here. Example: picking row 0 in
                // both columns stores "" for both names, so neither province nor city limits the
                // search.
                if (searchProject.provinceName.equals("全部")) {
                    searchProject.provinceName = "";
                }
                if (searchProject.cityName.equals("全部")) {
                    searchProject.cityName = "";
                }
            }
        });
    }

    private OptionsPickerView managerOption = null;
    private ArrayList<User> managerOptionList = new ArrayList<>();

    private void initManagerOption() {
        //选项选择器
        managerOption = new OptionsPickerView(context);
        //一级选择器
        managerOption.setPicker(managerOptionList);
        //设置选择器的标题
        managerOption.setTitle("选择用户");
        //不循环滚动
        managerOption.setCyclic(false);
        //设置默认选中的项目
        managerOption.setSelectOptions(0);
        //监听确定选择按钮
        managerOption.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                String chooseText = managerOptionList.get(options1).getPickerViewText();
                projectManagerTv.setText(chooseText);
                // The manager's userId is kept for the "manageIds" map entry, while the TextView
                // shows only the display name.
                searchProject.managerId=managerOptionList.get(options1).userId;
            }
        });
    }


    private OptionsPickerView wokerOption = null;
    private ArrayList<User> wokerOptionList = new ArrayList<>();

    private void initWorkerOption() {
        //选项选择器
        wokerOption = new OptionsPickerView(context);
        //一级选择器
        wokerOption.setPicker(wokerOptionList);
        //设置选择器的标题
        wokerOption.setTitle("选择用户");
        //不循环滚动
        wokerOption.setCyclic(false);
        //设置默认选中的项目
        wokerOption.setSelectOptions(0);
        //监听确定选择按钮
        wokerOption.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                String chooseText = wokerOptionList.get(options1).getPickerViewText();
                String chooseId = wokerOptionList.get(options1).userId;
                // Only one worker id is stored; picking a new worker replaces the previous one,
                // and it is sent as "technicistIds".
                searchProject.technicistIds = chooseId;
                wokerTv.setText(chooseText);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure_select_btn:
                getAllTextStr();
                break;
            case R.id.select_manager_layout:
                // The picker opens only when there is something to choose from; otherwise a toast
                // with the matching string resource is shown.
                if (managerOptionList.size() == 0 || managerOptionList == null) {
                    CustomToast.showToast(context, context.getResources().getString(R.string.no_manager_list));
                } else {
                    managerOption.show();
                }
                break;
            case R.id.select_woker_layout:
                if (wokerOptionList.size() == 0 || wokerOptionList == null) {
                    CustomToast.showToast(context, context.getResources().getString(R.string.no_woker_list));
                } else {
                    wokerOption.show();
                }
                break;
            case R.id.select_city_layout:
                pvOptions.show();
                break;
        }
    }

    /**
     * tag grows by one for each row built by setDynamicAddLayout and is never reduced, so each row
     * gets its own tag and every child view in that row shares it.
     */
    private int tag = 0;
    private List<TextView> wokerNameTvList = new ArrayList<>();
    private List<Button> wokerAddBtnList = new ArrayList<>();
    private List<View> dividerViewList = new ArrayList<>();
    /**
     * Worker ids indexed by row tag; entries are never removed, and a deleted row's entry is set
     * to "null", so the index of a tag stays stable.
     */
    private List<String> wokersIds = new ArrayList<>();

    /**
     * Inflates one worker row, tags its children with the current tag, and records its name view,
     * add button and divider in the parallel lists. Only the last row's divider is hidden. The
     * row's add button hides itself and appends another row. The delete icon removes the row,
     * except when only one row remains; in that case it clears the row's text and marks its id
     * "null".
     */
    private void setDynamicAddLayout() {
        final View addView = LayoutInflater.from(context).inflate(R.layout.item_project_add_workers, null);
        TextView workerNameTV = (TextView) addView.findViewById(R.id.item_worker_name);
        RelativeLayout workerNameLayout = (RelativeLayout) addView.findViewById(R.id.item_worker_name_layout);
        ImageView deleteIV = (ImageView) addView.findViewById(R.id.item_delete_iv);
        final Button addBtn = (Button) addView.findViewById(R.id.item_add_worker_tv);
        ImageView arrowIv = (ImageView) addView.findViewById(R.id.arrow_iv);
        View dividerView = addView.findViewById(R.id.divider_view);
        addView.setTag(tag);
        workerNameTV.setTag(tag);
        addBtn.setTag(tag);
        deleteIV.setTag(tag);
        workerNameLayout.setTag(tag);
        arrowIv.setTag(tag);
        dividerView.setTag(tag);
        wokerNameTvList.add(workerNameTV);
        wokerAddBtnList.add(addBtn);
        dividerViewList.add(dividerView);
        // wokersIds has exactly tag entries at this point, so inserting at index tag appends at
        // the end.
        wokersIds.add(tag, "");
        for (int i = 0; i < dividerViewList.size(); i++) {
            if (i == dividerViewList.size() - 1) {
                dividerViewList.get(i).setVisibility(View.GONE);
            } else {
                dividerViewList.get(i).setVisibility(View.VISIBLE);
            }
        }
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addBtn.setVisibility(View.INVISIBLE);
                setDynamicAddLayout();
            }
        });
        deleteIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wokerNameTvList.size() == 1) {
                    wokerNameTvList.get(0).setText("");
                    wokersIds.set(((Integer) wokerNameTvList.get(0).getTag()), "null");
                } else {
                    addMoreWokerLayout.removeView(addView);
                    //移除要删除工人姓名
                    for (Iterator<TextView> iterator = wokerNameTvList.iterator(); iterator.hasNext(); ) {
                        TextView next = iterator.next();
                        if (next.getTag() == addView.getTag()) {
                            wokersIds.set((int) next.getTag(), "null");
                            iterator.remove();
                        }
                    }
                    //移除addBtn
                    for (Iterator<Button> iterator = wokerAddBtnList.iterator(); iterator.hasNext(); ) {
                        Button next = iterator.next();
                        if (next.getTag() == addView.getTag()) {
                            iterator.remove();
                        }
                    }

                    // After a removal, only the new last row shows its add button, so new rows are
                    // always appended from the bottom.
                    for (int i = 0; i < wokerAddBtnList.size(); i++) {
                        if (i == wokerAddBtnList.size() - 1) {
                            wokerAddBtnList.get(i).setVisibility(View.VISIBLE);
                        } else {
                            wokerAddBtnList.get(i).setVisibility(View.INVISIBLE);
                        }
                    }

                    //移除dividerView
                    for (Iterator<View> iterator = dividerViewList.iterator(); iterator.hasNext(); ) {
                        View next = iterator.next();
                        if (next.getTag() == addView.getTag()) {
                            iterator.remove();
                        }
                    }
                    // The divider visibility is recomputed so that the remaining last row again
                    // has no divider under it.
                    for (int i = 0; i < dividerViewList.size(); i++) {
                        if (i == dividerViewList.size() - 1) {
                            dividerViewList.get(i).setVisibility(View.GONE);
                        } else {
                            dividerViewList.get(i).setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
        workerNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row only reacts when the shared worker list is empty; in that case it shows
                // the same toast as the worker picker.
                if (Constant.wokerList.size() == 0) {
                    CustomToast.showToast(context, context.getResources().getString(R.string.no_woker_list));
                }
            }
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addMoreWokerLayout.addView(addView, layoutParams);
        // The counter is incremented only after the row is added, so the next row gets a new tag.
        tag++;
    }

    //从json文件中读取省市的名称和地区
    private void initCityData() {
        // context is assigned here because this is the first setup step in onCreateView; the
        // pickers and toasts use it later.
        context = getActivity();
        String provinceData = ProvinceCityUtil.getJson(context, fileName);
        //解析数据
        provinceOptionList = new ArrayList<>();
        // The text that ProvinceCityUtil.getJson returns for provinceAndCity.json is parsed with
        // Gson into a Province list. This replaces the list created on the line above.
        provinceOptionList = new Gson().fromJson(provinceData, new TypeToken<List<Province>>() {
        }.getType());
        // For each province, its city list is added in the same order, so province index i and
        // city-list index i line up.
        for (int i = 0; i < provinceOptionList.size(); i++) {// 遍历省
            ArrayList<City> cityList = provinceOptionList.get(i).getCitys();
            cityOptionList.add(cityList);// 添加城市
        }
        //添加全部
        provinceOptionList.add(0, new Province("全部"));
        for (int i = 0; i < cityOptionList.size(); i++) {
            ArrayList<City> citeTemps = cityOptionList.get(i);
            citeTemps.add(0, new City("全部"));
        }
        ArrayList<City> cityArrayList = new ArrayList<>();
        cityArrayList.add(new City("全部"));
        cityOptionList.add(0, cityArrayList);
    }
}
