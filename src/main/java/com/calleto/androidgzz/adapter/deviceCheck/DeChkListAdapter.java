/*
 * Fills one row per device self-check record with its SN, error code, update time and performance
 * text.
 */
package com.calleto.androidgzz.adapter.deviceCheck;

import android.content.Context;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calleto.androidgzz.R;
import com.calleto.androidgzz.entity.DeviceChk;

/**
 * 设备自检记录
 */
public class DeChkListAdapter extends BGAAdapterViewAdapter<DeviceChk> {

    public DeChkListAdapter(Context context) {
        super(context, R.layout.item_device_check);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, DeviceChk model) {
        // The SN and error code get label prefixes; the time and performance text are shown as
        // they are.
        helper.setText(R.id.device_id_tv, "SN号：" + model.deviceID);
        helper.setText(R.id.err_code_tv, "错误码：" + model.errCode);
        helper.setText(R.id.update_time_tv, model.updateTime);
        helper.setText(R.id.performation_tv, model.performation);
    }
}
