/*
 * Int constants for the direction of a time span, read by RelativeTimeFormatter.
 */
package ir.briravik.util;

public final class TimeDirection {

    public static final int AGO = 1;
    public static final int LATER = 2;

    private static final int[] VALUES = new int[]{AGO, LATER};

    protected TimeDirection() {
    }
}
