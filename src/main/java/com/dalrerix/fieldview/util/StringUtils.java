/*
 * Null-tolerant string helpers for equality, splitting, emptiness checks, capitalizing, truncating
 * and recognising the two not-applicable markers.
 */
package com.dalrerix.fieldview.util;

import android.text.TextUtils;

public class StringUtils {

    public static boolean equals(String lhs, String rhs){
        return lhs == null ? rhs == null : lhs.equals(rhs);
    }

    public static String[] safeSplit(String str, String regex){
        return safeSplit(str, regex, 0);
    }

    public static String[] safeSplit(String str, String regex, int limit){
        if(str == null){
            return new String[0];
        }
        // With limit 0, trailing empty strings are dropped, so "a,b,," split on "," gives two
        // elements.
        return str.split(regex, limit);
    }

    public static boolean isNullOrEmpty(String string){
        return string == null || string.length() == 0;
    }

    public static String capitalizeFirstLetter(String string){
        if(TextUtils.isEmpty(string))return string;

        char[] arr = string.toCharArray();
        if(arr.length>0)arr[0] = Character.toUpperCase(arr[0]);

        return new String(arr);
    }

    public static String ellipsize(String s, int length){
        if(TextUtils.isEmpty(s))return s;

        // The suffix is added after cutting, so "abcdef" with length 3 becomes "abc...", which is
        // six characters long; null and empty input come back unchanged.
        return s.length() > length ? s.substring(0, length) + "..." : s;
    }
    public static String notApplicable="Not Applicable",na="N/A";
    public static boolean isStringNotApplicable(String value){
        // Matching is exact and case-sensitive against the two public fields above.
        return value!=null && (value.equals(notApplicable) || value.equals(na));
    }
}
