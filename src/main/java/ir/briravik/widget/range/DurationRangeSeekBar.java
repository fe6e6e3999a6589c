/*
 * Range slider over whole seconds from zero up to a given span; it maps values linearly onto 0..1
 * and shows each one as minutes and two-digit seconds with Persian digits.
 */
package ir.briravik.widget.range;

import android.content.Context;

import ir.briravik.util.NumberFormatUtils;

public final class DurationRangeSeekBar extends RangeSeekBar<Integer> {

    protected final double normalize(final Integer value) {
        return ((double) value-absoluteMinValue)/(absoluteMaxValue-absoluteMinValue);
    }
    @Override
    protected final String formatValue(Integer value){
    	// For example, 125 gives minutes 2 and seconds 5, which formats as "2:05" before the
    	// digits are converted.
    	int minutes = value / 60;
    	int seconds = value % 60;
    	String output = String.format("%d:%02d", minutes, seconds);
        return NumberFormatUtils.toPersianDigits(output);
    }
    @Override
    protected final Integer denormalize(final double value) {
        return (int) Math.round(absoluteMinValue + ((absoluteMaxValue-absoluteMinValue)) * value);
    }

    public DurationRangeSeekBar(Context context,int delta) {
        super(context);
        // Only the absolute bounds change here, and the normalized selection keeps its 0 and 1
        // defaults, so the whole span starts selected.
        super.setRange(0, delta);
    }
    
}
