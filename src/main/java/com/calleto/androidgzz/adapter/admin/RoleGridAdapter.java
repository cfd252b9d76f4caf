/*
 * Shows roles in a grid, each cell holding a role name and a check icon. A role counts as selected
 * only when its selected field equals "1"; the cell then gets a selected icon and blue text, and
 * otherwise grey text. The adapter never changes the selection itself: callers update the Role
 * objects and then refresh the grid.
 */
package com.calleto.androidgzz.adapter.admin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calleto.androidgzz.R;
import com.calleto.androidgzz.entity.Role;

import java.util.List;

/**
 * 角色选择网格；selected 为 "1" 的角色显示勾选。点击由调用方切换 selected 后刷新
 */
public class RoleGridAdapter extends BaseAdapter {

    private Context context;
    private List<Role> list;

    public RoleGridAdapter(Context context, List<Role> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_role_grid, parent, false);
        }
        Role role = list.get(position);
        TextView nameTv = (TextView) convertView.findViewById(R.id.role_name_tv);
        ImageView checkIv = (ImageView) convertView.findViewById(R.id.check_iv);
        nameTv.setText(role.getRoleName());
        // A null value, or any value other than "1", leaves the cell unselected.
        boolean selected = "1".equals(role.getSelected());
        checkIv.setSelected(selected);
        nameTv.setTextColor(context.getResources().getColor(selected ? R.color.sys_bule_color : R.color.sys_grey_color));
        return convertView;
    }
}
