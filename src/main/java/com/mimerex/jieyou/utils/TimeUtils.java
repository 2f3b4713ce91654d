/*
 * Converts date strings and epoch milliseconds into Date objects, and turns a publish time string
 * into a relative Chinese label such as minutes, hours or days ago. Each parse builds its own
 * SimpleDateFormat from the caller's pattern. stringToDate prints a parse failure and returns
 * null, while getPublishTime returns the input string unchanged.
 */
package com.mimerex.jieyou.utils;

import android.net.ParseException;

import java.text.SimpleDateFormat;

public class TimeUtils {
    /**
     * String转Date
     */
    public static java.util.Date stringToDate(final String dateStr, final String format) throws ParseException {

        // A fresh SimpleDateFormat per call means no instance of that class is shared between
        // threads; if dateStr does not match format, date stays null.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        java.util.Date date = null;
        try {
            date = simpleDateFormat.parse(dateStr);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 把长整型数据转为Date类型
     */
    public static java.util.Date longToData(final long ms,final String format) {

        java.util.Date date = null;
        try {
           date = new java.util.Date(ms);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 获取发表时间
     */
    public static String getPublishTime(String dateStr,final String format) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        java.util.Date date = null;
        try {
            date = simpleDateFormat.parse(dateStr);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
            return dateStr;
        }

        // The publish time and the device clock are compared in whole seconds.
        long publishTime = date.getTime() / 1000;
        long currentTime = System.currentTimeMillis() / 1000;
        long subTime = currentTime - publishTime;

        // 已经过去时间
        long min = subTime / 60;
        long hour = subTime / 3600;
        long day = hour / 24;
        String result;
        // A future publish time gives a negative difference, which misses every range and reaches
        // the final else, showing "刚刚". Every age of a day or more, even beyond 30 days or a year,
        // shows the day count, so 40 days gives "40天前".
        if (subTime < 60 && subTime >= 0) {
            result = "刚刚";
        } else if (subTime >= 60 && subTime < 3600) {
            result = min + "分钟前";
        } else if (subTime >= 3600 && subTime < 24 * 3600) {
            result = hour + "小时前";
        } else if (subTime >= 24 * 3600 && subTime < 30 * 24 * 3600) {
            result = day + "天前";
        } else if (subTime >= 30 * 24 * 3600 && subTime < 12 * 30 * 24 * 3600) {
            result = day + "天前";
        } else if (subTime >= 12 * 30 * 24 * 3600) {
            result = day + "天前";
        } else {
            result = "刚刚";
        }

        return result;
    }


}
