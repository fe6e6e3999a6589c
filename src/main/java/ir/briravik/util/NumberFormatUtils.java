package ir.briravik.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Collection of number formatting utilities.
 */
public final class NumberFormatUtils {
    public static final Locale PERSIAN_LOCALE = new Locale("fa", "IR");
    public static final char ENGLISH_GROUPING_SEPARATOR = ((DecimalFormat)
            NumberFormat.getInstance(Locale.ENGLISH)).getDecimalFormatSymbols().getGroupingSeparator();
    public static final DecimalFormatSymbols PERSIAN_SYMBOLS = new DecimalFormatSymbols();
    static {
        PERSIAN_SYMBOLS.setGroupingSeparator('\u066C');
    }

    /**
     * Returns a new DecimalFormat grouping by three digits. For language "fa" outside country
     * "TJ", compared case-insensitively, PERSIAN_SYMBOLS replace the locale's symbols.
     */
    public static NumberFormat getNumberFormat(Locale locale) {
        final String language = locale.getLanguage();
        final String country = locale.getCountry();
        final DecimalFormat defaultLocaleNumberFormat = (DecimalFormat) NumberFormat.getInstance(locale);
        defaultLocaleNumberFormat.setGroupingSize(3);
        if ("fa".equalsIgnoreCase(language) && !"TJ".equalsIgnoreCase(country)) {
            defaultLocaleNumberFormat.setDecimalFormatSymbols(PERSIAN_SYMBOLS);
        }
        return defaultLocaleNumberFormat;
    }

    /**
     * Convert latin numbers to Persian digits.
     * @param input
     * @return Persian string
     */
    public static String toPersianDigits(String input) {
        // Only ASCII '0' to '9' change; other chars are copied as they are. Example: '7' is 55,
        // and 55 + 1728 = 1783, U+06F7.
        String persian = "";
        int uniCode;
        int offset = 1728; /* 48 (ASCII '0') + 1728 = U+06F0, EXTENDED ARABIC-INDIC DIGIT ZERO */
        for (int i = 0; i < input.length(); i++) {
            uniCode = ((int) input.charAt(i));
            if (uniCode >= 48 && uniCode <= 57) {
                persian += Character.toString((char) (uniCode + offset));
            } else {
                persian += ((char) (uniCode));
            }
        }
        return persian;
    }

    /**
     * Localize the digits in a string.
     * Do not use {@link #toPersianDigits(String)} for other languages (e.g., Arabic).
     * @param input
     * @param language
     * @return modified string
     */
    public static String localizeDigits(String input, Locale language) {
        String lang = language.getLanguage();
        String countryName = language.getCountry();
        // Case-sensitive match: only "fa" outside "TJ" gets Persian digits; any other locale
        // returns the input unchanged.
        if ("fa".equals(lang) && !"TJ".equals(countryName)) {
            return NumberFormatUtils.toPersianDigits(input);
        }
        return input;
    }
}
