/*
 * Shows daily progress: each row holds a date and a text block with one line per project giving
 * its check-finished count.
 */
package com.calleto.androidgzz.adapter.dayProgress;

import android.content.Context;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calleto.androidgzz.R;
import com.calleto.androidgzz.entity.DayProgress;
import com.calleto.androidgzz.entity.DayProgressTotal;

/**
 * 每日进度：一行一个日期，下面每个项目一行显示检测完成数
 */
public class DayProgressListAdapter extends BGAAdapterViewAdapter<DayProgressTotal> {

    public DayProgressListAdapter(Context context) {
        super(context, R.layout.item_day_progress);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, DayProgressTotal model) {
        helper.setText(R.id.job_time_tv, model.jobTime);
        // Lines are joined with newlines, so two projects give "A    检测完成：3\nB    检测完成：5"; a null
        // data list leaves the block empty.
        StringBuilder sb = new StringBuilder();
        if (model.data != null) {
            for (DayProgress dayProgress : model.data) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(dayProgress.projectName).append("    检测完成：").append(dayProgress.checkFinishNum);
            }
        }
        helper.setText(R.id.data_tv, sb);
    }
}
