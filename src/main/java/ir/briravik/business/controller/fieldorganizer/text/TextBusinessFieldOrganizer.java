package ir.briravik.business.controller.fieldorganizer.text;

import af.briravik.R;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ir.briravik.business.controller.fieldorganizer.BusinessFieldOrganizer;
import ir.briravik.business.field.BusinessField;
import ir.briravik.business.field.Validator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Free-text input. A field with several instances (such as phone numbers or emails) gets one input
 * row per instance and sends its non-empty rows as a list.
 */
public class TextBusinessFieldOrganizer extends BusinessFieldOrganizer {

    /**
     * Input type of every row; subclasses set their own.
     */
    protected int inputType = InputType.TYPE_CLASS_TEXT;

    public TextBusinessFieldOrganizer(Context context, BusinessField field) {
        super(context, field);
    }

    /**
     * The value is a list (one entry per row) for a multi-instance field, otherwise the text of the
     * single row.
     */
    @Override
    protected View inflateInputView(Object value, int index) {
        View view = inflater.inflate(R.layout.field_business_input_text, null);
        ((TextView) view.findViewById(R.id.title)).setText(field.getDisplayName());
        addTooltip(view);
        ViewGroup rows = (ViewGroup) view.findViewById(R.id.inputs);
        List<?> values = value instanceof List ? (List<?>) value : Collections.singletonList(value);
        for (int i = 0; i < Math.max(1, field.getInstanceCount()); i++) {
            EditText input = new EditText(getContext());
            input.setId(R.id.input);
            input.setInputType(inputType);
            input.setHint(field.getPlaceholder());
            if (i < values.size() && values.get(i) != null) {
                input.setText(values.get(i).toString());
            }
            rows.addView(input);
        }
        return view;
    }

    /**
     * Returns the first input row of the given view.
     */
    protected EditText getEditText(View view) {
        return (EditText) view.findViewById(R.id.input);
    }

    @Override
    public Object getInputValue() {
        if (field.getInstanceCount() > 1) {
            ArrayList<String> values = new ArrayList<>();
            ViewGroup rows = (ViewGroup) getInputView().findViewById(R.id.inputs);
            for (int i = 0; i < rows.getChildCount(); i++) {
                String text = ((EditText) rows.getChildAt(i)).getText().toString().trim();
                if (text.length() > 0) {
                    values.add(text);
                }
            }
            return values;
        }
        return getEditText(getInputView()).getText().toString().trim();
    }

    /**
     * A required field needs at least one non-empty value; every value must then pass each regex
     * rule, and the first failing rule's message is returned.
     */
    @Override
    public String getInputError() {
        Object value = getInputValue();
        List<?> values = value instanceof List ? (List<?>) value : Collections.singletonList(value);
        if (values.isEmpty() || values.get(0).toString().length() == 0) {
            return field.hasNoInstances() ? null
                    : getContext().getString(R.string.field_error_send_required, field.getDisplayName());
        }
        for (Validator rule : field.getValidators()) {
            for (Object item : values) {
                if (rule.type.equals("regex") && hasRegexError(item.toString(), rule.value)) {
                    return rule.message;
                }
            }
        }
        return null;
    }

    @Override
    public boolean getInputWarning() {
        return false;
    }

    /**
     * A stored array (multi-instance field) becomes a list of strings, any other value its text.
     */
    @Override
    protected Object getEditValue(Object current) {
        if (current instanceof JSONArray) {
            ArrayList<String> values = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) current).length(); i++) {
                values.add(((JSONArray) current).optString(i));
            }
            return values;
        }
        return JSONObject.NULL.equals(current) ? null : current.toString();
    }

    @Override
    public View inflateDisplayView(String value) {
        View view = inflater.inflate(R.layout.field_display_generic, null);
        ((TextView) view.findViewById(R.id.text)).setText(getDisplayValue(value));
        return view;
    }

    @Override
    public String getDisplayValue(Object value) {
        return value.toString();
    }
}
