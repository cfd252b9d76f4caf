/*
 * Collects search filters, a project name and optional start and end dates, and hands them to the
 * host activity when the confirm button is pressed. Date fields are filled through a date picker
 * dialog and cleared by their delete icons. Confirming also sets
 * Constant.DAY_PROGRESS_REFRESH_SEARCH_CODE to 1, which the daily progress list fragment checks in
 * onStart to reload from page 1.
 */
package com.calleto.androidgzz.activity.dayProgress;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calleto.androidgzz.R;
import com.calleto.androidgzz.constant.Constant;
import com.star.dialog.DatePickerDialog;

import java.util.HashMap;
import java.util.Map;

public class DayProgressSelectFragment extends Fragment implements View.OnClickListener {

    private Context context;
    private View view;
    private EditText projectNameEt;
    /**
     * Created once in initViews and passed to the host on every confirm with its three values
     * overwritten, so the receiver gets the same map object each time.
     */
    private Map<String, Object> selectMap;
    private Button sureBtn;
    private OnDayProSureClickInterface onDayProSureClickInterface;
    private ImageView startDeleteIv;
    private ImageView endDeleteIv;
    private TextView startTimeTv;
    private TextView endTimeTv;
    private RelativeLayout startTimeLayout;
    private RelativeLayout endTimeLayout;

    /**
     * Implemented by the host activity to receive the filter map when the confirm button is
     * pressed.
     */
    public interface OnDayProSureClickInterface {
        public void onProSureClick(Map<String, Object> selectMap);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement the callback interface; otherwise attaching fails with a
            // ClassCastException naming the activity.
            onDayProSureClickInterface = (OnDayProSureClickInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSureClickInterface");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once per fragment instance and reused; the cached view is detached from any old
        // parent before being returned, since a view can have only one parent.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_daypro_select, null);
            initViews(view);
        }

        ViewGroup viewGroup = (ViewGroup) view.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(view);
        }
        return view;
    }

    private void initViews(View view) {
        selectMap = new HashMap<>();
        context = getActivity();
        sureBtn = (Button) view.findViewById(R.id.sure_select_btn);
        projectNameEt = (EditText) view.findViewById(R.id.project_name_et);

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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_start_time_layout:
                showDateDialog(startTimeTv);
                break;

            case R.id.start_delete_iv:
                // An empty label makes the start bound an empty string in the next confirm.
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

            default:
                break;
        }
    }

    private void getAllData() {
        // Values are trimmed, so blank fields go to the host as empty strings rather than being
        // left out.
        String projectName = projectNameEt.getText().toString().trim();
        String startTime = startTimeTv.getText().toString().trim();
        String endTime = endTimeTv.getText().toString().trim();

        selectMap.put("projectName", projectName);
        selectMap.put("startTime", startTime);
        selectMap.put("endTime", endTime);

        // Set before calling the host so the flag is already raised when the list fragment next
        // starts.
        Constant.DAY_PROGRESS_REFRESH_SEARCH_CODE = 1;
        onDayProSureClickInterface.onProSureClick(selectMap);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void showDateDialog(final TextView dateTv) {
        final DatePickerDialog datePickerDialog = new DatePickerDialog(context, dateTv, true, 3);

        // Cancel only closes the dialog and keeps the previous text.
        datePickerDialog.setOnCancleOnClick(new DatePickerDialog.OnCancleOnClick() {
            @Override
            public void cancleOnClick() {
                datePickerDialog.dismiss();
            }
        });

        datePickerDialog.setOnOkOnClick(new DatePickerDialog.OnOkOnClick() {
            @Override
            public void okOnClick(String okStr) {
                // The picked date string goes straight into the label that getAllData later reads.
                dateTv.setText(okStr);
                datePickerDialog.dismiss();
            }
        });
        datePickerDialog.show();
    }
}
