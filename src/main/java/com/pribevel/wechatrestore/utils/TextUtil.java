/*
 * Static string helpers with no shared state: an MD5 digest rendered as uppercase hex through
 * toHex, trimming of repeated characters or substrings at either end, integer parsing with a
 * fallback, joining with a separator, and repetition.
 */
package com.pribevel.wechatrestore.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class TextUtil {
    /**
     * Hashes the UTF-8 bytes, so the digest does not depend on the platform's default charset; the
     * 16-byte MD5 result becomes a 32-character uppercase hex string.
     */
    public static String md5(String param) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] buffer = md5.digest(param.getBytes("utf-8"));
        return toHex(buffer);
    }

    public static String toHex(byte[] bytes) {

        final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
        StringBuilder ret = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // The shift sign-extends negative bytes, so the 0x0f mask is needed: byte 0xFA (-6) >>
            // 4 is -1, and -1 & 0x0f is 15, giving 'F', then 0xFA & 0x0f gives 'A'.
            ret.append(HEX_DIGITS[(bytes[i] >> 4) & 0x0f]);
            ret.append(HEX_DIGITS[bytes[i] & 0x0f]);
        }
        return ret.toString();
    }

    public static String trimEnd(String str, char trim) {
        char[] chars = str.toCharArray();
        int index = chars.length;
        // Walks back over the trailing run of trim characters, leaving index at the first one:
        // "abcxx" with 'x' stops at index 3 and returns "abc"; if every character matches, the
        // result is empty.
        for (int i = chars.length - 1; i >= 0; i--) {
            if (chars[i] == trim) index = i;
            else break;
        }
        char[] ch = Arrays.copyOfRange(chars, 0, index);
        return String.valueOf(ch);
    }

    public static String trimEnd(String str, String trim) {
        // Removes repeated whole copies, so "a//" with "/" becomes "a"; the isEmpty check matters
        // because every string ends with "", so an empty trim would otherwise never stop.
        while (!trim.isEmpty() && str.endsWith(trim)) {
            str = str.substring(0, str.length() - trim.length());
        }
        return str;
    }

    public static String trimStart(String str, String trim) {
        // Strips repeated leading copies, so "--x" with "-" becomes "x".
        while (str.startsWith(trim)) {
            str = str.substring(trim.length());
        }
        return str;
    }

    public static int parseInt(String str, int defaultValue) {
        try {
            return Integer.parseInt(str);
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    public interface ObjectMapper<T, TResult> {
        public TResult map(T item);
    }

    public static <T> String join(Iterable<T> arr, String seperator, ObjectMapper<T, String> map) {
        StringBuffer stringBuffer = new StringBuffer();
        for (T t : arr) {
            String map1 = map.map(t);
            // The separator is added only once the buffer holds text, so leading items that map to
            // empty strings get no separator: "" and "b" joined with "," give "b".
            if (stringBuffer.length() > 0) stringBuffer.append(seperator);
            stringBuffer.append(map1);
        }
        return stringBuffer.toString();
    }

    public static String join(Iterable<String> arr, String seperator) {
        StringBuffer stringBuffer = new StringBuffer();
        for (String t : arr) {
            if (stringBuffer.length() > 0) stringBuffer.append(seperator);
            stringBuffer.append(t);
        }
        return stringBuffer.toString();
    }

    public  static String repeat(String orginal,int repeatCount){
        StringBuffer sb=new StringBuffer();
        // A repeatCount of zero or less returns an empty string.
        for (int i = 0; i < repeatCount; i++) {
            sb.append(orginal);
        }
        return sb.toString();
    }
}
