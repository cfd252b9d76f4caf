/*
 * Adapts a list of menu names for the main screen's popup menu, one text row per name, and reuses
 * recycled row views.
 */
package com.calleto.androidgzz.adapter.admin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calleto.androidgzz.R;

import java.util.List;

/**
 * 主界面右上角弹出菜单，每行一个菜单名称
 */
public class MainPopupAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;

    public MainPopupAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list shows an empty menu instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row only when no recycled view is passed in; otherwise the old view is
        // refilled.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_main_popup, parent, false);
        }
        TextView nameTv = (TextView) convertView.findViewById(R.id.name_tv);
        nameTv.setText(list.get(position));
        return convertView;
    }
}
