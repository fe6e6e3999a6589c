/*
 * Converts a Date to Persian calendar fields by arithmetic and renders them through a
 * strftime-like pattern. formatDate computes the PersianDate and the Gregorian weekday, then
 * replaces each %-specifier with the text formatField builds from flags, width and conversion
 * character. Numbers are padded by padNumber, and month and weekday names come from string
 * resources. An exact "%t" pattern bypasses this and returns 24-hour time; otherwise all ASCII
 * digits in the result are converted to Persian digits.
 */
package ir.briravik.util.calendar;

import af.briravik.R;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;

import ir.briravik.app.BriravikApp;
import ir.briravik.util.NumberFormatUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Converts Gregorian dates to the Persian calendar and formats them.
 */
public final class PersianDateFormatter {
    // local constants
    private static int[] GREGORIAN_MONTH_DAYS = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
    public static int[] PERSIAN_MONTH_DAYS = { 31, 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 29 };
    private static final int REFERENCE_YEAR = 979;
    /**
     * 12053 days is 33 years of 365 days plus 8 leap days, and 1461 is four years with one leap
     * day. toPersianDate splits its day count by these.
     */
    private static final int DAYS_IN_PERSIAN_CYCLE = 12053;
    private static final int DAYS_IN_PERSIAN_QUADRENNIUM = 1461;
    private static final int DAYS_IN_PERSIAN_YEAR = 365;
    /**
     * Resolved when the class is first loaded, so BriravikApp.getInstance() must already return
     * the application at that point.
     */
    private static Context context = BriravikApp.getInstance().getApplicationContext();

    /**
     * Format persian date with the given pattern
     * %mm   2 digit month               e.g 11
     * %d    2 digit date                e.g 01, 28
     * %e    2 digit date with padding   e.g 1
     * %y    2 digit year                e.g 11, 14
     * %-Y   4 digit year                e.g 1390
     * %B    Full month in Persian       e.g فروردین
     * %w    Full day of week in Persian e.g دوشنبه
     * @param format
     * @return Persian date
     */
    public static String formatDate(String format, long timeStamp) {
        // Only the exact pattern "%t" takes this path. A %t inside a longer pattern reaches
        // formatField and is echoed back as "%t".
        if (format.equals("%t")) {
            return DateUtils.formatDateTime(BriravikApp.getInstance().getApplicationContext(),
                    timeStamp, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR);
        }
        Date date = new Date(timeStamp);
        PersianDate persianDate = toPersianDate(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int matchStart = 0;
        int matchEnd = 0;
        int len = format.length();
        String spec = null;
        // The step is the length of the last replacement, so the scan jumps past each inserted
        // value and never re-reads it as pattern text. Plain characters advance by one, because
        // spec is reset to a one-character string.
        for (int i = 0; i < len; i += spec.length()) {
            // advance by one character unless a specifier is replaced
            spec = "1";
            if (format.charAt(i) == '%') {
                matchStart = i;
                matchEnd = i + 1;
                // find the conversion character that ends the specifier
                while (true) {
                    // Characters before the first listed conversion character, such as -, 0, _ or
                    // width digits, are collected. For "%-3d", formatField receives "-3d".
                    spec = format.subSequence(matchEnd, matchEnd + 1).toString();
                    if ("aAbBcCdDeFgGhHIjklmMnpPrRsStTuUVwWxXyYzZ%".contains(spec)) {
                        break;
                    }
                    matchEnd++;
                }
                spec = formatField(
                        format.substring(matchStart + 1, matchEnd + 1),
                        persianDate,
                        calendar.get(Calendar.DAY_OF_WEEK));
                matchEnd++;
                // String.replace swaps every occurrence of this exact specifier, so in "%d/%d"
                // both copies are filled on the first match.
                format = format.replace(
                        format.subSequence(matchStart, matchEnd),
                        spec);
                len = format.length();
            }
        }
        return NumberFormatUtils.toPersianDigits(format);
    }

    /**
     * Format a date field.
     *
     * @param fmt   the date time format
     * @param date  the date to be formatted
     * @param dayOfWeek the {@link Calendar} day of week of the date
     * @return the formated string
     */
    private static String formatField(String fmt, PersianDate date, int dayOfWeek) {
        // Padding defaults to spaces, a 0 flag selects zeros, and - turns padding off. Day 5 gives
        // " 5" for "%d", "05" for "%0d" and "5" for "%-d".
        String symbol = " ";
        if (fmt.contains("_")) {
            symbol = " ";
        } else if (fmt.contains("0")) {
            symbol = "0";
        }
        boolean padding = true;
        if (fmt.contains("-")) {
            padding = false;
        }
        // detected numbers
        int numbers = 0;
        // Width is the last digit 1-9 found scanning back from the end, stopping before index 0.
        // "_3d" yields 3, and with no digit each conversion uses its own default width.
        for (int i = fmt.length() - 1; i > 0; i--) {
            char ch = fmt.charAt(i);
            if (ch >= '1' && ch <= '9') {
                numbers = fmt.charAt(i) - '0';
                break;
            }
        }
        char flag = fmt.charAt(fmt.length()-1);
        String value;
        switch (flag) {
        case 'Y':
            int years = numbers == 0 ? 4 : numbers;
            value = padNumber(date.year, years, padding, symbol);
            break;
        case 'y':
            int yearsTwoDigit = numbers == 0 ? 2 : numbers;
            // 1390 becomes 90 and 1405 becomes 5, which is then padded to width 2.
            value = padNumber(date.year % 100, yearsTwoDigit, padding, symbol);
            break;
        case 'm':
            int months = numbers == 0 ? 2 : numbers;
            // Months pad with zeros whatever the flag says; month 3 gives "03", and only - turns
            // padding off.
            value = padNumber(date.month, months, padding, "0");
            break;
        case 'd':
            int days = numbers == 0 ? 2 : numbers;
            value = padNumber(date.day, days , padding, symbol);
            break;
        case 'w':
            Resources res = BriravikApp.getInstance().getResources();
            // The weekday comes from the Gregorian Calendar of the same instant. Each Calendar
            // constant picks one string resource, and anything else yields null.
            switch (dayOfWeek) {
                case Calendar.SATURDAY:
                    value = res.getString(R.string.day_week_shanbe);
                    break;
                case Calendar.SUNDAY:
                    value = res.getString(R.string.day_week_yekshanbe);
                    break;
                case Calendar.MONDAY:
                    value = res.getString(R.string.day_week_doshanbe);
                    break;
                case Calendar.TUESDAY:
                    value = res.getString(R.string.day_week_seshanbe);
                    break;
                case Calendar.WEDNESDAY:
                    value = res.getString(R.string.day_week_chaharshanbe);
                    break;
                case Calendar.THURSDAY:
                    value = res.getString(R.string.day_week_panjshanbe);
                    break;
                case Calendar.FRIDAY:
                    value = res.getString(R.string.day_week_jome);
                    break;
                default:
                    value = null;
            }
            break;
        case 'B':
        case 'b':
        case 'h':
            value = getPersianMonthName(date.month);
            break;
        case 'e':
            int dd = numbers == 0 ? 2 : numbers;
            value = padNumber(date.day, dd, padding, "0");
            break;
        case 'C':
            int cc = numbers == 0 ? 2 : numbers;
            value = padNumber(date.year / 100, cc, padding, symbol);
            break;
        case '%':
            value = "%";
            break;
        default:
            // Unhandled conversions are echoed back with their % and flags, so "%H" stays "%H".
            value = "%" + fmt;
        }
        return value;
    }

    /**
     * Pad a number for returning
     *
     * @param num the number to pad
     * @param len length of the string to return
     * @param shouldPad true if the number should be padded
     * @param padUnit the padding unit
     * @return  the padded string
     */
    private static String padNumber(int num, int len,
            boolean shouldPad, String padUnit) {
        String stNum = String.valueOf(num);
        int curLen = stNum.length();
        String pad = "";
        if (shouldPad) {
            // Numbers already at or beyond len are returned as is, so 1390 with width 2 stays
            // "1390". Shorter ones get len - curLen copies of padUnit in front.
            if (curLen < len) {
                for (int i = 0; i < len - curLen; i++) {
                    pad += padUnit;
                }
                stNum = pad + stNum;
            }
        }
        return stNum;
    }

    public static PersianDate toPersianDate(Date date) {
        // Date's deprecated accessors read the fields in the default time zone, counting years
        // from 1900 and months from 0.
        int year = date.getYear() + 1900;
        int month = date.getMonth() + 1;
        int day = date.getDate();
        year -= 1600;
        month -= 1;
        day -= 1;
        // Leap days before the year are counted with the 4/100/400 rule, rounding up. For year
        // 400, the year 2000, that is 100 - 4 + 1 = 97.
        long gregorianDaysPassed = year * 365
                + (year + 3) / 4 - (year + 99) / 100 + (year + 399) / 400;
        for (int i = 0; i < month; i++) {
            gregorianDaysPassed += GREGORIAN_MONTH_DAYS[i];
        }
        if (month > 1
                && ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0))) {
            gregorianDaysPassed++;
        }
        gregorianDaysPassed += day;
        // For 20 March 2000: 146176 Gregorian days become 146097 here, which is 12 cycles with
        // 1461 days left. That makes the year 979 + 396 + 4 = 1379 with 0 days left, so the date
        // is 1379/1/1.
        long persianDaysPassed = gregorianDaysPassed - 79;
        long persianCycleCount = persianDaysPassed / DAYS_IN_PERSIAN_CYCLE;
        Long persianCycles = new Long(persianCycleCount);
        long remainedDays = persianDaysPassed % DAYS_IN_PERSIAN_CYCLE;
        year = REFERENCE_YEAR + 33
                * persianCycles.intValue() + 4
                * (int) (remainedDays / DAYS_IN_PERSIAN_QUADRENNIUM);
        remainedDays = remainedDays % DAYS_IN_PERSIAN_QUADRENNIUM;
        // The first year of each four-year block has 366 days. Beyond it, the extra day is removed
        // and the remaining years are counted at 365 days each.
        if (remainedDays >= 366) {
            year += (int) (remainedDays - 1) / 365;
            remainedDays = (remainedDays - 1) % DAYS_IN_PERSIAN_YEAR;
        }
        month = 0;
        // Stopping at index 11 keeps any leftover day in the last month. A 30th day in the twelfth
        // month therefore stays there instead of producing a thirteenth month.
        while (month < 11 && remainedDays >= PERSIAN_MONTH_DAYS[month]) {
            remainedDays -= PERSIAN_MONTH_DAYS[month];
            month++;
        }
        month += 1;
        day = new Long(remainedDays + 1).intValue();
        return new PersianDate(year, month, day);
    }

    private static String getPersianMonthName(int month) {
        String monthName;
        Resources res = BriravikApp.getInstance().getResources();
        switch (month) {
            case 1:
                monthName = res.getString(R.string.month_long_farvardin);
                break;
            case 2:
                monthName = res.getString(R.string.month_long_ordibehesht);
                break;
            case 3:
                monthName = res.getString(R.string.month_long_khordad);
                break;
            case 4:
                monthName = res.getString(R.string.month_long_tir);
                break;
            case 5:
                monthName = res.getString(R.string.month_long_mordad);
                break;
            case 6:
                monthName = res.getString(R.string.month_long_shahrivar);
                break;
            case 7:
                monthName = res.getString(R.string.month_long_mehr);
                break;
            case 8:
                monthName = res.getString(R.string.month_long_aban);
                break;
            case 9:
                monthName = res.getString(R.string.month_long_azar);
                break;
            case 10:
                monthName = res.getString(R.string.month_long_dey);
                break;
            case 11:
                monthName = res.getString(R.string.month_long_bahman);
                break;
            case 12:
                monthName = res.getString(R.string.month_long_esfand);
                break;
            default:
                monthName = null;
        }
        return monthName;
    }
}
