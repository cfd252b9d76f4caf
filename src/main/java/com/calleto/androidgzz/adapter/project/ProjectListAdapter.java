/*
 * Binds Project rows into swipeable list items that show the same fields, colored status label and
 * expandable bottom section as the edit list. It also keeps a shared list of swipe layouts that
 * are currently open. When a row starts opening or finishes opening, every other open row is first
 * closed with animation. Only the newly opened row is then recorded, and it is removed again when
 * it closes. Tapping a row's bottom section also closes every open row, and the close method is
 * public so code outside the adapter can close them too.
 */
package com.calleto.androidgzz.adapter.project;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import cn.bingoogolapple.swipeitemlayout.BGASwipeItemLayout;

import com.calleto.androidgzz.R;
import com.calleto.androidgzz.entity.Project;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows use the item_project_list layout, whose root is a BGASwipeItemLayout exposing delete and
 * detail actions.
 */
public class ProjectListAdapter extends BGAAdapterViewAdapter<Project> {

    private int selectPosition = 0;


    /**
     * Holds the swipe layouts currently open. Opening adds one, closing removes it, and
     * closeOpenedSwipeItemLayoutWithAnim empties it, so normally at most the most recently opened
     * row stays here.
     */
    public List<BGASwipeItemLayout> mOpenedSil = new ArrayList<>();


    /**
     * Used only to resolve the status label colors from resources.
     */
    private Context context;

    public ProjectListAdapter(Context context) {
        super(context, R.layout.item_project_list);
        this.context = context;
    }


    /**
     * Installs the swipe delegate on the row's root layout and registers the swipe actions and
     * content views for item-child clicks.
     */
    @Override
    protected void setItemChildListener(BGAViewHolderHelper viewHolderHelper) {
        BGASwipeItemLayout swipeItemLayout = viewHolderHelper.getView(R.id.sil_item_swipe_root);
        swipeItemLayout.setDelegate(new BGASwipeItemLayout.BGASwipeItemLayoutDelegate() {
            @Override
            public void onBGASwipeItemLayoutOpened(BGASwipeItemLayout swipeItemLayout) {
                // Other rows are closed before this one is added, so clearing the list cannot drop
                // the row that just opened.
                closeOpenedSwipeItemLayoutWithAnim();
                mOpenedSil.add(swipeItemLayout);
            }

            @Override
            public void onBGASwipeItemLayoutClosed(BGASwipeItemLayout swipeItemLayout) {
                // A row closed by the user's swipe leaves the list here, so a later close pass
                // does not animate it again.
                mOpenedSil.remove(swipeItemLayout);
            }

            @Override
            public void onBGASwipeItemLayoutStartOpen(BGASwipeItemLayout swipeItemLayout) {
                // Closing others as soon as a swipe begins keeps two rows from showing their
                // actions at the same time during the gesture.
                closeOpenedSwipeItemLayoutWithAnim();
            }
        });
        viewHolderHelper.setItemChildClickListener(R.id.tv_item_swipe_delete);
        viewHolderHelper.setItemChildClickListener(R.id.tv_item_swipe_detail);
        viewHolderHelper.setItemChildClickListener(R.id.content_layout);

        viewHolderHelper.setItemChildClickListener(R.id.device_total_tv);
        viewHolderHelper.setItemChildClickListener(R.id.detail_tv);

        viewHolderHelper.setItemChildClickListener(R.id.top_layout);
    }

    /**
     * Every view is set on each call because row views are reused across positions.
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
        // Starts empty, so an unmatched status leaves the total followed only by two spaces;
        // status must be non-null for the equals calls below.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (model.status.equals("0")) {
            String str = "(施工)";
            //设置部分文字颜色
            builder = new SpannableStringBuilder(str);
            //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.sys_green_color));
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
        // For pileTotalNum 5 and status "2" the view reads "5  (完工)" with the label in grey;
        // setText first clears the previous row's text.
        totalNumTv.setText(model.pileTotalNum + "  ");
        totalNumTv.append(builder);
        LinearLayout bottomLayout = (LinearLayout) helper.getConvertView().findViewById(R.id.bottom_layout);
        RelativeLayout layout = helper.getConvertView().findViewById(R.id.top_layout);

        // GONE removes the collapsed section from layout so the row shrinks.
        if (model.isOpen) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }


        // A tap on the bottom section closes all open swipe rows and does nothing else.
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeOpenedSwipeItemLayoutWithAnim();
            }
        });

    }

    /**
     * Each tracked row is animated closed, then the list is cleared, so it is empty afterwards
     * even if no close callback has fired yet.
     */
    public void closeOpenedSwipeItemLayoutWithAnim() {
        for (BGASwipeItemLayout sil : mOpenedSil) {
            sil.closeWithAnim();
        }
        mOpenedSil.clear();
    }


}
