/*
 * Formats dates through shared, locale-bound SimpleDateFormat patterns and does calendar
 * arithmetic: snapping a Calendar to day, month or year boundaries, shifting by days or months,
 * counting calendar days or months between two moments, and comparing date or time fields. Every
 * format method locks its formatter, because SimpleDateFormat keeps mutable parsing state and
 * these instances are shared statics. The boundary helpers all finish through truncateTime; the
 * get*Cal variants work on a clone, while truncateTime and truncateDayAndTime change the Calendar
 * passed in.
 */
package com.blogspot.dordenix.utilslib.util.locale;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {

    /**
     * Each formatter takes the default locale once, at class load, so a later locale change does
     * not reach it; the "L" patterns give stand-alone month names.
     */
    private static final SimpleDateFormat YYYY_MM_DD_HH24_MM_FORMAT = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());
    private static final SimpleDateFormat MMM_YYYY_FORMAT = new SimpleDateFormat("LLL yyyy", Locale.getDefault());
    private static final SimpleDateFormat MM_YY_FORMAT = new SimpleDateFormat("MM.yy", Locale.getDefault());
    private static final SimpleDateFormat MMM_FORMAT = new SimpleDateFormat("LLL", Locale.getDefault());
    private static final SimpleDateFormat MMMM_FORMAT = new SimpleDateFormat("LLLL", Locale.getDefault());
    private static final SimpleDateFormat MMMM_YYYY_FORMAT = new SimpleDateFormat("LLLL yyyy", Locale.getDefault());
    private static final SimpleDateFormat D_MMM_FORMAT = new SimpleDateFormat("d MMM", Locale.getDefault());
    private static final SimpleDateFormat D_MMMM_FORMAT = new SimpleDateFormat("d MMMM", Locale.getDefault());
    private static final SimpleDateFormat D_MMMM_HH_MM_FORMAT = new SimpleDateFormat("d MMMM HH:mm", Locale.getDefault());
    private static final SimpleDateFormat D_MMMM_YYYY_FORMAT = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
    private static final SimpleDateFormat HH24_MM_SS_FORMAT = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    private TimeUtils() {}

    public static String formatAsYyyyMmDdHh24Mm(Date dateTime) {
        // The lock keeps two threads from interleaving inside the same shared formatter; the other
        // format methods follow the same rule.
        synchronized (YYYY_MM_DD_HH24_MM_FORMAT) {
            return YYYY_MM_DD_HH24_MM_FORMAT.format(dateTime);
        }
    }

    public static String formatAsMmm(Date dateTime) {
        synchronized (MMM_FORMAT) {
            return MMM_FORMAT.format(dateTime);
        }
    }

    public static String formatAsMmmm(Date dateTime) {
        synchronized (MMMM_FORMAT) {
            return MMMM_FORMAT.format(dateTime);
        }
    }

    public static String formatAsMmmmYyyy(Date dateTime) {
        synchronized (MMMM_YYYY_FORMAT) {
            return MMMM_YYYY_FORMAT.format(dateTime);
        }
    }

    public static String formatAsMmmYyyy(Date dateTime) {
        synchronized (MMM_YYYY_FORMAT) {
            return MMM_YYYY_FORMAT.format(dateTime);
        }
    }

    public static String formatAsMmYy(Date dateTime) {
        synchronized (MM_YY_FORMAT) {
            return MM_YY_FORMAT.format(dateTime);
        }
    }

    public static String formatAsDMmmmYyyy(Date dateTime) {
        synchronized (D_MMMM_YYYY_FORMAT) {
            return D_MMMM_YYYY_FORMAT.format(dateTime);
        }
    }

    public static String formatAsDMmm(@NonNull Date dateTime) {
        synchronized (D_MMM_FORMAT) {
            return D_MMM_FORMAT.format(dateTime);
        }
    }

    public static String formatAsDMmmm(@NonNull Date dateTime) {
        synchronized (D_MMMM_FORMAT) {
            return D_MMMM_FORMAT.format(dateTime);
        }
    }

    public static String formatAsDMmmmHhMm(@NonNull Date dateTime) {
        synchronized (D_MMMM_HH_MM_FORMAT) {
            return D_MMMM_HH_MM_FORMAT.format(dateTime);
        }
    }

    public static String formatAsHH24MmSs(@NonNull Date dateTime) {
        synchronized (HH24_MM_SS_FORMAT) {
            return HH24_MM_SS_FORMAT.format(dateTime);
        }
    }

    /**
     * Changes cal in place and returns the same reference, or null for null. Start of day sets
     * 00:00:00.001 and end of day sets 23:59:59.999; date fields stay as they were.
     */
    public static Calendar truncateTime(@Nullable Calendar cal, boolean toDayStart) {
        if (cal != null) {
            cal.set(Calendar.HOUR_OF_DAY, toDayStart ? 0 : 23);
            cal.set(Calendar.MINUTE, toDayStart ? 0 : 59);
            cal.set(Calendar.SECOND, toDayStart ? 0 : 59);
            cal.set(Calendar.MILLISECOND, toDayStart ? 1 : 999);
        }
        return cal;
    }

    /**
     * Moves cal in place to the first day of its own month at the start-of-day time from
     * truncateTime.
     */
    public static Calendar truncateDayAndTime(@Nullable Calendar cal) {
        if (cal != null) {
            cal.set(Calendar.DAY_OF_MONTH, 1);
            truncateTime(cal, true);
        }
        return cal;
    }

    @NonNull
    public static Date getMonthStart(Calendar cal) {
        return getMonthStartCal(cal).getTime();
    }

    @NonNull
    public static Date getMonthEnd(Calendar cal) {
        return getMonthEndCal(cal).getTime();
    }

    /**
     * Works on a clone, so the caller's Calendar is unchanged; for example, 17 March 14:30 gives 1
     * March 00:00:00.001.
     */
    @NonNull
    public static Calendar getMonthStartCal(Calendar cal) {
        Calendar cal1 = (Calendar) cal.clone();
        cal1.set(Calendar.DAY_OF_MONTH, 1);
        TimeUtils.truncateTime(cal1, true);
        return cal1;
    }

    /**
     * getActualMaximum reads the length of the clone's month, so February 2024 ends on the 29th at
     * 23:59:59.999.
     */
    @NonNull
    public static Calendar getMonthEndCal(Calendar cal) {
        Calendar cal1 = (Calendar) cal.clone();
        cal1.set(Calendar.DAY_OF_MONTH, cal1.getActualMaximum(Calendar.DAY_OF_MONTH));
        TimeUtils.truncateTime(cal1, false);
        return cal1;
    }

    @NonNull
    public static Date getYearStart(Calendar cal) {
        return getYearStartCal(cal).getTime();
    }

    @NonNull
    public static Date getYearEnd(Calendar cal) {
        return getYearEndCal(cal).getTime();
    }

    /**
     * Month 0 is January, so the result is 1 January of the same year at 00:00:00.001.
     */
    @NonNull
    public static Calendar getYearStartCal(Calendar cal) {
        Calendar cal1 = (Calendar) cal.clone();
        cal1.set(Calendar.MONTH, 0);
        cal1.set(Calendar.DAY_OF_MONTH, 1);
        TimeUtils.truncateTime(cal1, true);
        return cal1;
    }

    /**
     * The month is set to December (11) before the month length is read, so the day becomes 31 and
     * the time 23:59:59.999.
     */
    @NonNull
    public static Calendar getYearEndCal(Calendar cal) {
        Calendar cal1 = (Calendar) cal.clone();
        cal1.set(Calendar.MONTH, 11);
        cal1.set(Calendar.DAY_OF_MONTH, cal1.getActualMaximum(Calendar.DAY_OF_MONTH));
        TimeUtils.truncateTime(cal1, false);
        return cal1;
    }

    /**
     * Calendar.add clamps an invalid day instead of spilling into the next month, so 31 January
     * plus one month gives the last day of February.
     */
    @NonNull
    public static Calendar diffMonths(@NonNull Calendar from, int diff) {
        Calendar cal = (Calendar) from.clone();
        cal.add(Calendar.MONTH, diff);
        return cal;
    }

    @NonNull
    public static Date diffDays(Date from, int diff) {
        // The date is read in the default time zone, because Calendar.getInstance supplies the
        // calendar.
        Calendar cal = Calendar.getInstance();
        cal.setTime(from);
        cal.add(Calendar.DAY_OF_MONTH, diff);
        return cal.getTime();
    }

    @NonNull
    public static Calendar diffDays(@NonNull Calendar from, int diff) {
        Calendar cal = (Calendar) from.clone();
        cal.add(Calendar.DAY_OF_MONTH, diff);
        return cal;
    }

    /**
     * Steps a clone of from one month at a time toward to until year and month match, counting
     * each step. Day and time are ignored, so 31 January to 1 February gives 1. For example,
     * November 2023 to February 2024 gives 3, and the reverse order gives -3. The loop runs once
     * per month of distance.
     */
    public static int monthsBetween(@NonNull Calendar from, @NonNull Calendar to) {
        Calendar from1 = (Calendar) from.clone();
        Calendar to1 = (Calendar) to.clone();
        from1.set(Calendar.HOUR_OF_DAY, 12);
        to1.set(Calendar.HOUR_OF_DAY, 12);
        int add = from1.before(to1) ? 1 : -1;
        int fromY = from1.get(Calendar.YEAR);
        int fromM = from1.get(Calendar.MONTH);
        int toY = to1.get(Calendar.YEAR);
        int toM = to1.get(Calendar.MONTH);
        int monthsDiff = 0;
        while ((fromY != toY) || (fromM != toM)) {
            from1.add(Calendar.MONTH, add);
            fromY = from1.get(Calendar.YEAR);
            fromM = from1.get(Calendar.MONTH);
            monthsDiff += add;
        }
        return monthsDiff;
    }

    /**
     * Walks a clone one calendar day at a time until year, month and day match, so the time of day
     * does not count: 23:59 on one day to 00:01 on the next gives 1. For example, 30 December 2023
     * to 2 January 2024 gives 3, and the reverse order gives -3. Equal dates give 0.
     */
    public static int daysBetween(@NonNull Calendar from, @NonNull Calendar to) {
        Calendar from1 = (Calendar) from.clone();
        Calendar to1 = (Calendar) to.clone();
        from1.set(Calendar.HOUR_OF_DAY, 12);
        to1.set(Calendar.HOUR_OF_DAY, 12);
        int add = from1.before(to1) ? 1 : -1;
        int fromY = from1.get(Calendar.YEAR);
        int fromM = from1.get(Calendar.MONTH);
        int fromD = from1.get(Calendar.DAY_OF_MONTH);
        int toY = to1.get(Calendar.YEAR);
        int toM = to1.get(Calendar.MONTH);
        int toD = to1.get(Calendar.DAY_OF_MONTH);
        int daysDiff = 0;
        while ((fromY != toY) || (fromM != toM) || (fromD != toD)) {
            from1.add(Calendar.DAY_OF_MONTH, add);
            fromY = from1.get(Calendar.YEAR);
            fromM = from1.get(Calendar.MONTH);
            fromD = from1.get(Calendar.DAY_OF_MONTH);
            daysDiff += add;
        }
        return daysDiff;
    }

    /**
     * Both dates are placed in the default time zone before days are counted.
     */
    public static int daysBetween(@NonNull Date from, @NonNull Date to) {
        final Calendar f = Calendar.getInstance();
        f.setTime(from);
        final Calendar t = Calendar.getInstance();
        t.setTime(to);
        return daysBetween(f, t);
    }

    public static boolean sameYear(Calendar c1, Calendar c2) {
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
    }

    public static boolean sameMonth(Calendar c1, Calendar c2) {
        return (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR))
                && (c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH));
    }

    public static boolean sameDate(Calendar c1, Calendar c2) {
        return (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR))
                && (c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH))
                && (c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Only hour and minute are compared, so two times in the same minute match even when their
     * seconds differ.
     */
    public static boolean sameTime(Calendar c1, Calendar c2) {
        return c1.get(Calendar.HOUR_OF_DAY) == c2.get(Calendar.HOUR_OF_DAY)
                && c1.get(Calendar.MINUTE) == c2.get(Calendar.MINUTE);
    }

    /**
     * Equal to the minute, with each field read in each calendar's own time zone.
     */
    public static boolean sameDateTime(Calendar c1, Calendar c2) {
        return sameDate(c1, c2) && sameTime(c1, c2);
    }

    /**
     * Adds the year to the month abbreviation only when the target falls in another year; for
     * example, in June 2024 the value -7 gives November 2023 with its year, while -2 gives April
     * alone.
     */
    public static String monthDiffToName(int monthsDiffFromNow) {
        final Calendar nowDate = Calendar.getInstance();
        final Calendar toDate = TimeUtils.diffMonths(nowDate, monthsDiffFromNow);
        return nowDate.get(Calendar.YEAR) != toDate.get(Calendar.YEAR)
                ? TimeUtils.formatAsMmmYyyy(toDate.getTime())
                : TimeUtils.formatAsMmm(toDate.getTime());
    }

    public static Calendar date2Cal(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    public static Date cal2Date(Calendar cal) {
        return cal.getTime();
    }

    /**
     * month is 1-based and converted to Calendar's 0-based field. The time is first set to the
     * start of day (00:00:00.001) in the default zone. A lenient Calendar rolls an out-of-range
     * day forward, so (2023, 2, 30) becomes 2 March 2023.
     */
    public static Calendar fromYyMmDd(
            @IntRange(from = 1970) int year,
            @IntRange(from = 1, to = 12) int month,
            @IntRange(from = 1, to = 31) int day
    ) {
        final Calendar rv = Calendar.getInstance();
        TimeUtils.truncateTime(rv, true);
        rv.set(Calendar.YEAR, year);
        rv.set(Calendar.MONTH, month - 1);
        rv.set(Calendar.DAY_OF_MONTH, day);
        return rv;
    }

    /**
     * setTimeInMillis takes milliseconds since the epoch, not seconds.
     */
    public static Calendar fromUnixTime(long unixTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(unixTime);
        return cal;
    }
}
