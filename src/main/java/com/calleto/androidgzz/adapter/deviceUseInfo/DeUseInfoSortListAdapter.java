/*
 * Fills one row per sort option with its name and an icon for the sort direction.
 */
package com.calleto.androidgzz.adapter.deviceUseInfo;

import android.content.Context;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calleto.androidgzz.R;
import com.calleto.androidgzz.entity.Sort;

/**
 * 排序弹窗：名称加排序图标（1 升序，-1 降序，0 未排序）
 */
public class DeUseInfoSortListAdapter extends BGAAdapterViewAdapter<Sort> {

    public DeUseInfoSortListAdapter(Context context) {
        super(context, R.layout.item_sort);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, Sort model) {
        helper.setText(R.id.sort_name_tv, model.name);
        // An active sort, up or down, gets blue text; any flag other than 1 or -1 shows the
        // neutral icon in grey.
        if (model.flag == 1) {
            helper.setImageResource(R.id.sort_iv, R.mipmap.icon_sort_total_up);
            helper.setTextColorRes(R.id.sort_name_tv, R.color.sys_bule_color);
        } else if (model.flag == -1) {
            helper.setImageResource(R.id.sort_iv, R.mipmap.icon_sort_total_down);
            helper.setTextColorRes(R.id.sort_name_tv, R.color.sys_bule_color);
        } else {
            helper.setImageResource(R.id.sort_iv, R.mipmap.icon_sort_total);
            helper.setTextColorRes(R.id.sort_name_tv, R.color.sys_grey_color);
        }
    }
}
