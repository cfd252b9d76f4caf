/*
 * Shows day reports in selection mode. The row text comes from fillReport, which
 * DayReportListAdapter also uses, and the check icon mirrors each report's isSelect flag.
 */
package com.calleto.androidgzz.adapter.dayReport;

import android.content.Context;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calleto.androidgzz.R;
import com.calleto.androidgzz.entity.DayReport;

/**
 * 可选择的日报列表，勾选状态来自 isSelect，选择由 ListView 的条目点击完成
 */
public class DayReportEditListAdapter extends BGAAdapterViewAdapter<DayReport> {

    public DayReportEditListAdapter(Context context) {
        super(context, R.layout.item_day_report_edit);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, DayReport model) {
        fillReport(helper, model);
        // Set again on every fill, so toggling isSelect and then refreshing the list updates the
        // icon.
        helper.getView(R.id.check_iv).setSelected(model.isSelect);
    }

    /**
     * 两种日报行共用的内容
     */
    static void fillReport(BGAViewHolderHelper helper, DayReport model) {
        helper.setText(R.id.project_name_tv, model.projectName);
        helper.setText(R.id.job_time_tv, model.jobTime);
        // Four counts over two lines, printed as the strings they hold.
        helper.setText(R.id.num_tv, "总桩数：" + model.pileTotalNum + "  检测完成：" + model.checkFinishNum
                + "\n其他完成：" + model.otherFinishTotalNum + "  未完成：" + model.noFinishNum);
        // status "1" 已确认
        if ("1".equals(model.status)) {
            helper.setText(R.id.status_tv, "已确认");
            helper.setTextColorRes(R.id.status_tv, R.color.sys_green_color);
        } else {
            helper.setText(R.id.status_tv, "未确认");
            helper.setTextColorRes(R.id.status_tv, R.color.sys_red_color);
        }
        // A null confirmer shows as an empty name after the label.
        helper.setText(R.id.confirm_user_tv, "确认人：" + (model.confirmUserlinkMan == null ? "" : model.confirmUserlinkMan));
    }
}
