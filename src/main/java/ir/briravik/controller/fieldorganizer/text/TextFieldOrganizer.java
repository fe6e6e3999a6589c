/*
 * Builds and validates a single-line text input for a posting form, and can also gate that input
 * behind a paid "enable" checkbox. inflateInputView wires the EditText, title and optional
 * monetary toggle, getInputValue reads the trimmed text, and getInputError checks it in a fixed
 * order; losing focus triggers that check through onFocusChange. The filter methods are empty, so
 * this field never takes part in search filtering. setActivity and blockedByPayment only affect
 * what happens when the user tries to switch the paid toggle on.
 */
package ir.briravik.controller.fieldorganizer.text;

import af.briravik.R;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import ir.briravik.app.BriravikApp;
import ir.briravik.c.field.BaseField;
import ir.briravik.c.field.FieldScope;
import ir.briravik.c.field.TextField;
import ir.briravik.controller.listeners.ActivityAware;
import ir.briravik.controller.fieldorganizer.FieldOrganizer;
import ir.briravik.dialog.MultiButtonDialog;
import ir.briravik.post.Category;
import ir.briravik.util.NumberFormatUtils;
import ir.briravik.widget.BriravikToast;

import org.json.JSONArray;
import org.json.JSONException;

public class TextFieldOrganizer extends FieldOrganizer implements View.OnFocusChangeListener, ActivityAware
{
	/**
	 * Host activity for the blocked-by-payment dialog; while it is null the same message is shown
	 * as a toast instead.
	 */
	protected Activity activity;

	public TextFieldOrganizer(Context context, BaseField field, Category category)
	{
		super(context, field, category);
	}

	/**
	 * When true, the paid toggle cannot be turned on. UrlFieldOrganizer sets it in getEditView
	 * before inflation, so the click listener sees the value it was given.
	 */
	protected boolean blockedByPayment = false;

	@Override
	protected View inflateInputView(String previousValue)
	{
		View inputView = inflater.inflate(R.layout.field_input_text, null);
		final EditText editText = getEditText(inputView);
		// Validation runs when the field loses focus (see onFocusChange), not on every keystroke.
		editText.setOnFocusChangeListener(this);
		editText.setHint(field.getHint());
		addTooltip(inputView);
		if (previousValue != null)
			editText.setText(previousValue);

		TextView title = (TextView) inputView.findViewById(R.id.title);
		title.setText(field.getTitle());

		// Tapping anywhere on the row moves focus into the EditText.
		inputView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				editText.requestFocus();
			}
		});

		// Paid fields show a checkbox that states the price in the stored currency and switches
		// the EditText on or off.
		if (field.hasPriceOrUrl())
		{
			final CheckedTextView view = (CheckedTextView) inputView.findViewById(R.id.enable);
			view.setVisibility(View.VISIBLE);
			SharedPreferences preferences = BriravikApp.getInstance().getSharedPreferences("briravik.pref", Context.MODE_PRIVATE);
			String currency = preferences.getString("crncy", BriravikApp.getInstance().getString(R.string.default_currency));
			view.setText(getContext().getString(R.string.enable_monetary_field, field.getPrice(), currency));

			// The input starts enabled when the field is required or already holds text. For
			// example, an optional field with an empty previous value starts unchecked, disabled
			// and hidden.
			final boolean hasPreviousValue = previousValue != null && previousValue.length() > 0;
			editText.setEnabled(!field.isOptional() || hasPreviousValue);
			view.setChecked(!field.isOptional() || hasPreviousValue);
			if (!editText.isEnabled())
			{
				editText.setVisibility(View.GONE);
			}
			if (field.isOptional())
				view.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The check runs before the toggle, so an unchecked box with
						// blockedByPayment means the user is trying to enable the field; that
						// attempt is refused with a message and the state is left as it was.
						if (!view.isChecked() && blockedByPayment)
						{
							if (activity != null)
							{
								new MultiButtonDialog(activity, getContext().getString(R.string.field_error_blocked_by_payment, field.getTitle()), R.string.ok_informal, 0, 0, true)
								{
									@Override
									public void onPositive()
									{
										dialog.dismiss();
									}

									@Override//@formatter:off
									public void onNeutral(){}

									@Override
									public void onNegative(){}
									//@formatter:on
								}.show();
							}
							else
								BriravikToast.show(getContext(), getContext().getString(R.string.field_error_blocked_by_payment, field.getTitle()));
						}
						else
						{
							view.setChecked(!view.isChecked());
							editText.setEnabled(view.isChecked());
							if (view.isChecked())
							{
								editText.setVisibility(View.VISIBLE);
								editText.requestFocus();
							}
							else
							{
								// Clearing the text on disable makes getInputValue return an empty
								// string, so an unchecked optional field passes validation.
								editText.setText("");
								editText.setVisibility(View.GONE);
							}
						}
					}
				});
		}
		return inputView;
	}

	protected EditText getEditText()
	{
		return getEditText(null);
	}

	/**
	 * With a null parent it falls back to getInputView(), so it only finds the EditText once the
	 * input view exists.
	 */
	protected EditText getEditText(View parent)
	{
		if (parent == null)
			parent = getInputView();
		return (EditText) parent.findViewById(R.id.input);
	}

	@Override
	public View inflateDisplayView(String displayValue)
	{
		throw new RuntimeException("No generateDisplayView for TextFieldOrganizer.");
	}

	@Override
	protected View inflateFilterView()
	{
		return null;
	}

	@Override
	public void resetFilter()
	{

	}

	@Override
	protected JSONArray getFilterQuery() throws JSONException
	{
		return null;
	}

	@Override
	public boolean isFilterEnabled()
	{
		return false;
	}

	@Override
	public void setFilterQuery(JSONArray query)
	{

	}

	@Override
	public String getCurrentFilterValue()
	{
		return null;
	}

	/**
	 * An empty value is an error only for non-optional fields.
	 */
	protected boolean hasRequiredError(String value)
	{
		return value.length() == 0 && !getField().isOptional();
	}

	protected boolean hasRegexError(String value, String pattern)
	{
		// String.matches must match the whole value, not just part of it.
		return !value.matches(pattern);
	}

	@Override
	public String getInputValue()
	{
		// Whitespace is trimmed, so input made only of spaces counts as empty.
		return getEditText().getText().toString().trim();
	}

	@Override
	public String getInputError()
	{
		String value = getInputValue();
		TextField field = (TextField) getField();
		View inputView = getInputView();
		boolean enabled = ((CheckedTextView) inputView.findViewById(R.id.enable)).isChecked();
		// Checks run in this order and the first failure wins. The length checks use getMax() as a
		// lower bound and getMaxLength() as an upper bound, and the regex only applies to
		// non-empty text. For example, with getMax() 3 and value "ab", the too-short message is
		// returned with 3 in Persian digits. An empty, optional, unchecked value returns null.
		if (hasRequiredError(value))
			return getContext().getString(R.string.field_error_required, field.getTitle());
		else if ((value.length() > 0 || enabled) && value.length() < field.getMax())
			return getContext().getString(R.string.field_error_text_, field.getTitle(), NumberFormatUtils.toPersianDigits(String.valueOf(field.getMax())));
		else if (value.length() > field.getMaxLength())
			return getContext().getString(R.string.field_error_text_max_limit_, field.getTitle(), NumberFormatUtils.toPersianDigits(String.valueOf(field.getMaxLength())));
		else if (value.length() > 0 && hasRegexError(value, field.getValidationPattern(FieldScope.INPUT)))
			return getContext().getString(R.string.field_error_valid, field.getTitle());
		return null;
	}

	@Override
	public boolean getInputWarning()
	{
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		// This runs only on blur; the error string, or null when the value is valid, is handed to
		// showError.
		if (!hasFocus)
			showError(getInputError());
	}

	@Override
	public String getDisplayValue(Object rawValue)
	{
		return rawValue.toString();
	}

	@Override
	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}
}
