/*
 * Filter form for the device use list with four fields: project name, SN (sent as ssID), and a
 * start and an end count. Confirming copies the trimmed texts into filterMap. If the end count is
 * not below the start count, it sets the shared DEVICE_USE_INFO_REFRESH_SEARCH_CODE to 1 and
 * passes the map to the host activity, which onAttach requires to implement
 * OnDeUeInSureClickInterface. The list fragment reloads on its next onStart when that code is
 * positive.
 */
package com.calleto.androidgzz.activity.deviceUseInfo;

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

import com.calleto.androidgzz.R;
import com.calleto.androidgzz.constant.Constant;
import com.calleto.androidgzz.utils.Utils;
import com.calleto.androidgzz.widget.CustomToast;

import java.util.HashMap;
import java.util.Map;

public class DeviceUseInfoSelectFragment extends Fragment implements View.OnClickListener {
    private Context context;
    private View view;
    private EditText projectNameEt;
    private EditText SNNameEt;
    private EditText startTimesEt;
    private EditText endTimesEt;
    private Button sureBtn;
    private Map<String, Object> filterMap = new HashMap<>();

    public DeviceUseInfoSelectFragment() {
        // Required empty public constructor
    }
    private OnDeUeInSureClickInterface onDeUeInSureClickInterface;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time, so the host must implement the interface before this
            // fragment is added.
            onDeUeInSureClickInterface = (OnDeUeInSureClickInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSureClickInterface");
        }
    }
    public interface OnDeUeInSureClickInterface {
        public void onDeUeInSureClick(Map<String, Object> filterMap);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused; it is detached from its previous parent below because a view
        // can have only one parent.
        if(view == null){
            view = inflater.inflate(R.layout.pop_deviceuseinfo_filter, null);
            initViews(view);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if(parent != null){
            parent.removeView(view);
        }
        return view;
    }
    private void initViews(View view){
        this.context=getActivity();
        projectNameEt = (EditText) view.findViewById(R.id.project_name_et);
        SNNameEt = (EditText) view.findViewById(R.id.SN_name_et);
        startTimesEt = (EditText) view.findViewById(R.id.start_times_et);
        endTimesEt = (EditText) view.findViewById(R.id.end_times_et);
        sureBtn = (Button) view.findViewById(R.id.sure_select_btn);
        sureBtn.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sure_select_btn:
                getAllData();
                break;
        }
    }
    //获取数据
    private void getAllData(){
        // Values are stored before the check, so a rejected confirm still leaves them in
        // filterMap; the same map instance is handed over on every confirm.
        filterMap.put("projectName",projectNameEt.getText().toString().trim());
        filterMap.put("ssID",SNNameEt.getText().toString().trim());
        filterMap.put("startTime",startTimesEt.getText().toString().trim());
        filterMap.put("endTime",endTimesEt.getText().toString().trim());
        int startTimes = Utils.StringToInt(startTimesEt.getText().toString().trim());
        int endTimes = Utils.StringToInt(endTimesEt.getText().toString().trim());
        // Equal counts pass. For example, start 5 and end 3 only shows a toast, and nothing is
        // sent.
        if(endTimes < startTimes){
            CustomToast.showToast(context,"结束次数必须大于开始次数");
        }else{
            // Set before the callback so the list fragment sees it on its next onStart.
            Constant.DEVICE_USE_INFO_REFRESH_SEARCH_CODE = 1;
            onDeUeInSureClickInterface.onDeUeInSureClick(filterMap);
        }
    }
}
