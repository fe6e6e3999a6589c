package ir.briravik.widget.range;

/**
 * Thumb constants (min and max).
 */
enum Thumb {
    /**
     * MIN is drawn as the left thumb and MAX as the right one.
     */
    MIN, MAX
}
