/*
 * Fills the rows of the user list and keeps at most one swipe row open. Each row's swipe delegate
 * closes the rows recorded in mOpenedSil when another row starts to open or opens, and then
 * records the newly opened row. A row that closes removes itself from the list. Taps on the
 * update, delete and reset-password buttons and on the row content go to the adapter's item-child
 * click listener, where the host screen handles them.
 */
package com.calleto.androidgzz.adapter.admin;

import android.content.Context;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import cn.bingoogolapple.swipeitemlayout.BGASwipeItemLayout;

import com.calleto.androidgzz.R;
import com.calleto.androidgzz.entity.Admin;
import com.calleto.androidgzz.entity.Role;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户列表，左滑显示 修改/删除/重置密码；同一时间只保持一行打开
 */
public class AdminListAdapter extends BGAAdapterViewAdapter<Admin> {

    /**
     * 当前打开的滑动行
     */
    public List<BGASwipeItemLayout> mOpenedSil = new ArrayList<>();

    private Context context;

    public AdminListAdapter(Context context) {
        super(context, R.layout.item_admin_list);
        this.context = context;
    }

    @Override
    protected void setItemChildListener(BGAViewHolderHelper viewHolderHelper) {
        // Each row's swipe layout reports its open and close events to this adapter through the
        // delegate below.
        BGASwipeItemLayout swipeItemLayout = viewHolderHelper.getView(R.id.sil_item_swipe_root);
        swipeItemLayout.setDelegate(new BGASwipeItemLayout.BGASwipeItemLayoutDelegate() {
            @Override
            public void onBGASwipeItemLayoutOpened(BGASwipeItemLayout swipeItemLayout) {
                // 先关闭其它行再记录当前行
                closeOpenedSwipeItemLayoutWithAnim();
                mOpenedSil.add(swipeItemLayout);
            }

            @Override
            public void onBGASwipeItemLayoutClosed(BGASwipeItemLayout swipeItemLayout) {
                // Removing a row that was never recorded leaves the list unchanged.
                mOpenedSil.remove(swipeItemLayout);
            }

            @Override
            public void onBGASwipeItemLayoutStartOpen(BGASwipeItemLayout swipeItemLayout) {
                // Closing the other rows as soon as a swipe starts keeps two rows from showing
                // open at the same time.
                closeOpenedSwipeItemLayoutWithAnim();
            }
        });
        // These four children report clicks through the listener set on the adapter.
        viewHolderHelper.setItemChildClickListener(R.id.tv_item_swipe_update);
        viewHolderHelper.setItemChildClickListener(R.id.tv_item_swipe_delete);
        viewHolderHelper.setItemChildClickListener(R.id.tv_reset_password);
        viewHolderHelper.setItemChildClickListener(R.id.ll_content);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, Admin model) {
        helper.setText(R.id.user_name_tv, model.getUserName());
        helper.setText(R.id.phone_tv, model.getMobileNo());
        // state "0" 启用，"1" 禁用
        if ("0".equals(model.getState())) {
            helper.setText(R.id.state_tv, "启用");
            helper.setTextColorRes(R.id.state_tv, R.color.sys_green_color);
        } else {
            helper.setText(R.id.state_tv, "禁用");
            helper.setTextColorRes(R.id.state_tv, R.color.sys_red_color);
        }
        // Role names are joined with 、, so roles A and B give "角色：A、B"; a null role list leaves
        // only the label.
        StringBuilder roles = new StringBuilder();
        if (model.getRole() != null) {
            for (Role role : model.getRole()) {
                if (roles.length() > 0) {
                    roles.append("、");
                }
                roles.append(role.getRoleName());
            }
        }
        helper.setText(R.id.role_tv, "角色：" + roles);
    }

    /**
     * 带动画关闭所有打开的行
     */
    public void closeOpenedSwipeItemLayoutWithAnim() {
        // Closes every recorded row, then empties the list.
        for (BGASwipeItemLayout sil : mOpenedSil) {
            sil.closeWithAnim();
        }
        mOpenedSil.clear();
    }
}
