/*
 * Handles a choice field where exactly one option is picked, stored as a long with only that
 * option's bit set (1L << index). The input view is a RadioGroup whose buttons use the option
 * index as id, so the checked id maps straight back to a bit. For filtering, a row of buttons with
 * an extra "all" entry drives filterChoice, and each click reports the new label and enabled state
 * to filterModifiedListener; getFilterQuery turns filterChoice into an equality test on its bit.
 * defaultChoice is the option marked selectedByDefault, or allChoice when none is, and
 * isFilterEnabled compares against it by identity.
 */
package ir.briravik.controller.fieldorganizer.choice;

import af.briravik.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.briravik.post.Category;
import ir.briravik.c.field.BaseField;
import ir.briravik.c.field.ChoiceField;
import ir.briravik.c.field.ChoiceOption;
import ir.briravik.c.field.FilterOperator;
import ir.briravik.controller.fieldorganizer.FieldOrganizer;
import ir.briravik.util.LongUtils;
import ir.briravik.widget.FilterButtonSet;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ChoiceFieldOrganizer extends FieldOrganizer implements OnCheckedChangeListener
{
	private FilterButtonSet filterButtons;
	
	/**
	 * Built in a field initializer, which runs after the super constructor returns, so it can read
	 * field and getContext(); it gets the field's choice count as its first argument and its label
	 * from the all_filter string.
	 */
	final ChoiceOption allChoice = new ChoiceOption(((ChoiceField)this.field).getChoiceCount(), getContext().getString(R.string.all_filter), false);
	
	/**
	 * Replaced by init and by inflateFilterView with the last option marked selectedByDefault, if
	 * any.
	 */
	private ChoiceOption defaultChoice = allChoice;
	ChoiceOption filterChoice;
	
	
	public ChoiceFieldOrganizer(Context context, BaseField field, Category category) {
		super(context, field, category);
		init();
	}
	
	private void init()
	{		
		// When several options are marked selectedByDefault, the last one iterated wins;
		// filterChoice is filled in only if it is still null.
		Iterable<ChoiceOption> choices = ((ChoiceField)field).iterateChoices(false);
		
		for (ChoiceOption option : choices)
		{
			if (option.selectedByDefault)
				defaultChoice = option;
		}
		
		if (filterChoice == null) 
			filterChoice = defaultChoice;
	}
	
	
	@SuppressLint("InflateParams")
	@Override
	public View inflateDisplayView(String savedValue)
	{
		// Delegates to getDisplayValue, so a missing, zero or unparsable value leaves the view
		// null.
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
		ChoiceField choiceField = (ChoiceField) field;
		
		// One more slot than the field has choices, for the "all" button added first.
		filterButtons = new FilterButtonSet(getContext(), choiceField.getChoiceCount() + 1, false);
		
		// Recomputed below from the options, falling back to allChoice when none is marked as
		// default.
		defaultChoice = allChoice;
		filterButtons.addButton(allChoice, new OnClickListener() {
			@Override
			public void onClick(View view) {
				filterChoice = allChoice;
				
				if (filterModifiedListener != null)
					filterModifiedListener.onFilterChanged(getCurrentFilterValue(), isFilterEnabled());
			}
		});
		
		Iterable<ChoiceOption> choices = choiceField.iterateChoices(false);
		for (final ChoiceOption option : choices)
		{
			filterButtons.addButton(option, new OnClickListener() {
				@Override
				public void onClick(View v) {
					filterChoice = option;
					
					if (filterModifiedListener != null)
						filterModifiedListener.onFilterChanged(getCurrentFilterValue(), isFilterEnabled());
				}
			});
			if (option.selectedByDefault)
				defaultChoice = option;
		}
		
		if (filterChoice == null) 
			filterChoice = defaultChoice;

		// Shows whichever choice is current, so a filter set earlier by setFilterQuery survives
		// the buttons being built.
		filterButtons.selectButton(filterChoice.index);
		filterButtons.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		return filterButtons;
	}
	
	@Override
	public String getDisplayValue(Object choiceIndex)
	{	
		String title = null;
		Long choiceIndex_ = LongUtils.parseLongSafely(choiceIndex);
		
		if (choiceIndex_ != null && choiceIndex_ > 0)
		{
			ChoiceField choiceField = (ChoiceField) field;
			// The value is treated as a bitmap: every option whose bit is set is listed and the
			// labels are joined with " - ", so two set bits give "first - second".
			List<ChoiceOption> selectedChoices = choiceField.getSelectedChoices(choiceIndex_, false);
			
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
		RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.field_input_choice, null);
		TextView textView = (TextView) view.findViewById(R.id.title);
		textView.setText(field.getTitle());
		addTooltip(view);
		
		ChoiceOption defChoice = null;
		RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.group);
		ChoiceField choiceField = (ChoiceField) field;
		ChoiceOption choice = null;
		if (savedValue != null && savedValue.length() > 0)
		{
			try {
				// The saved text is parsed as an int and looked up with findChoice; a non-numeric
				// value or any exception from the lookup leaves choice null, so the default option
				// is checked instead.
				choice = choiceField.findChoice(Integer.parseInt(savedValue), null);
			} catch (Exception e) {

			}
		}
		final Iterable<ChoiceOption> choices = choiceField.iterateChoices(choiceField.isReversed());
		for (ChoiceOption option : choices)
		{
			RadioButton choiceRadio = (RadioButton)inflater.inflate(R.layout.item_field_input_choice, null);
			choiceRadio.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			choiceRadio.setText(option.label);
			// Using the option index as the button id lets radioGroup.check and getInputValue work
			// with indices directly.
			choiceRadio.setId(option.index);
			radioGroup.addView(choiceRadio);
			
			if (option.selectedByDefault) 
				defChoice = option;
		}
			
		// select default option
		if (choice != null) 
			radioGroup.check(choice.index);
		else if (defChoice != null) 
			radioGroup.check(defChoice.index);
		
		// Attached after the initial check so pre-selecting the saved or default option does not
		// save a draft.
		radioGroup.setOnCheckedChangeListener(this);
		
		return view;
	}
	
	
	@Override
	public boolean isFilterEnabled()
	{
		// Compared by identity: with no option marked default, picking "all" leaves the filter
		// disabled, while with a marked default, picking "all" enables it.
		return filterChoice != defaultChoice;
	}
	
	@Override
	public boolean doesNeedSending() {
		// Unlike isFilterEnabled, this asks only whether the choice is something other than "all".
		return filterChoice != allChoice;
	}
	
	@Override
	protected void initEmptyChoice()
	{
		filterChoice = allChoice;
	}
	
	@Override
	public void resetFilter()
	{
		filterChoice = defaultChoice;
		// Needs inflateFilterView to have run first, since filterButtons is created there.
		filterButtons.selectButton(defaultChoice.index);
		
		if (filterModifiedListener != null)
			filterModifiedListener.onFilterChanged(getCurrentFilterValue(), isFilterEnabled());
	}
	
	@Override
	protected JSONArray getFilterQuery() throws JSONException {
		// Example: a filterChoice with index 3 sends EQUAL 8.
		return filterChoice == null ? null : FieldOrganizer.toJSONObject(field.getCorresponding(), FilterOperator.EQUAL,
				(Long)(1L << filterChoice.index));
	}
	
	@Override
	public void setFilterQuery(JSONArray filterValue) 
	{
		try 
		{
			// Reads the first integer of the array at position 2, with defaultChoice as the
			// fallback for findChoice. Buttons are updated only once built, and the listener is
			// not told, unlike in resetFilter. A JSONException leaves filterChoice unchanged.
			filterChoice = ((ChoiceField)field).findChoice(filterValue.getJSONArray(2).getInt(0), defaultChoice);
			if (filterButtons != null)
				filterButtons.selectButton(filterChoice.index);	
		} 
		catch (JSONException e) 
		{

		}
	}
	
	@Override
	public String getInputError()
	{
		View view = getInputView();
		RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.group);

		// -1 is RadioGroup's value for no selection; optional fields may stay empty.
		if (radioGroup.getCheckedRadioButtonId() == -1 && !field.isOptional())
			return getContext().getString(R.string.field_error_choice);
			 
		return null;
	}
	
	@Override
	public boolean getInputWarning()
	{
		return false;
	}
	
	@Override
	public Object getInputValue()
	{
		View view = getInputView();
		RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.group);
		String value = null;
		
		for (int i = 0; i < radioGroup.getChildCount(); i++)
		{
			RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
			if (radioButton.isChecked())
			{
				// Example: the button with id 2 checked yields "4"; with none checked the result
				// is null.
				value = String.valueOf(1L << radioButton.getId());
				break;
			}
		}
		
		return value;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) 
	{
		saveDraft();
	}
}
