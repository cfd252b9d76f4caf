// Stand-in for the Android-PickerView library (com.bigkoo.pickerview): a bottom dialog with one
// wheel (NumberPicker) or two linked wheels, "取消" and "确定". Built in code (a library has no app R).
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub is a Dialog, so tests can reach it through the latest dialog; the library's picker of
 * this API is, by default, a view added over the activity's content rather than a Dialog.
 */
public class OptionsPickerView<T> extends Dialog {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final TextView titleTv;
    private final NumberPicker wheel1;
    private final NumberPicker wheel2;
    private ArrayList<ArrayList<T>> items2;
    private boolean linkage;
    private boolean cyclic1, cyclic2;
    private OnOptionsSelectListener listener;

    public OptionsPickerView(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.parseColor("#EEEEEE"));
        Button cancel = button(context, "取消", "cancel");
        cancel.setOnClickListener(v -> dismiss());
        titleTv = new TextView(context);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setTextColor(Color.BLACK);
        titleTv.setTextSize(16);
        Button submit = button(context, "确定", "submit");
        submit.setOnClickListener(v -> submit());
        bar.addView(cancel);
        bar.addView(titleTv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        // setValue 也要联动第二列（测试或代码直接设值时不会触发 OnValueChangeListener）
        wheel1 = new NumberPicker(context) {
            @Override
            public void setValue(int value) {
                super.setValue(value);
                fillSecond();
            }
        };
        wheel1.setOnValueChangedListener((p, oldVal, newVal) -> fillSecond());
        wheel2 = new NumberPicker(context);
        wheel1.setTag("options1");
        wheel2.setTag("options2");
        wheel2.setVisibility(View.GONE);
        wheels.addView(wheel1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(wheel2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(wheels);

        setContentView(root);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static Button button(Context context, String text, String tag) {
        Button b = new Button(context);
        b.setText(text);
        b.setTag(tag);
        b.setTextColor(Color.parseColor("#3F51B5"));
        b.setBackgroundColor(Color.TRANSPARENT);
        return b;
    }

    // 确定：回调所选下标（单列时第二个为 0，第三个总为 0）并关闭
    private void submit() {
        if (listener != null) {
            listener.onOptionsSelect(wheel1.getValue(), wheel2.getVisibility() == View.VISIBLE ? wheel2.getValue() : 0, 0);
        }
        dismiss();
    }

    public void setPicker(ArrayList<T> options1Items) {
        setPicker(options1Items, null, false);
    }

    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items, boolean linkage) {
        this.items2 = options2Items;
        this.linkage = linkage;
        wheel2.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        fill(wheel1, options1Items, cyclic1);
        fillSecond();
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    public void setCyclic(boolean cyclic) {
        setCyclic(cyclic, cyclic, cyclic);
    }

    /**
     * cyclic3 is dropped because this stub has only two wheels, while the library's picker
     * supports a third linked column.
     */
    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        this.cyclic1 = cyclic1;
        this.cyclic2 = cyclic2;
        wheel1.setWrapSelectorWheel(cyclic1);
        wheel2.setWrapSelectorWheel(cyclic2);
    }

    public void setSelectOptions(int option1) {
        wheel1.setValue(option1);
    }

    public void setSelectOptions(int option1, int option2) {
        wheel1.setValue(option1);
        wheel2.setValue(option2);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    // 第二列显示第一列所选项对应的列表
    private void fillSecond() {
        if (items2 == null || wheel2 == null) {
            return;
        }
        int i = linkage ? wheel1.getValue() : 0;
        fill(wheel2, i < items2.size() ? items2.get(i) : null, cyclic2);
        wheel2.setValue(0);
    }

    private void fill(NumberPicker wheel, List<T> items, boolean cyclic) {
        int n = items == null ? 0 : items.size();
        String[] texts = new String[Math.max(n, 1)];
        texts[0] = "";
        for (int i = 0; i < n; i++) {
            T item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setWrapSelectorWheel(cyclic);
    }
}
