/*
 * Handles a single-choice field through Spinners, storing the pick as a long with one bit set at
 * the option's index. Both spinners built here put a synthetic entry at position 0,
 * pleaseSelectChoice in the input view and allChoice in the filter view, so position 0 means no
 * specific option and select() maps an option to index + 1 or to a reversed position. setActivity
 * must be called before either view is inflated, because the spinners and the input inflater are
 * created from activity. The filter spinner keeps filterChoice in step and notifies
 * filterModifiedListener, while getFilterQuery reads the spinner itself rather than filterChoice.
 */
package ir.briravik.controller.fieldorganizer.choice;

import af.briravik.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ir.briravik.post.Category;
import ir.briravik.c.field.BaseField;
import ir.briravik.c.field.ChoiceField;
import ir.briravik.c.field.ChoiceOption;
import ir.briravik.c.field.FilterOperator;
import ir.briravik.controller.adapter.SpinnerStyleAdapter;
import ir.briravik.controller.listeners.ActivityAware;
import ir.briravik.controller.fieldorganizer.FieldOrganizer;
import ir.briravik.util.LongUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ComboFieldOrganizer extends FieldOrganizer implements OnItemSelectedListener, ActivityAware
{
	/**
	 * Set only through setActivity and null until then.
	 */
	protected Activity activity;	
	Spinner spinner;
	
	/**
	 * Both synthetic options get the choice count as first argument; they are new objects,
	 * separate from the field's options, and select() tells them apart by identity.
	 */
	protected final ChoiceOption pleaseSelectChoice = new ChoiceOption(((ChoiceField) field).getChoiceCount(), getContext().getString(R.string.please_select_an_item), true);
	
	protected final ChoiceOption allChoice = new ChoiceOption(((ChoiceField) field).getChoiceCount(), getContext().getString(R.string.all), true);
	/**
	 * Starts at "all" and is changed by the filter spinner, setFilterQuery and resetFilter.
	 */
	private ChoiceOption filterChoice = allChoice;
	
	
	public ComboFieldOrganizer(Context context, BaseField field, Category category) {
		super(context, field, category);
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View inflateDisplayView(String savedValue)
	{
		String savedChoice = getDisplayValue(LongUtils.parseLongSafely(savedValue));
		View view = null;
		
		if (savedChoice != null)
		{
			view = inflater.inflate(R.layout.field_display_generic, null);		
			TextView text = (TextView) view.findViewById(R.id.text);
			text.setText(savedChoice);
		}
		
		return view;
	}
	
	@Override
	protected View inflateFilterView()
	{
		spinner = new Spinner(activity);
		
		Iterable<ChoiceOption> choices = ((ChoiceField)field).iterateChoices(false);
		// Position 0 is allChoice and the options follow in unreversed order, the layout select()
		// assumes when reversed is false.
		final ArrayList<ChoiceOption> choices__ = new ArrayList<ChoiceOption>();
		
		choices__.add(allChoice);
		for (ChoiceOption choiceOption : choices)
			choices__.add(choiceOption);

		final SpinnerStyleAdapter adapter_ = new SpinnerStyleAdapter<ChoiceOption>(activity, choices__);
		
		spinner.setAdapter(adapter_);
		// A Spinner keeps a single item-selected listener, so the anonymous one set next replaces
		// this, and filter selections do not reach saveDraft.
		spinner.setOnItemSelectedListener(this);
		
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Keeps filterChoice in step with the spinner and reports the selected label, so
				// position 0 reports the "all" label with isFilterEnabled false.
				filterChoice = (ChoiceOption) spinner.getSelectedItem();
				if (filterModifiedListener != null)
					filterModifiedListener.onFilterChanged(((ChoiceOption)spinner.getSelectedItem()).label, isFilterEnabled());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				if (filterModifiedListener != null)
					filterModifiedListener.onFilterChanged(((ChoiceOption)spinner.getSelectedItem()).label, isFilterEnabled());
			}
		});
		
		adapter_.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		select(spinner, filterChoice, allChoice, false);
		
		return spinner;
	}
	
	/**
	 * Does nothing without a spinner, so callers may use it before the view exists. A null choice
	 * or the default choice selects position 0. Otherwise, unreversed, index 2 goes to position 3;
	 * reversed with 5 choices, index 1 goes to position 5 - 1 = 4.
	 */
	protected void select(final Spinner spinner, final ChoiceOption choice, final ChoiceOption defaultChoice, final boolean reversed)
	{
		if (spinner == null)
			return;

		if (choice != null && choice != defaultChoice)
		{	
			if (reversed)
				spinner.setSelection(((ChoiceField) field).getChoiceCount() - choice.index);
			else
				spinner.setSelection(choice.index + 1);
		}
		else if (defaultChoice != null)
			spinner.setSelection(0);
	}
	
	@Override
	public String getDisplayValue(Object choiceIndex)
	{	
		String title = null;
		Long choiceIndex_ = LongUtils.parseLongSafely(choiceIndex);
		
		if (choiceIndex_ != null && choiceIndex_ > 0)
		{
			ChoiceField choiceField = (ChoiceField) field;
			// Every option whose bit is set is listed, labels joined with " - "; a null, zero or
			// negative value returns null.
			List<ChoiceOption> selectedChoices = choiceField.getSelectedChoices(choiceIndex_, choiceField.isReversed());
			
			if (selectedChoices.size() != 0)
			{
				title = selectedChoices.get(0).label;
				
				for (int i = 1; i < selectedChoices.size(); i++)
				{
					title += " - " + selectedChoices.get(i).label;
				}
			}
		}
		
		return title;
	}
	
	@Override
	public String getCurrentFilterValue()
	{
		return filterChoice.label;
	}
	
	@SuppressLint("InflateParams")
	@Override
	protected View inflateInputView(String savedValue)
	{
		// Uses activity rather than the inherited inflater, so setActivity must already have been
		// called.
		LayoutInflater inflater = LayoutInflater.from(activity);
		RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.field_input_combo, null);
		TextView textView = (TextView) view.findViewById(R.id.title);
		textView.setText(field.getTitle());
		addTooltip(view);

		Spinner spinner_ = (Spinner) view.findViewById(R.id.spinner);
		
		List<ChoiceOption> choices_ = new ArrayList<ChoiceOption>();
		ChoiceField choiceField = (ChoiceField) field;
		Iterable<ChoiceOption> choices = choiceField.iterateChoices(choiceField.isReversed());
		
		ChoiceOption selected = null;
		if (savedValue != null && savedValue.length() > 0)
		{
			try {
				// A non-numeric saved value leaves selected null, which select() shows as the
				// placeholder at position 0.
				selected = choiceField.findChoice(Long.parseLong(savedValue), pleaseSelectChoice);
			} 
			catch (Exception e) {}
		}	
		// The cast holds because choices_ was created as an ArrayList just above; both names refer
		// to the one list handed to the adapter.
		ArrayList<ChoiceOption> choices__ = (ArrayList<ChoiceOption>) choices_;
		
		choices__.add(pleaseSelectChoice);
		
		for (ChoiceOption choiceOption : choices)	
			choices__.add(choiceOption);
		
		final SpinnerStyleAdapter<ChoiceOption> adapter_ = new SpinnerStyleAdapter<ChoiceOption>(activity, choices_);
		spinner_.setAdapter(adapter_);
		
		adapter_.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The field's reversed flag is passed so select() uses the position formula for the order
		// in which the options were added.
		select(spinner_, selected, pleaseSelectChoice, choiceField.isReversed());
		// Attached after the initial selection, which would otherwise save a draft of the view
		// still being built.
		spinner_.setOnItemSelectedListener(this);
			
		return view;
	}
	
	
	@Override
	public boolean isFilterEnabled()
	{
		// Position 0 is "all", so only a real option enables the filter; the result is false
		// before the filter view exists.
		return spinner != null && spinner.getSelectedItemPosition() > 0;
	}
	
	@Override
	public void resetFilter()
	{
		filterChoice = allChoice;
		select(spinner, filterChoice, allChoice, false);
		
		if (filterModifiedListener != null)
			filterModifiedListener.onFilterChanged(getCurrentFilterValue(), isFilterEnabled());
	}
	
	@Override
	protected JSONArray getFilterQuery() throws JSONException 
	{
		// Example: a selected option with index 4 sends EQUAL 16; "all" or a missing spinner sends
		// nothing.
		return spinner != null && spinner.getSelectedItemPosition() > 0 ? FieldOrganizer.toJSONObject(field.getCorresponding(), FilterOperator.EQUAL,
				(Long)(1L << ((ChoiceOption)spinner.getSelectedItem()).index)) : null;
	}
	
	@Override
	public void setFilterQuery(JSONArray filterValue) 
	{	
		try 
		{
			// Reads the first integer of the array at position 2, falling back to allChoice
			// through findChoice; select() skips a spinner not yet built, so filterChoice alone
			// carries the value until inflateFilterView. A JSONException keeps the old choice.
			filterChoice = ((ChoiceField) field).findChoice(filterValue.getJSONArray(2).getInt(0), allChoice);
			select(spinner, filterChoice, allChoice, false);
		} 
		catch (JSONException e) {}
		
	}
	
	@Override
	public String getInputError()
	{
		View view = getInputView();
		Spinner spinner = (Spinner) view.findViewById(R.id.spinner);

		// Position 0 is the placeholder, so at or below it nothing is chosen.
		if (spinner.getSelectedItemPosition() <= 0 && !field.isOptional())
			return getContext().getString(R.string.field_error_combo);

		return null;
	}
	
	@Override
	public boolean getInputWarning()
	{
		return false;
	}
	
	@Override
	public String getInputValue()
	{
		View view = getInputView();
		Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
		// Position 0 is pleaseSelectChoice, so it yields null rather than a bit.
		if (spinner.getSelectedItemPosition() <= 0)
			return null;

		// Example: an option with index 2 gives "4".
		Long value = 1L << ((ChoiceOption) spinner.getSelectedItem()).index;
		
		return String.valueOf(value);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Registered only on the input spinner, so each change of the picked option saves a draft.
		saveDraft();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	@Override
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
