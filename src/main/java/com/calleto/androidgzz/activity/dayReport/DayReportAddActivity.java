/*
 * Shows one daily report passed in the intent and posts the edited report back to the server. The
 * report opens read-only when the "flag" extra is "1" and is editable otherwise. While editing,
 * typing the day's finished count recomputes the "other finished" and "not finished" counts from
 * the stored report, and saving refuses negative results. A successful save sets
 * Constant.DAYREPORT_REFRESH_UPDATE_CODE to 1 and closes the screen. Confirmed reports, and users
 * whose role string holds neither 3 nor 4, get a greyed save button that does not respond.
 */
package com.calleto.androidgzz.activity.dayReport;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calleto.androidgzz.R;
import com.calleto.androidgzz.constant.Constant;
import com.calleto.androidgzz.entity.DayReport;
import com.calleto.androidgzz.utils.GsonUtils;
import com.calleto.androidgzz.utils.HttpClient;
import com.calleto.androidgzz.utils.Utils;
import com.calleto.androidgzz.widget.CustomToast;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.star.dialog.DatePickerDialog;

import java.util.HashMap;
import java.util.Map;

public class DayReportAddActivity extends Activity implements View.OnClickListener {
    private Context context;
    private ImageView backIv;
    private TextView titleTv;
    private Button saveBtn;

    private TextView totalNumTv;
    private EditText hasFinishNumEt;
    private EditText markEt;
    private TextView projectNameTv;
    private TextView workDateTv;
    private TextView hasTestNumTv;
    private TextView otherFinishNumTv;
    private TextView noFinishNumTv;
    private TextView statusTv;

    private RelativeLayout workDateLayout;
    /**
     * Holds "1" for read-only viewing; any other value means editing. changeStatus switches it
     * from "1" to "2".
     */
    private String flag;
    /**
     * Read from the intent in onCreate and required: initViewsData and the text watcher
     * dereference it without checks.
     */
    private DayReport dayReport;
    private Map<String, Object> paramsMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dayreport_add);
        // Intent data is read first because initViewsData needs both flag and dayReport, and the
        // views must be found before they are filled.
        initData();
        initViews();
        initViewsData();
    }

    private void initData() {
        flag = getIntent().getStringExtra("flag");
        dayReport = (DayReport) getIntent().getSerializableExtra("dayReport");
    }

    private void initViews() {
        context = this;

        backIv = (ImageView) findViewById(R.id.back_iv);
        saveBtn = (Button) findViewById(R.id.save_btn);
        titleTv = (TextView) findViewById(R.id.title_tv);

        projectNameTv = (TextView) findViewById(R.id.project_name_tv);
        workDateTv = (TextView) findViewById(R.id.work_date_tv);
        workDateLayout = (RelativeLayout) findViewById(R.id.work_date_layout);
        totalNumTv = (TextView) findViewById(R.id.total_tv);
        hasFinishNumEt = (EditText) findViewById(R.id.has_finish_num_tv);
        hasTestNumTv = (TextView) findViewById(R.id.has_test_num_et);
        otherFinishNumTv = (TextView) findViewById(R.id.other_finish_num_et);
        noFinishNumTv = (TextView) findViewById(R.id.no_finish_num_tv);
        statusTv = (TextView) findViewById(R.id.status_tv);
        markEt = (EditText) findViewById(R.id.mark_et);

        backIv.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        workDateLayout.setOnClickListener(this);
        // Only the finished count is watched; the other and not-finished counts are derived from
        // it.
        hasFinishNumEt.addTextChangedListener(new TextWatherLinster(hasFinishNumEt));
    }

    private void initViewsData() {
        // initViewsData runs again when 修改 switches to editing, so both branches set every
        // editable state explicitly.
        if (flag.equals("1")) {
            titleTv.setText("日报详情");
            saveBtn.setText("修改");
            workDateLayout.setClickable(false);
            markEt.setEnabled(false);
            hasFinishNumEt.setEnabled(false);
        } else {
            titleTv.setText("修改日报");
            saveBtn.setText("保存");
            workDateLayout.setClickable(true);
            markEt.setEnabled(true);
            hasFinishNumEt.setEnabled(true);

            projectNameTv.setTextColor(context.getResources().getColor(R.color.sys_light_grey_color));
            workDateTv.setTextColor(context.getResources().getColor(R.color.sys_light_grey_color));
            totalNumTv.setTextColor(context.getResources().getColor(R.color.sys_light_grey_color));
            hasFinishNumEt.setTextColor(context.getResources().getColor(R.color.sys_grey_color));
            hasTestNumTv.setTextColor(context.getResources().getColor(R.color.sys_light_grey_color));
            otherFinishNumTv.setTextColor(context.getResources().getColor(R.color.sys_light_grey_color));
            noFinishNumTv.setTextColor(context.getResources().getColor(R.color.sys_light_grey_color));
            markEt.setTextColor(context.getResources().getColor(R.color.sys_grey_color));
            statusTv.setTextColor(context.getResources().getColor(R.color.sys_light_grey_color));

        }

        projectNameTv.setText(dayReport.projectName);
        // Keeps only the part before the first space, so a date followed by a time shows just the
        // date.
        workDateTv.setText(dayReport.jobTime.split(" ")[0]);
        totalNumTv.setText(dayReport.pileTotalNum);
        // Setting this text fires the watcher, but the two lines below then overwrite its results
        // with the stored values, so the derived counts match the report until the user types.
        hasFinishNumEt.setText(dayReport.curFinishNum);
        hasTestNumTv.setText(dayReport.checkFinishNum);
        otherFinishNumTv.setText(dayReport.otherFinishTotalNum);
        noFinishNumTv.setText(dayReport.noFinishNum);
        markEt.setText(dayReport.description);

        // A status of "1" marks a confirmed report, which is shown as such and whose save button
        // no longer responds, so it cannot be switched to editing.
        if (dayReport.status.equals("1")) {
            statusTv.setText("确认");
            saveBtn.setClickable(false);
            saveBtn.setBackground(context.getResources().getDrawable(R.drawable.bottom_light_grey));
        } else {
            statusTv.setText("未确认");
        }

        // Only roles 3 and 4 may edit the report
        if (!Constant.roleStr.contains("3") && !Constant.roleStr.contains("4")) {
            saveBtn.setClickable(false);
            saveBtn.setBackground(context.getResources().getDrawable(R.drawable.bottom_light_grey));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;

            case R.id.save_btn:
                changeStatus();
                break;

            case R.id.work_date_layout:
                showDateDialog(workDateTv);
                break;

            default:
                break;
        }
    }

    private void changeStatus() {
        // The edit check comes before the switch below, so the first click in read-only mode only
        // enables editing and sends nothing. Any flag but "1" edits.
        if (!flag.equals("1")) {
            // Both checks read the derived values the watcher last wrote. For example, 3 typed as
            // finished with 4 already tested gives -1 other finished, and the save stops here.
            String otherFinishNumStr = otherFinishNumTv.getText().toString().trim();
            int otherFinishNum = Utils.StringToInt(otherFinishNumStr);
            if (otherFinishNum < 0) {
                CustomToast.showToast(context, "当天完成桩总数不能小于当天检测完成桩总数");
                return;
            }

            // Negative when more were typed as finished than the report's finished and unfinished
            // counts together; for example, 60 typed against 10 plus 40 gives -10.
            String noFinishNumStr = noFinishNumTv.getText().toString().trim();
            int noFinishNum = Utils.StringToInt(noFinishNumStr);
            if (noFinishNum < 0) {
                CustomToast.showToast(context, "桩总数不能小于当天完成桩总数");
                return;
            }
            // The request is asynchronous, so the screen stays open until a successful response
            // closes it.
            httpRequest();
        }

        // Only the switch to editing reloads the views; a save keeps what was typed while its
        // request is pending or after it fails.
        if (flag.equals("1")) {
            flag = "2";
            initViewsData();
        }
    }

    private void showDateDialog(final TextView dateTv) {
        final DatePickerDialog datePickerDialog = new DatePickerDialog(context, dateTv, true, 3);
        datePickerDialog.setOnCancleOnClick(new DatePickerDialog.OnCancleOnClick() {
            @Override
            public void cancleOnClick() {
                datePickerDialog.dismiss();
            }
        });
        datePickerDialog.setOnOkOnClick(new DatePickerDialog.OnOkOnClick() {
            @Override
            public void okOnClick(String okStr) {
                dateTv.setText(okStr);
                datePickerDialog.dismiss();
            }
        });
        datePickerDialog.show();
    }

    private void httpRequest() {
        // The report id and project id come from the intent object; the counts, description and
        // work date are read from the views as currently displayed.
        paramsMap.put("id", dayReport.dailyId);
        paramsMap.put("constructProjectId", dayReport.projectId);

        paramsMap.put("pileTotalNum", totalNumTv.getText().toString().trim());
        paramsMap.put("checkFinishNum", hasTestNumTv.getText().toString().trim());
        paramsMap.put("otherFinishNum", otherFinishNumTv.getText().toString().trim());
        paramsMap.put("noFinishNum", noFinishNumTv.getText().toString().trim());
        // The status is sent back unchanged; this screen has no control for it.
        paramsMap.put("status", dayReport.status);
        paramsMap.put("description", markEt.getText().toString().trim());
        paramsMap.put("jobTime", workDateTv.getText().toString().trim());

        HttpClient.obtain(context, "http://server.example/gzzapp/dailyConfirm/daily/updateDaily", paramsMap, new HttpClient.HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                JsonObject jsObject = GsonUtils.structureGson(result);
                String code = jsObject.get("code").getAsString();

                String msg = "";
                if (jsObject.get("msg") != null)
                    msg = jsObject.get("msg").getAsString();

                if (code.equals("0")) {
                    // Sets the shared update flag before closing; the server message is shown on
                    // success and failure alike.
                    Constant.DAYREPORT_REFRESH_UPDATE_CODE = 1;
                    finish();
                }
                CustomToast.showToast(context, msg);
            }

            @Override
            public void onFinish() {

            }
        }).sendPost();
    }

    /**
     * Recomputes the derived counts after each edit of the finished count. With stored
     * curFinishNum 10 and noFinishNum 40, 4 tested and 15 typed, other finished becomes 15 - 4 =
     * 11 and not finished 10 + 40 - 15 = 35.
     */
    class TextWatherLinster implements TextWatcher {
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
         * Refreshes the cached counts from the views before each recomputation.
         */
        private void getEdittextStr() {
            String totalStr = totalNumTv.getText().toString().trim();
            totalNum = Utils.StringToInt(totalStr);

            String hasTestStr = hasTestNumTv.getText().toString().trim();
            hasTestNum = Utils.StringToInt(hasTestStr);

            String hasFinishNumStr = hasFinishNumEt.getText().toString().trim();
            hasFinishNum = Utils.StringToInt(hasFinishNumStr);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            getEdittextStr();
            otherFinishNum = hasFinishNum - hasTestNum;
            // Uses the report's stored counts, not the current views, so finished plus
            // not-finished stays equal to the sum the report was opened with.
            noFinishNum = Utils.StringToInt(dayReport.curFinishNum) + Utils.StringToInt(dayReport.noFinishNum) - hasFinishNum;
            otherFinishNumTv.setText(otherFinishNum + "");
            noFinishNumTv.setText(noFinishNum + "");
        }
    }
}
