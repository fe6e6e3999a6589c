/*
 * Builds the price input and display for a post field, where a positive number is an amount in the
 * currency saved in the app preferences under "crncy", and zero or a negative number picks a
 * special price type titled from R.array.field_price_titles. The input view pairs a number box
 * with a type button. Choosing a special type hides the box and writes the type's code into it, so
 * getInputError reads the type from the same text. A text watcher regroups digits as the user
 * types, and normalizePrice strips the grouping again before parsing. setActivity must be called
 * before the chooser dialog or the range error needs the activity.
 */
package ir.briravik.controller.fieldorganizer.integer;

import af.briravik.R;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ir.briravik.app.BriravikApp;
import ir.briravik.controller.listeners.ActivityAware;
import ir.briravik.dialog.ChooserDialog;
import ir.briravik.post.Category;
import ir.briravik.c.field.BaseField;
import ir.briravik.c.field.NumberField;
import ir.briravik.util.KeyboardUtils;
import ir.briravik.util.NumberFormatUtils;

import java.util.Locale;

public class PriceFieldOrganizer extends IntFieldOrganizer implements ActivityAware {

	Activity activity;

	public PriceFieldOrganizer(Context context, BaseField field, Category category) {
		super(context, field, category);
	}
	
	/**
	 * Formats with the English number format first and only then localizes the digits, so the
	 * grouping is the same whatever locale is asked for. The overload without a locale uses
	 * NumberFormatUtils.PERSIAN_LOCALE.
	 */
	public static String getPricePart(long price, Locale locale) {
		return NumberFormatUtils.localizeDigits(NumberFormatUtils.getNumberFormat(Locale.ENGLISH).format(price), locale);
	}

	private static String getPricePart(long price) {
		return getPricePart(price, NumberFormatUtils.PERSIAN_LOCALE);
	}
	
	@Override
	protected long getSuggestedMinFilterValue() {
		return 10000;
	}

	@Override
	protected View inflateInputView(String draftValue) {
		View fieldInputView = inflater.inflate(R.layout.field_input_price, null);
		((TextView) fieldInputView.findViewById(R.id.title)).setText(field.getTitle());
		final SharedPreferences prefs = BriravikApp.getInstance().getSharedPreferences("briravik.pref", Context.MODE_PRIVATE);		
		final TextView tomans = (TextView) fieldInputView.findViewById(R.id.tomans);
		tomans.setText(prefs.getString("crncy", BriravikApp.getInstance().getString(R.string.default_currency)));
		final EditText priceInput = getEditText(fieldInputView);
		priceInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		priceInput.setHint(field.getHint());
		priceInput.setOnFocusChangeListener(this);
		final Button typeButton = (Button) fieldInputView.findViewById(R.id.price_type);
		// A draft that fails to parse is only logged, and the type button keeps its layout text.
		if (draftValue != null && draftValue.length() > 0) {
			try {
				long value = Long.parseLong(normalizePrice(draftValue));
				priceInput.setText(getPricePart(value, Locale.US));
				// non-positive values stand for a special price type instead of an amount
				if (value <= 0) {
					priceInput.setVisibility(View.GONE);
					tomans.setVisibility(View.GONE);
					typeButton.setText(getSpecialPriceTitle((int) value));
				}
			} catch (NumberFormatException nfe) {
				Log.w(this.getClass().getName(), "generateInputView :: draftValue= " + draftValue, nfe);
			}
		}
		typeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				KeyboardUtils.hideKeyboard(getContext());
				String[] opts = getContext().getResources().getStringArray(
						R.array.field_price_titles);
				// Slot 0 is the fixed-price entry and the titles follow from slot 1, so chooser
				// position p maps to title p - 1.
				String[] choices = new String[opts.length + 1];
				choices[0] = getContext().getString(R.string.field_price_fixed);
				System.arraycopy(opts, 0, choices, 1, opts.length);
				final ChooserDialog dialog = new ChooserDialog(activity, choices, R.string.field_price_select_type);
				dialog.setItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (position == 0) {
							typeButton.setText(activity.getString(R.string.field_price_fixed));
							priceInput.setVisibility(EditText.VISIBLE);
							priceInput.setText("");
							priceInput.requestFocus();
							tomans.setVisibility(View.VISIBLE);
						} else {
							// special price types are stored as 0, -1, -2, ...
							int value = 1 - position;
							priceInput.setVisibility(EditText.GONE);
							// The code goes into the hidden box so getInputError treats it as
							// valid, and showError then replaces any earlier message.
							priceInput.setText(String.valueOf(value));
							tomans.setVisibility(View.GONE);
							typeButton.setText(getSpecialPriceTitle(value));
							showError(getInputError());
						}
						dialog.dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		fieldInputView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The 10-character cap is installed only when the surrounding view is clicked, not
				// when the view is built.
				priceInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
			}
		});
		priceInput.addTextChangedListener(new TextWatcher() {
			// toggled on every change so the text set by this watcher itself is skipped
			private boolean formatPending = true;

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A user edit flips the flag to false and reformats. The setText below fires this
				// method again from inside itself, which flips the flag back to true, so that
				// nested call does nothing.
				formatPending = !formatPending;
				if (!formatPending) {
					try {
						String value = getPricePart(Long.valueOf(normalizePrice(s.toString())), Locale.ENGLISH);
						priceInput.setText(value);
						priceInput.setSelection(value.length());
					} catch (Exception e) {
						// Text that cannot be parsed, such as an empty box, leaves the flag true,
						// so the next user edit is formatted.
						formatPending = true;
					}
				}
			}
		});

		return fieldInputView;
	}

	@Override
	public View inflateDisplayView(String value) {
		// Parsing as an int means a stored value beyond int range throws here instead of being
		// shown.
		int val = Integer.valueOf(value);
		View fieldDisplayView = inflater.inflate(R.layout.field_display_generic, null);
		((TextView) fieldDisplayView.findViewById(R.id.text)).setText(getDisplayValue(val));
		return fieldDisplayView;
	}
	
	@Override
	public String getDisplayValue(Object value) {
		Integer val = Integer.valueOf(value.toString());
		// Example: 0 or -1 yields the special title, while 250000 yields the grouped amount
		// followed by the saved currency text or R.string.default_currency.
		return val.intValue() > 0 ? 
				getPricePart(val) + " " +
					BriravikApp.getInstance()
						.getSharedPreferences("briravik.pref", Context.MODE_PRIVATE)
						.getString("crncy",
								BriravikApp.getInstance().getString(R.string.default_currency))
				: getSpecialPriceTitle(val);
	}
	
	public String getShortDisplayValue(int value) {
		return value > 0 ? getPricePart(value) + " " +
					BriravikApp.getInstance()
						.getSharedPreferences("briravik.pref", Context.MODE_PRIVATE)
						.getString("crncy",
								BriravikApp.getInstance().getString(R.string.default_currency))
				: getSpecialPriceTitle(value);
	}
	
	final String getSpecialPriceTitle(int val) {
		String[] opts = getContext().getResources().getStringArray(R.array.field_price_titles);
		// Codes are 0, -1, -2 and so on, so negating them gives array indexes. A code past the end
		// of the array shows "?".
		val = -val;
		return val >= opts.length ? "?" : opts[val];
	}
	
	/**
	 * Removes both the English grouping separator and U+066C, the Arabic thousands separator, so
	 * text grouped either way parses with Long.parseLong.
	 */
	public static String normalizePrice(String value) {
		return value
				.replaceAll("" + NumberFormatUtils.ENGLISH_GROUPING_SEPARATOR, "")
				.replaceAll("\u066c", "");
	}
	
	@Override
	public String getInputValue() {
		return normalizePrice(super.getInputValue());
	}

	@Override
	public String getInputError() {
		String value = getEditText().getText().toString();
		String error = null;
		try {
			// An empty or non-numeric box lands in the catch below with the generic price error.
			long priceValue = Long.parseLong(normalizePrice(value));
			// Zero and negative codes are special price types and always pass.
			if (priceValue <= 0) {
				return null;
			} else if (priceValue > 0 && priceValue < 2000) {
				final SharedPreferences prefs = BriravikApp.getInstance().getSharedPreferences("briravik.pref", Context.MODE_PRIVATE);
				error = NumberFormatUtils.toPersianDigits(
						getContext().getString(
								R.string.field_error_price_low, String.valueOf(priceValue * 1000), 
								prefs.getString("crncy",
										BriravikApp.getInstance().getString(R.string.default_currency)))
				);
				return error;
			}
			NumberField numberField = (NumberField) field;
			final long min = numberField.getMin();
			final long max = numberField.getMax();
			// Both bounds are exclusive, so a value equal to min or max is rejected.
			if (priceValue <= min || priceValue >= max) {
				error = NumberFormatUtils.toPersianDigits(
						activity.getString(R.string.field_error_int_field_range, min, max));
			}
		} catch (NumberFormatException nfe) {
			error = NumberFormatUtils.toPersianDigits(getContext().getString(R.string.field_error_price));
		}
		return error;
	}
	
	@Override
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
