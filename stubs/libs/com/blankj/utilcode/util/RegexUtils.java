// Stand-in written for this project for the utilcode library, which no registry serves here.
package com.blankj.utilcode.util;

import java.util.regex.Pattern;

public final class RegexUtils {

    /** Mainland China mobile number: 11 digits, starting 1 then 3-9. */
    private static final Pattern MOBILE_EXACT = Pattern.compile("^1[3-9]\\d{9}$");

    private RegexUtils() {
    }

    public static boolean isMobileExact(CharSequence input) {
        return input != null && MOBILE_EXACT.matcher(input).matches();
    }
}
