/*
 * Presents a choice field as a spinner whose first entry is a "please select" placeholder followed
 * by the field's choices, and renders stored bit-flag values as joined option titles for display.
 * setActivity must be called before inflateInputView, because the spinner layout and its adapter
 * are built from that activity. Input validation runs the field's regex validators against the
 * selected option's value, then requires a selection when the field's hasNoInstances() is false.
 * Stored edit values are JSON objects whose "value" entry is read back.
 */
package ir.briravik.business.controller.fieldorganizer.choice;

import af.briravik.R;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ir.briravik.app.BriravikApp;
import ir.briravik.business.controller.fieldorganizer.BusinessFieldOrganizer;
import ir.briravik.business.field.BusinessField;
import ir.briravik.business.field.ChoiceField;
import ir.briravik.business.field.ChoiceOption;
import ir.briravik.business.field.Validator;
import ir.briravik.controller.adapter.SpinnerStyleAdapter;
import ir.briravik.controller.listeners.ActivityAware;
import ir.briravik.util.LongUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Field organizer for {@link ir.briravik.business.field.ChoiceField} that uses a combo box for user
 * to make choices from.
 */
public class ComboBusinessFieldOrganizer extends BusinessFieldOrganizer implements AdapterView.OnItemSelectedListener, ActivityAware {

    /**
     * Set through setActivity. inflateInputView inflates from it and builds the adapter with it,
     * so it must be non-null by then.
     */
    protected Activity activity;

    /**
     * Constructs this <code>ComboBusinessFieldOrganizer</code>.
     *
     * @param context Application context.
     * @param field   Business field instance.
     */
    public ComboBusinessFieldOrganizer(Context context, BusinessField field) {
        super(context, field);
    }

    protected final ChoiceOption allOption =
            new ChoiceOption(-1, getContext().getString(R.string.all), null, true);

    /**
     * This option is placed at adapter position 0, so a selected position of 0 reads as no choice.
     */
    protected final ChoiceOption pleaseSelectOption =
            new ChoiceOption(-1, getContext().getString(R.string.please_select_an_item), null,
                    true);
    private ChoiceOption selectedOption = allOption;

    @Override
    public View inflateDisplayView(String json) {
        View v = null;
        String val = getDisplayValue(LongUtils.parseLongSafely(json));
        if (val != null) {
            v = inflater.inflate(R.layout.field_display_generic, null);
            ((TextView) v.findViewById(R.id.text)).setText(val);
        }
        return v;
    }

    /**
     * Called in {@link #inflateInputView(Object value, int index)} after it creates an adapter. By
     * default it selects a pre-selected option. If there is no such option, first item is
     * selected.
     *
     * @param spinner       Spinner object to make selection.
     * @param selected      Selected choice.
     * @param defaultChoice The default choice, which is used when <code>selected</code>
     *                      is <code>null</code>.
     * @see android.widget.Spinner#setSelection(int)
     */
    protected void select(Spinner spinner, ChoiceOption selected, ChoiceOption defaultChoice) {
        // A null spinner is ignored. selected.id is passed as a spinner position, so this relies
        // on each option's id equalling its index in the adapter list, where index 0 is the
        // placeholder. Otherwise position 0 is chosen.
        if (spinner != null) {
            if (selected != null && selected != defaultChoice)
                spinner.setSelection(selected.id);
            else if (defaultChoice != null)
                spinner.setSelection(0);
        }
    }

    @Override
    public String getDisplayValue(Object value) {
        String val = null;
        Long numericValue = LongUtils.parseLongSafely(value);
        // Zero, negative or unparsable values give null. Several set bits give titles joined with
        // " - ", for example "A - B".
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
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.field_business_input_combo, null);
        ((TextView) view.findViewById(R.id.title)).setText(field.getDisplayName());
        Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(this);

        List<ChoiceOption> filters = new ArrayList<ChoiceOption>();

        ChoiceOption selected = null;
        // The placeholder is also the fallback passed to findChoice. select() treats a result
        // equal to it as no stored choice.
        ChoiceOption defaultFilter = pleaseSelectOption;

        ChoiceField choiceField = (ChoiceField) field;
        Iterable<ChoiceOption> choices = choiceField.getChoices();
        if (value != null && value.toString().length() > 0) {
            selected = choiceField.findChoice(value.toString(), defaultFilter);
        }

        // The placeholder goes first and the choices follow in the field's order, so choice
        // positions start at 1.
        filters.add(defaultFilter);
        for (ChoiceOption choice : choices) {
            filters.add(choice);
        }

        SpinnerStyleAdapter<ChoiceOption> adapter =
                new SpinnerStyleAdapter<ChoiceOption>(this.activity, filters);
        spinner.setAdapter(adapter);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        select(spinner, selected, defaultFilter);

        return view;
    }

    @Override
    public String getInputError() {
        String err = null;
        // Only validators of type "regex" are checked here. The first whose pattern fails on the
        // current input value supplies the message and stops the loop.
        for (int ruleIndex = 0; ruleIndex < getField().getValidators().size(); ++ruleIndex) {
            Validator rule = getField().getValidators().get(ruleIndex);
            if (rule.type.equals("regex")) {
                if (hasRegexError(getInputValue(), rule.value)) {
                    err = rule.message;
                    break;
                }
            }
        }
        // With no regex error, an empty selection is an error unless the field's hasNoInstances()
        // is true.
        if (err == null) {
            if (!getField().hasNoInstances()) {
                err = getInputValue() == null ? BriravikApp.getInstance().getString(R.string.field_error_combo) : null;
            }
        }
        return err;
    }

    @Override
    public boolean getInputWarning() {
        return false;
    }

    @Override
    public String getInputValue() {
        String value;
        Spinner spinner = (Spinner) getInputView().findViewById(R.id.spinner);
        // Position 0 (the placeholder) and -1 (nothing selected) both give null. Any other
        // position gives the chosen option's value as a string.
        value = spinner.getSelectedItemPosition() <= 0 ? null :
                String.valueOf(((ChoiceOption) spinner.getSelectedItem()).value);
        return value;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Object getEditValue(Object current) {
        String value = null;

        try {
            // current is parsed as a JSON object holding a "value" entry. Text that is not such an
            // object, or lacks that entry, raises JSONException, which is caught here so null is
            // returned.
            JSONObject val = new JSONObject(current.toString());
            value = val.getString("value");
        } catch (JSONException e) {
        }

        return value;
    }
}
