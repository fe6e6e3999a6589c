/*
 * Maps prices to the track in whole steps instead of along a square root: each segment is (start
 * value, (step size, step count)), and toPosition and normalizedToPixel walk the segments in order
 * as inverses of each other. The segments and steps fields are not assigned in this class and must
 * hold data before either walk runs.
 */
package ir.briravik.widget.range;

import android.util.Pair;

import java.util.Iterator;
import java.util.List;

public final class StepPriceRangeSeekBar extends PriceRangeSeekBar {
	private List<Pair<Double, Pair<Double, Integer>>> segments;
	private int steps;
	private Long minValueOverride;
	private Long maxValueOverride;
	
	
	@Override
	protected final Number denormalize(final double normalizedValue) {
		return normalizedToPixel(normalizedValue);
	}
	
	
	
	@Override
	public final double toPosition(final Long value) {
		int pos = 0;
		
		for (Pair<Double, Pair<Double, Integer>> segment : segments) {
			double roundedStart = segment.first;
			// Upper bound for the segment: roundStep(start × 100) / 5 is the power of ten nearest,
			// on a log scale, to ten times the start, so start 1,000 gives 10,000; the bound is
			// also capped at the absolute maximum.
			roundedStart = roundStep(roundedStart * 10 * 10) / 5;
			if(value <= Math.min((Long) absoluteMaxValue, roundedStart)) {
				pos += Math.round((value - segment.first) / segment.second.first);
				break;
			} else {
				pos += segment.second.second;
			}
		}
		
		// One percent of the steps, rounded, is stretched fivefold at each end; with 1,000 steps
		// the margin is 10 and totalSteps is 1,080, so step 5 maps to 25 / 1,080 and step 500 to
		// 540 / 1,080 = 0.5.
		final int freeMargin = (int) Math.round(steps * 0.01);
		final int totalSteps = steps + 2 * 4 * freeMargin;
		final double percent;
		if(pos < freeMargin) {
			pos *= 5;
			percent = ((double)pos) / ((double)totalSteps);
		} else if(pos > (steps - freeMargin)) {
			pos = totalSteps - ((steps - pos) * 5);
			percent = ((double)pos) / ((double)totalSteps);
		} else {
			pos = freeMargin * 5 + (pos - freeMargin);
			percent = ((double)pos) / ((double)totalSteps);
		}
		
		
		return percent;
	}

	@Override
	protected final Long normalizedToPixel(final double v) {
		final int freeMargin = (int) Math.round(steps * 0.01);
		final int totalSteps = steps + 2 * 4 * freeMargin;
		// Undoes the end stretch from toPosition: 0.5 on 1,080 steps is step 540, which falls in
		// the middle band and becomes 540 - 40 = 500.
		int step = (int) Math.round(totalSteps * v);
		if(step < freeMargin * 5) {
			step /= 5;
		} else if(step > totalSteps - freeMargin * 5) {
			step = totalSteps - 2 * 4 * freeMargin - (totalSteps - step) / 5;
		} else {
			step -= 4 * freeMargin;
		}
		
		long x = 0; 
		for (Iterator<Pair<Double, Pair<Double, Integer>>> iterator = segments.iterator(); iterator.hasNext(); ) {
			Pair<Double, Pair<Double, Integer>> segment = iterator.next();
			if(step > segment.second.second) {
				step -= segment.second.second;
			} else {
				x = Math.round(segment.first + (step * segment.second.first));
				break;
			}
		}
		
	    return x;
		
	}

	public final long getMinValue() {
		final long value = (Long)super.getSelectedMinValue();
		return value == (Long) absoluteMinValue ? minValueOverride : value;
	}

	public final long getMaxValue() {
		final Long value = (Long) super.getSelectedMaxValue();
		return value == absoluteMaxValue ? maxValueOverride : value;
	}
	
	/**
	 * Step size for a value: 5 times the power of ten nearest (on a log scale) to x / 10.
	 * 
	 * @param x
	 *           the value.
	 * @return 5 * 10^round(log10(x / 10)).
	 */
	public static double roundStep(final double x) {
		// With 12,345: log10(1,234.5) ≈ 3.09 rounds to 3, giving 5 × 1,000 = 5,000.
		double result = Math.round(Math.log10(x / (double) 10));
		result = 5.0 * Math.pow(10.0, result);
		return result;
	}
	
	protected StepPriceRangeSeekBar() {
		super(null, null, null);
	}

}
