/*
 * Edits, shows and filters a choice field where any number of options may be picked, packing the
 * picks into one long where bit n stands for the option whose index is n. inflateInputView builds
 * one checkbox per option, seeding each from the saved bitmap or from the option's own default,
 * and getInputValue ORs the checked boxes back into a bitmap; every toggle calls saveDraft.
 * inflateDisplayView lists all options with the picked ones marked. For filtering, filterValue
 * holds an integer mask read from a stored query by setFilterQuery and sent back with a binary-AND
 * operator, while resetFilter clears it and needs the buttons made by inflateFilterView.
 */
package ir.briravik.controller.fieldorganizer.check;

import af.briravik.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.briravik.post.Category;
import ir.briravik.c.field.BaseField;
import ir.briravik.c.field.ChoiceField;
import ir.briravik.c.field.ChoiceOption;
import ir.briravik.c.field.ChoiceSelection;
import ir.briravik.c.field.FilterOperator;
import ir.briravik.controller.fieldorganizer.FieldOrganizer;
import ir.briravik.util.LongUtils;
import ir.briravik.widget.FilterButtonSet;

import org.json.JSONArray;
import org.json.JSONException;

public class MultiChoiceFieldOrganizer extends FieldOrganizer implements OnCheckedChangeListener
{			
	/**
	 * Null means no filter is active; it is set only by setFilterQuery, cleared by resetFilter,
	 * and is the mask getFilterQuery sends.
	 */
	Integer filterValue = null;
	FilterButtonSet filterButtons;
	
	public MultiChoiceFieldOrganizer(Context context, BaseField field, Category category) {
		super(context, field, category);
	}
	
	@Override
	public String getDisplayValue(Object bitmap)
	{
		return null;
	}
	
	@Override
	public String getCurrentFilterValue()
	{
		return null;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View inflateDisplayView(String savedValue)
	{
		Long bitmap = LongUtils.parseLongSafely(savedValue);
		RelativeLayout view = null;
		
		// An unparsable, zero or negative value leaves the view null, so a field with nothing
		// picked shows nothing.
		if (bitmap != null && bitmap > 0)
		{
			view = (RelativeLayout) inflater.inflate(R.layout.field_display_multi_choice, null);		
			LinearLayout multiChoiceRelativeLayout = (LinearLayout) view.findViewById(R.id.list);
			
			
			ChoiceField choiceField = (ChoiceField) field;
			// Each selection pairs a choice with whether its bit is set, so unpicked options are
			// listed too, marked by the overlay instead of the check image.
			for (ChoiceSelection selection : choiceField.getChoiceSelections(bitmap, choiceField.isReversed()))
			{
				RelativeLayout textLayout = (RelativeLayout) LayoutInflater.from(this.getContext().getApplicationContext()).inflate(R.layout.item_field_display_multi_choice, null);
				
				String label = selection.choice.label;
				TextView textView = (TextView) textLayout.findViewById(R.id.label);
				textView.setText(label);
				
				ImageView checkview = (ImageView) textLayout.findViewById(R.id.image);
				if (selection.selected)
				{
					checkview. setVisibility(View.VISIBLE);
				}
				else
				{
					View overlay = textLayout.findViewById(R.id.overlay);
					overlay.setVisibility(View.VISIBLE);
					// INVISIBLE rather than GONE keeps the image's space, so picked and unpicked
					// rows stay aligned.
					checkview. setVisibility(View.INVISIBLE);
				}
				
				multiChoiceRelativeLayout.addView(textLayout);
			}
			
			TextView titleTextView = (TextView) view.findViewById(R.id.title);
			titleTextView.setText(field.getTitle());
		}
		
		return view;
	}
	
	@Override
	protected View inflateFilterView()
	{
		ChoiceField choiceField = (ChoiceField) field;
		Iterable<ChoiceOption> choices = choiceField.iterateChoices(false);
		
		filterButtons = new FilterButtonSet(getContext(), choiceField.getChoiceCount(), true);

		for (final ChoiceOption option : choices)
		{
			filterButtons.addButton(option, new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		
		return filterButtons;
	}
	
	@SuppressLint("InflateParams")
	@Override
	protected View inflateInputView(String savedValue)
	{
		Long value = LongUtils.parseLongSafely(savedValue);
		
		RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.field_input_multi_choice, null);
		TextView textView = (TextView) view.findViewById(R.id.title);
		textView.setText(field.getTitle());
		addTooltip(view);
		
		ChoiceField choiceField = (ChoiceField) field;
		Iterable<ChoiceOption> choices = choiceField.iterateChoices(choiceField.isReversed());
		
		LinearLayout multiChoiceRelativeLayout = (LinearLayout) view.findViewById(R.id.list);
		
		LayoutInflater inflater_ = LayoutInflater.from(getContext());
		
		for (ChoiceOption option : choices)
		{
			RelativeLayout checkLayout = (RelativeLayout) inflater_.inflate(R.layout.item_field_input_multi_choice, null);
			CheckBox checkBox = (CheckBox) checkLayout.findViewById(R.id.check);
			checkBox.setText(option.label);
			// The option index becomes the view id, which getInputValue reads back as the bit
			// position.
			checkBox.setId(option.index);
			
			// each choice is stored as one bit of the saved value
			boolean checked;
			// Example: saved value 5 (binary 101) checks the options with index 0 and 2 and leaves
			// index 1 unchecked; with no parseable saved value each option's own default is used.
			if (value != null)
				checked = (((value) & (1l << option.index)) > 0L) ? true : false; 
			else
				checked = option.selectedByDefault;
			
			checkBox.setChecked(checked);
			// The listener is attached after setChecked so that building the view does not save a
			// draft.
			checkBox.setOnCheckedChangeListener(this);
			
			// Weight 1 makes the rows share the list's spare space equally.
			checkLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
			
			multiChoiceRelativeLayout.addView(checkLayout);
		}
		
		return view;
	}
	
	@Override
	public boolean getInputWarning()
	{
		return false;
	}
	
	@Override
	public boolean isFilterEnabled()
	{	
		return filterValue != null;
	}
	
	@Override
	public void resetFilter()
	{
		filterValue = null;
		ChoiceField choiceField = (ChoiceField) field;
		Iterable<ChoiceOption> choices = choiceField.iterateChoices(false);
		
		// Requires inflateFilterView to have run, since it creates filterButtons; all buttons are
		// cleared first so only options marked selectedByDefault end up selected.
		for (CompoundButton filterButton : filterButtons.buttons)
		{
			filterButton.setChecked(false);
		}
		
		for (final ChoiceOption option : choices)
		{
			if (option.selectedByDefault)
			{
				filterButtons.selectButton(option.index);
			}
		}
	}
	
	@Override
	protected JSONArray getFilterQuery() throws JSONException {
		return filterValue != null ? FieldOrganizer.toJSONObject(field.getCorresponding(), FilterOperator.BINARY_AND,
				filterValue) : null;
	}
	
	@Override
	public void setFilterQuery(JSONArray filterValue_) 
	{
		try 
		{
			// The mask is the first integer of the array at position 2 of the query; if any part
			// is missing the JSONException is swallowed and the previous filterValue stays.
			filterValue = filterValue_.getJSONArray(2).getInt(0);
		} 
		catch (JSONException e) 
		{

		}
	}	
	
	@Override
	public String getInputError()
	{
		return null;
	}
	
	@Override
	public Long getInputValue()
	{	
		View view = getInputView();
		LinearLayout multiChoiceRelativeLayout = (LinearLayout) view.findViewById(R.id.list);
		
		Long value = 0L;
		for (int i = 0; i < multiChoiceRelativeLayout.getChildCount(); i++)
		{
			// Assumes each row's first child is its CheckBox, as in the rows built by
			// inflateInputView.
			CheckBox checkBox = (CheckBox) ((RelativeLayout) multiChoiceRelativeLayout.getChildAt(i)).getChildAt(0);
			
			if (checkBox.isChecked())
			{
				// Example: boxes with ids 0 and 2 checked give 1 | 4 = 5; with none checked the
				// result is 0, not null.
				value |= 1L << checkBox.getId();
			}
		}
		
		return (value);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Every check or uncheck saves a draft straight away.
		saveDraft();
	}
}
