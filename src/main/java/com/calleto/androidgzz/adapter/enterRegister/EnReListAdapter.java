/*
 * Shows registration projects with their name, the number of registered devices and those devices'
 * SNs joined on one line. Taps on scaner_iv go to the adapter's item-child click listener.
 */
package com.calleto.androidgzz.adapter.enterRegister;

import android.content.Context;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calleto.androidgzz.R;
import com.calleto.androidgzz.entity.EnterRegisterDevice;
import com.calleto.androidgzz.entity.EnterRegisterProject;

/**
 * 进场登记项目列表：项目名称及已登记设备的 SN，点击 scaner_iv 进入该项目的登记详情
 */
public class EnReListAdapter extends BGAAdapterViewAdapter<EnterRegisterProject> {

    public EnReListAdapter(Context context) {
        super(context, R.layout.item_enre_project);
    }

    @Override
    protected void setItemChildListener(BGAViewHolderHelper viewHolderHelper) {
        viewHolderHelper.setItemChildClickListener(R.id.scaner_iv);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, EnterRegisterProject model) {
        helper.setText(R.id.project_name_tv, model.projectName);
        StringBuilder sb = new StringBuilder();
        // Stays at 0 when deviceData is null, so the row reads "已登记设备：0台" and shows no SNs.
        int count = 0;
        if (model.deviceData != null) {
            count = model.deviceData.size();
            for (EnterRegisterDevice device : model.deviceData) {
                // SNs are joined with 、, so devices A and B give "A、B".
                if (sb.length() > 0) {
                    sb.append("、");
                }
                sb.append(device.deviceID);
            }
        }
        helper.setText(R.id.device_count_tv, "已登记设备：" + count + "台");
        helper.setText(R.id.device_sn_tv, sb);
    }
}
