package ir.briravik.widget.range;

/**
 * The number kind of a RangeSeekBar's range, which the bar stores as its precision and never reads.
 */
public final class NumberKind {

    public static int of(Number value) {
        return 0;
    }
}
