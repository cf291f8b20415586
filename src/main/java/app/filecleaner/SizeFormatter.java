package app.filecleaner;

import android.content.Context;
import android.content.res.Resources;

import java.util.Locale;

import app.compat.util.XSpaceUtils;

/**
 * Formats byte sizes and counts as a number and a unit. The unit base is 1000 where the system
 * storage settings count in thousands (XSpaceUtils.supportsThousandUnit) and 1024 otherwise; it is
 * read once by init.
 */
public class SizeFormatter {
    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};
    private static final String[] COUNT_UNITS = {"", "K", "M", "B"};
    private static long unitBase = 1024L;

    /**
     * A formatted number and its unit, e.g. "1.5" and "MB".
     */
    public static class FormattedSize {
        public final String value;
        public final String unit;

        public FormattedSize(String value, String unit) {
            this.value = value;
            this.unit = unit;
        }
    }

    public static void init(Context context) {
        unitBase = XSpaceUtils.supportsThousandUnit(context) ? 1000L : 1024L;
    }

    public static long getUnitBase() {
        return unitBase;
    }

    private static Locale localeOf(Resources res) {
        return res == null ? Locale.getDefault() : res.getConfiguration().getLocales().get(0);
    }

    /**
     * Scales value by base until it is below base; whole numbers get no decimals, others one
     * (two below 10) decimals. flags are kept for callers and do not change the result.
     */
    private static FormattedSize scale(Resources res, double value, long base, String[] units) {
        int index = 0;
        while (value >= base && index < units.length - 1) {
            value = value / base;
            index++;
        }
        String pattern;
        if (index == 0 || value == Math.floor(value)) {
            pattern = "%.0f";
        } else if (value < 10) {
            pattern = "%.2f";
        } else {
            pattern = "%.1f";
        }
        return new FormattedSize(String.format(localeOf(res), pattern, value), units[index]);
    }

    public static FormattedSize formatSize(Resources res, long sizeBytes, int flags) {
        return scale(res, Math.max(0L, sizeBytes), unitBase, SIZE_UNITS);
    }

    /**
     * With abbreviate set, counts of 1000 and more are shown in K, M or B; otherwise the whole
     * count is shown with no unit.
     */
    public static FormattedSize formatCount(Resources res, long count, boolean abbreviate, int flags) {
        if (!abbreviate) {
            return new FormattedSize(String.format(localeOf(res), "%d", count), COUNT_UNITS[0]);
        }
        return scale(res, Math.max(0L, count), 1000L, COUNT_UNITS);
    }

    public static String format(Context context, long sizeBytes) {
        FormattedSize size = formatSize(context.getResources(), sizeBytes, 0);
        return size.value + " " + size.unit;
    }
}
