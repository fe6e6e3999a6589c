package ir.briravik.widget.range;

import java.math.BigDecimal;

/**
 * The boxed number type of a RangeSeekBar's range.
 */
public final class NumberKind {

    public static final int LONG = 1;
    public static final int DOUBLE = 2;
    public static final int INTEGER = 3;
    public static final int FLOAT = 4;
    public static final int SHORT = 5;
    public static final int BYTE = 6;
    public static final int BIG_DECIMAL = 7;

    private NumberKind() {
    }

    /**
     * Throws IllegalArgumentException for a Number type not listed here.
     */
    public static int of(Number value) {
        if (value instanceof Long) {
            return LONG;
        } else if (value instanceof Double) {
            return DOUBLE;
        } else if (value instanceof Integer) {
            return INTEGER;
        } else if (value instanceof Float) {
            return FLOAT;
        } else if (value instanceof Short) {
            return SHORT;
        } else if (value instanceof Byte) {
            return BYTE;
        } else if (value instanceof BigDecimal) {
            return BIG_DECIMAL;
        }
        throw new IllegalArgumentException("Number class '" + value.getClass().getName() + "' is not supported");
    }
}
