/*
 * Fills the rows of the day report list and keeps at most one swipe row open, in the same way as
 * the user list. The swipe delegate closes the rows recorded in mOpenedSil before a row opens and
 * then records the opened row; a row that closes removes itself. Taps on detail, confirm and the
 * row content go to the adapter's item-child click listener. The row text comes from
 * DayReportEditListAdapter.fillReport.
 */
package com.calleto.androidgzz.adapter.dayReport;

import android.content.Context;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import cn.bingoogolapple.swipeitemlayout.BGASwipeItemLayout;

import com.calleto.androidgzz.R;
import com.calleto.androidgzz.entity.DayReport;

import java.util.ArrayList;
import java.util.List;

/**
 * 日报列表，左滑显示 详情/确认；同一时间只保持一行打开
 */
public class DayReportListAdapter extends BGAAdapterViewAdapter<DayReport> {

    /**
     * 当前打开的滑动行
     */
    public List<BGASwipeItemLayout> mOpenedSil = new ArrayList<>();

    public DayReportListAdapter(Context context) {
        super(context, R.layout.item_day_report_list);
    }

    @Override
    protected void setItemChildListener(BGAViewHolderHelper viewHolderHelper) {
        BGASwipeItemLayout swipeItemLayout = viewHolderHelper.getView(R.id.sil_item_swipe_root);
        swipeItemLayout.setDelegate(new BGASwipeItemLayout.BGASwipeItemLayoutDelegate() {
            @Override
            public void onBGASwipeItemLayoutOpened(BGASwipeItemLayout swipeItemLayout) {
                // 先关闭其它行再记录当前行
                closeOpenedSwipeItemLayoutWithAnim();
                // After the others are closed, the list holds only this row.
                mOpenedSil.add(swipeItemLayout);
            }

            @Override
            public void onBGASwipeItemLayoutClosed(BGASwipeItemLayout swipeItemLayout) {
                // Removing a row that was never recorded leaves the list unchanged.
                mOpenedSil.remove(swipeItemLayout);
            }

            @Override
            public void onBGASwipeItemLayoutStartOpen(BGASwipeItemLayout swipeItemLayout) {
                // Closing the other rows when a swipe starts keeps two rows from appearing open
                // together.
                closeOpenedSwipeItemLayoutWithAnim();
            }
        });
        // Clicks on these three children reach the listener set on the adapter.
        viewHolderHelper.setItemChildClickListener(R.id.tv_item_swipe_detail);
        viewHolderHelper.setItemChildClickListener(R.id.tv_item_swipe_sure);
        viewHolderHelper.setItemChildClickListener(R.id.content_layout);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, DayReport model) {
        DayReportEditListAdapter.fillReport(helper, model);
    }

    /**
     * 带动画关闭所有打开的行
     */
    public void closeOpenedSwipeItemLayoutWithAnim() {
        // Closes each recorded row, then empties the list.
        for (BGASwipeItemLayout sil : mOpenedSil) {
            sil.closeWithAnim();
        }
        mOpenedSil.clear();
    }
}
