/*
 * Builds one screen that creates, shows or edits a construction project, chosen by the "flag"
 * intent extra: "0" starts a blank form, "1" shows a read-only detail view that can switch to "2",
 * an editable form. onCreate reads the intent into oldProject and newProject, binds views and
 * pickers, then initEditEnable shapes the form for the flag. Pickers and a dynamic list of worker
 * rows write into newProject and wokersIds, with wokersIds indexed by each row's integer tag. On
 * save, getAllTextString copies the fields, validates counts and workers, and httpRequest posts to
 * the add or update endpoint; a "0" reply code sets Constant.PROJECT_REFRESH_ADD_CODE to 1 and
 * finishes the activity. The count fields feed TextWatherLinster, which keeps the derived count
 * labels current.
 */
package com.calleto.androidgzz.activity.project;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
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
import com.calleto.androidgzz.activity.base.BaseActivity;
import com.calleto.androidgzz.constant.Constant;
import com.calleto.androidgzz.constant.MyApp;
import com.calleto.androidgzz.entity.Project;
import com.calleto.androidgzz.entity.User;
import com.calleto.androidgzz.utils.GsonUtils;
import com.calleto.androidgzz.utils.HttpClient;
import com.calleto.androidgzz.utils.LogUtil;
import com.calleto.androidgzz.utils.Utils;
import com.calleto.androidgzz.widget.CustomToast;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks for the back icon, save button, province/city row and manager row through the
 * single onClick switch; worker rows register their own anonymous listeners instead.
 */
public class ProjectAddActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleTv;
    private ImageView backIv;
    private Button saveBtn;
    private EditText projectNameEt;
    private TextView provinceTv;
    private TextView cityTv;
    private ImageView provinceCityIv;
    private RelativeLayout provinceCityLayout;
    private EditText addressEt;
    private EditText companyEt;
    private TextView projectManagerTv;
    private ImageView projectManagerIv;
    private RelativeLayout projectManagerLayout;
    private LinearLayout addMoreWokerLayout;
    private EditText totalEt;
    private TextView oneWokerTv;
    private EditText hasTestNumEt;
    private EditText hasFinishNumEt;
    private RadioGroup statusRg;
    private TextView statusTv;
    private RadioButton workingRB;
    private RadioButton finishRB;
    private RadioButton stopRB;
    private TextView normalStutasTv;
    private TextView caliDateTv;
    private TextView caliSourceTv;
    private TextView lastCaliValueTv;
    private LinearLayout visibileLayout;
    private TextView otherFinishNumTv;
    private TextView noFinishNumTv;

    /**
     * Set to this activity in initViews and used for resources, toasts, inflation and pickers, so
     * it is null until initViews runs.
     */
    private Context context;
    /**
     * Project passed in the intent under "project"; read in detail mode, and in edit mode it
     * supplies the id in the update URL and the technician list used to build worker rows.
     */
    private Project oldProject;
    /**
     * Project that collects form input and is sent by httpRequest; it starts new with status "0"
     * and in detail mode is replaced by oldProject itself, so later edits change that same object.
     */
    private Project newProject;
    /**
     * Created once in initData and reused for every request; httpRequest overwrites the same keys
     * each time rather than clearing the map.
     */
    private Map<String, Object> paramsMap;
    /**
     * Mode string from the intent: "0" posts to the add URL, "1" is read-only, "2" posts to the
     * update URL. Pressing save in mode "1" changes it to "2".
     */
    private String flag;
    /**
     * Province/city picker, built once in initViews from Constant.provinceList and
     * Constant.cityList.
     */
    private OptionsPickerView pvOptions = null;
    /**
     * Manager picker over Constant.managerList; its selection sets newProject.managerId.
     */
    private OptionsPickerView managerOption = null;
    /**
     * Worker picker, rebuilt on every worker row tap so its listener writes to the row that was
     * tapped.
     */
    private OptionsPickerView wokerOption = null;
    /**
     * Tag for the next worker row; incremented after each row is added and reset to 0 when detail
     * mode turns into edit mode, so tags double as indexes into wokersIds.
     */
    private int tag = 0;
    
    /**
     * Name labels of the worker rows now shown, in display order; deleting a row removes its entry
     * here but not its slot in wokersIds.
     */
    private List<TextView> nameTvList = new ArrayList<>();
    /**
     * Add buttons of the shown rows; only the last one is kept visible so new rows are appended at
     * the bottom.
     */
    private List<Button> wokerAddBtnList = new ArrayList<>();
    /**
     * Divider views of the shown rows; the last one is hidden so no divider trails the list.
     */
    private List<View> dividerViewList = new ArrayList<>();
    
    /**
     * Selected worker id for each row, indexed by the row tag. Entries are never removed: a blank
     * row holds "", a deleted or cleared row holds the marker "null", so every tag stays a valid
     * index. Example: rows tagged 0, 1, 2 with row 1 deleted give ["u1", "null", "u3"].
     */
    private List<String> wokersIds = new ArrayList<>();
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_add);

        // initData must run first because initEditEnable reads flag and oldProject, and initViews
        // must precede initEditEnable because it assigns the view fields that initEditEnable
        // configures.
        initData();

        initViews();

        initEditEnable();
        
    }

    /**
     * Binds every view field, wires the shared click listener and both pickers, and sets defaults
     * that initEditEnable may later override, such as the save button state and manager row
     * access.
     */
    private void initViews() {
        context = this;
        titleTv = (TextView) findViewById(R.id.title_tv);
        backIv = (ImageView) findViewById(R.id.back_iv);
        saveBtn = (Button) findViewById(R.id.save_btn);
        projectNameEt = (EditText) findViewById(R.id.project_name_et);
        provinceTv = (TextView) findViewById(R.id.province_tv);
        cityTv = (TextView) findViewById(R.id.city_tv);
        provinceCityIv = (ImageView) findViewById(R.id.province_city_iv);
        provinceCityLayout = (RelativeLayout) findViewById(R.id.province_city_layout);
        addressEt = (EditText) findViewById(R.id.address_et);
        companyEt = (EditText) findViewById(R.id.company_et);
        projectManagerTv = (TextView) findViewById(R.id.project_manager_tv);
        projectManagerIv = (ImageView) findViewById(R.id.project_manager_iv);
        projectManagerLayout = (RelativeLayout) findViewById(R.id.project_manager_layout);
        addMoreWokerLayout = (LinearLayout) findViewById(R.id.add_more_woker_layout);
        oneWokerTv = (TextView) findViewById(R.id.one_woker_tv);
        totalEt = (EditText) findViewById(R.id.total_et);
        hasTestNumEt = (EditText) findViewById(R.id.has_test_num_et);
        otherFinishNumTv = (TextView) findViewById(R.id.other_finish_num_tv);
        hasFinishNumEt = (EditText) findViewById(R.id.has_finish_num_et);
        noFinishNumTv = (TextView) findViewById(R.id.no_finish_num_tv);
        statusRg = (RadioGroup) findViewById(R.id.radioGroup);
        workingRB = (RadioButton) findViewById(R.id.working_rd);
        finishRB = (RadioButton) findViewById(R.id.finish_rd);
        stopRB = (RadioButton) findViewById(R.id.stop_rd);
        statusTv = (TextView) findViewById(R.id.status_tv);
        visibileLayout = (LinearLayout) findViewById(R.id.visible_layout);
        normalStutasTv = (TextView) findViewById(R.id.normal_status_tv);
        caliDateTv = (TextView) findViewById(R.id.cali_date_tv);
        caliSourceTv = (TextView) findViewById(R.id.cali_source_tv);
        lastCaliValueTv = (TextView) findViewById(R.id.last_cali_value_tv);

        saveBtn.setOnClickListener(this);
        backIv.setOnClickListener(this);
        provinceCityLayout.setOnClickListener(this);
        projectManagerLayout.setOnClickListener(this);

        // The save button starts enabled with the purple background; detail mode disables it again
        // for finished projects or for users lacking the roles checked there.
        saveBtn.setClickable(true);
        saveBtn.setBackground(context.getResources().getDrawable(R.drawable.bottom_light_purple));
        projectManagerIv.setVisibility(View.VISIBLE);
        projectManagerLayout.setClickable(true);

        initCityOption();
        initManagerOption();

        // Maps the checked radio button to the status code stored in newProject: working "0",
        // stopped "1", finished "2", the same codes detail mode reads back from oldProject.status.
        statusRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) group.findViewById(checkedId);

                if(checkedId == R.id.working_rd){
                    newProject.status = "0";
                }else if(checkedId == R.id.finish_rd){
                    newProject.status = "2";
                }else if(checkedId == R.id.stop_rd){
                    newProject.status = "1";
                }

                LogUtil.i("aa", "status=" + newProject.status);
            }
        });

        // Company name comes from the globally selected company; detail mode overwrites it with
        // oldProject.companyName.
        companyEt.setText(Constant.curCompany.getCompanyName());
    }

    /**
     * Reads the mode and passed project from the launching intent and prepares an empty
     * newProject; the intent must supply flag, since initEditEnable calls equals on it.
     */
    private void initData() {
        flag = getIntent().getStringExtra("flag");
        oldProject = (Project) getIntent().getSerializableExtra("project");

        paramsMap = new HashMap<>();

        newProject = new Project();
        // New projects default to status "0", the code the working radio button writes, so a
        // create form that hides the radio group still submits a status.
        newProject.status = "0";

    }

    /**
     * Configures titles, editability, visibility and colors for the current flag. Modes "0" and
     * "2" share the editable setup at the end of the first block, while "1" fills the read-only
     * form from oldProject and requests extra detail from the server. onClick calls it again when
     * detail mode switches to edit.
     */
    private void initEditEnable() {
        if (flag.equals("0") || flag.equals("2")) {
            if (flag.equals("0")) {
                titleTv.setText("新建项目");
                saveBtn.setText("提交");
                statusTv.setText("施工中");
                statusTv.setVisibility(View.VISIBLE);
                statusRg.setVisibility(View.GONE);
                visibileLayout.setVisibility(View.GONE);
                
                // Create mode starts with one empty, editable worker row at tag 0.
                setDynamicAddLayout(null,null);

                hasTestNumEt.setEnabled(true);
                hasFinishNumEt.setEnabled(true);
                // A role string containing "3" makes the current user the default manager of a new
                // project.
                if (Constant.roleStr.contains("3")) {
                    projectManagerTv.setText(Constant.curUser.userName);
                    newProject.managerId = Constant.curUser.userId;
                }
                companyEt.setTextColor(context.getResources().getColor(R.color.sys_light_grey_color));
                statusTv.setTextColor(context.getResources().getColor(R.color.sys_light_grey_color));
                otherFinishNumTv.setTextColor(context.getResources().getColor(R.color.sys_light_grey_color));
                noFinishNumTv.setTextColor(context.getResources().getColor(R.color.sys_light_grey_color));
            }

            // Edit mode shows the status radio group instead of the fixed label and locks the
            // tested and finished counts, which keep the values loaded in detail mode.
            if (flag.equals("2")) {

                titleTv.setText("修改项目");
                statusTv.setVisibility(View.GONE);
                statusRg.setVisibility(View.VISIBLE);
                visibileLayout.setVisibility(View.VISIBLE);

                saveBtn.setText("保存");

                hasTestNumEt.setEnabled(false);
                hasFinishNumEt.setEnabled(false);

                companyEt.setTextColor(context.getResources().getColor(R.color.sys_light_grey_color));
                hasFinishNumEt.setTextColor(context.getResources().getColor(R.color.sys_light_grey_color));
                hasTestNumEt.setTextColor(context.getResources().getColor(R.color.sys_light_grey_color));
                otherFinishNumTv.setTextColor(context.getResources().getColor(R.color.sys_light_grey_color));
                noFinishNumTv.setTextColor(context.getResources().getColor(R.color.sys_light_grey_color));
                normalStutasTv.setTextColor(context.getResources().getColor(R.color.sys_light_grey_color));
                caliDateTv.setTextColor(context.getResources().getColor(R.color.sys_light_grey_color));
                caliSourceTv.setTextColor(context.getResources().getColor(R.color.sys_light_grey_color));
                lastCaliValueTv.setTextColor(context.getResources().getColor(R.color.sys_light_grey_color));
            }
            projectNameEt.setEnabled(true);
            provinceCityIv.setVisibility(View.VISIBLE);
            provinceCityLayout.setClickable(true);
            addressEt.setEnabled(true);
            // The company field stays disabled in every mode; its value comes from the current
            // company or the loaded project.
            companyEt.setEnabled(false);
            projectManagerIv.setVisibility(View.VISIBLE);
            projectManagerLayout.setClickable(true);
            totalEt.setEnabled(true);
            oneWokerTv.setVisibility(View.GONE);

            // Each watcher recomputes the derived labels from all three count fields when its own
            // field changes; see TextWatherLinster for the formulas.
            totalEt.addTextChangedListener(new TextWatherLinster(totalEt));

            hasFinishNumEt.addTextChangedListener(new TextWatherLinster(hasFinishNumEt));
            hasTestNumEt.addTextChangedListener(new TextWatherLinster(hasTestNumEt));

            projectManagerIv.setVisibility(View.VISIBLE);
            projectManagerLayout.setClickable(true);

            // Only a role string containing "2" can open the manager picker; otherwise the row is
            // locked and greyed, overriding the enabled state set just above.
            if (Constant.roleStr.contains("2")) {
                projectManagerLayout.setClickable(true);
                projectManagerIv.setVisibility(View.VISIBLE);
                projectManagerTv.setTextColor(context.getResources().getColor(R.color.sys_grey_color));
            } else {
                projectManagerLayout.setClickable(false);
                projectManagerIv.setVisibility(View.GONE);
                projectManagerTv.setTextColor(context.getResources().getColor(R.color.sys_light_grey_color));
            }

        }
        // Detail mode disables every input, shows the technician names as one joined label instead
        // of editable rows, and starts httpRequest(1) to load the calibration source and last
        // calibration value asynchronously.
        if (flag.equals("1")) {
            httpRequest(1);
            titleTv.setText("项目详情");
            saveBtn.setText("修改");
            visibileLayout.setVisibility(View.VISIBLE);
            statusRg.setVisibility(View.GONE);
            statusTv.setVisibility(View.VISIBLE);
            oneWokerTv.setVisibility(View.VISIBLE);
            projectNameEt.setEnabled(false);
            provinceCityIv.setVisibility(View.GONE);
            provinceCityLayout.setClickable(false);
            addressEt.setEnabled(false);
            companyEt.setEnabled(false);
            projectManagerIv.setVisibility(View.GONE);
            projectManagerLayout.setClickable(false);
            totalEt.setEnabled(false);
            hasTestNumEt.setEnabled(false);
            hasFinishNumEt.setEnabled(false);

            if (oldProject != null) {
                projectNameEt.setText(oldProject.name);
                provinceTv.setText(oldProject.provinceName);
                cityTv.setText(oldProject.cityName);
                addressEt.setText(oldProject.address);
                companyEt.setText(oldProject.companyName);
                if (oldProject.manageData != null) {
                    projectManagerTv.setText(oldProject.manageData.userName);
                }
                // Counts are kept as strings in Project, which getAllTextString fills from trimmed
                // field text and later parses with Utils.StringToInt.
                totalEt.setText(oldProject.pileTotalNum);
                hasTestNumEt.setText(oldProject.checkFinishNum);
                hasFinishNumEt.setText(oldProject.curFinishNum);
                
                noFinishNumTv.setText(oldProject.noFinishNum);
                otherFinishNumTv.setText(oldProject.otherFinishNum);
                
                // Builds the device status text from the normal and abnormal counts in
                // oldProject.deviceStatus.
                normalStutasTv.setText("正常："+oldProject.deviceStatus.normalCount
                        +"台 异常："+oldProject.deviceStatus.abnormalCount+"台");
                caliDateTv.setText(oldProject.lastCalTime);

                // Checks the radio button matching the stored status so edit mode starts on it; a
                // finished project ("2") also gets a disabled save button, so it cannot be
                // switched into edit mode.
                if (oldProject.status.equals("0")) {
                    workingRB.setChecked(true);
                    statusTv.setText("施工中");
                } else if (oldProject.status.equals("1")) {
                    stopRB.setChecked(true);
                    statusTv.setText("暂停");
                } else if (oldProject.status.equals("2")) {
                    finishRB.setChecked(true);
                    statusTv.setText("完工");
                    saveBtn.setClickable(false);
                    saveBtn.setBackground(context.getResources().getDrawable(R.drawable.bottom_light_grey));
                }


                // From here newProject and oldProject are the same object, so edit mode starts
                // from the loaded values and getAllTextString overwrites them in place.
                newProject = oldProject;
                // managerId is taken from the nested manager data, or set to "" when there is
                // none, so the role check below and the "manageId" request parameter get a string.
                if(oldProject.getManageData() != null){
                    if(oldProject.getManageData().userId == null){
                        oldProject.managerId = "";
                    }else {
                        newProject.managerId = oldProject.getManageData().userId;
                    }
                }else {
                    newProject.managerId = "";
                }

                // Users whose role string contains neither "2" nor "3" get a disabled save button
                // and cannot enter edit mode.
                if (Constant.roleStr.contains("2") || Constant.roleStr.contains("3")) {
                } else {
                    saveBtn.setClickable(false);
                    saveBtn.setBackground(context.getResources().getDrawable(R.drawable.bottom_light_grey));
                }

                // With role "3" but not "2", editing is allowed only on projects whose manager id
                // equals the current user's id.
                if (Constant.roleStr.contains("3") && !Constant.roleStr.contains("2")) {
                    if (Constant.curUser != null && !Constant.curUser.userId.equals(newProject.managerId)) {
                        saveBtn.setClickable(false);
                        saveBtn.setBackground(context.getResources().getDrawable(R.drawable.bottom_light_grey));
                    }
                }

                // Collects the technicians' names and joins them with Utils.listToString1 into the
                // single read-only worker label.
                List<String> userList = new ArrayList<>();
                for (User user : oldProject.getTechnicistData()) {
                    userList.add(user.userName);
                }

                String wokerNameStr = Utils.listToString1(userList);
                oneWokerTv.setText(wokerNameStr);
            }
        }
    }

    /**
     * Builds a two-level picker where cityList holds one city list per province, so a selection
     * (2, 5) shows province 2 and city 5 of that province.
     */
    private void initCityOption() {
        pvOptions = new OptionsPickerView<String>(context);
        pvOptions.setPicker(Constant.provinceList, Constant.cityList, true);
        pvOptions.setTitle("选择城市");
        pvOptions.setCyclic(false, false, false);
        pvOptions.setSelectOptions(0, 0);
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                provinceTv.setText(Constant.provinceList.get(options1).getPickerViewText());
                cityTv.setText(Constant.cityList.get(options1).get(option2).getPickerViewText());
            }
        });
    }

    /**
     * Selecting a manager updates both the label and newProject.managerId; onClick checks that the
     * list is non-empty before showing it.
     */
    private void initManagerOption() {
        managerOption = new OptionsPickerView<String>(context);
        managerOption.setPicker(Constant.managerList);
        managerOption.setTitle("选择用户");
        managerOption.setCyclic(false);
        managerOption.setSelectOptions(0);
        managerOption.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {

                String name = Constant.managerList.get(options1).getPickerViewText();
                projectManagerTv.setText(name);
                newProject.managerId = Constant.managerList.get(options1).userId;
            }
        });
    }

    /**
     * Builds and shows a fresh worker picker bound to the tapped name label; the selection writes
     * the name to that label and the user id into wokersIds at the label's tag. Example: picking
     * user "u7" on the row tagged 2 sets wokersIds[2] to "u7".
     */
    private void initWorkerOption(final View view) {
        wokerOption = new OptionsPickerView<String>(context);
        wokerOption.setPicker(Constant.wokerList);
        wokerOption.setTitle("选择用户");
        wokerOption.setCyclic(false);
        wokerOption.setSelectOptions(0);
        wokerOption.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                String name = Constant.wokerList.get(options1).getPickerViewText();
                String id = Constant.wokerList.get(options1).userId;
                ((TextView) view).setText(name);
                int tag = (int) view.getTag();
                wokersIds.set(tag, id);
            }
        });
        wokerOption.show();

    }

    /**
     * Dispatches the views registered in initViews by id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                // -1 is what this screen leaves in PROJECT_REFRESH_ADD_CODE when closed via back,
                // while a successful save sets 1.
                Constant.PROJECT_REFRESH_ADD_CODE = -1;
                ((Activity) context).finish();
                break;
            case R.id.save_btn:

                // In modes "0" and "2" save validates and submits; in mode "1" it instead switches
                // the screen into edit mode. getAllTextString never changes flag, so one press
                // does only one of the two.
                if (flag.equals("0") || flag.equals("2")) {
                    getAllTextString();
                }
                if (flag.equals("1")) {
                    // wokersIds is still empty in detail mode, so resetting tag to 0 makes the new
                    // rows' tags 0, 1, ... match their wokersIds indexes.
                    flag = "2";
                    tag = 0;
                    initEditEnable();
                    // Adds one editable row per loaded technician with its id and name prefilled;
                    // an empty technician list gets a single blank row instead.
                    for (User user : oldProject.getTechnicistData()) {
                        setDynamicAddLayout(null, user);
                    }
                    if(oldProject.getTechnicistData().size() == 0){
                        setDynamicAddLayout(null, null);
                    }
                }
                break;
            case R.id.province_city_layout:
                pvOptions.show();
                break;
            case R.id.project_manager_layout:
                // Shows a toast instead of the picker when no managers are loaded, since the
                // picker's listener indexes into that list.
                if (Constant.managerList.size() == 0) {
                    CustomToast.showToast(context, context.getResources().getString(R.string.no_manager_list));
                } else {
                    managerOption.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Inflates one worker row, tags all its views with the current tag, registers it in the
     * tracking lists and appends it to addMoreWokerLayout. A non-null string makes a fixed,
     * read-only row showing that text; otherwise a non-null user prefills the row's name and id,
     * and a null user leaves it blank. Each call adds exactly one wokersIds entry at index tag.
     */
    private void setDynamicAddLayout(String string,User user) {
        final View addView = LayoutInflater.from(context).inflate(R.layout.item_project_add_workers, null);
        final TextView workerNameTV = (TextView) addView.findViewById(R.id.item_worker_name);
        RelativeLayout workerNameLayout = (RelativeLayout) addView.findViewById(R.id.item_worker_name_layout);
        ImageView deleteIV = (ImageView) addView.findViewById(R.id.item_delete_iv);
        final Button addBtn = (Button) addView.findViewById(R.id.item_add_worker_tv);
        ImageView arrowIv = (ImageView) addView.findViewById(R.id.arrow_iv);
        View dividerView = addView.findViewById(R.id.divider_view);

        
        // Every view of the row gets the same tag so the delete handler can match tracking-list
        // entries against addView's tag and use it as the wokersIds index.
        addView.setTag(tag);
        workerNameTV.setTag(tag);
        addBtn.setTag(tag);
        deleteIV.setTag(tag);
        workerNameLayout.setTag(tag);
        arrowIv.setTag(tag);
        dividerView.setTag(tag);
        
        nameTvList.add(workerNameTV);
        wokerAddBtnList.add(addBtn);
        dividerViewList.add(dividerView);

        // Hides only the newest row's divider, so dividers appear only between rows.
        for (int i = 0; i < dividerViewList.size(); i++){
            if(i == dividerViewList.size() - 1){
                dividerViewList.get(i).setVisibility(View.GONE);
            }else{
                dividerViewList.get(i).setVisibility(View.VISIBLE);
            }
        }
        
        // Tapping add hides this row's add button and appends a new blank row below, whose own add
        // button becomes the visible one.
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addBtn.setVisibility(View.INVISIBLE);
                setDynamicAddLayout(null,null);
            }
        });

        // Deleting the only remaining row clears it in place and marks its id "null", so at least
        // one row stays shown; otherwise the row view is removed and its entries are dropped from
        // the tracking lists, while wokersIds keeps the slot marked "null".
        deleteIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(nameTvList.size() == 1){
                    nameTvList.get(0).setText("");
                    wokersIds.set((int) nameTvList.get(0).getTag(),"null");
                }else {
                    
                    addMoreWokerLayout.removeView(addView);

                    // Finds the name label whose tag equals the row's tag, marks that slot in
                    // wokersIds and drops the label from nameTvList.
                    Iterator<TextView> nameIt = nameTvList.iterator();
                    while (nameIt.hasNext()){
                        TextView nameTV = nameIt.next();
                        if(nameTV.getTag() == addView.getTag()){
                            wokersIds.set((int) nameTV.getTag(),"null");
                            nameIt.remove();
                        }
                    }

                    Iterator<Button> addBtnIt = wokerAddBtnList.iterator();
                    while (addBtnIt.hasNext()){
                        Button btn = addBtnIt.next();
                        if(btn.getTag() == addView.getTag()){
                            addBtnIt.remove();
                        }
                    }


                    // After removal the last remaining add button is made visible again, so
                    // deleting the bottom row still leaves a way to add rows.
                    for(int i = 0; i < wokerAddBtnList.size(); i++){
                        if (i == wokerAddBtnList.size() - 1){
                            wokerAddBtnList.get(i).setVisibility(View.VISIBLE);
                        }else{
                            wokerAddBtnList.get(i).setVisibility(View.INVISIBLE);
                        }
                    }

                    // Drops this row's divider, after which the loop below hides the last
                    // remaining divider and shows the others.
                    Iterator<View> dividerViewIt = dividerViewList.iterator();
                    while (dividerViewIt.hasNext()){
                        View dividerView = dividerViewIt.next();
                        if(dividerView.getTag()== addView.getTag()){
                            dividerViewIt.remove();
                        }
                    }

                    for(int i = 0; i < dividerViewList.size(); i++){
                        if(i == dividerViewList.size() - 1){
                            dividerViewList.get(i).setVisibility(View.GONE);
                        }else {
                            dividerViewList.get(i).setVisibility(View.VISIBLE);
                        }
                    }
                    if(dividerViewList.size() == 1){
                        dividerViewList.get(0).setVisibility(View.GONE);
                    }

                }


            }
        });

        // Tapping the name area opens the worker picker for this row, or a toast when no workers
        // are loaded, because the picker's listener indexes into Constant.wokerList.
        workerNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(Constant.wokerList.size() == 0){
                    CustomToast.showToast(context,context.getResources().getString(R.string.no_woker_list));
                }else {
                    initWorkerOption(workerNameTV);
                }

            }
        });

        // The editable branch; the else branch below makes a display-only row with no add, arrow
        // or delete controls and an empty id slot.
        if (string == null) {
            addBtn.setVisibility(View.VISIBLE);
            arrowIv.setVisibility(View.VISIBLE);
            deleteIV.setVisibility(View.VISIBLE);
            workerNameLayout.setClickable(true);
            
            if( user == null){
                // tag equals wokersIds.size() whenever a row is created, since both start from 0
                // and grow by one per row, so add(tag, ...) appends at the end.
                wokersIds.add(tag,"");
            }else {
                wokersIds.add(tag,user.userId);
                workerNameTV.setText(user.userName);

                // When rows are prefilled from a technician list, only the last row keeps a
                // visible add button.
                for(int i = 0; i < wokerAddBtnList.size(); i++){
                    if (i == wokerAddBtnList.size() - 1){
                        wokerAddBtnList.get(i).setVisibility(View.VISIBLE);
                    }else{
                        wokerAddBtnList.get(i).setVisibility(View.INVISIBLE);
                    }
                }
            }

        } else {
            workerNameTV.setText(string);
            wokersIds.add(tag,"");
            addBtn.setVisibility(View.GONE);
            arrowIv.setVisibility(View.GONE);
            deleteIV.setVisibility(View.GONE);
            workerNameLayout.setClickable(false);
        }
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        addMoreWokerLayout.addView(addView, params);
        // Incremented only after the row is added, so tag is always the next free wokersIds index.
        tag++;
    }

    /**
     * Copies the form into newProject, fills blank counts with "0", validates, collects worker
     * ids, and submits through httpRequest with type 0 or 2 to match the flag. Each failed check
     * shows one toast and stops without sending.
     */
    private void getAllTextString() {
        
        newProject.name = projectNameEt.getText().toString().trim();
        newProject.provinceName = provinceTv.getText().toString().trim();
        newProject.cityName = cityTv.getText().toString().trim();
        newProject.address = addressEt.getText().toString().trim();
        // companyId comes from the global current company, not from the company text field.
        newProject.companyId = Constant.curCompany.getCompanyId();
        newProject.pileTotalNum = totalEt.getText().toString().trim();
        newProject.checkFinishNum = hasTestNumEt.getText().toString().trim();
        newProject.otherFinishNum = otherFinishNumTv.getText().toString().trim();
        newProject.curFinishNum = hasFinishNumEt.getText().toString().trim();
        newProject.noFinishNum = noFinishNumTv.getText().toString().trim();

        // Blank count fields become "0" so they can be parsed and sent as numbers.
        if(newProject.pileTotalNum.equals("")){
            newProject.pileTotalNum = "0";
        }
        if(newProject.checkFinishNum.equals("")){
            newProject.checkFinishNum = "0";
        }
        if(newProject.otherFinishNum.equals("")){
            newProject.otherFinishNum = "0";
        }
        if(newProject.curFinishNum.equals("")){
            newProject.curFinishNum = "0";
        }
        if(newProject.noFinishNum.equals("")){
            newProject.noFinishNum = "0";
        }

        // Checks run in order: name, province and city, worker count, then the pile counts; only
        // the first failure is reported.
        if (newProject.name.equals("")){
            CustomToast.showToast(context,"工程名称不能为空");
        }else if(newProject.provinceName.equals("")|| newProject.cityName.equals("")){
            CustomToast.showToast(context,"省份城市不能为空");
        }else {

            List<String> submitWokersList = new ArrayList<>(); 
            
            if(wokersIds.size() > 0 ){
                // skip empty and removed ("null") entries, then drop duplicates
                List<String> tempWokersList = new ArrayList<>();
                tempWokersList.addAll(wokersIds);
                for(int i = 0; i < tempWokersList.size();i++){
                    if(tempWokersList.get(i).equals("null") || tempWokersList.get(i).equals("")){
                        continue;
                    }else {
                        submitWokersList.add(tempWokersList.get(i));
                    }
                }

                // Removes later duplicates of each id, scanning j from the end so removals don't
                // shift entries still to be visited; for example ["a", "b", "a", "c", "b"] becomes
                // ["a", "b", "c"].
                for(int i = 0; i < submitWokersList.size() - 1 ; i++) {
                    for (int j = submitWokersList.size() - 1; j > i; j--) {
                        if (submitWokersList.get(j).equals(submitWokersList.get(i))) {
                            submitWokersList.remove(j);
                        }
                    }
                }
            }
            // The limit of 7 applies after blanks and duplicates are dropped, so eight rows naming
            // seven distinct workers pass.
            if(submitWokersList.size() > 7){
                CustomToast.showToast(context,"施工员最多为7个");
            }else if(newProject.pileTotalNum.equals("")){
                CustomToast.showToast(context,"桩总数不能为空");
            }else{
                // Example: total 100, finished 60, tested 45 passes; total 50 with finished 60
                // fails the second check, and finished 40 with tested 45 fails the third.
                int pileTotalNum = Utils.StringToInt(newProject.pileTotalNum);
                int checkFinishNum = Utils.StringToInt(newProject.checkFinishNum);
                int curFinishNum = Utils.StringToInt(newProject.curFinishNum);
                Utils.StringToInt(newProject.otherFinishNum);
                Utils.StringToInt(newProject.noFinishNum);

                if(pileTotalNum <= 0){
                    CustomToast.showToast(context,"桩总数必须大于0");
                }else if(pileTotalNum < curFinishNum){
                    CustomToast.showToast(context,"桩总数不能小于已完成桩总数");
                }else if(curFinishNum < checkFinishNum){
                    CustomToast.showToast(context,"已完成桩总数不能小于检测完成桩总数");
                }else {

                    // Joins the distinct ids with Utils.listToString into the "technicistIds"
                    // parameter.
                    newProject.technicistIds = Utils.listToString(submitWokersList);
                    
                    LogUtil.i("aa",newProject.technicistIds);
                    if (flag.equals("0")) {
                        
                        httpRequest(0);
                    }
                    if (flag.equals("2")) {
                        
                        httpRequest(2);
                    }
                }
            }
        }

        
    }

    /**
     * Puts every newProject field into paramsMap, then issues one request chosen by type: 0 posts
     * to the add endpoint, 2 posts to the update endpoint for oldProject.id, 1 fetches the detail
     * for oldProject.id. Types 0 and 2 finish the activity on a "0" reply code; type 1 only fills
     * two labels.
     */
    public void httpRequest(int type) {

        paramsMap.put("name", newProject.name);
        paramsMap.put("manageId", newProject.managerId);
        paramsMap.put("technicistIds", newProject.technicistIds);
        paramsMap.put("pileTotalNum", newProject.pileTotalNum);
        paramsMap.put("checkFinishNum", newProject.checkFinishNum);
        paramsMap.put("noFinishNum",newProject.noFinishNum);
        paramsMap.put("companyId", newProject.companyId);
        paramsMap.put("provinceName", newProject.provinceName);
        paramsMap.put("cityName", newProject.cityName);
        paramsMap.put("address", newProject.address);
        paramsMap.put("otherFinishNum", newProject.otherFinishNum);
        paramsMap.put("curFinishNum", newProject.curFinishNum);
        paramsMap.put("status", newProject.status);
        
        
        
        // The reply message is shown as a toast whatever the code; code "0" marks success and sets
        // the refresh code to 1 before closing.
        if (type == 0) {
            HttpClient.obtain(context, "http://server.example/gzzapp/constructProject/projectInfo/add", paramsMap, new HttpClient.HttpCallBack() {
                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    JsonObject jsObject = GsonUtils.structureGson(result);
                    String code = jsObject.get("code").getAsString();
                    String msg = "";
                    if (jsObject.get("msg") != null) {
                        msg = jsObject.get("msg").getAsString();
                    }
                    CustomToast.showToast(context, msg);
                    if (code.equals("0")) {
                        Constant.PROJECT_REFRESH_ADD_CODE = 1;
                        ((Activity) context).finish();
                    }
                }

                @Override
                public void onFinish() {

                }
            }).sendPost();
        }
        // The update request puts the stored token and oldProject.id in the URL path and sends
        // with sendNomarlPost instead of sendPost.
        if (type == 2) {
            String token = MyApp.sharePreference.fetchSharedPreferences();
            String url = "http://server.example/gzzapp/constructProject/projectInfo/update/app/" + token + "/" + oldProject.id;
            HttpClient.obtain(context, url, paramsMap, new HttpClient.HttpCallBack() {
                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    JsonObject jsObject = GsonUtils.structureGson(result);
                    String code = jsObject.get("code").getAsString();
                    String msg = "";
                    if (jsObject.get("msg") != null) {
                        msg = jsObject.get("msg").getAsString();
                    }
                    CustomToast.showToast(context, msg);
                    if (code.equals("0")) {
                        Constant.PROJECT_REFRESH_ADD_CODE = 1;
                        ((Activity) context).finish();
                    }
                }

                @Override
                public void onFinish() {

                }
            }).sendNomarlPost();
        }
        // The detail request passes null parameters, carries the token and project id in the path
        // and is sent with sendLoginGet.
        if (type == 1) {
            String token = MyApp.sharePreference.fetchSharedPreferences();
            String url = "http://server.example/gzzapp/constructProject/projectInfo/findProjectDetail/app/" + token + "/" + oldProject.id;
            HttpClient.obtain(context, url, null, new HttpClient.HttpCallBack() {
                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    JsonObject jsObject = GsonUtils.structureGson(result);
                    String code = jsObject.get("code").getAsString();
                    String msg = "";
                    if (jsObject.get("msg") != null) {
                        msg = jsObject.get("msg").getAsString();
                    }
                    CustomToast.showToast(context, msg);
                    // Only deviceId and lastCalValue are taken from the reply; the other labels
                    // keep the values from the passed project.
                    if (code.equals("0")) {
                        if (jsObject.get("data") != null) {
                            String dataStr = jsObject.get("data").toString();
                            Project tempPropject = gson.fromJson(dataStr, Project.class);
                            caliSourceTv.setText(tempPropject.deviceId);
                            lastCaliValueTv.setText(tempPropject.lastCalValue);
                        }

                    }
                }

                @Override
                public void onFinish() {
    
                }
            }).sendLoginGet();
        }
    }
    
    /**
     * Recomputes the two derived labels from the three count fields; one instance watches each
     * field, and the editText it holds decides which labels update. Unfinished is total minus
     * finished, other finished is finished minus tested.
     */
    class TextWatherLinster implements TextWatcher{

        private EditText editText;
        
        private int totalNum;
        private int hasTestNum;
        private int hasFinishNum;
        private int otherFinishNum;
        private int noFinishNum;
    

        public TextWatherLinster(EditText editText) {
            this.editText = editText;
        }

        /**
         * Reads all three fields on every change, treating blank as 0, so each derived label uses
         * the current values of the other fields as well.
         */
        private void getEdittextStr() {
            String totalStr = totalEt.getText().toString().trim();
            
            if(totalStr.equals("")){
                totalStr = "0";
            }
            totalNum = Utils.StringToInt(totalStr);

            String hasFinishStr = hasFinishNumEt.getText().toString().trim();
            if(hasFinishStr.equals("")){
                hasFinishStr = "0";
            }
            hasFinishNum = Utils.StringToInt(hasFinishStr);

            String hasTestStr = hasTestNumEt.getText().toString().trim();
            if(hasTestStr.equals("")){
                hasTestStr = "0";
            }
            hasTestNum = Utils.StringToInt(hasTestStr);

        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        /**
         * Example: total 100, finished 60, tested 45 gives unfinished 40 and other finished 15. A
         * change to the total updates only unfinished, a change to tested only other finished, and
         * a change to finished both. Results can be negative, such as finished 30 with tested 45
         * giving -15, which getAllTextString rejects on save.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            getEdittextStr();

            if (editText == totalEt){
                noFinishNum = totalNum - hasFinishNum;
                noFinishNumTv.setText(""+noFinishNum);
                
            }
            if (editText == hasFinishNumEt){
                
                noFinishNum = totalNum - hasFinishNum;
                noFinishNumTv.setText(""+noFinishNum);

                otherFinishNum = hasFinishNum - hasTestNum;
                otherFinishNumTv.setText(""+otherFinishNum);
                
            }
            if (editText == hasTestNumEt){
                otherFinishNum = hasFinishNum - hasTestNum;
                otherFinishNumTv.setText(""+otherFinishNum);
                
            }
        }
    }
    
    
    
}
