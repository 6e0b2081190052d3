/*
 * On Android API level JELLY_BEAN_MR2 and above, sanitize inserts zero-width spaces using
 * ZeroWidthSpacer; older versions get the text back unchanged.
 */
package com.velderia.interceptor.license;

import android.os.Build;

import com.velderia.text.ZeroWidthSpacer;
import com.velderia.util.CharUtils;

public class TextSanitizer
{
    /**
     * On older versions the char is 0 instead of U+200B.
     */
    public static final char ZWSP_CHAR = isSupportedSdk() ? '\u200B' : 0;
    public static final String ZWSP_STRING = CharUtils.charToString(ZWSP_CHAR);

    public static String sanitize(String input)
    {
        return isSupportedSdk() ? ZeroWidthSpacer.insertZeroWidthSpaces(input) : input;
    }

    private static boolean isSupportedSdk()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
