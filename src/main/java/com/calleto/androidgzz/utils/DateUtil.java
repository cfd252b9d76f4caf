/*
 * Date comparison for yyyy-MM-dd strings, parsed with a new SimpleDateFormat on every call.
 */
package com.calleto.androidgzz.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * 比较两个 yyyy-MM-dd 日期：第一个晚返回 1，早返回 -1，相同（或无法解析）返回 0
     */
    public static int compareDate(String first, String second) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            Date d1 = format.parse(first);
            Date d2 = format.parse(second);
            // signum turns compareTo into -1, 0 or 1, e.g. "2024-03-02" against "2024-03-01" gives
            // 1.
            return Integer.signum(d1.compareTo(d2));
        } catch (ParseException e) {
            return 0;
        }
    }
}
