package com.calriza.callsupad.utils;

/**
 * Chinese characters to the first letter of their pinyin (by their GB2312 code), other characters
 * unchanged. Enough for the A-Z initial of a contact's name.
 */
public class PinyinUtils {
    private static final int[] GB_CODES = {45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119,
            49062, 49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689,
            54481, 55290};
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    public static String getPingYin(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            sb.append(c < 128 ? c : initial(c));
        }
        return sb.toString();
    }

    private static char initial(char c) {
        try {
            byte[] bytes = String.valueOf(c).getBytes("GB2312");
            if (bytes.length == 2) {
                int code = (bytes[0] & 0xff) << 8 | (bytes[1] & 0xff);
                for (int i = 0; i < LETTERS.length(); i++) {
                    if (code >= GB_CODES[i] && code < GB_CODES[i + 1]) return LETTERS.charAt(i);
                }
            }
        } catch (Exception ignore) {
        }
        return c;
    }
}
