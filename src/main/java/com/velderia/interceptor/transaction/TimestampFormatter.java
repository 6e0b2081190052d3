/*
 * Formats a millisecond timestamp as the locale's abbreviated weekday and date, followed by a
 * 24-hour time with milliseconds. The constructor builds the time pattern once from the default
 * locale. appendTimestamp appends both parts to the caller's builder and returns that builder.
 */
package com.velderia.interceptor.transaction;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;

final class TimestampFormatter {

    private final Context context;
    private final DateFormat format;

    @SuppressLint("SimpleDateFormat")
    TimestampFormatter(Context context) {
        this.context = context;
        // Time of day with milliseconds, separated by the locale's decimal separator.
        DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance();
        DecimalFormatSymbols symbols = decimalFormat.getDecimalFormatSymbols();
        // The leading space separates the time from the date text before it. For example, a '.'
        // separator gives " HH:mm:ss.SSS", which prints as " 14:03:07.250".
        String pattern = " HH:mm:ss" + symbols.getDecimalSeparator() + "SSS";
        format = new SimpleDateFormat(pattern);
    }

    StringBuilder appendTimestamp(long timestamp, StringBuilder builder) {
        builder.append(DateUtils.formatDateTime(context, timestamp,
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY));
        builder.append(format.format(new Date(timestamp)));
        return builder;
    }
}
