/*
 * Places prices on the track along a square-root curve, so lower prices get more of the track, and
 * labels them with grouping separators passed through NumberFormatUtils.toPersianDigits; every
 * value handed in must be a Long, or the casts fail.
 */
package ir.briravik.widget.range;

import android.content.Context;

import ir.briravik.util.NumberFormatUtils;

import java.util.Locale;

public class PriceRangeSeekBar extends RangeSeekBar {
	
	@Override
	protected double normalize(final Number value) {
		return toPosition((Long) value);
	}

	@Override
	protected final String formatValue(final Number value) {
		return "" + NumberFormatUtils.toPersianDigits(NumberFormatUtils.getNumberFormat(Locale.US).format((Long) value));
	}

	@Override
	protected Number denormalize(final double normalizedValue) {
		return normalizedToPixel(normalizedValue);
	}
	
	public PriceRangeSeekBar(Long absoluteMinValue, Long absoluteMaxValue, Context context) {
		super(context);
		setRange(absoluteMinValue, absoluteMaxValue);
	}
	
	protected Long normalizedToPixel(final double v) {
		// Squaring undoes toPosition: with bounds 0 and 1,000,000, position 0.5 gives 0.25 ×
		// 1,000,000 = 250,000, and sqrt(250,000 / 1,000,000) returns 0.5.
		final double normalized_linear = Math.pow(v, 2);
		
		final long pixelValue =  (long) (((Long) absoluteMinValue) + normalized_linear * (((Long) absoluteMaxValue) - ((Long) absoluteMinValue)));
		
		return pixelValue ;
	}
	
	protected double toPosition(final Long value) {
		return Math.sqrt( (((double) value) - ((Long) absoluteMinValue)) / ((Long)absoluteMaxValue - (Long)absoluteMinValue));
	}

}
