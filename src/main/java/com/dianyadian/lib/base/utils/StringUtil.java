package com.dianyadian.lib.base.utils;

public class StringUtil {

    /**
     * True for null, "" and text made only of white space.
     */
    public static boolean isNullorBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Joins the parts with separator between them: join(",", {"a", "b"}) gives "a,b".
     */
    public static String join(String separator, String[] parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(parts[i]);
        }
        return sb.toString();
    }
}
