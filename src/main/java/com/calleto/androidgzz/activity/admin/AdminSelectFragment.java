/*
 * Collects staff search criteria (account, phone number and an optional state) and passes them to
 * the host activity. onAttach requires the activity to implement OnAdminClickInterface. The
 * confirm button builds filterMap from the inputs, sets the shared search code so the list reloads
 * on its next start, and calls onAdminClick. The radio group listener keeps state in step with the
 * selected button.
 */
package com.calleto.androidgzz.activity.admin;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calleto.androidgzz.R;
import com.calleto.androidgzz.activity.main.MainActivity;
import com.calleto.androidgzz.constant.Constant;

import java.util.HashMap;
import java.util.Map;

public class AdminSelectFragment extends Fragment implements View.OnClickListener {
    EditText etAdminNumber;
    EditText etPhoneNumber;
    RadioButton rbAll;
    RadioButton rbOpen;
    RadioButton rbClose;
    RadioGroup rgState;
    Button btnConfirm;

    private MainActivity context;
    private Map<String, Object> filterMap;


    /**
     * -1 means all states and is left out of the filter; the open button sets 0 and the close
     * button sets 1.
     */
    private int state = -1;//员工状态

    /**
     * Inflated once and detached from any previous parent before reuse, so entered values survive
     * view re-creation.
     */
    private View view;
    private OnAdminClickInterface onAdminClickInterface;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time if the host lacks the callback, rather than later when confirm is
        // pressed.
        try {
            onAdminClickInterface = (OnAdminClickInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSureClickInterface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_admin_filter, null);
            initView();
            initData();
            // The host must be a MainActivity; any other activity makes this cast throw.
            context = (MainActivity) getActivity();
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * Restores the inputs to their defaults, with state back to -1 to match the "all" button.
     */
    private void clearViews() {
        etAdminNumber.setText("");
        etPhoneNumber.setText("");
        rbAll.setChecked(true);
        rbOpen.setChecked(false);
        rbClose.setChecked(false);

        state = -1;
    }

    private void initView() {
        etAdminNumber = (EditText) view.findViewById(R.id.et_admin_number);
        etPhoneNumber = (EditText) view.findViewById(R.id.et_phone_number);
        rbAll = (RadioButton) view.findViewById(R.id.rb_all);
        rbOpen = (RadioButton) view.findViewById(R.id.rb_open);
        rbClose = (RadioButton) view.findViewById(R.id.rb_close);
        rgState = (RadioGroup) view.findViewById(R.id.rg_state);
        btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        // filterMap is created once and reused, so the same map object is passed to the callback
        // on each confirm.
        filterMap = new HashMap<>();
        rgState.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (R.id.rb_all == checkedId) {
                    state = -1;
                } else if (R.id.rb_open == checkedId) {
                    state = 0;
                } else if (R.id.rb_close == checkedId) {
                    state = 1;
                }
            }
        });
    }


    private void initData() {
        btnConfirm.setOnClickListener(this);
    }

    public interface OnAdminClickInterface {
        public void onAdminClick(Map<String, Object> filterMap);
    }

    public void submitData() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                filterMap.clear();  //清空一下原有的内容，保证其唯一性
                String etAdminNumberStr = etAdminNumber.getText().toString().trim();
                String etPhoneNumberStr = etPhoneNumber.getText().toString().trim();

                // Empty fields are still put in as empty strings, so userName and mobileNo are
                // always present; for example, input of only spaces trims to "".
                filterMap.put("userName", etAdminNumberStr);     //用户账号
                filterMap.put("mobileNo", etPhoneNumberStr);     //电话号码

                // With "all" selected the state key is absent, since the clear above removed any
                // earlier value.
                if (state != -1) {
                    filterMap.put("state", state);     //员工状态
                }
                // A positive code makes the list fragment's onStart restart from page 1.
                Constant.ADMIN_REFRESH_SEARCH_CODE = 1;        //点击了搜索并且确定
                onAdminClickInterface.onAdminClick(filterMap);
                break;
        }
    }
}
