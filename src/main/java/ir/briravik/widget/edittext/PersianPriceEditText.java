package ir.briravik.widget.edittext;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import ir.briravik.util.NumberFormatUtils;

import java.util.Locale;

/**
 * Number-only field that regroups its digits with separators after every edit and puts the cursor
 * at the end.
 */
public class PersianPriceEditText extends EditText {

	public PersianPriceEditText(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_NUMBER);
		addTextChangedListener(new TextWatcher() {
			
			// Toggled on every change so that the change caused by our own setText is skipped
			private boolean suppressed = true;

			@Override
			public void beforeTextChanged(final CharSequence s, final int start,
					final int count, final int after) {

			}

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before,
					final int count) {
				
			}


			@Override
			public void afterTextChanged(final Editable s) {
				suppressed = !suppressed;
				if (!suppressed) {
					// Text that Long.valueOf cannot parse, such as an empty field, throws here and
					// stays unformatted; the toggle is set so that the next change is formatted.
					try {
						final String t = NumberFormatUtils.getNumberFormat(Locale.ENGLISH).format(Long.valueOf(stripCommas(s.toString())));
						final String localizedDigits = NumberFormatUtils.localizeDigits(t, Locale.ENGLISH);
				    	setText(localizedDigits); 
						setSelection(localizedDigits.length());
					} catch (Exception ignored) {
						suppressed = true;
					}
				}
			}
		});
	}

	/**
	 * Throws NumberFormatException when the field is empty.
	 */
	public Long getNumericValue() {
		return Long.valueOf(getTextWithoutCommas());
	}

	public void setWithNumericValue(final Long value) {
		setText(String.valueOf(value));
	}

	public String getTextWithoutCommas() {
		return stripCommas(this.getText().toString());
	}

	/**
	 * Removes both the English grouping separator and U+066C, so the result can be parsed with
	 * Long.valueOf.
	 */
	static String stripCommas(final String t) {
		return t.replaceAll(NumberFormatUtils.ENGLISH_GROUPING_SEPARATOR + "", "").replaceAll("\u066c", "");
	}

}
