/*
 * Turns the combo filter into a range: two spinners, from and to, share one adapter whose position
 * 0 is allChoice, followed by the field's options. A shared listener copies both selections into
 * fromChoice and toChoice and reports the pair to filterModifiedListener. getFilterQuery reads the
 * spinner positions and sends a RANGE of two bit values, filling an open end with the field's
 * first or last choice. Input and display views come unchanged from ComboFieldOrganizer, and the
 * parent's single filter spinner is never built here.
 */
package ir.briravik.controller.fieldorganizer.choice;

import af.briravik.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Spinner;

import ir.briravik.post.Category;
import ir.briravik.c.field.BaseField;
import ir.briravik.c.field.ChoiceField;
import ir.briravik.c.field.ChoiceOption;
import ir.briravik.c.field.FilterOperator;
import ir.briravik.controller.adapter.SpinnerStyleAdapter;
import ir.briravik.controller.fieldorganizer.FieldOrganizer;
import ir.briravik.util.FontUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MultiComboFieldOrganizer extends ComboFieldOrganizer
{
	Spinner fromSpinner;
	Spinner toSpinner;
	/**
	 * Both ends start at "all", meaning open, which select() shows at position 0.
	 */
	ChoiceOption fromChoice = allChoice;
	ChoiceOption toChoice = allChoice;
	/**
	 * Non-null only after inflateFilterView; getFilterQuery uses it to know the spinners exist.
	 */
	private View filterView2;
	
	public MultiComboFieldOrganizer(Context context, BaseField field, Category category) {
		super(context, field, category);
	}
	
	@Override
	protected View inflateFilterView()
	{
		filterView2 = LayoutInflater.from(activity).inflate(R.layout.item_field_filter_multi_combo, null);

		fromSpinner = (Spinner) filterView2.findViewById(R.id.from);
		toSpinner = (Spinner) filterView2.findViewById(R.id.to);
		
		Iterable<ChoiceOption> choices = ((ChoiceField)field).iterateChoices(false);
		final ArrayList<ChoiceOption> choices__ = new ArrayList<ChoiceOption>();
		
		choices__.add(allChoice);
		for (ChoiceOption choiceOption : choices)
			choices__.add(choiceOption);

		// One adapter backs both spinners, so both list the same entries at the same positions.
		final SpinnerStyleAdapter<ChoiceOption> adapter_ = new SpinnerStyleAdapter<ChoiceOption>(activity, choices__);
		
		fromSpinner.setAdapter(adapter_);
		toSpinner.setAdapter(adapter_);
		
		OnItemSelectedListener spinnerSelectedListener = new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A change in either spinner refreshes both ends, and the label sent joins them
				// with " - ".
				fromChoice = (ChoiceOption)fromSpinner.getSelectedItem();
				toChoice = (ChoiceOption)toSpinner.getSelectedItem();
				
				if (filterModifiedListener != null)
					filterModifiedListener.onFilterChanged(fromChoice.label + " - " + toChoice.label, isFilterEnabled());				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
		
		fromSpinner.setOnItemSelectedListener(spinnerSelectedListener);
		toSpinner.setOnItemSelectedListener(spinnerSelectedListener);
		
		adapter_.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		select(fromSpinner, fromChoice, allChoice, false);
		select(toSpinner, toChoice, allChoice, false);
		
		FontUtils.applyDefaultFont(filterView2);
		return filterView2;
	}
	
	@Override
	public String getCurrentFilterValue()
	{
		// Joins the two options by string concatenation, so each option's toString() is what
		// appears.
		return fromChoice + " - " + toChoice;
	}
	

	@Override
	public boolean isFilterEnabled()
	{
		// Enabled when either end is set to a real option.
		return fromSpinner != null && toSpinner != null && (fromSpinner.getSelectedItemPosition() > 0 || toSpinner.getSelectedItemPosition() > 0);
	}
	
	@Override
	public void resetFilter()
	{
		fromChoice = allChoice;
		toChoice = allChoice;
		select(fromSpinner, fromChoice, allChoice, false);
		select(toSpinner, toChoice, allChoice, false);

		if (filterModifiedListener != null)
			filterModifiedListener.onFilterChanged(getCurrentFilterValue(), isFilterEnabled());
	}
	
	@Override
	protected JSONArray getFilterQuery() throws JSONException {
		if (filterView2 != null)
		{
			int from = fromSpinner.getSelectedItemPosition();
			int to = toSpinner.getSelectedItemPosition();

			if (from > 0 || to > 0)
			{
				ChoiceOption fromChoice = (ChoiceOption)fromSpinner.getSelectedItem();
				ChoiceOption toChoice = (ChoiceOption)toSpinner.getSelectedItem();
				ChoiceField choiceField = (ChoiceField)field;
				
				long fromValue, toValue;

				// an open end of the range falls back to the first or last choice
				if (from <= 0)
					fromValue = 1L << choiceField.getFirstChoice().index;
				else
					fromValue = 1L << fromChoice.index;
				
				if (to <= 0)
					toValue = 1L << choiceField.getLastChoice().index;
				else
					toValue = 1L << toChoice.index;
				
				// Example: from left at "all" and to on an option with index 3 send RANGE from 1L
				// << firstChoice.index to 8.
				return FieldOrganizer.toJSONObject(field.getCorresponding(), FilterOperator.RANGE, fromValue, toValue);
			}
		}

		return null;
	}
	
	@Override
	public void setFilterQuery(JSONArray filterValue) 
	{
		try 
		{	
			// The two ends are the first and second integers of the array at position 2, each
			// falling back to allChoice; select() ignores spinners not yet built. A JSONException
			// on the second read leaves fromChoice updated and toChoice as it was.
			fromChoice = ((ChoiceField) field).findChoice(filterValue.getJSONArray(2).getInt(0), allChoice);
			toChoice = ((ChoiceField) field).findChoice(filterValue.getJSONArray(2).getInt(1), allChoice);
			select(fromSpinner, fromChoice, allChoice, false);
			select(toSpinner, toChoice, allChoice, false);
		} 
		catch (JSONException e) {}
		
	}
}
