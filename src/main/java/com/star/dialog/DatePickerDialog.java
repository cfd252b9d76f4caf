/*
 * Untitled dialog wrapping a DatePicker: the constructor seeds it from the given TextView's text
 * and wires both buttons to caller-set listeners. It neither writes back to that TextView nor
 * dismisses itself; the OK callback gets the formatted date and does either if needed.
 */
package com.star.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;

import com.calleto.androidgzz.R;

import java.util.Locale;

/**
 * 日期选择框：初始为目标 TextView 上的日期（yyyy-MM-dd，空则今天），确定时回传 yyyy-MM-dd。
 * 调用方都传 (true, 3)，即显示年、月、日的完整日期。
 */
public class DatePickerDialog extends Dialog {

    public interface OnOkOnClick {
        void okOnClick(String date);
    }

    public interface OnCancleOnClick {
        void cancleOnClick();
    }

    private OnOkOnClick onOkOnClick;
    private OnCancleOnClick onCancleOnClick;

    public DatePickerDialog(Context context, TextView dateTv, boolean showDay, int fieldCount) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_date_picker);
        final DatePicker picker = (DatePicker) findViewById(R.id.date_picker);
        // Only text splitting into three numeric parts moves the picker: "2024-03-05" becomes
        // updateDate(2024, 2, 5) as months count from 0; anything else leaves the picker's initial
        // date.
        String[] parts = dateTv.getText().toString().trim().split("-");
        if (parts.length == 3) {
            try {
                picker.updateDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
            } catch (NumberFormatException ignored) {
            }
        }
        // Both listeners are called without a null check, so set them before showing the dialog.
        findViewById(R.id.btn_date_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Month goes back to 1-based and zero padding restores yyyy-MM-dd, e.g. 2024, 2, 5
                // gives "2024-03-05".
                onOkOnClick.okOnClick(String.format(Locale.CHINA, "%04d-%02d-%02d",
                        picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
            }
        });
        findViewById(R.id.btn_date_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancleOnClick.cancleOnClick();
            }
        });
    }

    public void setOnOkOnClick(OnOkOnClick onOkOnClick) {
        this.onOkOnClick = onOkOnClick;
    }

    public void setOnCancleOnClick(OnCancleOnClick onCancleOnClick) {
        this.onCancleOnClick = onCancleOnClick;
    }
}
