/*
 * Holds a Persian date; toPersianDate fills month as 1 to 12 and day starting at 1.
 */
package ir.briravik.util.calendar;

/**
 * Simple Persian date model.
 */
public final class PersianDate {
    public int year;
    public int month;
    public int day;

    public PersianDate(int theYear, int theMonth, int theDay) {
        this.year = theYear;
        this.month = theMonth;
        this.day = theDay;
    }
}
