/*
 * Lets the user build a day-report query from a project name, optional start and end dates, a
 * confirmation status and a confirming user, then hands the collected parameters to the host
 * activity. The host must implement OnDayReportSureClickInterface, and onAttach checks this. Each
 * onStart resets the confirming-user list to the single "全部" entry and reloads the users from the
 * server. The picker reads that list by index. Widget clicks set the date fields, status and
 * confirmUserId, and the confirm button gathers them into selectMap, checks the date order and
 * calls the host back.
 */
package com.calleto.androidgzz.activity.dayReport;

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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.calleto.androidgzz.R;
import com.calleto.androidgzz.constant.Constant;
import com.calleto.androidgzz.entity.ConfirmUser;
import com.calleto.androidgzz.utils.DateUtil;
import com.calleto.androidgzz.utils.GsonUtils;
import com.calleto.androidgzz.utils.HttpClient;
import com.calleto.androidgzz.widget.CustomToast;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.star.dialog.DatePickerDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//日志查询界面
public class DayReportSelectFragment extends Fragment implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {


    private Context context;
    private Button sureBtn;
    private EditText projectNameET;
    private RelativeLayout startDateLayout;
    private TextView startDateTv;
    private RelativeLayout endDateLayout;
    private TextView endDateTv;
    private RadioGroup rg;
    private RadioButton allRb;
    private RadioButton confirmRb;
    private RadioButton noConfirmRb;
    private RelativeLayout confirmUserLayout;
    private TextView confirmUserTv;
    private ImageView startDeleteIv,endDeleteIv;

    /**
     * Stays -1 until a radio button is checked, because the listener is attached after inflation.
     * onCheckedChanged then sets 1, 0 or 2. While it is -1, getAllData leaves the "status" key out
     * of the query.
     */
    private int status = -1;
    /**
     * Empty until the picker is used. The "全部" entry also carries an empty id, so "no choice" and
     * "全部" both send "" as confirmUserId.
     */
    private String confirmUserId = "";

    /**
     * One map is created in initViews and reused. getAllData clears and refills it and passes the
     * same instance to the host each time, so a host that keeps the reference sees it change on
     * the next query.
     */
    private Map<String, Object> selectMap;//查询参数

    /**
     * After initData, index 0 is the "全部" entry and the server's users follow it in response
     * order.
     */
    private ArrayList<ConfirmUser> confirmUserList = new ArrayList<>();

    /**
     * Rebuilt on every tap of the confirming-user row, so it always shows the current list.
     */
    private OptionsPickerView confirmUserOption = null;


    public interface OnDayReportSureClickInterface {
         void onDayReportSureClick(Map<String, Object> selectMap);
    }

    private OnDayReportSureClickInterface onDayReportSureClickInterface;

    /**
     * Cached across onCreateView calls so that typed text, chosen dates and status survive the
     * fragment's view being recreated.
     */
    private View view;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails at attach time if the host lacks the interface, so getAllData can call
        // onDayReportSureClickInterface without a check.
        try {
            //通过强制转换的方式获取实例
            onDayReportSureClickInterface = (OnDayReportSureClickInterface) activity;
        } catch (ClassCastException e) {
            //显然如果没有实现接口会有异常的
            throw new ClassCastException(activity.toString()
                    + " must implement OnSureClickInterface");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //防止Fragment视图被重复添加导致崩溃
        if (view == null) {
            // Inflation and listener wiring run only the first time; later calls reuse the same
            // widgets.
            view = inflater.inflate(R.layout.fragment_dayreport_select, null);
            initViews(view);
        }
        // The cached view can still be attached to the container it was added to before. Detaching
        // it lets the framework add it again instead of failing because the view already has a
        // parent.
        ViewGroup p = (ViewGroup) view.getParent();
        if (p != null) {
            p.removeView(view);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // initData runs first so the list is reset before the response adds users. Because this
        // runs on every start, the user list is refetched each time the fragment becomes visible.
        initData();
        httpRequest();
    }

    //初始化确认人
    private void initData() {
        confirmUserList.clear();
        // The empty id makes this entry mean no confirming-user filter.
        confirmUserList.add(new ConfirmUser("", "全部"));
    }



    private void initViews(View view) {
        selectMap = new HashMap<>();

        context = getActivity();
        sureBtn = (Button) view.findViewById(R.id.sure_select_btn);
        projectNameET = (EditText) view.findViewById(R.id.project_name_et);
        startDateLayout = (RelativeLayout) view.findViewById(R.id.start_date_layout);
        startDateTv = (TextView) view.findViewById(R.id.start_date_tv);
        endDateLayout = (RelativeLayout) view.findViewById(R.id.end_date_layout);
        endDateTv = (TextView) view.findViewById(R.id.end_date_tv);
        rg = (RadioGroup) view.findViewById(R.id.first_radioGroup);
        allRb = (RadioButton) view.findViewById(R.id.all_rd);
        confirmRb = (RadioButton) view.findViewById(R.id.confirm_rd);
        noConfirmRb = (RadioButton) view.findViewById(R.id.no_confirm_rd);
        confirmUserLayout = (RelativeLayout) view.findViewById(R.id.select_confirm_user_layout);
        confirmUserTv = (TextView) view.findViewById(R.id.confirm_user_tv);
        startDeleteIv = (ImageView) view.findViewById(R.id.start_delete_iv);
        endDeleteIv = (ImageView) view.findViewById(R.id.end_delete_iv);

        // Every clickable widget routes to onClick, which dispatches on the view id.
        sureBtn.setOnClickListener(this);
        startDateLayout.setOnClickListener(this);
        endDateLayout.setOnClickListener(this);
        rg.setOnCheckedChangeListener(this);
        confirmUserLayout.setOnClickListener(this);
        startDeleteIv.setOnClickListener(this);
        endDeleteIv.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_delete_iv:
                // A cleared date makes getAllData send an empty sJobTime and skip the date-order
                // check.
                startDateTv.setText("");
                break;
            case R.id.end_delete_iv:
                endDateTv.setText("");
                break;
            case R.id.sure_select_btn://确定查询
                getAllData();
                break;
            case R.id.start_date_layout://开始时间
                showDateDialog(startDateTv);
                break;
            case R.id.end_date_layout://结束时间
                showDateDialog(endDateTv);
                break;
            case R.id.select_confirm_user_layout://确认人
                // The picker opens only when the list has entries.
                if (confirmUserList.size() != 0) {
                    initManagerOption();
                } else {
                    CustomToast.showToast(context,"没有确认人可以选择");
                }
                break;
        }
    }

    //确认状态
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Reads the group's checked id, which matches the id argument. For example, tapping 未确认
        // gives status 0, which getAllData then sends.
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.confirm_rd:// 已确认
                status = 1;
                break;
            case R.id.no_confirm_rd:// 未确认
                status = 0;
                break;
            case R.id.all_rd:// 全部
                status = 2;
                break;
        }
    }

    //获取各输入框信息
    private void getAllData() {
        // Clearing ensures no key from an earlier query survives into this one.
        selectMap.clear();

        String projectName = projectNameET.getText().toString().trim();
        String startTime = startDateTv.getText().toString().trim();
        String endTime = endDateTv.getText().toString().trim();
        // The order check runs only when both dates are filled. When DateUtil.compareDate returns
        // 1, a toast is shown and the host is not called.
        if (!startTime.isEmpty() && !endTime.isEmpty() && DateUtil.compareDate(startTime, endTime) == 1) {
            CustomToast.showToast(context,"结束时间必须大于开始时间");
        } else {
            // Example: with nothing touched, the map is projectName "", confirmUserId "", sJobTime
            // "", eJobTime "" and has no status key. After tapping 已确认, status 1 is added as well.
            if(status != -1){
                selectMap.put("status",status);
            }
            selectMap.put("projectName",projectName);
            selectMap.put("confirmUserId",confirmUserId);
            selectMap.put("sJobTime",startTime);
            selectMap.put("eJobTime",endTime);
            onDayReportSureClickInterface.onDayReportSureClick(selectMap);
            // The shared flag is set only after the host callback has returned.
            Constant.DAYREPORT_REFRESH_SELECT_CODE = 1;
        }
    }
    //初始化确认人
    private void initManagerOption() {
        // A new picker is built from the current list, so users loaded after the previous tap
        // appear.
        confirmUserOption = new OptionsPickerView(context);
        confirmUserOption.setPicker(confirmUserList);
        confirmUserOption.setTitle("选择用户");
        confirmUserOption.setCyclic(false);
        // Preselects index 0, the "全部" entry.
        confirmUserOption.setSelectOptions(0);
        confirmUserOption.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // Only the first wheel is used, and options1 indexes confirmUserList. Picking
                // index 0 shows "全部" and resets confirmUserId to "".
                String name = confirmUserList.get(options1).getPickerViewText();
                confirmUserTv.setText(name);
                confirmUserId = confirmUserList.get(options1).getConfirmUserId();
            }
        });
        confirmUserOption.show();
    }

    //显示时间
    private void showDateDialog(final TextView dateTv) {
        // One dialog type serves both date fields. The target TextView is passed in and written on
        // OK, and getAllData later reads the date back from that text.
        final DatePickerDialog dialog = new DatePickerDialog(context, dateTv, true, 3);
        dialog.setOnCancleOnClick(new DatePickerDialog.OnCancleOnClick() {
            @Override
            public void cancleOnClick() {
                // Cancel leaves the field's current text unchanged.
                dialog.dismiss();
            }
        });
        dialog.setOnOkOnClick(new DatePickerDialog.OnOkOnClick() {
            @Override
            public void okOnClick(String dateStr) {
                dateTv.setText(dateStr);//获取时间
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    //http请求 初始化确认人
    private void httpRequest() {
        String url = "http://app.example/gzzapp/dailyConfirm/daily/findDailyConfirmUser";
        // Sends a GET with no parameters. The list changes only when the code is "0" and "data" is
        // present, and onFinish does nothing.
        HttpClient.obtain(context, url, null, new HttpClient.HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                JsonObject jsObject = GsonUtils.structureGson(result);
                // "code" is read as a string, so a numeric 0 and a string "0" both pass the check
                // below.
                String code = jsObject.get("code").getAsString();
                if (code.equals("0")) {
                    if (jsObject.get("data") != null) {
                        String dataStr = jsObject.get("data").toString();
                        ArrayList<ConfirmUser> tempList = gson.fromJson(dataStr, new TypeToken<List<ConfirmUser>>() {
                        }.getType());
                        // Replaces the list with "全部" and these users, so an earlier answer that
                        // arrives late leaves no duplicates. A non-"0" code leaves only that entry.
                        initData();
                        confirmUserList.addAll(tempList);
                    }
                }
            }

            @Override
            public void onFinish() {

            }
        })
                .sendGet();
    }
}
