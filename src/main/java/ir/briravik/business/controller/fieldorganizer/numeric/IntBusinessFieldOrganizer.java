/*
 * Handles an integer field. Editing reuses the text organizer's input view with a number keyboard
 * and the field's placeholder as hint. Display parses the stored string and shows it in Persian
 * digits.
 */
package ir.briravik.business.controller.fieldorganizer.numeric;

import af.briravik.R;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ir.briravik.business.controller.fieldorganizer.text.TextBusinessFieldOrganizer;
import ir.briravik.business.field.BusinessField;
import ir.briravik.util.NumberFormatUtils;

public class IntBusinessFieldOrganizer extends TextBusinessFieldOrganizer {

    public IntBusinessFieldOrganizer(final Context context, final BusinessField field) {
        super(context, field);
    }

    @Override
    protected View inflateInputView(final Object defaultValue, final int instance) {
        final View result = super.inflateInputView(defaultValue, instance);
        final EditText input = getEditText(result);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setHint(field.getPlaceholder());
        return result;
    }

    @Override
    public View inflateDisplayView(final String value) {
        // Integer.valueOf throws NumberFormatException for text that is not a whole number, such
        // as "12.5" or an empty string.
        final int v = Integer.valueOf(value);
        final View view = inflater.inflate(R.layout.field_display_generic, null);
        ((TextView) view.findViewById(R.id.text)).setText(getDisplayValue(v));
        return view;
    }

    @Override
    public String getDisplayValue(final Object value) {
        // Example: "42" parses to 42, rounds to 42, becomes "42" and is then converted to Persian
        // digits.
        return NumberFormatUtils.toPersianDigits(String.valueOf(Math.round((double) Integer.valueOf(value.toString()))));
    }
}
