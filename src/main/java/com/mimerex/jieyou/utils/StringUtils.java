/*
 * Stateless static helpers for string work: joining, reading an asset text file, path and number
 * formatting, escaping and line-break handling, turning markers into HTML font tags, strikethrough
 * spans, display-width counting, size and count formatting, and laying out a 32-char hex string as
 * a dashed UUID. No method shares state, and only convertToInt and getLength2 log through TAG.
 * Most methods dereference their String argument and throw NullPointerException on null, while
 * join(Iterable) and fixLastSlash accept null.
 */
package com.mimerex.jieyou.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Iterator;

/**
 * String 类型的工具类.
 * 在此类中加入static的方法可以直接使用StringUtils类名点的方式调用StringUtils.method()
 */
public class StringUtils {
    private static String TAG = "StringUtils";

    /**
     * 用分隔符拼接数组
     */
    public static String join(Object[] objects, CharSequence separator) {
        // Delegates to the Iterable overload; Arrays.asList rejects a null array, unlike the null
        // Iterable accepted there.
        return join(Arrays.asList(objects), separator);
    }

    /**
     * 拼接ArrayList
     */
    public static String join(Iterable<? extends Object> elements, CharSequence separator) {
        StringBuilder sb = new StringBuilder();
        if (elements != null) {
            Iterator<? extends Object> iterator = elements.iterator();
            // Appending the first element before the loop puts the separator only between
            // elements, so [a, b, c] with ", " gives "a, b, c"; null elements become "null", and
            // null or empty input gives "".
            if (iterator.hasNext()) {
                sb.append(String.valueOf(iterator.next()));
                while (iterator.hasNext()) {
                    sb.append(separator);
                    sb.append(String.valueOf(iterator.next()));
                }
            }
        }
        return sb.toString();
    }


    /**
     * 获取assets目录下json文件
     *
     * @param context
     * @param path
     * @return
     */
    public static String getJson(Context context, String path) {
        StringBuilder builder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        try {
            // Reads with the platform default charset, and lines are appended without their line
            // breaks, so a multi-line file comes back as one line.
            BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(path)));
            String line;
            while ((line = bf.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On a read error any partial text is dropped, so a failure returns an empty string
            // instead of part of the file.
            builder.delete(0, builder.length());
        }
        return builder.toString().trim();
    }

    /**
     * 处理路径最后的 '／'
     *
     * @param path
     * @return
     */
    public static String fixLastSlash(String path) {
        String result = "/";
        if (path != null) {
            result = path.trim() + "/";
        }
        // Trims, appends one '/', then removes it again if the text already ended in '/': "a/b"
        // and "a/b/" both give "a/b/", and null gives "/". Only one slash is removed, so "a//"
        // stays "a//".
        if (result.length() > 2 && result.charAt(result.length() - 2) == '/') {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * 过滤式的把字符串转换成整型
     */
    public static int convertToInt(String str) throws NumberFormatException {
        int start = 0;
        int end = str.length();
        // Skips non-digit chars at both ends and parses what lies between, so "abc12px" gives 12.
        // Inner non-digits are not skipped, so "1a2" fails, and a leading minus is skipped as
        // well, so "-5" gives 5.
        while (start < str.length()
                && !Character.isDigit(str.charAt(start))) {
            start++;
        }
        while (end > 0 && !Character.isDigit(str.charAt(end - 1))) {
            end--;
        }
        // With no digit at all the two scans cross: for "px", start ends at 2 and end at 0.
        if (end <= start) {
            throw new NumberFormatException();
        }
        try {
            // A digit run too large for int, such as "99999999999", fails here and is rethrown as
            // a NumberFormatException with no message after logging.
            return Integer.parseInt(str.substring(start, end));
        } catch (NumberFormatException e) {
            Log.e(TAG, "convertToInt", e);
            throw new NumberFormatException();
        }
    }


    /***
     * format time
     * @param milliseconds video time
     * @return milliseconds to string type "hh：mm：ss"
     */
    public static String generateTime(long milliseconds) {
        // Truncates to whole seconds: 3725000 ms gives 1 h, 2 min and 5 s, shown as "01:02:05";
        // under an hour only minutes and seconds show, so 125000 ms gives "02:05".
        int totalSeconds = (int) (milliseconds / 1000);
        int s = totalSeconds % 60;
        int m = (totalSeconds / 60) % 60;
        int h = totalSeconds / 3600;
        if (h > 0) {
            return String.format("%02d:%02d:%02d", h, m, s);
        } else {
            return String.format("%02d:%02d", m, s);
        }
    }

    /**
     * 检测字符串是否包含emoji表情
     *
     * @param name
     * @return
     */
    public static boolean checkEmoji(String name) {
        for (char codePoint : name.toCharArray()) {
            // Checks each UTF-16 char on its own and reports characters in the private-use
            // block or the high half of a surrogate pair in the emoji range U+1F000-U+1FBFF.
            if (Character.UnicodeBlock.of(codePoint) == Character.UnicodeBlock.PRIVATE_USE_AREA
                    || (codePoint >= 0xD83C && codePoint <= 0xD83E)) {
                return true;
            }
        }
        return false;
    }

    /***
     * 字符串中有特殊字符的转义
     * @param s 字符串
     */
    public static String formatSpChar(String s) {
        // Escapes the quote, backslash, slash and the five named control chars with a backslash,
        // so "a/b" becomes "a\/b"; any other control char is copied unchanged.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '/':
                    sb.append("\\/");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;//x8;退格键
                case '\f':
                    sb.append("\\f");
                    break;//xc;换页符
                case '\n':
                    sb.append("\\n");
                    break;//xa;换行键
                case '\r':
                    sb.append("\\r");
                    break;//xd;回车键
                case '\t':
                    sb.append("\\t");
                    break;//x9;水平制表符
                default:
                    sb.append(ch);
            }
        }
        return sb.toString();
    }

    /***
     * 去除字符串中的换行符
     * @param text 字符串
     */
    public static String removeRNB(String text) {
        String responseText = text;
        // The alternatives are tried left to right, so "\r\n" is removed as one match and "\n\r"
        // as "\n" then "\r". The \b in a Java string literal is the backspace char, so it matches
        // backspace and not a word boundary.
        responseText = responseText.replaceAll("(\r\n|\r|\n|\n\r|\b)", "");// 替换换行符
        return responseText;
    }

    /***
     * 用空格替换字符串中的换行符
     * @param text 字符串
     */
    public static String replaceRNBtoSpace(String text) {
        String responseText = text;
        // Same pattern as removeRNB, but each match becomes one space, so "a\r\nb" gives "a b"
        // while "a\n\rb" gives "a  b" with two spaces.
        responseText = responseText.replaceAll("(\r\n|\r|\n|\n\r|\b)", " ");// 替换换行符
        return responseText;
    }

    // 格式化整型 小于10变成00
    public static String fomart00(int x) {
        // Pads 0 to 9 to two digits, so 7 gives "07" and 12 stays "12".
        if (x < 10) {
            return "0" + x;
        }
        return x + "";
    }

    // 格式化字符串 去掉多余的.
    public static String fomartStringMorePoint(String x) {
        // Keeps the first dot and drops the rest: "1.2.3" splits into 3 parts and becomes "1.23".
        // With one dot or none the string comes back unchanged.
        String[] split = x.split("\\.");
        int lenght = split.length;
        if (lenght > 2) {
            String yy = "";
            for (int i = 1; i < lenght; i++) {
                yy += split[i];
            }
            String xx = x.substring(0, x.indexOf("."));
            return xx + "." + yy;
        } else {
            return x;
        }
    }

    //保留0位小数并返回
    public static int getBigDouble(double d) {
        // Uses the default locale with grouping off and no fraction digits, so 2.5 formats as "3"
        // under HALF_UP and parses back to 3.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setRoundingMode(RoundingMode.HALF_UP);// 四舍五入
        nf.setMinimumFractionDigits(0);// 保留0位小数
        nf.setMaximumFractionDigits(0);// 保留0位小数
        nf.setGroupingUsed(false);
        return Integer.parseInt(nf.format(d));
    }

    //保留0位小数并按千位分组返回
    public static String formatDouble000(float d) {
        // "#,###" rounds to a whole number with DecimalFormat's default HALF_EVEN mode and groups
        // thousands with the locale separator, so 1234567.8f gives "1,234,568".
        DecimalFormat df = new DecimalFormat("#,###");
        return df.format(d);
    }

    // 返回 格式化的content
    public static String formatDraftMessageTag(String content) {

        // Markers become font tags and newlines become "<br>", producing HTML text. Marker words
        // are matched anywhere, so "covered" turns into "cov</font>".
        content = content.replaceAll("sred", "<font color='red'>").replaceAll("ered", "</font>");

        return content.replaceAll("syellow", "<font color='yellow'>").replaceAll("eyellow", "</font>").replaceAll("\n", "<br>");
    }

    // 返回 格式化的删除线字符串
    public static SpannableString formatTemplateDCostTag(String content, String cost) {

        // The span covers only the cost: for "abc" and "9", str is "abc 9 " (length 6), and the
        // span runs from 6-1-1=4 to 5, leaving both spaces unstruck.
        String str = content + " " + cost + " ";
        SpannableString sp = new SpannableString(str);

        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();//设置删除线
        sp.setSpan(strikethroughSpan, str.length() - cost.length() - 1, str.length() - 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }


    // 返回 格式化的content
    public static String formatSendCircleMessageTag(String content) {

        // Same marker-to-HTML approach as formatDraftMessageTag, with one fixed colour.
        return content.replaceAll("RSTAG", "<font color='#fd697b'>").replaceAll("RETAG", "</font>").replaceAll("\n", "<br>");
    }


    // 返回 换行符的个数
    public static int getEnterCount(String content) {
        StringBuilder sbb = new StringBuilder(content);
        int count = 0;
        // Counts only '\n', so "\r\n" counts once and a lone "\r" does not count at all.
        for (int i = 0; i < sbb.length(); i++) {
            if (sbb.charAt(i) == '\n') {
                ++count;
            }
        }
        return count;
    }

    // 去掉换行字符串的长度
    public static int getStringLengthReplaceNewline(String content) {

        // Length in UTF-16 chars after removing '\n'; '\r' still counts.
        content = content.replaceAll("\n", "");


        return content.length();
    }


    // 得到文件MB
    public static String formatFileSize(long fileSize) {
        BigDecimal data = new BigDecimal(fileSize);
        // Divides by 1048576 to one decimal place, rounding up, so 1048577 bytes gives "1.1MB" and
        // 0 gives "0.0MB".
        BigDecimal divide = data.divide(new BigDecimal(1024 * 1024), 1, BigDecimal.ROUND_UP);

        return divide.floatValue() + "MB";
    }

    // 得到文件MB或KB
    public static String formatFileSizeToMBKB(long fileSize) {
        BigDecimal data = new BigDecimal(fileSize);
        float value = data.divide(new BigDecimal(1024 * 1024), 1, BigDecimal.ROUND_UP).floatValue();
        // Exactly 1.0 MB fails the >1 test and falls through to KB: 1048576 bytes gives
        // "1024.0KB", while 1048577 gives "1.1MB".
        if (value > 1) {
            return value + "MB";
        } else {
            return data.divide(new BigDecimal(1024), 1, BigDecimal.ROUND_UP).floatValue() + "KB";
        }
    }


    /***
     * 获取字符串的长度，如果有中文，则每个中文字符计为2位
     *
     * @param value 指定的字符串
     * @return 字符串的长度
     */
    public static int getLength2(String value) {
        int valueLength = 0;
        for (int i = 0; i < value.length(); i++) {
            // Chars from 32 to 127 and from 65377 to 65439 count as 1, and every other char counts
            // as 2. An odd total is rounded up before halving, so "ab中" gives 4 and returns 2, and
            // "a" gives 1, rounded to 2, returning 1.
            if (isDbcCase(value.charAt(i))) {
                valueLength += 1;
            } else {
                valueLength += 2;
            }
        }

        if (valueLength % 2 != 0) {
            valueLength++;
        }
        AppLog.i(TAG, "getLength2: 字符串长度=" + (valueLength / 2));
        return valueLength / 2;
    }

    /**
     * 单字节判断汉字
     */
    public static boolean isDbcCase(char c) {
        // Control chars below 32, such as '\n', fall outside both ranges and so count as 2 in
        // getLength2.
        return c >= 32 && c <= 127 || c >= 65377 && c <= 65439;
    }


    /**
     * Description：将数字字符串转为以”万“为单位的字符串，如100000转为string类型的10.0万
     *
     * @param str
     * @return
     */
    public static String changeStringToTenThousand(String str) {
        // Throws NumberFormatException for non-numeric input. Values of 10000 or more are divided
        // by 10000 and shown with one decimal in the default locale, so "123456" gives "12.3万";
        // smaller values return the input text as given.
        long longValue = Long.parseLong(str);
        String changeStr = "";
        if (longValue >= 10000) {
            float f = (float) longValue / 10000;
            changeStr = String.format("%.1f", f) + "万";
        } else {
            changeStr = String.valueOf(str);
        }
        return changeStr;
    }

    /**
     * Description：int 转换成字符，10000-20000转换成1万-2万
     *
     * @param value 转换的数值
     * @return
     */
    public static String intChange2Str(long value) {

        if (value <= 0) return "0";
        String string;
        if (value < 10000) {
            string = String.valueOf(value);
        } else {
            // setScale(1, 4) rounds half up to one decimal, but the int cast then drops that
            // decimal: 15500 gives 1.6 and then "1万", while 19999 gives 2.0 and then "2万".
            string = ((int) new BigDecimal(value / 10000d).setScale(1, 4).doubleValue()) + "万";
        }
        return string;
    }

    /**
     * 重组UUID字符串
     *
     * @param md5 被md5重新加密的字符串uuid
     * @return
     */
    public static String md5ToUUID(String md5) {
        StringBuffer stringBuffer = new StringBuffer(32);
        // Inserts dashes after chars 8, 12, 16 and 20, so 32 hex chars give the usual 36-char
        // layout; input shorter than 20 chars makes substring throw.
        stringBuffer.append(md5.substring(0, 8))
                .append("-")
                .append(md5.substring(8, 12))
                .append("-")
                .append(md5.substring(12, 16))
                .append("-")
                .append(md5.substring(16, 20))
                .append("-")
                .append(md5.substring(20, md5.length()));
        return stringBuffer.toString();
    }


}
