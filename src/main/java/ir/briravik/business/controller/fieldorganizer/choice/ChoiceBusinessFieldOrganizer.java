/*
 * Shows a choice field as a radio group for input and as joined option titles for display, and
 * converts between the checked button and a numeric bit-flag value. In a stored value, each set
 * bit marks a chosen option. getDisplayValue expands that value through the field's
 * getSelectedChoices, getEditValue maps it back to an option value, and getInputValue builds one
 * from the checked button's id. Each radio button's view id is its option id, which ties the input
 * view to the flag bits.
 */
package ir.briravik.business.controller.fieldorganizer.choice;

import af.briravik.R;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.briravik.business.controller.fieldorganizer.BusinessFieldOrganizer;
import ir.briravik.business.field.BusinessField;
import ir.briravik.business.field.ChoiceField;
import ir.briravik.business.field.ChoiceOption;
import ir.briravik.util.LongUtils;

import java.util.List;

/**
 * This class is a field organizer for {@link ir.briravik.business.field.ChoiceField}
 */
public class ChoiceBusinessFieldOrganizer extends BusinessFieldOrganizer implements RadioGroup.OnCheckedChangeListener {

    /**
     * Constructs this class.
     *
     * @param context Application context
     * @param field   {@link ir.briravik.business.field.BusinessField} instance.
     */
    public ChoiceBusinessFieldOrganizer(Context context, BusinessField field) {
        super(context, field);
    }

    private final ChoiceOption allOption =
            new ChoiceOption(-1, getContext().getString(R.string.all_filter), null
                    , false);
    private ChoiceOption selectedOption = allOption;

    @Override
    public View inflateDisplayView(String json) {
        View v = null;
        // The JSON text is parsed to a long first. If getDisplayValue returns null, no view is
        // inflated and null is returned.
        String val = getDisplayValue(LongUtils.parseLongSafely(json));
        if (val != null) {
            v = inflater.inflate(R.layout.field_display_generic, null);
            ((TextView) v.findViewById(R.id.text)).setText(val);
        }
        return v;
    }

    @Override
    public String getDisplayValue(Object value) {
        String val = null;
        Long numericValue = LongUtils.parseLongSafely(value);
        // Zero, negative or unparsable values show nothing. Several set bits give titles joined
        // with " - ", so options titled A and B give "A - B".
        if (numericValue != null && numericValue > 0) {
            for (ChoiceOption option : ((ChoiceField) this.field).getSelectedChoices(numericValue)) {
                if (val == null)
                    val = option.title;
                else
                    val += " - " + option.title;
            }
        }
        return val;
    }

    @Override
    protected View inflateInputView(Object value, int index) {
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.field_input_choice, null);
        TextView mTitle = ((TextView) view.findViewById(R.id.title));
        mTitle.setText(field.getDisplayName());
        addTooltip(view);

        RadioGroup mGroup = (RadioGroup) view.findViewById(R.id.group);

        // current is the option matching the stored value, and defaultOpt is the last option
        // flagged isDefault. The stored one wins when both exist.
        ChoiceOption current = null, defaultOpt = null;
        ChoiceField choiceField = (ChoiceField) field;
        Iterable<ChoiceOption> choices = choiceField.getChoices();

        // A null or empty value leaves current null, so the default is checked if there is one.
        if (value != null && value.toString().length() > 0f)
            current = choiceField.findChoice(value.toString(), null);

        for (ChoiceOption choice : choices) {
            RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.item_field_input_choice, null);
            radioButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            radioButton.setText(choice.title);
            // Using the option id as the view id lets check() and getInputValue map straight back
            // to options.
            radioButton.setId(choice.id);
            mGroup.addView(radioButton);

            if (choice.isDefault)
                defaultOpt = choice;
        }

        if (current != null)
            mGroup.check(current.id);
        else if (defaultOpt != null)
            mGroup.check(defaultOpt.id);
        mGroup.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public String getInputError() {
        String err = null;
        View view = getInputView().findViewById(R.id.group);
        // Nothing checked (-1) is an error only when the field's hasNoInstances() is false.
        if (((RadioGroup) view).getCheckedRadioButtonId() == -1 && !this.field.hasNoInstances())
            err = getContext().getString(R.string.field_error_choice);
        return err;
    }

    @Override
    public boolean getInputWarning() {
        return false;
    }

    @Override
    protected Object getEditValue(Object current) {
        // The stored bit flag becomes the value of its choice, which inflateInputView checks.
        Long flag = LongUtils.parseLongSafely(current);
        // A null flag is treated as 0, which selects no choices and yields null.
        List<ChoiceOption> chosen = ((ChoiceField) field).getSelectedChoices(flag == null ? 0L : flag);
        return chosen.isEmpty() ? null : chosen.get(0).value;
    }

    @Override
    public Object getInputValue() {
        RadioGroup group = ((RadioGroup) getInputView().findViewById(R.id.group));
        String value = null;
        RadioButton choice;

        for (int i = 0; i < group.getChildCount(); i++) {
            choice = ((RadioButton) group.getChildAt(i));

            if (choice.isChecked()) {
                // The checked button's id becomes a single-bit flag, so id 3 gives 1 << 3 = 8.
                // With nothing checked the result stays null.
                value = String.valueOf(1L << choice.getId());
                break;
            }
        }

        return value;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }
}
