/*
 * Collects filter criteria for the device check list: serial number, error code, project name and
 * a start and end date chosen from date dialogs. The host activity must implement
 * OnDeChkSureClickInterface, and onAttach casts it or throws. On confirm, getAllData rejects an
 * inverted date range, fills selectMap, sets the shared Constant.DEVICE_CHECK_REFRESH_SEARCH_CODE
 * to 1 and passes the map to the activity. That flag is what makes the list fragment reload in its
 * onStart. An "isShow" argument of "1" hides the project-name field.
 */
package com.calleto.androidgzz.activity.deviceCheck;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calleto.androidgzz.R;
import com.calleto.androidgzz.constant.Constant;
import com.calleto.androidgzz.utils.DateUtil;
import com.calleto.androidgzz.widget.CustomToast;
import com.star.dialog.DatePickerDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 调度--筛选
 */

public class DeviceCheckSelectFragment extends Fragment implements View.OnClickListener {
    private View view;
    private Context context;
    /**
     * Set in onAttach and called when confirm passes validation.
     */
    private OnDeChkSureClickInterface onDeChkSureClickInterface;
    private LinearLayout projectNameLayout;
    private View projectNameDividerView;
    private Button sureBtn;
    private RelativeLayout startTimeLayout, endTimeLayout;
    private TextView startTimeTv, endTimeTv;
    private EditText snEt, projectNameEt, errCodeEt;
    private ImageView startDeleteIv, endDeleteIv;
    /**
     * Created once in initViews and reused on every confirm. All five keys are written each time,
     * as empty strings when a field is blank.
     */
    private Map<String, Object> selectMap;
    private String isShow;

    /**
     * The host activity receives the confirmed filter map through this.
     */
    public interface OnDeChkSureClickInterface{
        public void onChkSureClick(Map<String, Object> selectMap);
    }

    /**
     * 建立与Activity之间的关联
     * @param activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here, with its name in the
            // message.
            onDeChkSureClickInterface = (OnDeChkSureClickInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSureClickInterface");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and listeners are set up only on the first call. Later calls reuse the cached view
        // and keep the entered values.
        if(view == null) {
            view = inflater.inflate(R.layout.fragment_devicecheck_select, null);
            initViews(view);
        }
        // Re-read on each view creation. A missing argument keeps the earlier value.
        if(getArguments() != null) {
            if(getArguments().getString("isShow") != null) {
                isShow = getArguments().getString("isShow");
            }
        }
        initViewData();

        // The cached view is detached from its previous parent before it is returned, since a View
        // may have only one parent.
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        if(viewGroup != null){
            viewGroup.removeView(view);
        }
        return view;
    }

    /**
     * 初始化控件
     * @param view
     */
    private void initViews(View view){
        selectMap = new HashMap<String, Object>();
        context = getActivity();
        snEt = (EditText) view.findViewById(R.id.SN_name_et);
        projectNameEt = (EditText) view.findViewById(R.id.project_name_et);
        projectNameLayout = (LinearLayout) view.findViewById(R.id.project_name_layout);
        projectNameDividerView = view.findViewById(R.id.project_name_view);
        errCodeEt = (EditText) view.findViewById(R.id.err_code_et);
        sureBtn = (Button) view.findViewById(R.id.sure_select_btn);
        startTimeLayout = (RelativeLayout) view.findViewById(R.id.select_start_time_layout);
        endTimeLayout = (RelativeLayout) view.findViewById(R.id.select_end_time_layout);
        startTimeTv = (TextView) view.findViewById(R.id.start_time_tv);
        endTimeTv = (TextView) view.findViewById(R.id.end_time_tv);
        startDeleteIv = (ImageView) view.findViewById(R.id.start_delete_iv);
        endDeleteIv = (ImageView) view.findViewById(R.id.end_delete_iv);

        sureBtn.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        startDeleteIv.setOnClickListener(this);
        endDeleteIv.setOnClickListener(this);
    }

    /**
     * 加载数据
     */
    private void initViewData(){
        // "1" hides both the project-name row and its divider. Any other value, or none, shows
        // them.
        if(isShow != null && isShow.equals("1")) {
            projectNameLayout.setVisibility(View.GONE);
            projectNameDividerView.setVisibility(View.GONE);
        }else{
            projectNameLayout.setVisibility(View.VISIBLE);
            projectNameDividerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.select_start_time_layout:
                showDateDialog(startTimeTv);
                break;
            // The delete icons clear a date, so that bound is sent as an empty string and the
            // range check is skipped.
            case R.id.start_delete_iv:
                startTimeTv.setText("");
                break;
            case R.id.select_end_time_layout:
                showDateDialog(endTimeTv);
                break;
            case R.id.end_delete_iv:
                endTimeTv.setText("");
                break;
            case R.id.sure_select_btn:
                getAllData();
                break;
        }
    }

    /**
     * 获取传入的数据
     */
    private void getAllData(){
        String sn = snEt.getText().toString().trim();
        String errCode = errCodeEt.getText().toString().trim();
        String startTime = startTimeTv.getText().toString().trim();
        String endTime = endTimeTv.getText().toString().trim();
        String projectName = projectNameEt.getText().toString().trim();
        // The dates are compared only when both are set. A result of 1 from DateUtil.compareDate
        // shows the toast and sends nothing.
        if(!startTime.isEmpty() && !endTime.isEmpty() && DateUtil.compareDate(startTime, endTime) == 1){
            CustomToast.showToast(context, "结束时间必须大于开始时间");
        }else {
            selectMap.put("startTime", startTime);
            selectMap.put("endTime", endTime);
            selectMap.put("snNumber", sn);
            selectMap.put("errod", errCode);
            selectMap.put("projectName", projectName);
            // The flag is set before the callback, so the list fragment's next onStart sees it and
            // reloads.
            Constant.DEVICE_CHECK_REFRESH_SEARCH_CODE = 1;
            onDeChkSureClickInterface.onChkSureClick(selectMap);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 日期dialog
     * @param dateTv
     */
    private void showDateDialog(final TextView dateTv) {
        // The target TextView is passed in. The OK handler writes the chosen date string into it,
        // and getAllData reads it back from there.
        final DatePickerDialog datePickerDialog = new DatePickerDialog(context, dateTv, true, 3);

        datePickerDialog.setOnCancleOnClick(new DatePickerDialog.OnCancleOnClick() {
            @Override
            public void cancleOnClick() {
                // Cancel only closes the dialog and leaves the previous date text unchanged.
                datePickerDialog.dismiss();
            }
        });
        datePickerDialog.setOnOkOnClick(new DatePickerDialog.OnOkOnClick() {
            @Override
            public void okOnClick(String date) {
                dateTv.setText(date);
                datePickerDialog.dismiss();
            }
        });
        datePickerDialog.show();
    }
}
