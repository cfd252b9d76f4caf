/*
 * Fills one row per sensor usage record: sensor and host SN, usage counts, first and last run
 * times, production date, charge and status, plus an error badge. flag only decides whether the
 * project name row is shown.
 */
package com.calleto.androidgzz.adapter.deviceUseInfo;

import android.content.Context;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calleto.androidgzz.R;
import com.calleto.androidgzz.entity.DeviceUseInfo;

/**
 * 设备使用信息。flag 为 1 时列表限定在一个项目内（项目名已显示在列表上方），行内不再显示项目名称
 */
public class DeUseInfoListAdapter extends BGAAdapterViewAdapter<DeviceUseInfo> {

    /**
     * A value of 1 hides the project name row; any other value shows it.
     */
    private int flag;

    public DeUseInfoListAdapter(Context context, int flag) {
        super(context, R.layout.item_device_use_info);
        this.flag = flag;
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, DeviceUseInfo model) {
        helper.setText(R.id.ss_id_tv, "传感器：" + model.ssID);
        helper.setText(R.id.device_id_tv, "主机SN：" + model.deviceID);
        helper.setVisibility(R.id.project_name_tv, flag == 1 ? View.GONE : View.VISIBLE);
        helper.setText(R.id.project_name_tv, "项目：" + model.projectName);
        helper.setText(R.id.times_tv, "已使用次数：" + model.ssIDTotalTimes + "  剩余次数：" + model.ssIDReduceTime);
        helper.setText(R.id.run_time_tv, "首次使用：" + model.firstRunTime + "\n最后使用：" + model.lastRunTime);
        // Charge, charge status and status share one block over two lines.
        helper.setText(R.id.other_tv, "生产日期：" + model.sensoridProduceData + "  电量：" + model.elcMany
                + "\n电量状态：" + model.isElectStatus + "  状态：" + model.status);
        // isError "0" 正常，其它为异常
        if ("0".equals(model.getIsError())) {
            helper.setText(R.id.error_tv, "正常");
            helper.setTextColorRes(R.id.error_tv, R.color.sys_green_color);
        } else {
            helper.setText(R.id.error_tv, "异常");
            helper.setTextColorRes(R.id.error_tv, R.color.sys_red_color);
        }
    }
}
