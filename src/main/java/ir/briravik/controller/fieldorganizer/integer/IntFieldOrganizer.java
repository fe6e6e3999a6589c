/*
 * Integer field built on the text organizer. Input is a number-only EditText, display shows the
 * value in Persian digits, and the filter is a PriceRangeView without a seek bar. Bounds given to
 * setFilterQuery, or picked in the view, are kept in selectedMin/selectedMax and applied when
 * inflateFilterView builds a new range view. onRangeChanged and resetFilter refresh these values
 * and notify the filter-modified listener.
 */
package ir.briravik.controller.fieldorganizer.integer;

import af.briravik.R;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ir.briravik.post.Category;
import ir.briravik.c.field.BaseField;
import ir.briravik.c.field.FilterOperator;
import ir.briravik.c.field.NumberField;
import ir.briravik.controller.fieldorganizer.FieldOrganizer;
import ir.briravik.controller.fieldorganizer.text.TextFieldOrganizer;
import ir.briravik.util.NumberFormatUtils;
import ir.briravik.widget.range.PriceRangeView;
import ir.briravik.widget.range.RangeChangeListener;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Integer field: a numeric text field as input and a range as filter
 */
public class IntFieldOrganizer extends TextFieldOrganizer implements RangeChangeListener {
	private PriceRangeView rangeView;
	/**
	 * Null means no bound has been chosen, so the range view keeps its default.
	 */
	private Long selectedMin = null;
	private Long selectedMax = null;

	public IntFieldOrganizer(Context context, BaseField field, Category c) {
		super(context, field, c);
	}

	@Override
	protected View inflateInputView(String value) {
		View res = super.inflateInputView(value);

		EditText numberEditText = getEditText(res);
		numberEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		numberEditText.setHint(field.getHint());

		return res;
	}

	@Override
	public View inflateDisplayView(String value) {

		// Throws NumberFormatException for text that is not an int.
		Integer intValue = Integer.valueOf(value);

		View v = inflater.inflate(R.layout.field_display_generic, null);

		//show the formatted value of the field
		final TextView tv = (TextView) v.findViewById(R.id.text);
		tv.setText(getDisplayValue(intValue));

		return v;
	}

	@Override
	protected View inflateFilterView() {
		NumberField numberField = (NumberField) field;
		long minValue = numberField.getMin();
		long maxValue = numberField.getMax();

		// The first argument comes from getSuggestedMinFilterValue, which is 10 unless a subclass
		// overrides it.
		rangeView = new PriceRangeView(getSuggestedMinFilterValue(), minValue, maxValue, maxValue, getContext());
		rangeView.setShowSeekBar(false);

		if (selectedMin != null)
			rangeView.setSelectedMinValue(selectedMin);

		if (selectedMax != null)
			rangeView.setSelectedMaxValue(selectedMax);

		rangeView.setRangeChangedListener(this);

		rangeView.setNotifyWhileDragging(true);
		// This object is both the range-change and the seek-bar listener.
		rangeView.setOnRangeSeekBarChangeListener(this);

		return rangeView;
	}

	@Override
	protected JSONArray getFilterQuery() throws JSONException {
		// A full range returns null instead of a RANGE query.
		if (rangeView.isFullRange()) return null;
		Long selectedMin = rangeView.getMinValue();
		Long selectedMax = rangeView.getMaxValue();

		return FieldOrganizer.toJSONObject(
				field.getCorresponding(), FilterOperator.RANGE, selectedMin, selectedMax);
	}

	@Override
	public void setFilterQuery(JSONArray arr) {
		try {
			// Expects [min, max] at index 2, so [a, b, [100, 500]] gives 100 and 500. If reading
			// max fails, min is still updated.
			selectedMin = arr.getJSONArray(2).getLong(0);
			selectedMax = arr.getJSONArray(2).getLong(1);
		} catch (JSONException e) {
		}
	}

	@Override
	public String getDisplayValue(Object obj) {
		// For "1500" the int becomes 1500.0, rounds back to 1500, and is shown in Persian digits.
		return NumberFormatUtils.toPersianDigits(String.valueOf(Math.round((double) Integer.valueOf(obj.toString()))));
	}

	@Override
	public String getCurrentFilterValue() {
		// Formats as "min - max" with English-locale price parts, then converts the digits.
		return NumberFormatUtils.toPersianDigits(PriceFieldOrganizer.getPricePart(rangeView.getMinValue(), Locale.ENGLISH)
				+ " - " + PriceFieldOrganizer.getPricePart(rangeView.getMaxValue(), Locale.ENGLISH));
	}

	@Override
	public String getInputError() {
		//custom error message for app
		NumberField numberField = (NumberField) field;

		String errorTemplate = getContext().getString(R.string.field_error_int_field_range, numberField.getMin(), numberField.getMax());
		String error = null;
		try {
			int value = Integer.parseInt(getEditText().getText().toString());
			// Both bounds are exclusive: with min 0 and max 100, 0 and 100 fail and 1 to 99 pass.
			// Empty or non-int text also fails, and valid input returns null.
			if (value <= numberField.getMin() || value >= numberField.getMax())
				error = NumberFormatUtils.toPersianDigits(errorTemplate);

		} catch (NumberFormatException ex) {
			error = NumberFormatUtils.toPersianDigits(errorTemplate);
		}

		return error;
	}

	@Override
	public void resetFilter() {
		// Resets the seek bar first so the edit texts and cached bounds copy the reset values.
		rangeView.seekBar.resetSelectedValues();
		rangeView.toEditText.setText(String.valueOf(rangeView.seekBar.getSelectedMaxValue()));
		rangeView.fromEditText.setText(String.valueOf(rangeView.seekBar.getSelectedMinValue()));
		selectedMin = rangeView.getMinValue();
		selectedMax = rangeView.getMaxValue();
		if (filterModifiedListener != null) {
			filterModifiedListener.onFilterChanged(getCurrentFilterValue(), isFilterEnabled());
		}
	}

	@Override
	public boolean isFilterEnabled() {
		// A filter view that was never inflated counts as disabled.
		return rangeView != null && !rangeView.isFullRange();
	}

	protected long getSuggestedMinFilterValue() {
		return 10;
	}

	@Override
	public void onRangeChanged() {
		// Kept so a filter view inflated later restores the same range.
		selectedMin = rangeView.getMinValue();
		selectedMax = rangeView.getMaxValue();
		if (filterModifiedListener != null) {
			filterModifiedListener.onFilterChanged(getCurrentFilterValue(), isFilterEnabled());
		}
	}
}
