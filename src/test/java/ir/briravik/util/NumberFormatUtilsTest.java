package ir.briravik.util;

import static org.junit.Assert.assertEquals;

import java.util.Locale;
import org.junit.Test;

/** Prices and counts in the post lists are shown in Persian digits, grouped by three. */
public class NumberFormatUtilsTest {

    @Test
    public void persianLocaleGetsPersianDigitsOthersStayLatin() {
        assertEquals("\u06F1\u06F2\u06F0\u06F0 afs", NumberFormatUtils.localizeDigits("1200 afs", new Locale("fa", "IR")));
        assertEquals("1200", NumberFormatUtils.localizeDigits("1200", new Locale("fa", "TJ")));
        assertEquals("1200", NumberFormatUtils.localizeDigits("1200", Locale.ENGLISH));
    }

    @Test
    public void numberFormatGroupsByThree() {
        assertEquals("1,234,567", NumberFormatUtils.getNumberFormat(Locale.ENGLISH).format(1234567));
    }
}
