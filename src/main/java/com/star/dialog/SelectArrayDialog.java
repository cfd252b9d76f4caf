/*
 * Untitled dialog listing strings: callers fill it with setDataList and learn the tapped index
 * through a listener, with a cancel button on its own listener. It never dismisses itself, leaving
 * closing to the callbacks.
 */
package com.star.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calleto.androidgzz.R;

import java.util.List;

/**
 * 列表选择框：点击某项回调其位置，底部“取消”按钮
 */
public class SelectArrayDialog extends Dialog {

    public interface OnContentOnclickListener {
        void onContentClick(int position);
    }

    public interface OnCancleOnclickListener {
        void onCancleClick();
    }

    private ListView listView;
    private OnContentOnclickListener onContentOnclickListener;
    private OnCancleOnclickListener onCancleOnclickListener;

    public SelectArrayDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_array);
        listView = (ListView) findViewById(R.id.lv_select_array);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the list last passed to setDataList, so callers map it back
                // to their own objects.
                onContentOnclickListener.onContentClick(position);
            }
        });
        findViewById(R.id.btn_select_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancleOnclickListener.onCancleClick();
            }
        });
    }

    public void setDataList(List<String> dataList) {
        // Each call replaces the adapter; rows use item_main_popup with the text in its name_tv
        // view.
        listView.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_main_popup, R.id.name_tv, dataList));
    }

    /**
     * Both listeners are called without a null check, so set them before the user can tap.
     */
    public void setOnContentOnclickListener(OnContentOnclickListener listener) {
        this.onContentOnclickListener = listener;
    }

    public void setOnCancleOnclickListener(OnCancleOnclickListener listener) {
        this.onCancleOnclickListener = listener;
    }
}
