/*
 * Small helpers for input checks, number parsing, date text, list joining and sizing a ListView to
 * its rows.
 */
package com.calleto.androidgzz.utils;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class Utils {

    // 手机号格式
    public static boolean MatchRegx(String phone) {
        // Eleven digits starting with 1: "13800000003" passes, "23800000003" or a 10-digit number
        // fails, null is false.
        return phone != null && phone.matches("^1[0-9]{10}$");
    }

    // 空或非数字返回 0
    public static int StringToInt(String s) {
        // Null, blank, decimal or out-of-range text lands in the catch, so "4.2" and "99999999999"
        // give 0 while " 42 " gives 42.
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static float StringToFloat(String s) {
        try {
            return Float.parseFloat(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    // 截取前 length 个字符（图表横轴名称）
    public static String getSubString(String s, int length) {
        if (s == null) return "";
        // Counts chars, so length 5 on an eight-character name keeps its first five.
        return s.length() > length ? s.substring(0, length) : s;
    }

    public static String getYesterdayDateStr() {
        Calendar calendar = Calendar.getInstance();
        // Calendar rolls across month and year ends, so on March 1 this gives the last day of
        // February.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
    }

    // id 用逗号拼接，提交给服务器
    public static String listToString(List<String> list) {
        return TextUtils.join(",", list);
    }

    // 名称用顿号拼接，显示给用户
    public static String listToString1(List<String> list) {
        return TextUtils.join("、", list);
    }

    // 按所有子项高度设置 ListView 高度
    public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(
                listView.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A fresh view per position is measured at most screen width with unbounded height.
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight();
        }
        // Dividers sit only between rows: three 40px rows with 1px dividers give 122; no rows give
        // 0.
        height += listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        // The height is fixed now, so call again after the data changes.
        params.height = height;
        listView.setLayoutParams(params);
    }
}
