package com.fenranix.auth.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * The code part of a "name/code" region label, e.g. "台灣/886" gives "886". A label without '/'
     * comes back unchanged.
     */
    public static String getCountryCode(String label) {
        int slash = label.lastIndexOf('/');
        return slash < 0 ? label : label.substring(slash + 1);
    }

    /**
     * Colours every occurrence of keyword1 with color1 and of keyword2 with color2.
     */
    public static SpannableString matcherSearchText(int color1, int color2, String text, String keyword1, String keyword2) {
        SpannableString ss = new SpannableString(text);
        colour(ss, text, keyword1, color1);
        colour(ss, text, keyword2, color2);
        return ss;
    }

    private static void colour(SpannableString ss, String text, String keyword, int color) {
        for (int i = text.indexOf(keyword); i >= 0; i = text.indexOf(keyword, i + keyword.length())) {
            ss.setSpan(new ForegroundColorSpan(color), i, i + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
