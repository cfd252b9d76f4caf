/*
 * Shows registered devices in delete mode. It reuses EnReDetailListAdapter.fillDevice for the row
 * text and adds a check icon.
 */
package com.calleto.androidgzz.adapter.enterRegister;

import android.content.Context;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calleto.androidgzz.R;
import com.calleto.androidgzz.entity.EnterRegisterDevice;

/**
 * 删除模式下的设备列表，勾选状态来自 isSelect，选择由 ListView 的条目点击完成
 */
public class EnReDetailDeleteListAdapter extends BGAAdapterViewAdapter<EnterRegisterDevice> {

    public EnReDetailDeleteListAdapter(Context context) {
        super(context, R.layout.item_enre_device_delete);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, EnterRegisterDevice model) {
        EnReDetailListAdapter.fillDevice(helper, model);
        // Set again on every fill, so toggling isSelect and then refreshing updates the icon.
        helper.getView(R.id.check_iv).setSelected(model.isSelect);
    }
}
