package ir.briravik.business.controller.fieldorganizer.check;

import af.briravik.R;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import ir.briravik.business.controller.fieldorganizer.BusinessFieldOrganizer;
import ir.briravik.business.field.BusinessField;
import ir.briravik.business.field.ChoiceField;
import ir.briravik.business.field.ChoiceOption;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Field organizer for a {@link ChoiceField} where several choices can be checked at once. The
 * value is the list of the checked choices' values.
 */
public class MultiChoiceBusinessFieldOrganizer extends BusinessFieldOrganizer {

    public MultiChoiceBusinessFieldOrganizer(Context context, BusinessField field) {
        super(context, field);
    }

    /**
     * The value is the collection of checked choice values; without one, the default choices are
     * checked.
     */
    @Override
    protected View inflateInputView(Object value, int index) {
        View view = inflater.inflate(R.layout.field_business_input_multi_choice, null);
        ((TextView) view.findViewById(R.id.title)).setText(field.getDisplayName());
        addTooltip(view);
        ViewGroup list = (ViewGroup) view.findViewById(R.id.list);
        Collection<?> checked = value instanceof Collection ? (Collection<?>) value : Collections.emptySet();
        for (ChoiceOption choice : ((ChoiceField) field).getChoices()) {
            CheckBox checkBox = new CheckBox(getContext());
            checkBox.setText(choice.title);
            checkBox.setTag(choice.value);
            checkBox.setChecked(value == null ? choice.isDefault : checked.contains(choice.value));
            list.addView(checkBox);
        }
        return view;
    }

    /**
     * A multi-instance field sends a list, any other one an array; the card adapter turns either
     * into a JSON array.
     */
    @Override
    public Object getInputValue() {
        ArrayList<String> values = new ArrayList<>();
        ViewGroup list = (ViewGroup) getInputView().findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) list.getChildAt(i);
            if (checkBox.isChecked()) {
                values.add((String) checkBox.getTag());
            }
        }
        return field.getInstanceCount() > 1 ? values : values.toArray();
    }

    @Override
    public String getInputError() {
        Object value = getInputValue();
        int count = value instanceof Collection ? ((Collection<?>) value).size() : ((Object[]) value).length;
        return count == 0 && !field.hasNoInstances() ? getContext().getString(R.string.field_error_choice) : null;
    }

    @Override
    public boolean getInputWarning() {
        return false;
    }

    /**
     * The stored value is a JSON array of choice values, or of {text, value} objects.
     */
    @Override
    protected Object getEditValue(Object current) {
        HashSet<String> values = new HashSet<>();
        JSONArray array = null;
        try {
            array = current instanceof JSONArray ? (JSONArray) current : new JSONArray(String.valueOf(current));
        } catch (JSONException e) {
            return null;
        }
        for (int i = 0; i < array.length(); i++) {
            Object item = array.opt(i);
            values.add(item instanceof JSONObject ? ((JSONObject) item).optString("value") : String.valueOf(item));
        }
        return values;
    }

    /**
     * Titles of the checked choices joined with " - ", or null when none is checked.
     */
    @Override
    public String getDisplayValue(Object value) {
        Object checked = getEditValue(value);
        String text = null;
        for (ChoiceOption choice : ((ChoiceField) field).getChoices()) {
            if (checked != null && ((Collection<?>) checked).contains(choice.value)) {
                text = text == null ? choice.title : text + " - " + choice.title;
            }
        }
        return text;
    }

    @Override
    public View inflateDisplayView(String value) {
        View view = null;
        String text = getDisplayValue(value);
        if (text != null) {
            view = inflater.inflate(R.layout.field_display_generic, null);
            ((TextView) view.findViewById(R.id.text)).setText(text);
        }
        return view;
    }
}
