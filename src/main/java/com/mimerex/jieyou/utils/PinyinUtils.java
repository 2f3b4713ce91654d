package com.mimerex.jieyou.utils;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（联系人按首字母排序用）
 */
public class PinyinUtils {

    /**
     * Converts each Chinese character to its toneless lower-case pinyin (first reading for
     * characters with several) and keeps every other character as it is, e.g. "张三abc" gives
     * "zhangsanabc". An empty or null name gives "#", so the result always has a first character;
     * callers group names whose first character is not a letter under "#".
     */
    public static String getPingYin(String inputString) {
        if (TextUtils.isEmpty(inputString)) {
            return "#";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so 绿 gives "lv".
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        // Surrounding whitespace is dropped, so a blank name also gives "#".
        String trimmed = inputString.trim();
        if (trimmed.isEmpty()) {
            return "#";
        }
        StringBuilder output = new StringBuilder();
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            String[] pinyin = null;
            // Only characters outside ASCII can be Chinese; pinyin4j returns null for the rest.
            if (c > 127) {
                try {
                    pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    // This is only thrown for tone marks without Unicode ü, which this format does
                    // not use. The character is then copied as it is.
                    e.printStackTrace();
                }
            }
            if (pinyin != null && pinyin.length > 0) {
                // Only the first reading is used. For a character with several readings, it may
                // not be the one meant in the name.
                output.append(pinyin[0]);
            } else {
                // Letters, digits, and characters unknown to pinyin4j are copied unchanged and
                // keep their case.
                output.append(c);
            }
        }
        return output.toString();
    }
}
