/*
 * Binds Project rows into an editable list layout, showing names, counts, device health and a
 * colored status label after the total. It also sets each row's check icon and expandable bottom
 * section from the model's isSelect and isOpen flags. Taps on the check area go to an
 * OnCheckClickListener given at construction. Taps on the top layout, device total and detail
 * views are registered with the base adapter's item-child click mechanism.
 */
package com.calleto.androidgzz.adapter.project;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calleto.androidgzz.R;
import com.calleto.androidgzz.entity.Project;

/**
 * The row layout is item_project_list_edit, and the base adapter calls fillData once for each
 * visible position.
 */
public class ProjectEditListAdapter extends BGAAdapterViewAdapter<Project> {

    private int selectPosition = -1;

    /**
     * Receives the Project whose check area was tapped; it is set once in the constructor and used
     * by every bound row.
     */
    private OnCheckClickListener onCheckClickListener;

    /**
     * Both arguments are stored for later binding, and the layout id is handed to the base adapter
     * to inflate rows.
     */
    public ProjectEditListAdapter(Context context, OnCheckClickListener onCheckClickListener) {
        super(context, R.layout.item_project_list_edit);
        this.context = context;
        this.onCheckClickListener = onCheckClickListener;
    }


    /**
     * Used only to resolve the status label colors from resources.
     */
    private Context context;

    /**
     * Registers these child view ids so that clicks on them go through the base adapter's
     * item-child click listener instead of being handled here.
     */
    @Override
    protected void setItemChildListener(BGAViewHolderHelper viewHolderHelper) {
        viewHolderHelper.setItemChildClickListener(R.id.top_layout);
        viewHolderHelper.setItemChildClickListener(R.id.device_total_tv);
        viewHolderHelper.setItemChildClickListener(R.id.detail_tv);
    }

    /**
     * Every view is set on each call, because the base adapter reuses row views for different
     * positions and any view left untouched would keep the previous item's content.
     */
    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, final Project model) {
        helper.setText(R.id.project_name_tv, model.name);
        helper.setText(R.id.manager_name_tv, model.manageData.userName);
        helper.setText(R.id.no_finish_num_tv, model.noFinishNum);
        helper.setText(R.id.has_check_finish_num_tv, model.checkFinishNum);
        helper.setText(R.id.other_finish_num_tv, model.otherFinishNum);
        helper.setText(R.id.time_tv, model.lastCalTime);
        // With normalCount 3 and abnormalCount 1 this shows "正常：3台 异常：1台".
        helper.setText(R.id.decive_status_tv, "正常：" + model.deviceStatus.normalCount + "台 异常：" + model.deviceStatus.abnormalCount + "台");


        TextView workingStatusTv = (TextView) helper.getConvertView().findViewById(R.id.woking_status_tv);
        TextView totalNumTv = (TextView) helper.getConvertView().findViewById(R.id.total_num_tv);
        // Starts empty, so a status other than "0", "1" or "2" appends nothing after the total.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // status must be non-null, or equals is called on null and throws; each matching branch
        // replaces builder with a one-label span.
        if (model.status.equals("0")) {
            String str = "(施工)";
            //设置部分文字颜色
            builder = new SpannableStringBuilder(str);
            //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.sys_green_color));
            // The span covers the whole label, so only the parenthesized status text is colored.
            builder.setSpan(foregroundColorSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (model.status.equals("1")) {
            String str = "(暂停)";
            //设置部分文字颜色
            builder = new SpannableStringBuilder(str);
            //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.sys_red_color));
            builder.setSpan(foregroundColorSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        if (model.status.equals("2")) {
            String str = "(完工)";
            //设置部分文字颜色
            builder = new SpannableStringBuilder(str);
            //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.sys_grey_color));
            builder.setSpan(foregroundColorSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // setText clears the previous row's text, then the colored label is appended. For
        // pileTotalNum 12 and status "1" the view reads "12  (暂停)" with the label in red.
        totalNumTv.setText(model.pileTotalNum + "  ");
        totalNumTv.append(builder);
        RelativeLayout layout = helper.getConvertView().findViewById(R.id.top_layout);
        LinearLayout bottomLayout = (LinearLayout) helper.getConvertView().findViewById(R.id.bottom_layout);
        ImageView checkIv = (ImageView) helper.getConvertView().findViewById(R.id.check_iv);
        RelativeLayout checkLayout = (RelativeLayout) helper.getConvertView().findViewById(R.id.check_layout);

        // Both states are set explicitly so a reused row never keeps another item's selection.
        if (model.isSelect) {
            checkIv.setSelected(true);
        } else {
            checkIv.setSelected(false);
        }

        // GONE rather than INVISIBLE, so a collapsed section takes no space in the row.
        if (model.isOpen) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }


        // A new listener is attached on every bind and captures this call's model, which is why
        // model is final; the row always reports the item it currently shows.
        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckClickListener.onCheckClick(model);
            }
        });


    }


    public interface OnCheckClickListener {
        void onCheckClick(Project project);
    }
}
