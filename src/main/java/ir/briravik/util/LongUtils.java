package ir.briravik.util;

/**
 * Utility methods for java Longs.
 */
public final class LongUtils {
    /**
     * Return a Long for the input object
     * @param theObject to convert.
     * @return Long representation or null
     */
    public static Long parseLongSafely(Object theObject) {
        // Uses toString(), so any object works; null or non-numeric text returns null.
        try {
            return Long.parseLong(theObject.toString());
        } catch (NumberFormatException | NullPointerException nfe) { // It is OK, return null
        }
        return null;
    }
}
