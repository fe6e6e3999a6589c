package ir.briravik.widget.range;

/**
 * This callback listener used to receive a notification, when {@link RangeSeekBar}'s thumb value
 * change occur.
 *
 * @param <T> The Number type the RangeSeekBar has been declared with.
 */
public interface OnRangeSeekBarChangeListener<T extends Number> {

    /**
     * Called on every release, and during moves when notify-while-dragging is on.
     */
    void onValuesChanging();

    void onMaxValueChanged(RangeSeekBar<T> bar, T maxValue);

    void onMinValueChanged(RangeSeekBar<T> bar, T minValue);

}
