/*
 * Shows the devices registered to a project. fillDevice writes the SN, version, run count and
 * times, and the delete-mode adapter shares it.
 */
package com.calleto.androidgzz.adapter.enterRegister;

import android.content.Context;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calleto.androidgzz.R;
import com.calleto.androidgzz.entity.EnterRegisterDevice;

/**
 * 项目已登记设备；本地扫描、尚未提交的设备（isAdd）标记“新增”
 */
public class EnReDetailListAdapter extends BGAAdapterViewAdapter<EnterRegisterDevice> {

    public EnReDetailListAdapter(Context context) {
        super(context, R.layout.item_enre_device);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, EnterRegisterDevice model) {
        fillDevice(helper, model);
    }

    /**
     * 两种设备行共用的内容
     */
    static void fillDevice(BGAViewHolderHelper helper, EnterRegisterDevice model) {
        helper.setText(R.id.device_id_tv, "SN号：" + model.deviceID);
        // The "new" marker shows only when isAdd is true.
        helper.setVisibility(R.id.add_tv, model.isAdd ? View.VISIBLE : View.GONE);
        helper.setText(R.id.device_ver_tv, "版本：" + model.deviceVer + "  使用次数：" + model.runTimes);
        // Registration time and last-run time appear on two lines.
        helper.setText(R.id.time_tv, "登记时间：" + model.registeredTime + "\n最后使用：" + model.lastRunTime);
    }
}
