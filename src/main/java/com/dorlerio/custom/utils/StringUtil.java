package com.dorlerio.custom.utils;

/**
 * 字符串工具类
 */
public class StringUtil {

    /**
     * Null, blank or the text "null" (what String.valueOf gives for a null) is not data.
     */
    public static boolean isDataValid(String str) {
        return !isEmpty(str) && !str.trim().equals("null");
    }

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
