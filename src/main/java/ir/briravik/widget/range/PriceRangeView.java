/*
 * Pairs a price seek bar with a from field and a to field and keeps them in step both ways: thumb
 * moves write plain numbers into the fields, and edits or focus changes in the fields move the
 * thumbs, rounded to a step grid. Every setText on a field re-enters its TextWatcher, so a value
 * written into a field flows back into the bar and then reaches the RangeChangeListener.
 * getMinValue and getMaxValue read the fields and fall back to the bar when a field is empty.
 */
package ir.briravik.widget.range;

import af.briravik.R;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import ir.briravik.controller.fieldorganizer.integer.IntFieldOrganizer;
import ir.briravik.controller.fieldorganizer.integer.PriceFieldOrganizer;
import ir.briravik.util.FontUtils;
import ir.briravik.widget.edittext.PersianPriceEditText;

public final class PriceRangeView extends LinearLayout implements
		OnRangeSeekBarChangeListener {

	public final PriceRangeSeekBar seekBar;
	public final PersianPriceEditText fromEditText;
	public final PersianPriceEditText toEditText;
	private final LinearLayout rangeLayout;
	/**
	 * One listener slot, filled by either setter below; while it is null, changes are not
	 * reported.
	 */
	RangeChangeListener rangeChangeListener;
	/**
	 * Bounds for typed values; they can differ from the seek bar's own range, which comes from the
	 * constructor's minValue and maxValue.
	 */
	private final Long absoluteMin;
	private final Long absoluteMax;

	@Override
	public final void onValuesChanging() {
		if (rangeChangeListener != null) {
			rangeChangeListener.onRangeChanged();
		}
	}

	@Override
	public final void onMaxValueChanged(final RangeSeekBar rangeSeekBar, Number rightValue) {
		
		final Long value = (Long) rightValue;
		final String valueText = String.valueOf(value);
		// Writes plain digits; the field's own watcher adds grouping separators, and the to
		// watcher then sets the bar to the rounded-up value and notifies the listener.
		toEditText.setText(valueText);
	}

	@Override
	public final void onMinValueChanged(final RangeSeekBar rangeSeekBar, Number leftValue) {

		final Long value = (Long) leftValue;
		final String valueText = String.valueOf(value);
		fromEditText.setText(valueText);
	}

	public PriceRangeView(Long minValue, Long absoluteMinValue, Long absoluteMaxValue,
			Long maxValue, Context context) {
		super(context);

		this.absoluteMin = absoluteMinValue;
		this.absoluteMax = absoluteMaxValue;
		setOrientation(VERTICAL);

		this.rangeLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_range_seek_bar_text, this, false);

		this.seekBar = new PriceRangeSeekBar(minValue, maxValue, context);
		seekBar.setOnRangeSeekBarChangeListener(this);
		seekBar.setNotifyWhileDragging(true);

		fromEditText = (PersianPriceEditText) rangeLayout.findViewById(R.id.editText_from);
		// Caps the typed length at the formatted width of absoluteMaxValue, so 1,000,000 allows 9
		// characters: 7 digits plus 2 separators.
		fromEditText.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(digitCount(absoluteMaxValue)) });

		fromEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs on both gaining and losing focus, since hasFocus is not checked; an empty
				// field counts as the absolute minimum.
				long value = getAbsoluteMinValue();
				String fromEditTextText = fromEditText.getText().toString();

				if (!fromEditTextText.equals("")) {
					value = fromEditText.getNumericValue();
				}

				if (value > getMaxValue()) {
					fromEditText.setWithNumericValue(getMaxValue());
				}

				// Rounds down to a tenth of the step: 12,345 has step 5,000, so factor 500, and
				// floor(24.69) = 24 gives 12,000.
				seekBar.setSelectedMinValue((long) floorToStep(value));
			}
		});

		fromEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Re-entered after every setText on this field, including the separator formatting
				// and the clamp just below.
				if (!s.toString().equals("")) {
					if (fromEditText.getNumericValue() > getAbsoluteMaxValue()) {
						fromEditText.setWithNumericValue(getAbsoluteMaxValue());
						// The clamp's setText has already re-run this watcher with the clamped
						// value, so going on would update the bar and notify the listener a second
						// time.
						return ;
					}
					// Typed minimums round up with ceilToStep, whereas focus changes round down
					// with floorToStep.
					seekBar.setSelectedMinValue((long) ceilToStep(Long.valueOf(PriceFieldOrganizer
							.normalizePrice(s.toString()))));
				} else {
					// Clearing the field sends the minimum thumb back to the absolute lower bound.
					seekBar.setSelectedMinValue(getAbsoluteMinValue());
				}

				if (rangeChangeListener != null) {
					rangeChangeListener.onRangeChanged();
				}
			}
		});

		toEditText = (PersianPriceEditText) rangeLayout
				.findViewById(R.id.editText_to);
		toEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				digitCount(absoluteMaxValue)) });

		toEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Mirror of the from handler: an empty field counts as the absolute maximum, a
				// value under the current minimum is raised to it, and the bar gets the rounded-up
				// value.
				long value = getAbsoluteMaxValue();
				String toEditTextText = toEditText.getText().toString();

				if (!toEditTextText.equals("")) {
					value = toEditText.getNumericValue();
				}

				if (value < getMinValue()) {
					toEditText.setWithNumericValue(getMinValue());
				}

				seekBar.setSelectedMaxValue((long) ceilToStep(value));
			}
		});

		toEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same flow as the from watcher; 12,345 typed here becomes 12,500, since
				// ceil(24.69) = 25 steps of 500.
				if (!s.toString().equals("")) {
					if (toEditText.getNumericValue() > getAbsoluteMaxValue()) {
						toEditText.setWithNumericValue(getAbsoluteMaxValue());
						return ;
					}
					seekBar.setSelectedMaxValue((long) ceilToStep(Long.valueOf(PriceFieldOrganizer
							.normalizePrice(s.toString()))));
				} else {
					seekBar.setSelectedMaxValue(getAbsoluteMaxValue());
				}

				if (rangeChangeListener != null) {
					rangeChangeListener.onRangeChanged();
				}
			}
		});

		FontUtils.applyDefaultFont(toEditText);
		FontUtils.applyDefaultFont(fromEditText);

		LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		seekBar.setLayoutParams(params);
		rangeLayout.setLayoutParams(params);

		addView(seekBar);
		addView(rangeLayout);
	}

	public final long getMinValue() {
		// A typed value within the absolute bounds is returned; text outside them, too low or too
		// high, gives the bar's absolute minimum instead, so bounds 0 to 1,000 and text 1,500 give
		// that minimum.
		String fromEditTextText = fromEditText.getTextWithoutCommas();

		if (fromEditTextText.equals("")) {
			return (Long) seekBar.getSelectedMinValue();
		}

		return Long.valueOf(fromEditTextText) < getAbsoluteMinValue()
				|| (Long.valueOf(fromEditTextText) > getAbsoluteMaxValue()) ? (Long) seekBar
				.getAbsoluteMinValue() : Long.valueOf(fromEditTextText);
	}

	public final long getMaxValue() {
		// Same rule for the to field: empty gives the bar's selected maximum, and out-of-range
		// text gives the bar's absolute maximum.
		String toEditTextText = toEditText.getTextWithoutCommas();

		if (toEditTextText.equals("")) {
			return (Long) seekBar.getSelectedMaxValue();
		}

		return Long.valueOf(toEditTextText) > getAbsoluteMaxValue()
				|| Long.valueOf(toEditTextText) < getAbsoluteMinValue() ? (Long) seekBar
				.getAbsoluteMaxValue() : Long.valueOf(toEditTextText);
	}

	public final void setSelectedMinValue(final Long value) {
		// The setText re-enters the from watcher, which sets the bar again to the rounded-up value
		// and notifies the listener.
		seekBar.setSelectedMinValue(value);
		fromEditText.setText(String.valueOf(value));
	}

	public final void setSelectedMaxValue(final Long value) {
		seekBar.setSelectedMaxValue(value);
		toEditText.setText(String.valueOf(value));
	}

	/**
	 * Round a given value down to a multiple of a tenth of its step size
	 * (see {@link StepPriceRangeSeekBar#roundStep(double)}).
	 * 
	 * @param x input value to be rounded
	 * @return rounded value.
	 */
	public static double floorToStep(final long x) {
		double factor = StepPriceRangeSeekBar.roundStep(x) / 10.0;

		double result = Math.floor(x / factor);

		return result * factor;
	}

	/**
	 * Round up a given value to a multiple of a tenth of its step size
	 * (see {@link StepPriceRangeSeekBar#roundStep(double)}).
	 * @param x input value to be rounded
	 * @return round up value.
	 */
	public static double ceilToStep(final long x) {
		final double factor = StepPriceRangeSeekBar.roundStep(x) / 10.0;

		final double result = Math.ceil(x / factor);

		return result * factor;
	}

	public final boolean isFullRange() {
		// True when both thumbs sit within 0.0001 of the track ends, so small rounding offsets
		// still count as the full range.
		return seekBar.normalizedMin < 0.0001f
				&& seekBar.normalizedMax > 0.9999f;
	}

	public final void setRangeChangedListener(
			final RangeChangeListener rangeChangedListener) {
		this.rangeChangeListener = rangeChangedListener;
	}

	public final Long getAbsoluteMinValue() {
		return absoluteMin;
	}

	public final Long getAbsoluteMaxValue() {
		return absoluteMax;
	}

	// Number of digits plus the grouping separators between them
	private static int digitCount(final Long number) {
		// Digit count from the base-10 logarithm, so 1,000,000 gives 6 + 1 = 7; one separator is
		// added per full group of three after the first digit: (7 - 1) / 3 = 2, for 9 in all.
		final Long digitCounter = (long) Math.log10(number) + 1;
		return Long.valueOf(
				((digitCounter) - 1) / 3 + digitCounter).intValue();
	}

	public final void setShowSeekBar(final boolean show) {
		if (show) {
			seekBar.setVisibility(View.VISIBLE);
		} else {
			seekBar.setVisibility(View.GONE);
		}
	}

	public final void setOnRangeSeekBarChangeListener(
			final IntFieldOrganizer integerField) {
		// Shares the field with setRangeChangedListener, so whichever setter runs last decides who
		// is notified.
		this.rangeChangeListener = integerField;
	}

	public final void setNotifyWhileDragging(final boolean notify) {
		seekBar.setNotifyWhileDragging(notify);
	}
}
