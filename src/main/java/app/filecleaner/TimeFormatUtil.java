/*
 * Turns epoch-millisecond timestamps and millisecond durations into display strings. Dates use ICU
 * formatting, and durations use java.util.Formatter in the default locale.
 */
package app.filecleaner;

import android.icu.text.DateFormat;

import java.time.format.DateTimeFormatter;
import java.util.Formatter;
import java.util.Locale;

import app.compat.util.XSpaceLog;

public class TimeFormatUtil {

    private static final DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * 格式化给定的时间戳
     *
     * @param timestamp 要格式化的时间戳
     * @return 格式化后的时间字符串（格式为 {yyyy/MM/dd HH:mm:ss}）
     */
    public static String formatDateTime(long timestamp) {
        return DateFormat.getPatternInstance("yyyy/MM/dd HH:mm:ss").format(timestamp);
    }

    /**
     * 将持续时间格式化为时、分、秒
     *
     * @param milliSecond 要格式化的持续时间（毫秒）
     * @return 格式化后的持续时间字符串
     */
    public static String formatDuration(long milliSecond) {
        String periodGone = null;
        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        long totalSeconds;
        // Rounds to whole seconds, but any positive duration under 500 ms would round to 0, so it
        // is shown as one second (00:01). A duration of exactly 0 ms stays 00:00.
        if (milliSecond > 0 && Math.round(milliSecond / 1000.0f) == 0) {
            totalSeconds = 1;
        } else {
            totalSeconds = Math.round(milliSecond / 1000.0f);
        }
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;

        formatBuilder.setLength(0);
        // Hours appear only when present: 3,725,400 ms rounds to 3725 s and prints 1:02:05, while
        // 65,000 ms prints 01:05.
        if (hours > 0) {
            periodGone = formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            periodGone = formatter.format("%02d:%02d", minutes, seconds).toString();
        }

        try {
            formatter.close();
        } catch (Exception e) {
            XSpaceLog.logError("DateFormatUtil", "Failed to stringForTime:" + e);
        }
        return periodGone;
    }

}
