/*
 * Turns a span in seconds into a short localized phrase, such as a few moments, hours, days or
 * weeks, followed by an ago or later suffix chosen by a TimeDirection value. Counts are converted
 * to Persian digits through NumberFormatUtils before being put into the string resources.
 */
package ir.briravik.util;

import af.briravik.R;

import android.content.res.Resources;

public final class RelativeTimeFormatter {

    public static CharSequence format(final Resources resources, final long diffSeconds, final int timeDirection) {
        CharSequence relativeTimeDescription;
        String dirSuffix;
        // Any value other than AGO, including LATER or an unknown int, selects the later suffix.
        if (timeDirection == TimeDirection.AGO) {
            dirSuffix = resources.getString(R.string.cdt_suffix_ago);
        } else {
            dirSuffix = resources.getString(R.string.cdt_suffix_later);
        }
        final long diffMinutes = diffSeconds / 60;
        // Anything under 60 seconds, negative differences included, gives the few-moments phrase.
        if (diffMinutes < 1) {
            relativeTimeDescription = joinWithSuffix(resources.getString(R.string.cdt_a_few_moments), dirSuffix);
        } else if (diffMinutes < 15) {
            relativeTimeDescription = joinWithSuffix(resources
                    .getString(R.string.cdt_lt_15minutes), dirSuffix);
        } else if (diffMinutes < 30) {
            relativeTimeDescription = joinWithSuffix(resources
                    .getString(R.string.cdt_lt_30minutes), dirSuffix);
        } else if (diffMinutes < 60) {
            relativeTimeDescription = joinWithSuffix(resources.getString(R.string.cdt_lt_60minutes), dirSuffix);
        } else {
            final long diffHours = diffMinutes / 60;
            if (diffHours < 24) {
                // Hours are rounded with a 15-minute offset: 104 minutes gives (104 + 15) / 60 =
                // 1, while 105 minutes gives 2.
                final String persianTimeString = NumberFormatUtils.toPersianDigits(String.valueOf((diffMinutes + 15) / 60));
                relativeTimeDescription = joinWithSuffix(resources
                        .getString(R.string.cdt_hours, persianTimeString), dirSuffix);
            } else {
                final long diffDays = diffHours / 24;
                if (diffDays < 7) {
                    // Days round up from 18 hours past a whole day: 41 hours gives (41 + 6) / 24 =
                    // 1 and 42 hours gives 2. Since this branch covers 24 to 167 hours, the result
                    // is 1 to 7.
                    final long roundedDiffDays = (diffHours + 6) / 24;
                    // One rounded day gives yesterday or tomorrow with no suffix; two days has its
                    // own phrase only in the ago direction.
                    if (roundedDiffDays == 1) {
                        if (timeDirection == TimeDirection.AGO) {
                            relativeTimeDescription = resources.getString(R.string.cdt_yesterday);
                        } else {
                            relativeTimeDescription = resources.getString(R.string.cdt_tomorrow);
                        }
                    } else if (roundedDiffDays == 2 && timeDirection == TimeDirection.AGO) {
                        relativeTimeDescription = resources.getString(R.string.cdt_2days_ago);
                    } else {
                        final String persianTimeString = NumberFormatUtils.toPersianDigits(String.valueOf(roundedDiffDays));
                        relativeTimeDescription = joinWithSuffix(resources.getString(R.string.cdt_days,
                                persianTimeString), dirSuffix);
                    }
                } else {
                    // Weeks add one day before dividing: 12 days gives (12 + 1) / 7 = 1 week, and
                    // 13 days gives 2.
                    final long diffWeeks = (diffDays + 1) / 7;
                    if (diffWeeks == 1) {
                        relativeTimeDescription = joinWithSuffix(resources.getString(R.string.cdt_1week), dirSuffix);
                    } else {
                        final String persianTimeString = NumberFormatUtils.toPersianDigits(String.valueOf(diffWeeks));
                        relativeTimeDescription = joinWithSuffix(resources.getString(R.string.cdt_weeks,
                                persianTimeString), dirSuffix);
                    }
                }
            }
        }
        return relativeTimeDescription;
    }

    private static CharSequence joinWithSuffix(final String string, final String dirSuffix) {
        // Puts the phrase first and the suffix after a single space.
        return string + " " + dirSuffix;
    }
}
